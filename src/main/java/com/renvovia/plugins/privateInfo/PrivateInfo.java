package com.renvovia.plugins.privateInfo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateInfo extends CordovaPlugin {

    /**
     * Constructor.
     */
    public PrivateInfo() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova the context of the main Activity.
     * @param webView the CordovaWebView.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("getPrivateInfo")) {
            try{

                //Create an instance of stringbuffer to store string
                StringBuffer retBuf = new StringBuffer();

                //Create an instance of the stream and reader object
                InputStream stream = null;
                BufferedReader rdr = null;
                // Open the source file and create an inputStreamReader from it
                try {
                    stream =
                            cordova.getActivity().getAssets().open("privateInfo.json");
                    rdr = new BufferedReader(new InputStreamReader(stream));
                    String line = null;

                    //Read through file to get line by line
                    while ((line = rdr.readLine()) != null) {
                        // append each line to the StringBuffer
                        retBuf.append(line);
                    }

                } catch (IOException exception) {
                    // report any exception to the app user
                    callbackContext.error("Exception while reading data"
                    );
                } finally {
                    try {
                        // close the file pointer associated with the source file
                        if (rdr != null) {
                            // Closing the reader also closes the asset stream under it.
                            rdr.close();
                        }
                    }
                    catch (IOException exception)
                    {
                        callbackContext.error("Exception while closing bufferreader"
                        );
                    }}
                try {
                    // The text must parse as a JSON object. It is sent back re-serialised by
                    // toString, not as the raw file text.
                    JSONObject Jobj = new JSONObject( String.valueOf(retBuf));
                    callbackContext.success(Jobj.toString());
                    return true;

                }catch (JSONException e){
                    // A file that is not a JSON object is reported as JSON_EXCEPTION.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    return true;
                }

            }catch (Exception e){
                // Any other failure is also reported as JSON_EXCEPTION.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                return true;
            }
        }
        // For any other action no result is sent.
        return false;

    }

}
