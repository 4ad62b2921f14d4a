/*
 * Recomputes each stored widget entry's distance from the device and reorders the widget list when
 * a broadcast arrives. onReceive goes ahead only while AppStaticVariables.blockSyncing is true,
 * clears it for five seconds, and calls checkGPSSettings, which connects a GoogleApiClient and
 * asks whether location settings are satisfied; the answer comes back in onResult. If settings are
 * satisfied and GpsService is running, setRequestUpdate requests fused updates, and the first
 * LocationResult goes to storeCurrentLocationAndUpdatWidget, which rewrites the "widgetlist"
 * preference and sends the widget refresh. If GpsService is not running, onResult instead restores
 * the saved ids and starts or stops that service. If settings need a fix, it opens the location
 * settings screen.
 */
package jaldaRen.android.BaseE12.AppWidget;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.baseutils.AppStaticVariables;

import jaldaRen.android.BaseE12.CommonSharedPref;
import jaldaRen.android.BaseE12.geofenceWork.WorkerClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

public class WidgetRefreshBroadcast extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    /**
     * Set on each onReceive and used by the later steps, including the asynchronous callbacks.
     */
    private Context mContext;
    /**
     * Built in checkGPSSettings and reused by setRequestUpdate, so checkGPSSettings has to run
     * first.
     */
    private LocationRequest locationRequest;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Created in checkGPSSettings; setRequestUpdate registers it, and it unregisters itself after
     * the first result.
     */
    private LocationCallback locationResultRegister;
    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        // blockSyncing true means a sync may start: it is cleared at once and restored 5 s later,
        // so broadcasts in that window are ignored; two broadcasts 2 s apart run one sync.
        if (AppStaticVariables.blockSyncing) {
            AppStaticVariables.blockSyncing = false;
            // new Handler() binds to the current thread's looper, the main thread while onReceive
            // runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppStaticVariables.blockSyncing = true;
                }
            }, 5000);
            checkGPSSettings();

        }
    }


    /*
     * Will check if gps is enabled or disabled
     * */
    public void checkGPSSettings() {
        connectGoogleApi(mContext);
        // High accuracy with 10 s and 5 s intervals; because the callback removes itself after one
        // result, only the first fix is used.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The answer is delivered to onResult on this receiver.
        com.google.android.gms.common.api.PendingResult result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(this);


        // setRequestUpdate registers this callback, so it has to be assigned before onResult
        // reaches that call.
        locationResultRegister=new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if(locationResult!=null){
                    // Removes itself first so later updates don't repeat the store and refresh;
                    // the last location in the batch is the one used.
                    mFusedLocationClient.removeLocationUpdates(locationResultRegister);
                    Log.d("MyTag", "onLocationResult: removeLocationUpdates");
                    Log.e("Location Latitude", ":" + locationResult.getLastLocation().getLatitude());
                    Log.e("Location Longitude", ":" + locationResult.getLastLocation().getLongitude());
                    storeCurrentLocationAndUpdatWidget(locationResult.getLastLocation());


                }else{

                    Toast.makeText(mContext, "Failed to get current location,please try later", Toast.LENGTH_SHORT).show();
                }
                super.onLocationResult(locationResult);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        };

    }
    private void connectGoogleApi(Context mContext) {
        // Builds the client once per receiver instance and connects only when it is not already
        // connected, so repeat calls reuse it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }


    private void setRequestUpdate() {
        // Needs fine location permission; without it the user is told and no updates are
        // requested.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                Toast.makeText(mContext, "Please turn on Location Permission", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            Log.d("MyTag", "setRequestUpdate: requestLocationUpdates");
            // A null looper makes the fused client deliver callbacks on the calling thread's
            // looper.
            mFusedLocationClient.requestLocationUpdates(locationRequest,locationResultRegister , null);


    }




    private void getCurrentLocation() {

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(mContext, "Need location permision", Toast.LENGTH_SHORT).show();
        } else {

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {

                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.e("Location Latitude", ":" + location.getLatitude());
                                Log.e("Location Longitude", ":" + location.getLongitude());
                                storeCurrentLocationAndUpdatWidget(location);

                            } else {

                                Toast.makeText(mContext, "Failed to get current location,please try later", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }


    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(@NonNull Result result) {
        // Only SUCCESS and RESOLUTION_REQUIRED are acted on; any other status does nothing.
        final Status status = result.getStatus();
        if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
            Log.e("Tag", "All location settings are satisfied.");
            Log.e("Location Setting Status", "We can receive Location");
            Log.e("CheckServiceRuningState", ":" + isMyServiceRunning(GpsService.class));
            // A running GpsService means a fresh fix is fetched; otherwise no location is
            // requested and the widget is not refreshed from here.
            if (isMyServiceRunning(GpsService.class)) {
                setRequestUpdate();
            } else {


                SharedPreferanceManagement sessionObj = new SharedPreferanceManagement(mContext);
                String userID = sessionObj.PickStringValue("userIdGps");
                // The ids are copied to CommonSharedPref and the tracking flag applied only when a
                // user id was saved.
                if (userID != null) {
                    String connectionID = sessionObj.PickStringValue("connectionIdGps");
                    String ServiceRunning = sessionObj.PickStringValue("isOnGPServiceGps");
                    CommonSharedPref.setSharedPrefrenceValue(mContext, "userId", userID);
                    CommonSharedPref.setSharedPrefrenceValue(mContext, "connectionId", connectionID);
                    enableGeoFencing(ServiceRunning);
                }

            }
        }

        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {

            Log.e("Location Setting Status", ":Need GPS For Location");


            // Opens the system location settings screen rather than a resolution dialog.
            Intent Locintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // started from a receiver context, so a new task is required
            Locintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(Locintent);
        }
    }


    /**
     * Compares fully qualified class names against the running services that the ActivityManager
     * reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private GoogleApiClient googleApiClient;

    /*
     * Function to enable and disable geofencing on  gps location
     */
    private void enableGeoFencing(String tracking) {

        // Only the exact string "true" starts GpsService, first triggering the worker on Android
        // 8.0 and later; any other value stops it. Exceptions from these calls are logged and
        // swallowed.
        WorkerClass workerClass = new WorkerClass();
        try {
            Intent intent1 = new Intent(mContext, GpsService.class);
            if (tracking.equals("true")) {
                System.out.println(" ====== Starting GPS Service ======== ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Timber.d("workerClass.triggerForDoWork()");
                    workerClass.triggerForDoWork();
                }
                mContext.startService(intent1);
            } else {

                mContext.stopService(intent1);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }


    private void storeCurrentLocationAndUpdatWidget(Location location) {
        Log.e("Updating Widget", ":Updating Widget");
        // Get data from sharedpreferences
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing or empty "widgetlist" leaves the list empty, so only the refresh at the end
        // runs.
        String widgetList = sharedPreferences.getString("widgetlist", "");
        List<WidgetListDataModel> liatObj = new ArrayList<WidgetListDataModel>();
        if (!widgetList.equalsIgnoreCase(""))
            liatObj = gson.fromJson(widgetList, new TypeToken<List<WidgetListDataModel>>() {
            }.getType());
        if (liatObj.size() > 0) {

            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            for (int i = 0; i < liatObj.size(); i++) {

                // Great-circle distance in meters, divided by 1000 to get km.
                double distance = SphericalUtil.computeDistanceBetween(
                        currentLocation,
                        new LatLng(liatObj.get(i).getLatitude(), liatObj.get(i).getLongitude())) / 1000;

                // distance in km, rounded to one decimal
                DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                // English symbols keep '.' as the separator so parseDouble can read the text back;
                // 2.46 km formats as "2.5" and is stored as 2.5.
                double roundedDistance = Double.parseDouble(df.format(distance));
                Log.e("Distance", liatObj.get(i).getMessage() + ": " + roundedDistance);
                try {

                    Date currentDate = Calendar.getInstance().getTime();
                    String simpleTime = null;
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    // Formatting now as "HH:mm" and parsing it back puts both times on the same
                    // day, so only the time of day is compared.
                    simpleTime = format.format(currentDate);

                    currentDate = format.parse(simpleTime);
                    Date startDate = null;
                    if (liatObj.get(i).getStartTime() != null) {
                        startDate = format.parse(liatObj.get(i).getStartTime());
                    } else {
                        // A missing start time uses Date(0) instead.
                        startDate = new Date(0);
                    }

                    // For example, start 14:30 and now 13:00 gives 5,400,000 ms and hours 1; hours
                    // is only logged.
                    long timeDiff = startDate.getTime() - currentDate.getTime();
                    int hours = (int) ((timeDiff / (1000 * 60 * 60)));
                    // A start time that has already passed is replaced by a random value below
                    // 30,000,000 ms, so such entries no longer sort ahead of upcoming ones when
                    // distances tie.
                    if (timeDiff < 0) {
                        timeDiff = new Random().nextInt(30000000);

                    }

                    Timber.e("timeDiff long :" + timeDiff + " hrs:" + hours);
                    liatObj.get(i).setTimediff(timeDiff);

                } catch (ParseException e) {
                    Log.e("DateException", ":" + e.getMessage());
                }

                liatObj.get(i).setDistance(roundedDistance);
            }

            // Nearest first, with equal rounded distances ordered by the smaller time difference;
            // the isAtTop order from compareTo is not used here.
            Collections.sort(liatObj, new Comparator<WidgetListDataModel>() {
                @Override
                public int compare(WidgetListDataModel o1, WidgetListDataModel o2) {
                    Double v1 = o1.getDistance();
                    Double v2 = o2.getDistance();
                    Long t1 = o1.getTimediff();
                    Long t2 = o2.getTimediff();
                    if (v1.compareTo(v2) < 0) {
                        return -1;
                    } else if (v1.compareTo(v2) > 0) {
                        return 1;
                    } else {

                        if (t1.compareTo(t2) < 0)
                            return -1;
                        else if (t1.compareTo(t2) > 0)
                            return 1;
                        else
                            return 0;


                    }
                }
            });

            // saved in the order just sorted
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            String liatObjString = new Gson().toJson(liatObj);
            // The removal is committed on its own, then the sorted list is written and committed
            // again.
            sharedPreferencesEditor.remove("widgetlist").commit();
            sharedPreferencesEditor.putString("widgetlist", liatObjString);
            sharedPreferencesEditor.commit();
        }
        // Runs even when the list was empty.
        updateWidget();
    }

    private void updateWidget() {
        // Sends the widget refresh and tells the user that syncing has finished.
        CollectionAppWidgetProvider.sendRefreshBroadcast(mContext);
        Toast.makeText(mContext, "Syncing finished", Toast.LENGTH_LONG).show();
    }
}
