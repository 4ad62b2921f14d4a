/*
 * Schedules two independent hourly background jobs with WorkManager, each under its own unique
 * work name, so calling either method again while that job is enqueued keeps the existing schedule
 * instead of adding a second one.
 */
package jaldaRen.android.BaseE12.geofenceWork;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WorkerClass {


    public void triggerForDoWork() {
        Timber.d("triggerForGeoFenceDoWork: ");
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.HOURS)
                .build();

        WorkManager.getInstance().enqueueUniquePeriodicWork("TEST_TAG", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }

    public void startGpsCheckWork(){
        Timber.d("startGpsCheckWork");
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(CheckGpsWorker.class, 1, TimeUnit.HOURS)
                .build();

        // This unique name differs from the one above, so the two schedules never replace or block
        // each other.
        WorkManager.getInstance().enqueueUniquePeriodicWork("GPS_TAG", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }
}
