/*
 * Cordova plugin that opens a full-screen image activity for a URL sent from JavaScript. execute()
 * keeps the callback, routes "showImage" to showImage and answers any other action with an error
 * callback.
 */
package com.renvovia.plugins.imageViewer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvotix.visioncomponent.ImageViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageViewer extends CordovaPlugin {

    private static final String TAG = "ImageViewer";
    CallbackContext callbackContext;
    private Context mcontext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    public ImageViewer() {
    }

    public ImageViewer(Context context) {
        this.mcontext = context;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        Log.d(TAG, "execute: ");
        switch (action) {
            case "showImage":
                showImage(args, callbackContext);
                break;
            default:
                callbackContext.error("Invalid action");
                break;
        }
        // Returning true for every action tells Cordova the call was handled, so the error
        // callback above is the only signal an unknown action gets.
        return true;

    }

    private void showImage(JSONArray jsonArray, CallbackContext CallbackContext) {
        try {
            Log.d("ImageViwer", jsonArray.getString(0));

            // When this branch runs, the activity receives the first argument as its "url" extra
            // and the callback is answered with no payload; a JSONException is only printed and no
            // callback is sent.
            if (jsonArray.length() > 0) {

                this.cordova.getActivity().startActivity(new Intent(this.cordova.getActivity(), ImageViewActivity.class).putExtra("url", jsonArray.getString(0)));
                CallbackContext.success();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
