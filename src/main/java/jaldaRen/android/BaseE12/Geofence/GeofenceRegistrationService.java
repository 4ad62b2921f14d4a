/*
 * Registers location geofences for landmarks saved in the Geofence_data preferences. Each start
 * that has fine-location permission and a non-null intent reloads every saved name-to-coordinate
 * pair into GEO_FENCE_LANDMARKS and calls startGeofenceRegistration. That call either connects a
 * GoogleApiClient, so that onConnected carries on, or goes straight to registerGeofences.
 * registerGeofences first removes the geofences tied to one cached broadcast PendingIntent, then
 * adds one enter-triggered, never-expiring geofence per landmark. Each successful add reaches
 * onComplete, which schedules a main-thread reset of BaseE12.isAddgeofence ten seconds later. The
 * mGeofenceList, PendingIntent, Handler and Runnable fields are shared across these calls.
 */
package jaldaRen.android.BaseE12.Geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import jaldaRen.android.BaseE12.BaseE12;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GeofenceRegistrationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, OnCompleteListener<Void>{
    public static final String TAG = GeofenceRegistrationService.class.getSimpleName();
    public static final String KEY_FORCE_CLEAN = "FORCE_CLEAN";

    public static final String Geofence_PREFS="Geofence_data";
    /**
     * Maps each preference key, used as the geofence request id, to its coordinates. It is cleared
     * and rebuilt on every accepted start.
     */
    public HashMap<String, LatLng> GEO_FENCE_LANDMARKS = new HashMap<>();
    private GoogleApiClient mGoogleApiClient;
    SharedPreferences geofence_preferences;
    private ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    private PendingIntent mGeofencePendingIntent;
    private float GEOFENCE_RADIUS = 100.0f;
    GeofencingClient mGeofencingClient;
    Handler handlr;
    Runnable pendingRunnable;
    LatLng latLng;
    public static void startService(Context context, boolean forceClean) {
        Intent intent = new Intent(context, GeofenceRegistrationService.class);
        intent.putExtra(KEY_FORCE_CLEAN, forceClean);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
           // Both checks must pass. Otherwise only this start id is stopped, so a later start that
           // is still running keeps the service alive.
           if (isLocationPermissionGranted() && null != intent) {

            this.geofence_preferences = getApplicationContext ().getSharedPreferences (Geofence_PREFS, 0);
            if (this.geofence_preferences != null) {

                // Each stored value is "latitude,longitude"
                GEO_FENCE_LANDMARKS.clear();
                // Example: the value "12.5,77.6" is split on a literal comma, because
                // Pattern.quote keeps it from being read as a regex, into ["12.5","77.6"] and
                // becomes LatLng(12.5, 77.6). A value with no comma or a non-numeric part throws
                // here.
                for (Map.Entry<String, ?> data : geofence_preferences.getAll ().entrySet ()) {
                    String latlongString[] = data.getValue ().toString ().split ( Pattern.quote (",") );
                    Double lat = Double.parseDouble ( latlongString[0] );
                    Double lng = Double.parseDouble ( latlongString[1] );
                    LatLng latLng = new LatLng ( lat, lng );
                    GEO_FENCE_LANDMARKS.put ( data.getKey (), latLng );
                }
                startGeofenceRegistration();

            }
        } else {
            stopSelf(startId);
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the preferences are read again and the geofences are registered again.
        return START_REDELIVER_INTENT;
    }


    /**
     * The client is built lazily once per service instance. If it is connected, or still
     * connecting, registration runs at once, and a connection still in progress will register
     * again when onConnected fires.
     */
    public void startGeofenceRegistration() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = buildAPIClient();
        }
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        } else {
            registerGeofences();
        }
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * The service itself receives the connection callbacks, so onConnected and onConnectionFailed
     * decide what follows connect().
     */
    private synchronized GoogleApiClient buildAPIClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * The list is cleared first, so each run rebuilds it only from the current map, with a fixed
     * 100-metre radius.
     */
    private void addGeoFences() {
        mGeofenceList.clear();

        {
            if (GEO_FENCE_LANDMARKS != null) {
                for (Map.Entry<String, ?> data : GEO_FENCE_LANDMARKS.entrySet()) {
                    latLng = GEO_FENCE_LANDMARKS.get(data.getKey());
                    Log.e("addGeoService",data.getKey()+"\n"+latLng.latitude+"\n"+latLng.longitude);
                        // displayLocation appends to mGeofenceList and submits the whole list, so
                        // with three landmarks the third call sends all three geofences.
                        displayLocation(data.getKey(), latLng.latitude, latLng.longitude, 100.0f);


                }
            }

        }
    }


    /**
     * Removal is keyed by the PendingIntent, so it matches every geofence added earlier with the
     * same cached intent.
     */
    private void removeGeoFences() {
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        mGeofencingClient.removeGeofences(getGeofencePendingIntent());
    }

    /**
     * The intent is cached and created with request code 0 and FLAG_UPDATE_CURRENT, so removal and
     * addition refer to the same PendingIntent.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsReceiver.class);
        return mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);
        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Cancelling the pending flag reset means BaseE12.isAddgeofence is cleared only after the
     * latest successful add, not an earlier one.
     */
    private void displayLocation( String key,double latitude, double longitude, float radius) {
        if (handlr != null && pendingRunnable != null) {
            handlr.removeCallbacks(pendingRunnable);
        }

        mGeofencingClient = LocationServices.getGeofencingClient(this);
        geofence_preferences = getApplicationContext ().getSharedPreferences (Geofence_PREFS, 0);

        Geofence geofence = new Geofence.Builder()
                .setRequestId(key)
                .setCircularRegion(latitude,longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
        // The geofence joins the list before the permission check, so later calls still send it
        // even if this call returns early.
        mGeofenceList.add(geofence);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        // The request carries the whole accumulated list. Its outcome is delivered to onComplete
        // on this service.
        mGeofencingClient.
                addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "CONNECTION_FAILED");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "CONNECTED");
        registerGeofences();
    }

    /**
     * Removing before adding clears geofences left over from earlier runs before the current
     * landmarks are registered.
     */
    private void registerGeofences() {
        removeGeoFences();
        addGeoFences();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "connection suspended");
    }

    @Override
    public void onDestroy() {
        // Disconnects only a client that exists and is connected or connecting, so onDestroy works
        // even if no registration ever began.
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            Log.d(TAG, "Geofences added");
        } else {
            Log.d(TAG, "Failed to add geofences");
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        if(task.isSuccessful()) {
            Log.e("GEOFENCE_TAG", "Successful");
             // A new Handler on the main looper replaces the field each time, so pendingRunnable
             // tracks only the most recent scheduled reset.
             handlr = new Handler(Looper.getMainLooper());
             // Clear the "adding geofence" flag after a short delay
             pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("isAddgeofence","false");
                    BaseE12.isAddgeofence=false;
                }
            };
            // Runs the reset 10,000 ms, or ten seconds, after the successful add.
            handlr.postDelayed(pendingRunnable, 10000);
        } else {
            // On failure the task's exception is turned into readable text by
            // GeofenceErrorMessages and logged, and the flag is left unchanged.
            String errorMessage = GeofenceErrorMessages.getErrorString(this, task.getException());
            Log.e("GEOFENCE_TAG",errorMessage);
        }
    }
}
