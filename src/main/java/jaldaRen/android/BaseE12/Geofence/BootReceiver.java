/*
 * Receives broadcasts, writes an error-level log line for each one, then compares the intent's
 * action with the boot-completed action.
 */
package jaldaRen.android.BaseE12.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootReceiver", "Testing>>>>>>>");
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        }
    }
}
