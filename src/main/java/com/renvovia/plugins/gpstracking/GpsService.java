package com.renvovia.plugins.gpstracking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.geofenceWork.MyWorker;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * GPS tracking for the user in "userIdGps" while the service runs (the workers do it by the hour on
 * Android 8 and later): every few minutes MyWorker takes a fix and stores it, moves the geofence and
 * updates the widget distances.
 */
public class GpsService extends Service {

    private static final long TRACKING_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tracking = new Runnable() {
        @Override
        public void run() {
            if (new SharedPreferanceManagement(GpsService.this).PickStringValue("userIdGps") == null) {
                Timber.d("GpsService: no user, stopping");
                stopSelf();
                return;
            }
            WorkManager.getInstance(GpsService.this).enqueueUniqueWork("GPS_SERVICE_FIX", ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequest.from(MyWorker.class));
            handler.postDelayed(this, TRACKING_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tracking);
        handler.post(tracking);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tracking);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
