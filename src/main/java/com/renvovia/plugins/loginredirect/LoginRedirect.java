/*
 * Hands the web layer a value left in the "url" preferences file under the current BaseE12.noti_id
 * key, then clears it. Only "appResumeRedirect" is handled, matched case-insensitively.
 */
package com.renvovia.plugins.loginredirect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import jaldaRen.android.BaseE12.BaseE12;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginRedirect extends CordovaPlugin {

    public static final String PREFS = "url";
    SharedPreferences notification;
    SharedPreferences.Editor editor;
    Context mcontext;

    public LoginRedirect() {
    }

    public LoginRedirect(Context context) {
        this.mcontext = context;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext argcallbackContext) throws JSONException {
        if (action.equalsIgnoreCase("appResumeRedirect")) {
            notification = cordova.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String preferannceValue = notification.getString(String.valueOf(BaseE12.noti_id), "");
            Log.e("LoginRedirect", "SharedPreferences: " + preferannceValue);
            // A stored value is sent and then overwritten with "", so it is delivered once; later
            // calls, or calls with nothing stored, succeed with an empty string.
            if (!preferannceValue.equalsIgnoreCase("")) {
                argcallbackContext.success(preferannceValue);
                editor = notification.edit();
                editor.putString(String.valueOf(BaseE12.noti_id), "");
                // commit() writes synchronously, so the entry is already cleared when execute
                // returns.
                editor.commit();

            } else {
                argcallbackContext.success(preferannceValue);
            }
        }
        // Every action returns true, including unhandled ones, which receive no callback at all.
        return true;
    }
}
