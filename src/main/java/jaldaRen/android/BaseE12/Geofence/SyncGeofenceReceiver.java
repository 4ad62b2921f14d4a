/*
 * Accepts broadcasts and ignores them, since its onReceive body is empty.
 */
package jaldaRen.android.BaseE12.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
