/*
 * Hosts a Cordova web page as the main screen and feeds native Android events into its JavaScript.
 * Lifecycle methods register broadcast receivers whose handlers call page functions through
 * appView, start fused location updates that are saved to session preferences, and pass
 * notification or widget intents to the page as URL-encoded JSON. Geofence requests arrive as JSON
 * in a bundle, are saved to several preference files and to a widget list, then registered with
 * the geofencing client. Once the page has loaded, values read back from its localStorage are
 * combined with expense entries from the default preferences to write XML records into
 * localStorage. The callbacks share state through instance fields and static flags.
 */
package jaldaRen.android.BaseE12;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.renvovia.plugins.StoragePermission.StoragePermission;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.basealert.AlertLogToast;
import com.valvotix.basealert.onCallBackAlert;
import com.valvotix.baseutils.AppStaticVariables;
import com.valvotix.location.FetchAddressTask;
import com.valvotix.visioncomponent.Widget.KeyValuePair;

import jaldaRen.android.BaseE12.AppWidget.WidgetListDataModel;
import jaldaRen.android.BaseE12.Geofence.GeofenceErrorMessages;
import jaldaRen.android.BaseE12.Geofence.GeofenceTransitionsReceiver;
import jaldaRen.android.BaseE12.presentationController.ScreenSlideActivity;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

/**
 * Also serves as the completion, success and failure listener for Play services tasks: onComplete
 * reacts to the geofence add started in displayLocation, while onSuccess and onFailure only log,
 * and onSuccess also clears geofencIds.
 */
public class BaseE12 extends CordovaActivity implements OnCompleteListener<Void>, OnSuccessListener<Void>, OnFailureListener {

    /**
     * Created only in startDataConnectionCheckThread; the scheduled runnable shuts this executor
     * down itself once mobile data reads as on.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private static final String TAG1 = "BaseE12";
    private Context mContext;
    private static final String GEOFENCE_TAG = "GEOFENCE_AREA";
    private static final String BLE_DATA = "BLE_DATA";
    private static final String EXIT_DATA = "EXIT_DATA";
    /**
     * Radius of the next geofence in metres, parsed from the "radius" field in addGeofence and
     * passed on to displayLocation.
     */
    private float GEOFENCE_RADIUS;

    /**
     * Static key under which the latest URL-encoded payload is stored in the PREFS file; onCreate,
     * onNewIntent and getJsondata each overwrite it with an intent value or a random number.
     */
    public static int noti_id;
    /**
     * Origin of the last getCurrentLatLong broadcast, used only to compute widget distances in
     * mGetLocationBroadcastReceiver.
     */
    double latitude;
    double longitude;
    /**
     * List decoded from the widget preference; parseXmldata assigns it to
     * widgetListDataModelArrayList, after which both fields refer to the same list object.
     */
    private List<WidgetListDataModel> listDataModelArrayList;
    public List<WidgetListDataModel> widgetListDataModelArrayList;
    /**
     * Static map from geofence request id to centre; addGeofence drops any entry for the same id
     * before putting the new one, so each id keeps only its latest centre.
     */
    public static final HashMap<String, LatLng> GEOFENCE_LANDMARKS = new HashMap<>();
    public boolean chckplayservice;
    public WidgetListDataModel dataModel;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationResultRegister;
    public static String finalData = "Final Data";
    /**
     * When non-null, onResume hands its extras to the page or to addGeofence; it is set back to
     * null after a successful redirect or a geofence add with GPS on.
     */
    public static Intent intentResume;
    /**
     * activityState is true between onPause and onResume; appStatus holds the opposite value.
     */
    public static boolean activityState, isDialogOpen;
    /**
     * Widget_PREFS under Widget_KEY holds the widget list as a Gson JSON array of
     * WidgetListDataModel.
     */
    public static final String Widget_PREFS = "widgetdata", Widget_KEY = "widgetlist";
    /**
     * PREFS stores encoded payloads keyed by noti_id, GEO_PREFS stores the raw geofence JSON by
     * request id, and Geofence_PREFS stores "lat,lon" text by request id.
     */
    public static final String PREFS = "url", GEO_PREFS = "geo_data", safe_PREFS = "safe", Geofence_PREFS = "Geofence_data";
    public static final String KEY = "key", safe_KEY = "encryptDecrypt", listofFiles = "fileArray";
    /**
     * isAddgeofence is set back to false ten seconds after a geofence add succeeds, through the
     * runnable posted in onComplete.
     */
    public static boolean isAddgeofence, appStatus;
    /**
     * A single dialog reused by DataReceiver; its isShowing check keeps repeated mock-location
     * broadcasts from opening a second dialog.
     */
    private AlertDialog alertDialogBuilder;

    private IntentFilter intentFilter;
    private IntentFilter bleIntentFilter;
    /**
     * isRegistered covers both dataReceiver and bleDataReceiver, which are always registered and
     * unregistered together; isIndexDataRegistered guards the receiver added in onStart and
     * removed in onDestroy.
     */
    private boolean isRegistered, isIndexDataRegistered;

    /**
     * Static reference set in initObjects and used as the activity that starts the
     * location-settings resolution in displayLocationSettingsRequest.
     */
    static Activity baseActivity;
    /**
     * When set, its extras are copied into the geofence broadcast intent built in
     * getGeofencePendingIntent.
     */
    Bundle geofenceData;
    Intent intent;
    /**
     * Request code for the settings resolution started in checkSetting; onActivityResult compares
     * against it to decide whether to retry or start updates.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING = 1220;
    double lat, lon;
    String jsonData = null;
    SharedPreferences prefs, notification;
    Gson gson;
    Handler handlr;
    Runnable r;
    /**
     * Every geofence built in displayLocation is appended here, and each addGeofences call sends
     * the whole list through getGeofencingRequest.
     */
    private ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    /**
     * Returned unchanged by getGeofencePendingIntent whenever it is non-null.
     */
    private PendingIntent mGeofencePendingIntent = null;
    GeofencingClient mGeofencingClient;
    /**
     * Overwritten by each addGeofence call with the id from the incoming JSON.
     */
    public String GEOFENCE_REQUEST_ID = "GEOFENCE_ID";
    public int REQUEST_CHECK_SETTINGS = 18;
    ArrayList<String> geofencIds = new ArrayList<>();
    SharedPreferences.Editor editor, filesecurity_editor, geofence_editor;
    private SharedPreferanceManagement sharepreferanceObj;
    SharedPreferences filesecurity_preferences, geofence_preferences;
    String fileurl;
    private DataReceiver dataReceiver;
    private BleDataReceiver bleDataReceiver;
    private AlertDialog alertDialogSetting;
    private ConstantClassCrossPlatForm sqliteObj;
    private SharedPreferences shareData;

    /**
     * exp_date and add_date hold the current date formatted with the page's APPL_DATE_FORMAT; they
     * stay null until getLocalStorageData reads a format that is not the text "null".
     */
    String exp_date = null;
    String user_id = null;
    /**
     * add_term, add_user, user_id and curConnection are filled asynchronously from page
     * localStorage and may hold the text "null" when a key is absent there.
     */
    String add_date, add_term, add_user;
    String XMLData, curConnection, KEYID;
    /**
     * These two lists run in parallel: index i of each refers to the same generated key for
     * expense entry i in setLocalStorageData.
     */
    List<String> expence_Array = new ArrayList<>();
    List<String> offlinedataKey_Array = new ArrayList<>();
    String offlineDataIDList;
    XmlPullParserFactory xmlFactoryObject;

