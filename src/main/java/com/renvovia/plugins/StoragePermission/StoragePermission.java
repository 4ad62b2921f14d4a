/*
 * Asks for write access to external storage on behalf of the JavaScript side and reports the
 * outcome through the Cordova callback. execute stores the callback in a static field and runs
 * PermissionCheck on Cordova's thread pool. If the access is already held, or the device predates
 * runtime permissions, success is sent at once. Otherwise the system dialog is shown, and
 * onRequestPermissionResult later answers through the stored callback.
 */
package com.renvovia.plugins.StoragePermission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class StoragePermission extends CordovaPlugin {

    private static final String TAG = "StoragePermission";
    /**
     * Static so that onRequestPermissionResult, which gets no callback of its own, can answer the
     * call that started the request; each execute call overwrites it.
     */
    public static CallbackContext callbackContext;
    /**
     * Tags the storage request so that onRequestPermissionResult can tell its answer apart from
     * other requests routed to this plugin.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext context) throws JSONException {
        Log.d(TAG, "execute: Camera Plugin" + action);
        callbackContext = context;
        // execute returns true whatever the action; only openStoragePermission starts a check.
        if (action.equals("openStoragePermission")) {
            final CallbackContext callbackContext = context;
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        PermissionCheck(callbackContext);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        return true;
    }

    /**
     * Replies at once only when the outcome is already known; after a request it sends nothing,
     * and the reply comes from onRequestPermissionResult.
     */
    private void PermissionCheck(CallbackContext callbackContext) throws IOException {
        PluginResult activityResult;
        Log.d(TAG, "PermissionCheck: ");
        // Below Android 6.0 (API 23) permissions are granted at install time, so there is nothing
        // to ask and success is sent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkPermission()) {

                activityResult = new PluginResult(PluginResult.Status.OK, "Success");
                // Keeping the callback open lets later results for the same call still reach
                // JavaScript.
                activityResult.setKeepCallback(true);
                callbackContext.sendPluginResult(activityResult);
            } else {
                requestPermission();
            }

        } else {
            activityResult = new PluginResult(PluginResult.Status.OK, "Success");
            activityResult.setKeepCallback(true);
            callbackContext.sendPluginResult(activityResult);

        }
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(cordova.getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Shows the system dialog for this one permission; the answer returns through
        // onRequestPermissionResult tagged with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(cordova.getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        PluginResult pluginResult = null;

        // Answers for any other request code are ignored and send nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is read because exactly one permission was
                // requested; an empty array, as when the request is interrupted, counts as a
                // denial and sends Fail.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pluginResult = new PluginResult(PluginResult.Status.OK, "Success");
                    pluginResult.setKeepCallback(true); // Keep callback
                    callbackContext.sendPluginResult(pluginResult);
                } else {
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, "Fail");
                    pluginResult.setKeepCallback(true); // Keep callback
                    callbackContext.sendPluginResult(pluginResult);
                }
                break;
        }
    }


}
