/*
 * Starts the background auto-sync service when the Cordova web layer asks for it, and reports
 * success or failure through the callback.
 */
package com.renvovia.plugins.autoSyncWakeUp;

import android.content.Intent;

import jaldaRen.android.BaseE12.autoSyncing.AutoSyncService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import timber.log.Timber;

public class AutoSyncWakeUp extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {

        // Only "startService" is handled. Any other action returns false without sending a result,
        // and Cordova then reports an invalid action to JavaScript.
        if (action.equals("startService")) {
            try {
                Intent intent = new Intent(cordova.getContext(), AutoSyncService.class);
                cordova.getActivity().startService(intent);

                PluginResult r = new PluginResult(PluginResult.Status.OK);
                callbackContext.sendPluginResult(r);
            } catch (Exception e) {
                // Any exception while starting the service is logged and answered with
                // IO_EXCEPTION. True is still returned because a result was sent.
                try {
                    Timber.e(e);
                    PluginResult pr = new PluginResult(PluginResult.Status.IO_EXCEPTION);
                    callbackContext.sendPluginResult(pr);
                } catch (Exception ex) {
                    // Reached only if logging or sending the first result throws. In that case
                    // JSON_EXCEPTION is sent and false is returned.
                    PluginResult pr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
                    callbackContext.sendPluginResult(pr);
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
