/*
 * A Cordova plugin that answers three file actions on a path given as the first argument: whether
 * the file exists, whether a given day falls after the file's last-modified day, and deleting the
 * file. Each action first puts its result flag as false into a JSON object, then sets it to true
 * on success. When the file is absent, control falls through to the final OK result, which carries
 * the still-false flag. The framework overload sends whatever result the string overload builds
 * and reports the action as handled.
 */
package com.renvovia.plugins.fileExistsCheck;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FileExistsCheck extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        callbackContext.sendPluginResult(execute(action, args, callbackContext.getCallbackId()));
        return true;
    }

    /**
     * Returns a result for every action. An unknown action gives INVALID_ACTION, and a missing
     * argument gives JSON_EXCEPTION with the exception text.
     */
    public PluginResult execute(String action, JSONArray args, String callbackContext) {
        PluginResult result = null;

        JSONObject jObj = new JSONObject();
        if ("isFileExists".equals(action)) {
            try {
                jObj.put("fileExists", false);
                String sPath = args.getString(0);
                final File file = new File(sPath);
                if (file.exists()) {
                    jObj.put("fileExists", true);
                    result = new PluginResult(PluginResult.Status.OK, jObj);
                    return result;
                }
            } catch (JSONException e) {
                Timber.e(e);
                return new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString());
            }
        } else if ("dateCheck".equals(action)) {
            try {
                jObj.put("isDateCheck", false);
                String sPath = args.getString(0);
                String checkDate = args.getString(1);
                final File file = new File(sPath);
                if (file.exists()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // Formatting and then reparsing with a day-only pattern drops the time of day,
                    // so a file modified at 14:30 becomes 00:00 of that same day and only calendar
                    // days are compared.
                    Date modifiedDate = dateFormat.parse(dateFormat.format(file.lastModified()));

                    // The flag is set only when checkDate is strictly later. A checkDate on the
                    // same day as the modification gives compareTo 0, so the flag stays false.
                    if (dateFormat.parse(checkDate).compareTo(modifiedDate) > 0) {
                        jObj.put("isDateCheck", true);
                    }
                    result = new PluginResult(PluginResult.Status.OK, jObj);
                    return result;
                }
            } catch (JSONException e) {
                Timber.e(e);
                return new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString());
            } catch (ParseException e) {
                Timber.e(e);
            }
        } else if ("fileDelete".equals(action)) {
            try {
                jObj.put("isFileDelete", false);
                String sPath = args.getString(0);
                final File file = new File(sPath);
                if (file.exists()) {
                    // A failed delete still yields OK, but isFileDelete stays false.
                    if (file.delete()) {
                        jObj.put("isFileDelete", true);
                    }
                    result = new PluginResult(PluginResult.Status.OK, jObj);
                    return result;
                }
            } catch (JSONException e) {
                Timber.e(e);
                return new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.toString());
            }
        } else {
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            return result;
        }
        return new PluginResult(PluginResult.Status.OK, jObj);
    }
}