    IntentFilter doneactcionfilter = new IntentFilter("doneclick");
    /**
     * Handles two kinds of "doneclick" broadcast: one carrying actionName passes annotationData to
     * setAnnotationData, any other calls the named function with "done".
     */
    public BroadcastReceiver mDoneActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            // Broadcasts that arrive before the Cordova view exists are dropped without effect.
            if (appView != null) {
                String function_Name = intent1.getStringExtra("functionname");
                if (intent1.hasExtra("actionName")) {
                    Timber.e("onReceive: Save Click");
                    Timber.e("FunctionName: " + function_Name);
                    String annotationData = intent1.getStringExtra("annotationData");
                    Timber.e("annotationData: " + annotationData);
                    // annotationData is placed unquoted as the second argument, so it must already
                    // be a JavaScript literal; an extra of {"a":1} yields
                    // setAnnotationData("save",{"a":1});.
                    appView.getEngine().evaluateJavascript("setAnnotationData(\"save\"," + annotationData + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Timber.d("setAnnotationData response : " + s);
                        }
                    });
                } else {
                    // A missing or empty function name sends nothing to the page.
                    if (function_Name != null && !function_Name.equalsIgnoreCase("")) {
                        String finalCall = function_Name;
                        Log.e(TAG, "onReceive: Done Click");
                        // For example, a functionname extra of onDone produces the script
                        // onDone("done");.
                        appView.sendJavascript(finalCall + "(\"done\");");
                    }
                }
            }
        }
    };

    IntentFilter getLocationfilter = new IntentFilter("getCurrentLatLong");
    /**
     * For the position in a getCurrentLatLong broadcast, recomputes each stored widget entry's
     * distance and time until its start, then writes the list back to Widget_PREFS.
     */
    public BroadcastReceiver mGetLocationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            try {
                prefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
                gson = new Gson();
                Log.e("Wiget", ":Gets Updated");
                String json = prefs.getString(Widget_KEY, "");
                // Gson returns null for an empty string, so with no stored widget list the handler
                // returns before reading the coordinates.
                widgetListDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
                }.getType());
                if (widgetListDataModelArrayList == null) {
                    return;
                }
                latitude = intent1.getDoubleExtra("latitude", 0.0);
                longitude = intent1.getDoubleExtra("longitude", 0.0);

                // A zero in either coordinate, which is also the default when an extra is missing,
                // skips the whole update and leaves the stored list as it was.
                if (latitude != 0.0 && longitude != 0.0) {
                    LatLng markcurrent = new LatLng(latitude, longitude);
                    for (int iii = 0; iii < widgetListDataModelArrayList.size(); iii++) {
                        try {
                            double distance, roundDistance;
                            // SphericalUtil gives metres; dividing by 1000 gives kilometres, and
                            // formatting with English symbols keeps a dot that parseDouble
                            // accepts: 12345 m becomes 12.345, then "12.3", then 12.3.
                            distance = SphericalUtil.computeDistanceBetween(markcurrent,
                                    new LatLng(widgetListDataModelArrayList.get(iii).getLatitude(), widgetListDataModelArrayList.get(iii).getLongitude()));
                            distance = distance / 1000;
                            DecimalFormat formatter = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                            roundDistance = Double.parseDouble(formatter.format(distance));
                            Log.e("Distance", widgetListDataModelArrayList.get(iii).getMessage() + ": " + roundDistance);

                            Date date2 = Calendar.getInstance().getTime();
                            // Both the current time and the start time are reduced to HH:mm on the
                            // same base day, so diff compares only the time of day: start 14:30 at
                            // a current 09:15 gives 18,900,000 ms and difference 5.
                            SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                            Date currentemp = tf.parse(tf.format(date2));

                            // An entry without a start time keeps epoch zero as its start value.
                            Date time_updateEmp = new Date(0);
                            if (widgetListDataModelArrayList.get(iii).getStartTime() != null) {
                                time_updateEmp = tf.parse(widgetListDataModelArrayList.get(iii).getStartTime());
                            }

                            long diff = time_updateEmp.getTime() - currentemp.getTime();

                            // The whole-hour count is taken before the next step, so for a start
                            // already passed the log shows a negative hour value.
                            int difference = (int) (diff / (1000 * 60 * 60));

                            // A start time earlier today gives a negative diff, which is replaced
                            // by a random value from 0 to 29,999,999 ms (under about 8.3 hours)
                            // before it is stored.
                            if (diff < 0) {
                                diff = new Random().nextInt(30000000);
                            }
                            Timber.e("timeDiff long :" + diff + " hrs:" + difference);

                            widgetListDataModelArrayList.get(iii).setTimediff(diff);
                            widgetListDataModelArrayList.get(iii).setDistance(roundDistance);

                        } catch (Exception e) {
                            // A parse failure for one entry skips only that entry; its setters are
                            // never reached, so it keeps its earlier distance and time difference.
                            Log.e("DateException", ":" + e.getMessage());
                        }
                    }
                    try {

                        SharedPreferences appSharedPrefsTemp = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditorTemp = appSharedPrefsTemp.edit();
                        Gson gsonTemp = new Gson();
                        String json1 = gsonTemp.toJson(widgetListDataModelArrayList);
                        Timber.d(json1);
                        // The key is removed and committed, then written again with a second
                        // commit; commit is synchronous, so the new list is on disk before
                        // onReceive returns.
                        prefsEditorTemp.remove(Widget_KEY).commit();
                        prefsEditorTemp.putString(Widget_KEY, json1);
                        prefsEditorTemp.commit();
                    } catch (Exception e) {
                        Log.e("Exception", ":" + e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e("Exception M", ":" + e.toString());
            }

        }
    };
    IntentFilter refreshDataModelViaNotificationFilter = new IntentFilter("refreshDatamodelViaNotificationAction");
    /**
     * Registered once in onStart and kept until onDestroy, so the page receives these calls while
     * this screen is stopped.
     */
    public BroadcastReceiver indexDataBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            Log.e(TAG, "onReceive: " + intent1.getStringExtra("functionName"));
            // A broadcast without "parameter" counts as false and sends the named function
            // "false".
            boolean flag = intent1.getBooleanExtra("parameter", false);
            if (flag)
                appView.sendJavascript(intent1.getStringExtra("functionName") + "(\"true\");");
            else
                appView.sendJavascript(intent1.getStringExtra("functionName") + "(\"false\");");
        }
    };

    /**
     * Every extra of the broadcast becomes a field of a JSON object, which is URL-encoded and
     * passed as the string argument of refreshDatamodelViaNotification; it is registered only
     * between onResume and onPause.
     */
    public BroadcastReceiver refreshDataModelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            JSONObject jsonObj = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap converts bundle values such as strings, numbers and arrays;
                    // a key whose put fails is logged and skipped while the other keys are still
                    // added.
                    jsonObj.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "Error while creating json object");
                }
            }

            String jsondata = jsonObj.toString();

            if (jsondata != null && jsondata.length() > 0) {
                // The one-argument URLEncoder.encode turns quotes into %22 and spaces into +, so
                // the result fits inside the double-quoted script string: {"a":"b c"} becomes
                // %7B%22a%22%3A%22b+c%22%7D.
                String encodeData = URLEncoder.encode(jsondata);

                try {
                    appView.sendJavascript("refreshDatamodelViaNotification(\"" + encodeData + "\");");
                } catch (Exception e) {
                    Log.e("BaseE12", "Exception : refreshDataModelBroadcastReceiver ::" + e.getMessage());
                }
            }
        }
    };
    IntentFilter autoSyncModelViaNotificationFilter = new IntentFilter("autoSyncModelViaNotificationFilter");
    public BroadcastReceiver autoSyncResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            JSONObject jsonObj = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    jsonObj.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "Error while creating json object");
                }
            }

            String jsondata = jsonObj.toString();

            if (jsondata != null && jsondata.length() > 0) {
                String encodeData = URLEncoder.encode(jsondata);
            }
        }
    };
    /**
     * Set on the first onPageFinished; onResume syncs localStorage only once this is true.
     */
    private boolean isWebviewReady = false;
    /**
     * True until loadURL has loaded launchUrl once, so later onStart calls do not reload the page.
     */
    private boolean isPageLoaded = true;

    /**
     * The order matters: initObjects must create sharepreferanceObj before
     * setDataConnectionNetworkValue and startDataConnectionCheckThread read it, and super.onCreate
     * with init must create appView before any code sends JavaScript or installs the web client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG1, "onCreate: start");
        test();
        mContext = this;
        // Initialises Crashlytics through Fabric on every start, for every build type.
        disableCrashlyticsDuringDebug();
        keepScreenOn();
        initObjects();
        // Asks for READ_PHONE_STATE under request code 9119; onRequestPermissionsResult below acts
        // only on code 1001, so the answer is passed to the superclass alone.
        checkPermission(Manifest.permission.READ_PHONE_STATE, 9119);
        setDataConnectionNetworkValue();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification whose id came with the launch intent; a missing extra cancels
        // id 0.
        if (notificationManager != null && getIntent() != null) {
            notificationManager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", 0));
        }
        super.onCreate(savedInstanceState);
        super.init();
        // The done receiver is not exported, so only broadcasts from inside the app reach it; both
        // receivers registered here stay registered through pauses and stops until onDestroy.
        ContextCompat.registerReceiver(this, mDoneActionReceiver, doneactcionfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(mGetLocationBroadcastReceiver, getLocationfilter);
        GCMIntentService.previousMsg.clear();
        widgetListDataModelArrayList = new ArrayList<>();
        if (getIntent() != null) {
            if (getIntent().hasExtra("notificationId")) {
                // A notificationId of 0 is ignored and noti_id keeps its previous static value.
                if (getIntent().getIntExtra("notificationId", 0) != 0) {
                    noti_id = getIntent().getIntExtra("notificationId", 0);
                    Log.e("onCreate", "notificationId " + String.valueOf(noti_id));
                }
            }
            if (getIntent().hasExtra("JsonObject")) {
                // hasExtra guarantees the key is present; the payload is then read from the intent
                // field that initObjects copied from getIntent().
                if (getIntent().getStringExtra("JsonObject").length() > 0) {
                    try {
                        appView.sendJavascript("resumeAppGWT()");
                        jsonData = intent.getStringExtra("JsonObject");


                        // noti_id is replaced by a random value from 0 to 399,999 as the storage
                        // key, overriding any notificationId read above.
                        Random R = new Random();
                        noti_id = R.nextInt(400000);
                        if (jsonData != null && jsonData.length() > 0) {
                            // The encoded payload is saved in PREFS under noti_id and kept in
                            // finalData; unlike onNewIntent, nothing is sent to
                            // redirectApplicationGWT here.
                            String encodeData = URLEncoder.encode(jsonData);
                            finalData = encodeData;
                            notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                            editor = notification.edit();
                            editor.putString(String.valueOf(noti_id), encodeData);
                            editor.commit();
                            Log.e("Email App killed", "OnCreate:" + encodeData);

                        }
                    } catch (Exception e) {
                        Log.e("Error", ":" + e.getMessage());
                    }
                }
            }
        }

        // Starts the two-second mobile-data poll only when the checkDataConnection setting is
        // nonzero.
        startDataConnectionCheckThread();
        SystemWebView webView = (SystemWebView) appView.getView();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // Replaces Cordova's web client with a subclass so that each finished page load marks the
        // view ready and reads localStorage again.
        SystemWebViewClient systemWebViewClient = new SystemWebViewClient((SystemWebViewEngine) this.appView.getEngine()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("CSP Log", "onPageStarted: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebviewReady = true;
                // Runs after every page finish, not only the first; the false argument keeps it
                // from writing expense records.
                getLocalStorageData(false);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
        webView.setWebViewClient(systemWebViewClient);
    }

    /**
     * Reads four localStorage values asynchronously into fields, then after 500 ms asks the page
     * for its first-call expense data when both user and date are known; the delay gives the
     * callbacks time to fill the fields.
     */
    private void getLocalStorageData(boolean isFromOnResume) {
        String valueFromJS = "";
        appView.getEngine().evaluateJavascript(valueFromJS, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String s) {
            }
        });

        // Exp date retriving here
        String expdateFormatFromJS = "window.localStorage.getItem('APPL_DATE_FORMAT');";
        appView.getEngine().evaluateJavascript(expdateFormatFromJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // evaluateJavascript returns JSON text, so a string arrives wrapped in quotes that
                // are stripped here, and a missing key arrives as the literal null; in that case
                // exp_date and add_date keep their earlier values.
                String expdateFormatFromJS = s.replace("\"", "");
                Date date2 = Calendar.getInstance().getTime();
                System.out.println("Current time => " + date2);
                if (!expdateFormatFromJS.equals("null")) {
                    // The page's stored format is used as a SimpleDateFormat pattern, so a pattern
                    // such as dd/MM/yyyy yields the date as day, month and year digits.
                    SimpleDateFormat sdf = new SimpleDateFormat(expdateFormatFromJS);
                    exp_date = sdf.format(date2);
                    add_date = sdf.format(date2);
                }
                Log.d(TAG, "exp_date format: " + expdateFormatFromJS);
                Log.d(TAG, "exp_date " + exp_date);
            }
        });

        // add_term retriving here
        String add_termFromJS = "window.localStorage.getItem('hostUrl');";
        appView.getEngine().evaluateJavascript(add_termFromJS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "add_term: " + s);
                // A missing hostUrl key leaves add_term as the text "null".
                s = s.replace("\"", "");
                add_term = s;
            }
        });

        // user_id retriving here
        String valueFromJS2 = "window.localStorage.getItem('userName');";
        appView.getEngine().evaluateJavascript(valueFromJS2, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "user_id: " + s);
                s = s.replace("\"", "");
                user_id = s;
                add_user = s;
                // The user id is also saved to the BaseMobilePref file under "userId" with an
                // asynchronous apply, including the text "null" when no user is stored.
                shareData = getApplicationContext().getSharedPreferences("BaseMobilePref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shareData.edit();
                editor.putString("userId", user_id);
                editor.apply();
            }
        });

        // curConnection value retriving here
        String valueFromJSForConnection = "window.localStorage.getItem('curConnection')";
        appView.getEngine().evaluateJavascript(valueFromJSForConnection, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG, "curConnection: " + s);
                s = s.replace("\"", "");
                curConnection = s;
            }
        });

        // Runs on the main looper 500 ms later; any callback that has not yet answered leaves its
        // field at the old value, and the check below then decides on those values.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "user_id: " + user_id);
                Log.d(TAG, "add_term: " + add_term);
                Log.d(TAG, "exp_date: " + exp_date);

                // Both the user id and the date must be non-empty and not the literal "null" that
                // a missing localStorage key produces.
                if (user_id != null && !"".equals(user_id) && !user_id.equals("null") &&
                        !"".equals(exp_date) && exp_date != null && !exp_date.equals("null")) {

                    Log.d(TAG, "run: here \"window.getValueFrmIndexDB('" + curConnection + "USER=" + user_id + "&OBJ_NAME=my_expense&ACTION=FIRSTCALL_" + user_id + "_null');");

                    // curConnection is joined directly to "USER=": with curConnection C and user
                    // u1 the call becomes
                    // window.getValueFrmIndexDB('CUSER=u1&OBJ_NAME=my_expense&ACTION=FIRSTCALL_u1_null');.
                    appView.getEngine().evaluateJavascript("window.getValueFrmIndexDB('" + curConnection + "USER=" + user_id + "&OBJ_NAME=my_expense&ACTION=FIRSTCALL_" + user_id + "_null');", null);
                }
            }
        }, 500);
        // On the onResume path the records are written as well; setLocalStorageData waits its own
        // 500 ms before using the fields.
        if (isFromOnResume)
            setLocalStorageData();
    }

    /**
     * Reads the XML template from window.idb.Val, then after 500 ms writes one XML record into
     * localStorage for each entry saved under "localdata" in default preferences, adds their keys
     * to offlineDataIDList and clears the default preferences.
     */
    private void setLocalStorageData() {
        String valueFromJSForXML = "window.idb.Val";
        appView.getEngine().evaluateJavascript(valueFromJSForXML, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String s) {
                // The evaluated result is JSON text; a lenient JsonReader decodes a quoted string
                // and removes its escapes, while null or any non-string result leaves XMLData
                // unchanged.
                JsonReader reader = new JsonReader(new StringReader(s));
                reader.setLenient(true);
                try {
                    if (reader.peek() != JsonToken.NULL) {
                        if (reader.peek() == JsonToken.STRING) {// Found a String
                            String msg = reader.nextString();
                            if (msg != null) {
                                // Removes the XML declaration and the empty attribute element, so
                                // the stored template begins at its root element.
                                XMLData = msg.replace("<?xml version='1.0'?>", "").replace("<attribute pkNames=\"\" selected=\"N\" status=\"N\" updateFlag=\"A\"/>", "");
                                Timber.d("XML DATA " + msg);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e("TAG", "MainActivity: IOException", e);
                    return;
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "user_id: " + user_id);
                Log.d(TAG, "add_term: " + add_term);
                Log.d(TAG, "exp_date: " + exp_date);

                // getArrayList returns null when "localdata" is absent, in which case nothing is
                // written and the preferences are not cleared.
                if (getArrayList("localdata", getApplicationContext()) != null) {
                    final List<KeyValuePair> arrayList = getArrayList("localdata", getApplicationContext());
                    offlinedataKey_Array.clear();
                    expence_Array.clear();
                    for (int i = 0; i < arrayList.size(); i++) {
                        final KeyValuePair pair = arrayList.get(i);
                        Timber.d("onPageFinished: " + pair.getCategory_code()
                                + " , " + pair.getExp_category_descr() + " , " + pair.getAmount());

                        // Each entry gets a key of my_expense followed by an eight-digit number,
                        // such as my_expense12345678, and the list entry
                        // my_expense@~SEP~my_expense12345678.
                        KEYID = "my_expense" + nDigitRandomNo(8);
                        offlinedataKey_Array.add("my_expense@~SEP~" + KEYID);
                        expence_Array.add(KEYID);
                    }
                    Timber.d("offlinedataKey_Array %s", offlinedataKey_Array);
                    Timber.d("expence_Array %s", expence_Array);

                    // Two entries join to
                    // "my_expense@~SEP~my_expenseA,my_expense@~SEP~my_expenseB".
                    final String offlineDatalist = StringUtil.join(offlinedataKey_Array, ",");
                    Timber.d("offlineDatalist %s", offlineDatalist);


                    appView.getEngine().evaluateJavascript("window.localStorage.getItem('offlineDataIDList');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The stored list is unquoted and the new keys are appended after a
                            // comma; a stored empty string gives ",new", whose leading comma is
                            // removed below.
                            if (s != null && !s.isEmpty() && !s.equals("null")) {
                                s = s.replace("\"", "");
                                s = s + "," + offlineDatalist;
                                if (s.startsWith(",")) {
                                    s = s.substring(1);
                                }
                                appView.getEngine().evaluateJavascript("window.localStorage.setItem('offlineDataIDList','" + s + "');", null);
                            } else {
                                appView.getEngine().evaluateJavascript("window.localStorage.setItem('offlineDataIDList','" + offlineDatalist + "');", null);
                            }
                        }
                    });

                    for (int i = 0; i < arrayList.size(); i++) {
                        final KeyValuePair pair = arrayList.get(i);
                        // With a template, only the empty self-closing amount, category_code and
                        // exp_category_descr tags are filled with CDATA values; a template without
                        // those exact tags is stored unchanged.
                        if (XMLData != null && !XMLData.isEmpty()) {
                            Log.d(TAG, "run: XML DATA " + XMLData);

                            appView.getEngine().evaluateJavascript("window.localStorage.setItem('" + expence_Array.get(i) + "','" + XMLData
                                    .replace("<amount/>", "<amount><![CDATA[" + arrayList.get(i).getAmount() + "]]></amount>")
                                    .replace("<category_code/>", "<category_code><![CDATA[" + arrayList.get(i).getCategory_code() + "]]></category_code>")
                                    .replace("<exp_category_descr/>", "<exp_category_descr><![CDATA[" + arrayList.get(i).getExp_category_descr() + "]]></exp_category_descr>")
                                    + "');", null);

                            // Logs the same script that was just evaluated.
                            Timber.d("JS window.localStorage.setItem('" + expence_Array.get(i) + "','" + XMLData
                                    .replace("<amount/>", "<amount><![CDATA[" + arrayList.get(i).getAmount() + "]]></amount>")
                                    .replace("<category_code/>", "<category_code><![CDATA[" + arrayList.get(i).getCategory_code() + "]]></category_code>")
                                    .replace("<exp_category_descr/>", "<exp_category_descr><![CDATA[" + arrayList.get(i).getExp_category_descr() + "]]></exp_category_descr>")
                                    + "');");
                        } else {
                            Log.d(TAG, "run: XMLDATA Not found ");

                            // Without a template, a full Detail1 record is built inline from the
                            // entry's category, description and amount together with the date,
                            // host and user read earlier; all other fields are empty.
                            appView.getEngine().evaluateJavascript("window.localStorage.setItem('" + expence_Array.get(i) + "','" +
                                    "<Root><Detail1 objContext=\"1\" objName=\"my_expense\" domID=\"1\" dbID=\"\" selected=\"Y\">" +
                                    "<category_code id=\"Detail1_SEP1_1_SEP1_category_code\" protect=\"\" visible=\"\"><![CDATA[" + pair.getCategory_code() + "]]></category_code>" +
                                    "<exp_category_descr id=\"Detail1_SEP1_1_SEP1_exp_category_descr\" protect=\"\" visible=\"\"><![CDATA[" + pair.getExp_category_descr() + "]]></exp_category_descr>" +
                                    "<descr id=\"Detail1_SEP1_1_SEP1_descr\" protect=\"\" visible=\"\"><![CDATA[]]></descr>" +
                                    "<amount id=\"Detail1_SEP1_1_SEP1_amount\" protect=\"\" visible=\"\"><![CDATA[" + pair.getAmount() + "]]></amount>" +
                                    "<exp_doc id=\"Detail1_SEP1_1_SEP1_exp_doc\" protect=\"\" visible=\"\"><![CDATA[]]></exp_doc>" +
                                    "<exp_date id=\"Detail1_SEP1_1_SEP1_exp_date\" protect=\"1\" visible=\"\"><![CDATA[" + exp_date + "]]></exp_date>" +
                                    "<place id=\"Detail1_SEP1_1_SEP1_place\" protect=\"\" visible=\"\"><![CDATA[]]></place>" +
                                    "<to_place id=\"Detail1_SEP1_1_SEP1_to_place\" protect=\"\" visible=\"\"><![CDATA[]]></to_place>" +
                                    "<to_geo_pos_lat id=\"Detail1_SEP1_1_SEP1_to_geo_pos_lat\" protect=\"\" visible=\"\"><![CDATA[]]></to_geo_pos_lat>" +
                                    "<to_geo_pos_long id=\"Detail1_SEP1_1_SEP1_to_geo_pos_long\" protect=\"\" visible=\"\"><![CDATA[]]></to_geo_pos_long>" +
                                    "<geo_pos_lat id=\"Detail1_SEP1_1_SEP1_geo_pos_lat\" protect=\"\" visible=\"\"><![CDATA[]]></geo_pos_lat>" +
                                    "<geo_pos_long id=\"Detail1_SEP1_1_SEP1_geo_pos_long\" protect=\"\" visible=\"\"><![CDATA[]]></geo_pos_long>" +
                                    "<quantity id=\"Detail1_SEP1_1_SEP1_quantity\" protect=\"\" visible=\"\"><![CDATA[]]></quantity>" +
                                    "<rate id=\"Detail1_SEP1_1_SEP1_rate\" protect=\"\" visible=\"\"><![CDATA[]]></rate>" +
                                    "<disc_amt id=\"Detail1_SEP1_1_SEP1_disc_amt\" protect=\"\" visible=\"\"><![CDATA[]]></disc_amt>" +
                                    "<net_amt id=\"Detail1_SEP1_1_SEP1_net_amt\" protect=\"\" visible=\"\"><![CDATA[]]></net_amt>" +
                                    "<exp_wallet id=\"Detail1_SEP1_1_SEP1_exp_wallet\" protect=\"1\" visible=\"\"><![CDATA[testexp]]></exp_wallet>" +
                                    "<exp_wallet_descr id=\"Detail1_SEP1_1_SEP1_exp_wallet_descr\" protect=\"\" visible=\"\"><![CDATA[]]></exp_wallet_descr>" +
                                    "<tran_id id=\"Detail1_SEP1_1_SEP1_tran_id\" protect=\"\" visible=\"\"><![CDATA[]]></tran_id>" +
                                    "<user_id id=\"Detail1_SEP1_1_SEP1_user_id\" protect=\"\" visible=\"\"><![CDATA[" + user_id + "]]></user_id>" +
                                    "<curr_code id=\"Detail1_SEP1_1_SEP1_curr_code\" protect=\"\" visible=\"\"><![CDATA[]]></curr_code>" +
                                    "<pay_method id=\"Detail1_SEP1_1_SEP1_pay_method\" protect=\"\" visible=\"\"><![CDATA[]]></pay_method>" +
                                    "<chg_date id=\"Detail1_SEP1_1_SEP1_chg_date\" protect=\"\" visible=\"\"><![CDATA[]]></chg_date>" +
                                    "<chg_user id=\"Detail1_SEP1_1_SEP1_chg_user\" protect=\"\" visible=\"\"><![CDATA[]]></chg_user>" +
                                    "<chg_term id=\"Detail1_SEP1_1_SEP1_chg_term\" protect=\"\" visible=\"\"><![CDATA[]]></chg_term>" +
                                    "<add_date id=\"Detail1_SEP1_1_SEP1_add_date\" protect=\"1\" visible=\"\"><![CDATA[" + add_date + "]]></add_date>" +
                                    "<add_term id=\"Detail1_SEP1_1_SEP1_add_term\" protect=\"1\" visible=\"\"><![CDATA[" + add_term + "]]></add_term>" +
                                    "<add_user id=\"Detail1_SEP1_1_SEP1_add_user\" protect=\"1\" visible=\"\"><![CDATA[" + add_user + "]]></add_user>" +
                                    "<parsererror id=\"Detail1_SEP1_1_SEP1_parsererror\" protect=\"\" visible=\"\"><![CDATA[]]></parsererror>" +
                                    "</Detail1></Root>" + "');", null);
                        }
                    }

                    // Clears the whole default preference file once the scripts are queued, which
                    // removes "localdata" so the same entries are not written again on the next
                    // resume.
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.clear();
                    editor.apply();
                }
            }
        }, 500);
    }

    /**
     * Writes 0 only when the stored value already reads as 0; any nonzero setting is left as it
     * is.
     */
    private void setDataConnectionNetworkValue() {
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0) {
            sharepreferanceObj.SessionStoreInt("checkDataConnection", 0);
        }
    }

    /**
     * Must run before any method that uses sharepreferanceObj; it also stores the launch intent in
     * the intent field and records the Play services check, which may show an error dialog.
     */
    private void initObjects() {
        alertDialogBuilder = new AlertDialog.Builder(BaseE12.this).create();
        sharepreferanceObj = new SharedPreferanceManagement(this);
        baseActivity = this;
        intent = getIntent();
        chckplayservice = checkPlayServices();
        sqliteObj = new ConstantClassCrossPlatForm(this);
    }

    private void disableCrashlyticsDuringDebug() {
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Keeps the display awake for as long as this window is visible.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each call replaces the client, request and callback fields; onStop removes updates for
     * whichever callback the field holds at that moment.
     */
    private void startForLocationUpdate() {
        Log.d(TAG1, "startForLocationUpdate: start");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();       // create instance of LocationRequest class
        // Requests a fix about every 5 s, accepts one as often as every 1 s, and asks for high
        // accuracy.
        locationRequest.setInterval(5000);// set time interval for location update
        locationRequest.setFastestInterval(1000);           // set fastest time after which we can have updated location
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationResultRegister = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {
                // The fix is written only after the address lookup for it completes, so the stored
                // coordinates and address always describe the same fix.
                FetchAddressTask.OnTaskCompleted onTaskCompleted = new FetchAddressTask.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String latlongValue) {

                        Log.e(TAG, locationResult.getLastLocation().getLatitude() + " : " + locationResult.getLastLocation().getLongitude());
                        // Stores "mocked" for fixes from a mock provider and the provider name
                        // otherwise.
                        sharepreferanceObj.SessionStore("data_mode", String.valueOf(locationResult.getLastLocation().isFromMockProvider() ? "mocked" : locationResult.getLastLocation().getProvider()));
                        sharepreferanceObj.SessionStore("latMinuteLatitude", locationResult.getLastLocation().getLatitude());
                        sharepreferanceObj.SessionStore("latMinuteLongitude", locationResult.getLastLocation().getLongitude());
                        sharepreferanceObj.SessionStore("latMinuteAltitude", locationResult.getLastLocation().getAltitude());
                        sharepreferanceObj.SessionStore("latMinuteAccuracy", locationResult.getLastLocation().getAccuracy());
                        sharepreferanceObj.SessionStore("latMinuteAddress", latlongValue);
                        sharepreferanceObj.SessionStore("latMinuteDateTime", AppStaticVariables.getDateTime("dd-MM-yyy H:mm:ss"));

                    }
                };
                // Starts the address lookup for the newest fix in the batch; the callback above
                // fires when the lookup finishes.
                new FetchAddressTask(BaseE12.this, onTaskCompleted).execute(locationResult.getLastLocation());
                super.onLocationResult(locationResult);
            }

            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                // The latest availability flag is kept in session preferences for other code to
                // read.
                sharepreferanceObj.SessionStoreBoolean("locationAvailability", locationAvailability.isLocationAvailable());
                super.onLocationAvailability(locationAvailability);
            }
        };

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // the permission is requested later in setRequestUpdate
        }
        // Updates start only through checkSetting, whose success path calls setRequestUpdate.
        checkSetting();
        Log.d(TAG1, "startForLocationUpdate: end");
    }

    /**
     * Without fine or coarse permission, asks for fine location under code 1253 and returns
     * without starting updates.
     */
    private void setRequestUpdate() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1253);
            return;
        }
        Log.e(TAG, "LocationRequestUpdating ");
        // A null looper delivers the callbacks on the calling thread's looper, here the main
        // thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationResultRegister, null);
    }

    /**
     * A GPSEnforcedVal of "0" skips the check entirely, so no updates start; null or any other
     * number runs it, and a non-numeric value throws NumberFormatException.
     */
    public void checkSetting() {
        String enforceGPS = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
        if (enforceGPS != null) {
            if (Integer.parseInt(enforceGPS) == 0) {
                return;
            }
        }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        // When the device settings already meet the request, updates are requested straight away.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                setRequestUpdate();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure opens the system dialog under code 1220, whose answer
                // arrives in onActivityResult; a failure to send that intent is ignored.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(BaseE12.this, MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Each unregister here must match a register in onResume, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        activityState = true;
        appStatus = false;
        unregisterInternetReceiver();
        unregisterReceiver(refreshDataModelBroadcastReceiver);
        unregisterReceiver(autoSyncResultBroadcastReceiver);
        // Closes the data-connection dialog so that it is not left attached to a paused window.
        if (alertDialogSetting != null)
            alertDialogSetting.dismiss();
    }

    @Override
    protected void onResume() {
        Timber.d("onResume");
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            String uri = getIntent().getDataString();
            Log.i("MyApp", "Deep link clicked " + uri);
        }
        if (!isRegistered) { // still registered after a pause without a stop
            registerReceiver();
            registerBleReceiver();
        }
        // The connectivity receiver tells the page networkConnected with "true" or "false" on each
        // connectivity broadcast while resumed.
        registerInternetReceiver();
        checkDataSettingAndShowDialogForOncreate();
        registerReceiver(refreshDataModelBroadcastReceiver, refreshDataModelViaNotificationFilter);

        registerReceiver(autoSyncResultBroadcastReceiver, autoSyncModelViaNotificationFilter);
        activityState = false;
        appStatus = true;

        // Before the first page finish nothing is synced; afterwards, a known date writes the
        // pending expense records at once, and otherwise localStorage is read first and then
        // written.
        if (isWebviewReady) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    {
                        Log.d(TAG, "user_id: " + user_id);
                        Log.d(TAG, "add_term: " + add_term);
                        Log.d(TAG, "exp_date: " + exp_date);
                        if (exp_date != null && !exp_date.isEmpty()) {
                            setLocalStorageData();
                        } else {
                            getLocalStorageData(true);
                        }
                    }
                }
            }, 500);
        }
        // A pending intentResume is skipped when the current intent came from a widget; otherwise
        // it becomes either a geofence add or a redirect to the page.
        if (intentResume != null && !getIntent().hasExtra("fromWidget")) {
            appView.sendJavascript("resumeAppGWT()");
            Bundle bundle = intentResume.getExtras();
            if (bundle != null) {
                // A bundle whose XMLData contains "default" and that has no geofencetransition key
                // is treated as a geofence request; every other bundle is encoded as JSON and sent
                // on.
                if (bundle.containsKey("XMLData") && !bundle.containsKey("geofencetransition")
                        && bundle.getString("XMLData").contains("default")) {
                    addGeofence(bundle);
                } else {
                    JSONObject jsonObj = new JSONObject();
                    for (String key : bundle.keySet()) {
                        try {
                            jsonObj.put(key, JSONObject.wrap(bundle.get(key)));
                        } catch (JSONException e) {
                            Log.e(TAG, "Error while creating json object");
                        }
                    }

                    String jsondata = jsonObj.toString();

                    if (jsondata != null && jsondata.length() > 0) {
                        String encodeData = URLEncoder.encode(jsondata);
                        try {
                            appView.sendJavascript("redirectApplicationGWT(\"" + encodeData + "\");");
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", 0));
                            // After the redirect every notification of this app is cleared, and
                            // intentResume is dropped so the next resume does not send it again.
                            notificationManager.cancelAll();
                            intentResume = null;
                        } catch (Exception e) {
                            Log.e("BaseE12", "Exception : onResume ::" + e.getMessage());
                        }
                    }
                }
            }
        } else {
            // With no pending intent, the page is still told the app has resumed.
            appView.sendJavascript("resumeAppGWT()");
        }
        super.onResume();

        // Widget_button_click takes precedence over widget_list_clicks; either value is sent as
        // XMLData with openTarget "G", and getJsondata sets intent to null, so the click is
        // handled only once.
        if (intent != null && intent.hasExtra("fromWidget")) {
            appView.sendJavascript("resumeAppGWT()");
            try {

                if (intent.hasExtra("Widget_button_click")) {
                    String widgetXmlData = intent.getStringExtra("Widget_button_click");

                    String btnLabel = intent.getStringExtra("arrival_time");
                    Log.e("widgetXmlData", ":" + widgetXmlData);
                    if (widgetXmlData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("openTarget", "G");
                        bundle.putString("XMLData", widgetXmlData);
                        getJsondata(bundle);
                    }
                } else if (intent.hasExtra("widget_list_clicks")) {

                    String widgetXmlData = intent.getStringExtra("widget_list_clicks");
                    if (widgetXmlData != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("openTarget", "G");
                        bundle.putString("XMLData", widgetXmlData);
                        getJsondata(bundle);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception ", ":" + e.toString());
            }
        }
        if (intent != null && intent.hasExtra("fromWidgetNavigation")) {
            if (intent.hasExtra("navigationLatLong")) {

                String navigationUrl = intent.getStringExtra("navigationLatLong");
                String lat, lng;
                // The extra must hold "lat~:~lng": "12.9~:~77.6" becomes
                // google.navigation:q=12.9,77.6, and a value without the separator throws
                // ArrayIndexOutOfBoundsException.
                String split[] = navigationUrl.split("~:~");
                lat = split[0];
                lng = split[1];

                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the view intent to the maps app; when no activity can handle it, a
                // toast is shown instead and this screen stays open.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                    // The activity finishes after handing navigation off.
                    finish();
                } else {
                    Toast.makeText(BaseE12.this, "Please Enable Map Application to Start Navigation", Toast.LENGTH_LONG).show();
                }

            }
        }

        // Reloads the widget list; the field is replaced only when the decoded list is non-empty
        // and the field is already non-null, and a syntax error leaves the earlier decoded list in
        // place.
        SharedPreferences appPrefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
        String json = appPrefs.getString(Widget_KEY, "");
        if (!json.equalsIgnoreCase("")) {
            try {
                listDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (listDataModelArrayList != null && listDataModelArrayList.size() != 0) {
                if (widgetListDataModelArrayList != null) {
                    widgetListDataModelArrayList = listDataModelArrayList;
                }
            }
            if (widgetListDataModelArrayList != null) {
                int l = widgetListDataModelArrayList.size();
            }
        }

        // Location updates start here only with fine permission granted and GPSEnforcedVal null, 2
        // or 3; loadURL in onStart applies the same setting rule, so a normal start calls
        // startForLocationUpdate from both places.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String enforceGPS = sharepreferanceObj.PickStringValue("GPSEnforcedVal");

            if (enforceGPS != null) {
                if (Integer.parseInt(enforceGPS) == 2 || Integer.parseInt(enforceGPS) == 3) {
                    startForLocationUpdate();
                }
            } else {
                startForLocationUpdate();
            }
        }
    }

    /**
     * checkAndroidVersion only forwards to loadURL, so each start may begin location updates and
     * loads the page once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("BaseE12", "onStart: start");
        // registered once, until onDestroy: the presentation sends its index data while this screen is stopped
        if (!isIndexDataRegistered) {
            ContextCompat.registerReceiver(this, indexDataBroadcastReceiver, ScreenSlideActivity.getDataIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isIndexDataRegistered = true;
        }
        checkAndroidVersion();
        Log.d("BaseE12", "onStart: end");
    }



    private void checkAndroidVersion() {
        loadURL();
    }

    /**
     * Starts location updates when GPSEnforcedVal is null, 2 or 3, and a non-numeric value throws;
     * launchUrl is loaded only on the first call.
     */
    private void loadURL() {
        String enforceGPS = sharepreferanceObj.PickStringValue("GPSEnforcedVal");

        if (enforceGPS != null) {
            if (Integer.parseInt(enforceGPS) == 2 || Integer.parseInt(enforceGPS) == 3) {
                startForLocationUpdate();
            }
        } else {
            startForLocationUpdate();
        }

        if (isPageLoaded) {
            loadUrl(launchUrl);
            isPageLoaded = false;
        }
    }

    /**
     * Stops location updates and drops the EXIT_DATA and BLE_DATA receivers together, since both
     * share isRegistered; onResume registers them again when the flag is false.
     */
    @Override
    protected void onStop() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationResultRegister);
        }
        if (isRegistered) {
            unregisterReceiver(dataReceiver);
            unregisterReceiver(bleDataReceiver);
            isRegistered = false;
        }
        super.onStop();
    }

    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }

    /**
     * Expects XMLData to be JSON with latitude, longitude, radius and GEOFENCE_REQUEST_ID as
     * strings; without a latitude key nothing happens, and a missing other key is logged through
     * the JSONException handler.
     */
    public void addGeofence(Bundle bundle) {
        // Cancels a pending reset of isAddgeofence from an earlier successful add.
        if (handlr != null && r != null)
            handlr.removeCallbacks(r);
        LocationManager locationManager = (LocationManager) BaseE12.this.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String XML = bundle.getString("XMLData");
        try {
            JSONObject jsonxml = new JSONObject(XML);

            // lat and lon must be set before parseXmldata, which copies these fields into the
            // widget model.
            if (jsonxml.has("latitude")) {
                lat = Double.parseDouble(jsonxml.getString("latitude"));
                lon = Double.parseDouble(jsonxml.getString("longitude"));
                GEOFENCE_RADIUS = Float.parseFloat(jsonxml.getString("radius"));
                GEOFENCE_REQUEST_ID = jsonxml.getString("GEOFENCE_REQUEST_ID");
                if (GEOFENCE_LANDMARKS.containsKey(GEOFENCE_REQUEST_ID))
                    GEOFENCE_LANDMARKS.remove(GEOFENCE_REQUEST_ID);

                // Builds and saves the widget entry before the landmark and geofence are stored.
                parseXmldata(XML);
                GEOFENCE_LANDMARKS.put(GEOFENCE_REQUEST_ID, new LatLng(lat, lon));

                notification = getApplicationContext().getSharedPreferences(GEO_PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                // The raw JSON is kept in GEO_PREFS under the request id.
                editor.putString(GEOFENCE_REQUEST_ID, bundle.getString("XMLData"));
                editor.commit();
                // With GPS off, the settings dialog is shown and intentResume is kept, so the next
                // onResume tries this geofence again.
                if (gpsStatus) {
                    intentResume = null;
                    displayLocation(GEOFENCE_REQUEST_ID, lat, lon, GEOFENCE_RADIUS);
                } else {
                    displayLocationSettingsRequest(getApplicationContext());
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Builds a WidgetListDataModel from the geofence JSON and puts it into the stored widget list,
     * replacing an entry with the same geofence id; the keys default, message,
     * GEOFENCE_REQUEST_ID, start_time, end_time and actions must all be present, or the whole
     * method is logged and nothing is saved.
     */
    private void parseXmldata(String parsestring) {
        try {
            dataModel = new WidgetListDataModel();
            JSONObject jsonxml = new JSONObject(parsestring);
            String defaultKey = jsonxml.getString("default");
            String msg = jsonxml.getString("message");
            String geoadd_id = jsonxml.getString("GEOFENCE_REQUEST_ID");
            String starttime = "";
            String endtime = "";

            // Times are cut at their last colon, so "09:30:00" becomes "09:30"; an empty time
            // becomes "00:00", and a time without a colon throws and is caught by the outer
            // handler.
            if (jsonxml.getString("start_time").equalsIgnoreCase(""))
                starttime = "00:00";
            else {
                starttime = jsonxml.getString("start_time").substring(0, jsonxml.getString("start_time").lastIndexOf(":"));
            }

            if (jsonxml.getString("end_time").equalsIgnoreCase(""))
                endtime = "00:00";
            else {
                endtime = jsonxml.getString("end_time").substring(0, jsonxml.getString("end_time").lastIndexOf(":"));
            }
            prefs = getApplicationContext().getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
            gson = new Gson();
            String json = prefs.getString(Widget_KEY, "");
            // An empty stored string decodes to null, and widgetListDataModelArrayList then keeps
            // the list it already held.
            listDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
            }.getType());

            boolean isthere = false;
            int postn = 0;
            if (listDataModelArrayList != null) {
                // Both fields now refer to one list, so remove(i) shifts later entries left and
                // the loop then passes the entry that moved into index i: with ids [A, A] only the
                // first A is removed.
                widgetListDataModelArrayList = listDataModelArrayList;
                for (int i = 0; i < listDataModelArrayList.size(); i++) {

                    // postn records the last matching index, so the new model is inserted back at
                    // that position.
                    if (geoadd_id.equalsIgnoreCase(listDataModelArrayList.get(i).getGeofence_id())) {

                        if (widgetListDataModelArrayList != null) {
                            widgetListDataModelArrayList.remove(i);
                            isthere = true;
                            postn = i;
                        }
                    }
                }
            }

            dataModel.setMessage(msg);
            dataModel.setGeofence_id(geoadd_id);
            dataModel.setTime(starttime, endtime);
            dataModel.setLocation(lat, lon);
            defaultKey = jsonxml.getString("default");
            String action_string_list = jsonxml.getString("actions");


            // actions is a JSON array of XML strings; its length and each action's button label
            // with its full XML are stored on the model.
            JSONArray actions_list = new JSONArray(action_string_list);
            int action_list_size = actions_list.length();
            dataModel.setActionSize(action_list_size);

            for (int i = 0; i < actions_list.length(); i++) {
                String action_string = actions_list.getString(i);
                if (action_string != null) {
                    ByteArrayInputStream input = new ByteArrayInputStream(action_string.getBytes(Charset.forName("UTF-8")));
                    try {
                        xmlFactoryObject = XmlPullParserFactory.newInstance();

                        XmlPullParser myparser = xmlFactoryObject.newPullParser();

                        // Namespace processing is off, so element names are compared as written,
                        // such as BUTTON_NAME.
                        myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                        myparser.setInput(input, null);

                        // A parser error for one action is logged and that action is left out,
                        // while the other actions are still processed.
                        String buttonName = parseXMLAndStoreIt(myparser);
                        dataModel.setActionData(buttonName, action_string);
                    } catch (XmlPullParserException e) {
                        Timber.e(e);
                    }

                }
            } // end of for
            if (isthere)
                widgetListDataModelArrayList.add(postn, dataModel);
            else
                widgetListDataModelArrayList.add(dataModel);

            SharedPreferences appSharedPrefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            Gson gson = new Gson();
            String json1 = gson.toJson(widgetListDataModelArrayList);
            // Same two-commit write as in the location receiver: the key is removed, then the new
            // JSON is saved.
            prefsEditor.remove(Widget_KEY).commit();
            prefsEditor.putString(Widget_KEY, json1);
            prefsEditor.commit();

        } catch (Exception e) {
            Log.e("Exception Xmldata", ":" + e.getMessage());
        }
    }

    // Returns the text of the last BUTTON_NAME element.
    public String parseXMLAndStoreIt(XmlPullParser myParser) {
        // Keeps the text of the most recent TEXT event and copies it at each BUTTON_NAME end tag:
        // <a><BUTTON_NAME>Go</BUTTON_NAME></a> returns "Go"; a parse error returns the label found
        // so far, or null.
        String buttonLabel = null;
        String line;
        int event;

        try {
            event = myParser.getEventType();
            line = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {

                    case XmlPullParser.TEXT:
                        // For an empty <BUTTON_NAME/>, line still holds earlier text, which is
                        // then taken as the label.
                        line = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        switch (name) {
                            case "BUTTON_NAME":

                                String button_label = line;
                                Log.e("BUTTON_NAME", "button_label= " + button_label);
                                buttonLabel = button_label;
                                break;

                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                event = myParser.next();
            }

        } catch (Exception e) {
            Timber.e(e);
        }
        return buttonLabel;
    }

    /**
     * Replaces both the intent field and the activity intent, so the widget extras are read by
     * onResume, which runs after this method.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        this.intent = newIntent;
        setIntent(newIntent);
        try {
            appView.sendJavascript("resumeAppGWT()");
            jsonData = intent.getStringExtra("JsonObject");

            Random R = new Random();
            // Uses notificationId from the intent, or a random value from 0 to 399,999 when the
            // extra is missing.
            noti_id = intent.getIntExtra("notificationId", R.nextInt(400000));

            if (jsonData != null && jsonData.length() > 0) {

                String encodeData = URLEncoder.encode(jsonData);
                finalData = encodeData;

                notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                editor.putString(String.valueOf(noti_id), encodeData);
                editor.commit();
                // Unlike onCreate, the payload is saved and also sent to the page at once.
                appView.sendJavascript("redirectApplicationGWT(\"" + encodeData + "\");");
                Log.e("EncodeData", ":" + encodeData);
            }
        } catch (Exception e) {
            Log.e("Error", ":" + e.getMessage());
        }
        super.onNewIntent(intent);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a resolvable problem shows the Play services
     * error dialog under request code 1000.
     */
    private boolean checkPlayServices() {

        final int REQUEST_GOOGLE_PLAY_SERVICES = 1000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        REQUEST_GOOGLE_PLAY_SERVICES).show();
            } else {
                Log.i(TAG, "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    /**
     * INITIAL_TRIGGER_ENTER triggers at once when the device is already inside a fence, and the
     * request carries every fence collected in mGeofenceList.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Transitions are delivered to GeofenceTransitionsReceiver; request code 0 with
     * FLAG_UPDATE_CURRENT reuses the matching PendingIntent and updates its extras.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }

        Intent intent = new Intent(this, GeofenceTransitionsReceiver.class);
        if (geofenceData != null) {
            intent.putExtras(geofenceData);
        }
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * On success, asks the page for the current position through a javascript: URL and schedules
     * isAddgeofence to reset in 10 s; handlr and r are kept so the next addGeofence can cancel
     * that reset.
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {

        if (task.isSuccessful()) {

            Log.w(GEOFENCE_TAG, "Successful");
            appView.loadUrl("javascript:getCurrnttLatLong();");
            handlr = new Handler(Looper.getMainLooper());
            r = new Runnable() {
                @Override
                public void run() {

                    Log.e("isAddgeofence", "false");
                    isAddgeofence = false;

                }
            };
            handlr.postDelayed(r, 10000);


        } else {

            // Failures are logged with the message GeofenceErrorMessages builds for the exception.
            Log.w(GEOFENCE_TAG, GeofenceErrorMessages.getErrorString(this, task.getException()));
        }
    }

    /**
     * Saves "lat,lon" such as "12.5,77.25" under the request id, then adds an enter-only fence
     * that never expires.
     */
    private void displayLocation(String GEOFENCE_REQUEST_ID, double lat, double lon, float GEOFENCE_RADIUS) {

        mGeofencingClient = LocationServices.getGeofencingClient(this);

        geofence_preferences = getApplicationContext().getSharedPreferences(Geofence_PREFS, Context.MODE_PRIVATE);
        geofence_editor = geofence_preferences.edit();
        geofence_editor.putString(GEOFENCE_REQUEST_ID, String.valueOf(lat) + "," + String.valueOf(lon));
        geofence_editor.commit();

        mGeofenceList.add(new com.google.android.gms.location.Geofence.Builder()
                .setRequestId(GEOFENCE_REQUEST_ID)
                .setCircularRegion(
                        lat,
                        lon,
                        GEOFENCE_RADIUS
                )
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER)
                .build());

        // Without fine permission the fence stays in mGeofenceList and is sent with the next add
        // that has permission.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.e(GEOFENCE_TAG, "all geofence removed ");
        geofencIds.clear();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.e(GEOFENCE_TAG, "Error geofence " + e.getMessage());
    }

    /**
     * Turns every extra into a JSON field, URL-encodes the result, saves it under a new random
     * noti_id from 0 to 258,792,124 and sends it to redirectApplicationGWT.
     */
    public void getJsondata(Bundle bundle) {
        JSONObject jsonObj = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                jsonObj.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, "Error while creating json object");
            }
        }

        String jsondata = jsonObj.toString();

        if (jsondata != null && jsondata.length() > 0) {
            String encodeData = URLEncoder.encode(jsondata);
            try {
                Random R = new Random();
                noti_id = R.nextInt(258792125);

                notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                editor.putString(String.valueOf(noti_id), encodeData);
                editor.commit();

                appView.sendJavascript("redirectApplicationGWT(\"" + encodeData + "\");");
                // Clearing intent stops onResume from handling the same widget extras again.
                intent = null;
            } catch (Exception e) {
                Log.e("ProteusVision", "Exception : onResume ::" + e.getMessage());
            }
        }
    }

    /**
     * Uses the GoogleApiClient and SettingsApi path with setAlwaysShow; the 10 s and 5 s intervals
     * apply only to this settings check.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                builder.build()
        );
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // The resolution dialog is started from the static baseActivity under
                            // REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(baseActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Polls every 2 s from now on a pool of five threads, and only when the checkDataConnection
     * setting is nonzero.
     */
    private void startDataConnectionCheckThread() {
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0)
            return;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // When a dialog exists but is not showing, nothing happens, and polling continues
                // even with mobile data on.
                if (alertDialogSetting != null) {
                    {
                        if (chechMobileData() && alertDialogSetting.isShowing()) {
                            alertDialogSetting.dismiss();
                            scheduleTaskExecutor.shutdown();
                        }
                    }
                } else {
                    // With no dialog created, polling stops as soon as mobile data reads as on.
                    if (chechMobileData())
                        scheduleTaskExecutor.shutdown();
                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * Removes the three receivers that live for the whole activity: done actions, location and
     * index data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDoneActionReceiver);
        unregisterReceiver(mGetLocationBroadcastReceiver);
        unregisterReceiver(indexDataBroadcastReceiver);
    }

    /**
     * Asks for at most one address and joins its lines, each followed by a newline; a lookup
     * failure or an empty result list ends in the catch and returns "".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return strAdd;
    }

    /**
     * Runs only when checkDataConnection is nonzero; a SIM state of 5 equals
     * TelephonyManager.SIM_STATE_READY, checked for slots 0 and 1.
     */
    private void checkDataSettingAndShowDialogForOncreate() {
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0)
            return;
        TelephonyManager mtelephonymgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int sim1state = mtelephonymgr.getSimState(0);
        int sim2state = mtelephonymgr.getSimState(1);

        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (sim1state == 5 || sim2state == 5) {
            if (!chechMobileData()) {
                // With a ready SIM and mobile data off, shows a dialog whose positive button opens
                // system settings under request code 3.
                alertDialogSetting = AlertLogToast.getInstance().callbackAlertMessageForPositive(new onCallBackAlert() {
                    @Override
                    public void onAlertResult(boolean status, DialogInterface dialogInterface) {
                        if (status) {
                            Intent nIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(nIntent, 3);
                            dialogInterface.cancel();
                        } else
                            dialogInterface.cancel();
                    }
                }, BaseE12.this, "Data Connection settings", "Its seems that your Data Connection is Off.", false, "Setting");
            } else if (alertDialogSetting != null) {
                alertDialogSetting.dismiss();
            }
        }
    }

    private boolean chechMobileData() {
        final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean mobileDataEnabled = null;
        try {
            // Calls the hidden getMobileDataEnabled method of ConnectivityManager by reflection.
            Class cmClass = Class.forName(conman.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(conman);

        } catch (Exception e) {
        }
        // when the setting cannot be read, mobile data is not reported off
        return mobileDataEnabled == null || mobileDataEnabled;
    }

    /**
     * A cancelled settings dialog restarts the location flow, which shows the dialog again, only
     * when GPSEnforcedVal is 2 or 3; a null setting does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("resultcode " + resultCode + " " + (intent != null ? intent.getStringExtra("filePath ") : null));
        String enforceGPS = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
        if (requestCode == MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING && resultCode == RESULT_CANCELED) {
            if (enforceGPS != null) {
                if (Integer.parseInt(enforceGPS) == 2 || Integer.parseInt(enforceGPS) == 3) {
                    startForLocationUpdate();
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING && resultCode == RESULT_OK) {
            // An accepted settings dialog requests location updates directly.
            setRequestUpdate();
        }
    }

    /**
     * Registered through mContext, which onCreate sets to this activity; onPause removes it with
     * the same context.
     */
    private void registerInternetReceiver() {
        IntentFilter broadcastFilterInternet = new IntentFilter();
        broadcastFilterInternet.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(connectivityReceiver, broadcastFilterInternet);
    }

    private void unregisterInternetReceiver() {
        mContext.unregisterReceiver(connectivityReceiver);
    }

    /**
     * Sends the page networkConnected with "true" or "false" according to the active network.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOnline(context)) {
                appView.sendJavascript("networkConnected(\"true\");");
                Log.d(TAG, "wifi has connected");
            } else {
                appView.sendJavascript("networkConnected(\"false\");");
            }
        }
    };

    /**
     * Online means an active network that reports itself connected; a NullPointerException counts
     * as offline.
     */
    private boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (NullPointerException nullpointer) {
            Timber.e(nullpointer);
        }
        return false;
    }

    /**
     * Both register methods set the same flag, so onResume registers both receivers in one step.
     */
    private void registerReceiver() {
        dataReceiver = new DataReceiver();
        intentFilter = new IntentFilter("EXIT_DATA");
        registerReceiver(dataReceiver, intentFilter);
        isRegistered = true;
    }

    private void registerBleReceiver() {
        bleDataReceiver = new BleDataReceiver();
        bleIntentFilter = new IntentFilter("BLE_DATA");
        registerReceiver(bleDataReceiver, bleIntentFilter);
        isRegistered = true;
    }

    /**
     * A "data" extra of "CloseApp" shows a non-cancelable mock-location dialog whose OK button
     * finishes the activity; other values are ignored.
     */
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data.equalsIgnoreCase("CloseApp")) {
                Timber.d("CloseApp");
                if (!alertDialogBuilder.isShowing()) {
                    Timber.d("not isShowing");
                    alertDialogBuilder.setMessage("Please disable mock GPS and try again,The app will now close.");
                    alertDialogBuilder.setTitle("Mock location detected");
                    alertDialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * "Connected" sends the stored devices to getAdvertiseDevices, and "Disconnected" calls it
     * with no argument.
     */
    private class BleDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONArray devicesNameArray;

            devicesNameArray = new JSONArray();
            String data = intent.getStringExtra("data");
            if (data.equalsIgnoreCase("Connected")) {
                try {
                    Cursor curser = sqliteObj.getDevicesList();
                    Log.e("curser.getCount()", ":" + curser.getCount());
                    if (curser.getCount() > 0) {
                        // For each cursor row, columns 1, 2 and 3 give name, type and status; rows
                        // with a null name are skipped, then the cursor moves to the next row.
                        for (int i = 0; i < curser.getCount(); i++) {
                            JSONObject device2 = new JSONObject();
                            if (curser.getString(1) != null) {
                                device2.put("deviceName", curser.getString(1));
                                device2.put("status", curser.getString(3));
                                device2.put("deviceType", curser.getString(2));
                                devicesNameArray.put(device2);
                            }
                            curser.moveToNext();
                        }
                    }

                } catch (JSONException error) {
                    Timber.d(error.getMessage());
                }

                if (devicesNameArray.length() > 0) {
                    Timber.d(String.valueOf(devicesNameArray));
                    Timber.d("BLE Connected broadcast to call javascript function");
                    // Sent only when at least one device was found, as getAdvertiseDevices('{
                    // "pairedDevices":[{"deviceName":"X","status":"1","deviceType":"T"}]}');.
                    appView.getEngine().evaluateJavascript("getAdvertiseDevices('{ \"pairedDevices\":" + devicesNameArray + "}');", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Timber.d("getAdvertiseDevices : " + value);
                        }
                    });

                }

            } else if (data.equalsIgnoreCase("Disconnected")) {

                appView.getEngine().evaluateJavascript("getAdvertiseDevices();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

            }
        }
    }

    /**
     * Reads a Gson JSON list of KeyValuePair from the default preferences; a missing key gives a
     * null string, which Gson turns into null.
     */
    public List<KeyValuePair> getArrayList(String key, Context cntx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<List<KeyValuePair>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns a number between 10^(digits-1) and 10^digits - 2: for 8 digits that is 10,000,000 to
     * 99,999,998, always exactly eight digits.
     */
    private int nDigitRandomNo(int digits) {
        int i;
        int k = (int) Math.pow(10, digits) - 1;
        int l = (int) Math.pow(10, digits - 1);

        Random r = new Random();
        i = r.nextInt(k - l) + l;
        return i;
    }

    /**
     * -1 equals PackageManager.PERMISSION_DENIED, so the request is made only when the permission
     * is not yet granted.
     */
    public void checkPermission(String permission, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == -1) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Code 1001 answers the StoragePermission plugin with "Success" or "Fail"; keepCallback lets
     * that JavaScript callback receive later results too.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "Success");
                pluginResult.setKeepCallback(true); // Keep callback
                StoragePermission.callbackContext.sendPluginResult(pluginResult);

            } else {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "Fail");
                pluginResult.setKeepCallback(true); // Keep callback
                StoragePermission.callbackContext.sendPluginResult(pluginResult);
            }
        }
    }

    private void test() {
    }
}
