/*
 * Lets JavaScript read and delete silent-notification records through ConstantClassCrossPlatForm.
 * initialize() builds that helper from the application context. execute() runs each of its two
 * actions on Cordova's thread pool, keeping the database work off the WebView thread, and the
 * callback is answered from that thread. Reading builds a new helper each time, while deletion
 * uses the one built in initialize. Unknown actions return true without any callback.
 */
package com.renvovia.plugins.notificationData;

import android.content.Context;
import android.database.Cursor;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class SilentNotificationSync extends CordovaPlugin {
    Context mContext;
    private ConstantClassCrossPlatForm notificationOperation;
    Cursor cursor;

    /**
     * Also caches the application context in mContext as a side effect.
     */
    private Context getApplicationContext() {
        mContext = this.cordova.getActivity().getApplicationContext();
        return mContext;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        notificationOperation = new ConstantClassCrossPlatForm(getApplicationContext());
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Timber.d("action: " + action);
        // Registers this plugin as the activity-result receiver on every call, whatever the
        // action.
        cordova.setActivityResultCallback(this);
        switch (action) {
            case "getSilentData":
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        getSilentNotificationData(callbackContext);
                    }
                });

                break;
            case "removeSilentData":
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        removeSilentNotificationData(callbackContext, args);
                    }
                });
                break;

        }

        return true;
    }

    private void getSilentNotificationData(CallbackContext callbackContext) {
        Timber.d(callbackContext.toString());
        try {
            notificationOperation = new ConstantClassCrossPlatForm(getApplicationContext());
            cursor = notificationOperation.getSilentNotificationData();
            StringBuffer buffer = new StringBuffer();
            // For each counted row the "silent_data" column is appended with no separator and the
            // cursor is advanced after each read; two rows "x" and "y" yield "xy".
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    buffer.append(cursor.getString(cursor.getColumnIndex("silent_data")));
                    cursor.moveToNext();
                }
                callbackContext.success(buffer.toString());


            } else {
                Timber.d("no record");
                callbackContext.error("No record");
            }
        } catch (Exception e) {
            Timber.d(e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

//remove perticular Data

    private void removeSilentNotificationData(CallbackContext callbackContext, JSONArray args) {

        try {

            // The first argument is a comma-separated id list; "4,7" deletes ids "4" and "7" one
            // at a time.
            String[] noti_id = args.getString(0).split(",");
            for (int i = 0; i < noti_id.length; i++) {
                notificationOperation.deleteSilentNotificationData(noti_id[i]);
            }

            callbackContext.success("true");
        } catch (Exception e) {
            // Failures are still reported through success, with the text prefixed by "Exception",
            // so callers must check the returned string rather than rely on the error path.
            callbackContext.success("Exception" + e.getMessage());
        }
    }


}
