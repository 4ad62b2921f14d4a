/*
 * Answers the "getDeviceIMEI" action with a JSON object whose "imei" key holds the telephony
 * device ID, or the secure ANDROID_ID when that ID cannot be read. The work runs on Cordova's
 * thread pool. If READ_PHONE_STATE is not yet granted, it is requested, and the reply is sent
 * later from onRequestPermissionResult instead. The callback is kept in a field so that handler
 * can answer the same call, which means a newer execute replaces the callback that an earlier
 * pending request would answer.
 */
package com.renvovia.plugins.deviceDetails;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DeviceDetails extends CordovaPlugin {
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    /**
     * The latest caller's callback, shared with onRequestPermissionResult.
     */
    private CallbackContext callbackContext;
    private static final String TAG = "DeviceDetails";
    JSONArray args;
    String action;

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to perform.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callbackContext used when calling back into JavaScript.
     * @return True when the action was valid, or false if not.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Timber.e("IMEI action %s", action);
        this.action = action;
        this.args = args;
        this.callbackContext = callbackContext;
        if (action.equals("getDeviceIMEI")) {
            // Returns true at once. The result is delivered asynchronously, from the pool thread
            // or from the permission handler.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONObject data = new JSONObject();


                        //Don't have the permission, request it from the user
                        if (!PermissionHelper.hasPermission(DeviceDetails.this, READ_PHONE_STATE)) {
                            // No result is sent here. The pending call is answered once the user
                            // responds to the prompt.
                            getPhoneStatePermission(12);
                        } else {
                            TelephonyManager telephonyManager = (TelephonyManager) DeviceDetails.this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            // Checks the permission again through ActivityCompat. If it is not
                            // granted, the task returns without sending a result.
                            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // A null ID, including one blocked by a SecurityException in deviceId,
                            // falls back to ANDROID_ID.
                            if (deviceId(telephonyManager) != null) {
                                data.put("imei", deviceId(telephonyManager));

                            } else {
                                data.put("imei", Settings.Secure.getString(DeviceDetails.this.cordova.getActivity().getContentResolver(),
                                        Settings.Secure.ANDROID_ID));

                            }
                            Timber.e("Data:%s", data.toString());
                            callbackContext.success(data);

                        }
                    } catch (Exception e) {
                        try {
                            Timber.e(e.toString());
                            e.printStackTrace();
                            PluginResult pr = new PluginResult(PluginResult.Status.IO_EXCEPTION);
                            callbackContext.sendPluginResult(pr);
                        } catch (Exception ex) {
                            PluginResult pr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
                            callbackContext.sendPluginResult(pr);
                        }

                    }
                }
            });
            return true;
        }

        return false;
    }

    /** the IMEI, or null where the platform keeps it from apps (Android 10 and later) */
    private static String deviceId(TelephonyManager telephonyManager) {
        try {
            // A SecurityException here is turned into null so the callers fall back to ANDROID_ID.
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Timber.e(e);
            return null;
        }
    }

    private void getPhoneStatePermission(int requestCode) {
        // Request code 12 is never checked in onRequestPermissionResult, which treats every
        // permission reply as belonging to this request.
        PermissionHelper.requestPermission(this, requestCode, READ_PHONE_STATE);

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        Timber.e("onRequestPermissionResult: ");
        // Only one permission is requested, so the first entry decides. Denied sends an ERROR
        // message; granted builds and sends the same "imei" object as execute. An empty
        // grantResults array sends nothing.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,
                        "Permission denied By user."));
                return;
            } else if (r == PackageManager.PERMISSION_GRANTED) {
                Timber.d("onRequestPermissionResult: %s", r);
                TelephonyManager telephonyManager = (TelephonyManager) DeviceDetails.this.cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                JSONObject data = new JSONObject();
                if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (deviceId(telephonyManager) != null) {
                    data.put("imei", deviceId(telephonyManager));

                } else {
                    data.put("imei", Settings.Secure.getString(cordova.getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID));

                }
                Timber.d("onRequestPermissionResult: granted");
                callbackContext.success(data);
                return;
            }
        }

    }

}
