/*
 * After the device finishes booting, restarts GPS tracking only if a GPS user id was saved
 * earlier; on Android 8.0 and later it hands off to WorkerClass, and on older versions it starts
 * GpsService directly.
 */
package jaldaRen.android.BaseE12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.geofenceWork.WorkerClass;

import timber.log.Timber;

public class BootUpReceiver extends BroadcastReceiver {
    WorkerClass workerClass;
    @Override
    public void onReceive(Context context, Intent intent) {
        workerClass = new WorkerClass();
        Timber.e("GPSService :%s",getSharedPrefrenceValue(context));
        // A null id means no tracking user is stored, so nothing restarts; other broadcast actions
        // are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())&& getSharedPrefrenceValue(context) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Timber.d("workerClass.triggerForDoWork()");
                workerClass.triggerForDoWork();
            }
            else
                context.startService(new Intent(context, GpsService.class));

        }
    }

    /**
     * Returns the value stored under the userIdGps key, building a new preference manager on each
     * call.
     */
    public String getSharedPrefrenceValue(Context context)
    {
        SharedPreferanceManagement sM=new SharedPreferanceManagement(context);
        return sM.PickStringValue("userIdGps");
    }

}
