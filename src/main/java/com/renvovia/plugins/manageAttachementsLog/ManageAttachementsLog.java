/*
 * Returns a stored session log for an attachment content id to JavaScript. execute() handles only
 * "getLog": it saves the callback, context and a ConstantClassCrossPlatForm helper into fields,
 * then calls getLog. getLog reads those fields, so it must not run before execute has set them.
 * Any other action returns false, which Cordova treats as unrecognised.
 */
package com.renvovia.plugins.manageAttachementsLog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ManageAttachementsLog extends CordovaPlugin {
    Context mContext;
    ConstantClassCrossPlatForm constantClass;
    CallbackContext mCallbackContext;
    Cursor cursor;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getLog")) {
            mCallbackContext = callbackContext;
            mContext = cordova.getActivity();
            constantClass = new ConstantClassCrossPlatForm(mContext);
            String content_id = data.getString(0);
            getLog(content_id);
            Log.e("ManageAttachementsLog", "Plugin " + content_id);
            return true;
        }
        return false;
    }

    public void getLog(String content_id) {
        String str = "";
        // An empty content_id is rejected before any query and reported as "content_id null".
        if (!content_id.equalsIgnoreCase("")) {

            cursor = constantClass.getSessionLogsDetails(content_id);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Each row overwrites str with column 2, so only the last row's value is
                    // returned; for rows "a" and "b" the callback receives "b".
                    do {
                        str = cursor.getString(2);
                        Log.e("Logs", ":" + str);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                // An empty value in the last row is reported as "no data", the same as a query
                // that returns no rows.
                if (!str.equalsIgnoreCase("")) {
                    mCallbackContext.success(str);
                } else {
                    mCallbackContext.error("no data");
                    Log.d("ManageAttachementsLog", "Plugin no data");
                }
            } else {
                cursor.close();
                mCallbackContext.error("no data");
            }
        } else {
            mCallbackContext.error("content_id null");
            Log.d("ManageAttachementsLog", "content_id null");
        }
    }
}
