/*
 * Cordova plugin that checks that a PDF file exists and starts PdfViewerActivity with the file
 * path, content id, function name, page index and optional login values as intent extras. execute
 * unpacks the JavaScript arguments and passes showPdf's string result to the callback. An empty
 * string means success, and any other text is sent back as an error message.
 */
package com.renvovia.plugins.pdfViewer;

import android.content.Intent;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Cordova plugin that opens a PDF file in the PdfViewerActivity.
 */

public class PdfViewer extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        //Added the below timber for printing the log.
        Timber.d("action: "+action+" args: "+args);
        PluginResult.Status status = PluginResult.Status.OK;
        try {
            if (action.equals("showPdf")) {
                //Calling the showPdf() function
                String result;
                // With more than one argument, every index from 0 to 5 must be present, or
                // getString throws JSONException, which is reported as JSON_EXCEPTION; index 4
                // holds the login array and index 5 the page index.
                if(args.length() > 1) {
                    result = this.showPdf(args.getString(0), args.getString(1), args.getString(2), args.getString(3),
                            args.getString(5), args.getJSONArray(4));
                }else {
                    // A single argument opens only the file, and the empty login array skips every
                    // login extra.
                    result = this.showPdf(args.getString(0), "", "", "", "", new JSONArray());
                }
                // Any non-empty text, such as "file not found" or an exception string, marks the
                // call as failed.
                if (result.length() > 0) {
                    status = PluginResult.Status.ERROR;
                }
                callbackContext.sendPluginResult(new PluginResult(status, result));
                return true;
            } else {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        // A result has already been sent on both paths that reach here.
        return false;
    }

    public String showPdf(String fileName, String contentType,String contentId,String functionName,
                          String pageIndex, JSONArray loginDetails) {
        Timber.d("fileName: "+fileName+" contentType: "+contentType+" content_id"+
                ": "+contentId+" functionname: "+functionName+" pageIndex: "+pageIndex);
        Log.d("PdfViewer", "Showing the PDF from location " + fileName+ "Content Type [" + contentType + "] "+pageIndex);
        File file = new File(fileName);
        Timber.d("file: "+file);
        Timber.d("fileName: "+fileName);
        if (file.exists()) {
            Timber.d("inside file.exists()");
            try {
                Intent intent = new Intent(cordova.getActivity(), PdfViewerActivity.class);
                intent.putExtra("pdfpath", fileName);
                intent.putExtra("content_id",contentId);
                intent.putExtra("functionname",functionName);
                intent.putExtra("pageIndex",pageIndex);
                // The login array is read as 0 document id, 1 user name, 2 password and 4 server
                // URL; index 3 is never read.
                if(loginDetails!=null&&loginDetails.length()>0){
                    Timber.d("login details getting from jsonarray");
                    Timber.d("showPdf: "+loginDetails.getString(0));
                    Log.e("LoginDetails","showPdf: "+loginDetails.getString(0));

                    intent.putExtra("password", loginDetails.getString(2));
                    intent.putExtra("username", loginDetails.getString(1));
                    String loginUrl = loginDetails.getString(4);
                    // Cuts from the last "/ibase" onward, so "host:8080/app/ibase/rest" becomes
                    // "host:8080/app"; a URL without "/ibase" passes through unchanged.
                    intent.putExtra("serverIp", loginUrl.contains("/ibase") ? loginUrl.substring(0, loginUrl.lastIndexOf("/ibase")) : loginUrl);
                    intent.putExtra("docId",loginDetails.getString(0));
                }
                cordova.getActivity().startActivity(intent);
            } catch (Exception e) {
                System.out.println("PdfViewer: Error loading url "+fileName+":"+ e.toString());
                return e.toString();
            }
        }else{
            Log.d("PdfViewer", "File not found at location" + fileName);
            return "file not found";
        }
        return "";
    }


    /**
     * Returns true if the operation is synchronous otherwise false.
     */
    public boolean isSynch(String action) {
        return false;
    }

    @Override
    public void onDestroy() {
    }
}
