/*
 * Handles the JavaScript action "openView" by showing one of two exit dialogs on the current
 * activity. When args[0] is true, it passes the package name and the strings args[1] and args[2]
 * to BaseExitApplicationControl's dialog. When args[0] is false, it shows a Yes/No confirmation
 * whose Yes finishes the activity. The reply goes out as soon as the dialog is shown, not after
 * the user chooses.
 */
package com.renvovia.plugins.appExit;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.valvotix.baseExitApp.BaseExitApplicationControl;
import com.valvotix.basealert.AlertLogToast;
import com.valvotix.basealert.onCallBackAlert;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import timber.log.Timber;

public class ExitApp extends CordovaPlugin {

    /**
     * Set in execute and read later by the alert callback, after execute has returned.
     */
    private Activity mActivity;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("openView")) {
            try {
                mActivity = this.cordova.getActivity();
                // The true branch needs string values at args[1] and args[2]. Without them,
                // getString throws and the catch reports IO_EXCEPTION.
                if (args.getBoolean(0)) {
                    String packageName = mActivity.getPackageName();
                    BaseExitApplicationControl.getInstance().showDialog(mActivity, packageName, args.getString(1), args.getString(2));
                } else {
                    AlertLogToast.getInstance().callbackAlertMessage(new onCallBackAlert() {
                        @Override
                        public void onAlertResult(boolean boolResult, DialogInterface dialog) {
                            if (boolResult) {
                                // Only a positive answer finishes the activity. "No" leaves the
                                // app running.
                                mActivity.finish();
                            }
                        }
                    }, mActivity, "Confirm", "Are you sure, you want to exit from the App?", true, "Yes", "No");
                }
                // OK means only that the dialog was shown. The user's choice is never sent back.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                try {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                } catch (Exception ex) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
