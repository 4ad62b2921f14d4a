/*
 * Lets a Cordova page get a phone number or email address that the user picks in the Google Play
 * services hint picker. execute saves the callback in mCallbackContext and passes the action to
 * requestHint. requestHint builds a Credentials API client and a HintRequest for the chosen kind,
 * then launches the picker with request code 11. When the picker returns, onActivityResult takes
 * the Credential out of the result and sends its id, or "nulldata", to the saved callback.
 */
package com.renvovia.plugins.userdetails;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class UserDetails extends CordovaPlugin {
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Each call overwrites the saved callback, so only the most recent call receives the
        // picked value.
        mCallbackContext = callbackContext;
        if (action.equals("number")) requestHint(action);
        else if (action.equals("email")) requestHint(action);
        else callbackContext.error("Invalid action");

        // Returns true for unknown actions as well; those have already been answered with an
        // error.
        return true;
    }

    private void requestHint(String type) {
        // Initialize Google Api Client
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(cordova.getActivity())
                .addApi(Auth.CREDENTIALS_API)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    // Listener when connection failed on Google Api Client
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.e("number", "Client connection failed: " + connectionResult.getErrorMessage());
                    }
                })
                .build();

        // Only "number" gets a phone-number hint. execute passes nothing but "number" and "email",
        // so every other call asks for an email.
        HintRequest hintRequest = type.equalsIgnoreCase("number") ?
                new HintRequest.Builder()
                        .setPhoneNumberIdentifierSupported(true)
                        .build() :
                new HintRequest.Builder()
                        .setEmailAddressIdentifierSupported(true)
                        .build();

        // Get intent from auth Credentials Api
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
        try {
            // The callback is registered before launching so that the picker's result is delivered
            // to this plugin's onActivityResult.
            cordova.setActivityResultCallback(this);
            cordova.getActivity().startIntentSenderForResult(intent.getIntentSender(),
                    11, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 matches the request code used to launch the picker; results for any other code are
        // ignored.
        if (requestCode == 11) {
            if (data != null) {
                Credential cred = data.getParcelableExtra(Credential.EXTRA_KEY);

                // A missing result intent and a missing credential both end in the same "nulldata"
                // error.
                if (cred != null) {
                    String is = cred.getId();
                    Log.e("UserDetails", "is: " + is);
                    mCallbackContext.success(is);
                } else mCallbackContext.error("nulldata");
            } else mCallbackContext.error("nulldata");
        }
    }
}
