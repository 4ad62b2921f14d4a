/*
 * Bridges the JavaScript call "openVisionSenseCamera" to the native DetectorActivity and returns
 * the file path it reports. execute stores the callback in a static field and, on Cordova's thread
 * pool, has openDetector start the activity with request code 9001. onActivityResult answers with
 * the "filePath" extra, or with the error "Cancelled" when the activity returns no intent. The
 * static setResult lets other code push further strings through the same stored callback. Both
 * paths keep the callback open, so it can receive more than one result.
 */
package com.renvovia.plugins.VisionSenseCamera;

import android.content.Intent;
import android.util.Log;

import jaldaRen.android.BaseE12.detection.DetectorActivity;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class VisionSenseCamera extends CordovaPlugin {

    private final static String TAG = "VisionSenseCamera";
    /**
     * Static so that setResult can reach it without a plugin instance. Each execute call
     * overwrites it, so results go only to the most recent caller.
     */
    static CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "execute: Camera Plugin" + action);
        // Stored for every action, including ones that are not handled.
        this.callbackContext = callbackContext;
        if (action.equals("openVisionSenseCamera")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        openDetector(callbackContext);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Returns true for any action, so the bridge never reports an unknown action as invalid.
        // Actions other than openVisionSenseCamera get no reply at all.
        return true;
    }

    private void openDetector(CallbackContext callbackContext) throws IOException {
        Log.d(TAG, "openDetector: ");
        Intent it = new Intent(cordova.getActivity(), DetectorActivity.class);
        // Passing this plugin routes the activity's result back to onActivityResult, where 9001 is
        // matched.
        cordova.startActivityForResult(this, it, 9001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Timber.d("requestCode " + requestCode + "|| resultCode " + resultCode);
        switch (requestCode) {
            case 9001:
                // A missing intent counts as a cancel whatever resultCode is. resultCode itself is
                // never checked.
                if (intent != null) {
                    Log.d(TAG, "onActivityResult:  "+ intent.getStringExtra("filePath"));
                    PluginResult result = new PluginResult(PluginResult.Status.OK, intent.getStringExtra("filePath"));
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                } else {
                    callbackContext.error("Cancelled");
                }
                break;
        }
    }

    /**
     * Requires an earlier execute call, because that call is what fills the static callback.
     */
    public static void setResult(String response) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, response);
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

}
