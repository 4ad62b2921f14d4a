/*
 * Decides whether background location tracking can run: it checks if GPS is enabled through
 * Utilities.checkGPSStatus, and if so makes sure GpsService is running. On API 26 and above it
 * hands the start to WorkerClass.triggerForDoWork(); on older releases it calls startService
 * itself. If GPS is off, it posts a notification that opens BaseE12 instead. doWork creates
 * utilities and workerClass before any other method uses them, and it always reports success.
 */
package jaldaRen.android.BaseE12.geofenceWork;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renvovia.plugins.gpstracking.GpsService;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.utils.Utilities;

import timber.log.Timber;

public class CheckGpsWorker extends Worker {
    /**
     * Assigned in doWork before startGpsService runs; startGpsService relies on that order.
     */
    WorkerClass workerClass;
    private Context context;
    public static final String TAG = CheckGpsWorker.class.getSimpleName();

    private Utilities utilities;

    public CheckGpsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @Override
    public Result doWork() {
        Timber.d("doWork: work finished ");

        utilities = new Utilities();
        workerClass = new WorkerClass();

        boolean gps = utilities.checkGPSStatus(context);

        if (gps) { //gps on

            Timber.d("gps is On");

            // Starts the service only when no running service has GpsService's class name, so
            // repeated runs do not start it twice.
            if (!isMyServiceRunning(GpsService.class))//if true service is already running
                startGpsService();
            else
                Timber.d("GpsService is Already running");


        } else {//GPS OFF INFORM
            Timber.d("gps is off");
            notifyForLocationSettings();
        }


        // Success is reported from both branches, and also when starting the service threw,
        // because startGpsService catches the error.
        return Result.success();
    }

    private void startGpsService() {

        try {


            Intent serviceIntent = new Intent(context, GpsService.class);
            Timber.d(" ====== Starting GPS Service ======== ");

            // On API 26 and above, serviceIntent is built but the start goes through
            // workerClass.triggerForDoWork(); only older releases call startService with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                workerClass.triggerForDoWork();

            } else {
                context.startService(serviceIntent);
            }


        } catch (Exception e) {
            // Any failure to start is logged and swallowed rather than failing the work.
            Timber.e(e);
        }

    }

    private void notifyForLocationSettings() {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from API 26; creating one with an existing id again leaves a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            String channelId = "CHANNEL_ID";//Channel name should be same
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent resultIntent = new Intent(context, BaseE12.class);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent on every run
        // and refreshes its intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setSmallIcon(R.drawable.icon)
                .setColor(Color.RED)
                .setContentTitle("App requires your attention")
                .setContentText("Click notification to return to the app")
                .setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("CHANNEL_ID");//Channel name should be same
        }

        mBuilder.setAutoCancel(true);
        // Fixed id 0 makes each new reminder replace the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares each entry's class name with serviceClass's fully qualified name; an empty list
        // or no match returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
