/*
 * A Cordova plugin with one action, readFile, which returns a file's text under the key "log" and
 * then deletes the file. The framework overload sends a result only when the string overload
 * returns one, and otherwise reports the action as not handled. Failures to open or read the file
 * map to distinct Cordova error statuses carrying the exception message.
 */
package com.renvovia.plugins.fileReader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LogReader extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        PluginResult result = execute(action, args, callbackContext.getCallbackId());
        if (result != null)
            callbackContext.sendPluginResult(result);
        return result != null;
    }

    public PluginResult execute(String action, JSONArray args, String callbackContext) {

        PluginResult result = null;

        if (action.equals("readFile")) {
            JSONObject jObj = new JSONObject();
            try {
                jObj = readFile(args.getString(0));
                result = new PluginResult(PluginResult.Status.OK, jObj);
                return result;
            } catch (JSONException e) {
                Timber.e(e);
            } catch (FileNotFoundException ex) {
                Log.v("FileNotFoundException", "File not found");
                result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION, ex.getMessage());
                Timber.e(ex);
                return result;
            } catch (IOException e) {
                Log.v("IOException", "IO exception");
                result = new PluginResult(PluginResult.Status.IO_EXCEPTION, e.getMessage());
                Timber.e(e);
                return result;
            }
        } else {
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        return null;
    }

    /**
     * Reads the whole file line by line, closes it, deletes it and returns the collected text.
     * Because the file is deleted, a second read of the same path throws FileNotFoundException.
     */
    public JSONObject readFile(String strFilePath) throws FileNotFoundException, IOException {
        JSONObject jsonLog = new JSONObject();
        StringBuffer strContent = new StringBuffer();
        File mFile = new File(strFilePath);
        BufferedReader objReader = new BufferedReader(new InputStreamReader(new FileInputStream(mFile)));
        try {

            String sLine = "";
            while ((sLine = objReader.readLine()) != null) {
                // readLine strips each line terminator, and this appends "\n" instead, so "a\r\nb"
                // becomes "a\nb\n", with a trailing newline even if the file had none.
                strContent.append(sLine + "\n");
            }

            jsonLog.put("log", strContent);
        } catch (JSONException e) {
            Timber.e(e);
        }
        objReader.close();

        // delete file after reading
        boolean isFileDeleted = mFile.delete();
        Log.v("Is file deleted", "Value:" + isFileDeleted);

        return jsonLog;
    }
}
