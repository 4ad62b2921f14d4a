package com.valvotix.basenetwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * The form POST of jaldaRen.android.BaseE12.HTTPURLConnection run off the UI thread, with an optional
 * progress dialog; the reply reaches onBaseServerResponse on the UI thread.
 */
public class HTTPURLConnection extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final boolean showProgress;
    private final String progressMessage;
    private final boolean cancelable;
    private final String url;
    private final HashMap<String, String> params;
    private final onBaseServerResponse serverResponse;
    private ProgressDialog progressDialog;

    public HTTPURLConnection(Activity activity, boolean showProgress, String progressMessage, boolean cancelable,
                             String url, HashMap<String, String> params, onBaseServerResponse serverResponse) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.progressMessage = progressMessage;
        this.cancelable = cancelable;
        this.url = url;
        this.params = params;
        this.serverResponse = serverResponse;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(activity, null, progressMessage, true, cancelable);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return new jaldaRen.android.BaseE12.HTTPURLConnection().ServerData(url, params);
    }

    @Override
    protected void onPostExecute(String response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        serverResponse.onResponse(response);
    }
}
