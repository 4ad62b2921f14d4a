package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.visioncomponent.Widget.KeyValuePair;

import jaldaRen.android.BaseE12.Geofence.GeofenceTransitionsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The jobs of the main screen, BaseE12, each from its real trigger, read on the page's side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowKnownPlaces.class})
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        ShadowPageWebView.clear();
        BaseE12.intentResume = null;
    }

    private ActivityController<BaseE12> open(Intent launch) throws Exception {
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class, launch).setup();
        AppTestSupport.pageLoaded(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private String resumeRedirect(BaseE12 activity) throws Exception {
        return AppTestSupport.call(activity, "LoginRedirect", "appResumeRedirect").last();
    }

    @Test
    public void resumeRoutesNotificationsWidgetsAndNavigation() throws Exception {
        // a push tapped while the app was closed: the page asks for its payload once it has loaded
        BaseE12.intentResume = new Intent().putExtra("message", "PO 77");
        app.getSharedPreferences("url", 0).edit().putString("42", "stored-42").putString("43", "stored-43").commit();
        ActivityController<BaseE12> controller = open(new Intent(app, BaseE12.class).putExtra("notificationId", 42));
        BaseE12 activity = controller.get();
        assertEquals("stored-42", resumeRedirect(activity));
        assertEquals("read once", "", resumeRedirect(activity));

        // another notification tapped while the app is open
        BaseE12.intentResume = new Intent().putExtra("message", "PO 78").putExtra("UUID", "u-9");
        controller.pause();
        controller.newIntent(new Intent(app, BaseE12.class).putExtra("notificationId", 43)).resume();
        shadowOf(Looper.getMainLooper()).idle();
        String redirect = URLDecoder.decode(ShadowPageWebView.all(), "UTF-8");
        assertTrue(redirect, redirect.contains("redirectApplicationGWT(\"{") && redirect.contains("\"UUID\":\"u-9\""));
        assertEquals("stored-43", resumeRedirect(activity));

        // a widget button
        ShadowPageWebView.clear();
        controller.pause();
        controller.newIntent(new Intent(app, BaseE12.class).putExtra("fromWidget", "yes")
                .putExtra("Widget_button_click", "<ACTION><BUTTON_NAME>Check in</BUTTON_NAME></ACTION>")).resume();
        shadowOf(Looper.getMainLooper()).idle();
        String page = URLDecoder.decode(ShadowPageWebView.all(), "UTF-8");
        assertTrue(page, page.contains("\"openTarget\":\"G\"") && page.contains("<BUTTON_NAME>Check in<"));
        assertTrue(URLDecoder.decode(resumeRedirect(activity), "UTF-8").contains("Check in"));

        // a widget extra without its payload only resumes the page
        ShadowPageWebView.clear();
        controller.pause();
        controller.newIntent(new Intent(app, BaseE12.class).putExtra("fromWidget", "yes")).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPageWebView.all().contains("redirectApplicationGWT"));
        assertTrue(ShadowPageWebView.all().contains("resumeAppGWT()"));

        // the navigation button, with a maps app on the phone
        Intent maps = new Intent(Intent.ACTION_VIEW).setPackage("com.google.android.apps.maps");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.google.android.apps.maps", "Maps"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.google.android.apps.maps", "Maps"),
                new IntentFilter(Intent.ACTION_VIEW) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation"); }});
        controller.pause();
        controller.newIntent(new Intent(app, BaseE12.class).putExtra("fromWidgetNavigation", "yes")
                .putExtra("navigationLatLong", "12.97~:~77.59")).resume();
        Intent navigation;
        do {
            navigation = shadowOf(activity).getNextStartedActivity();
        } while (navigation.getData() == null);
        assertEquals("google.navigation:q=12.97,77.59", navigation.getDataString());
        assertEquals(maps.getPackage(), navigation.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationResultsAreKeptWithTheirAddress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowKnownPlaces.places.put("12.97,77.59", "1 MG Road, Bengaluru");
        BaseE12 activity = open(new Intent(app, BaseE12.class)).get();
        LocationCallback callback = (LocationCallback) AppTestSupport.field(BaseE12.class, activity, "locationResultRegister");

        Location fix = new Location("gps");
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setAltitude(920);
        fix.setAccuracy(8f);
        callback.onLocationResult(LocationResult.create(Arrays.asList(fix)));
        SharedPreferanceManagement prefs = new SharedPreferanceManagement(app);
        AppTestSupport.await(() -> prefs.PickStringValue("latMinuteAddress") != null);
        assertEquals(12.97, prefs.PickDoubleValue("latMinuteLatitude"), 1e-9);
        assertEquals(77.59, prefs.PickDoubleValue("latMinuteLongitude"), 1e-9);
        assertEquals(920, prefs.PickDoubleValue("latMinuteAltitude"), 1e-9);
        assertEquals("1 MG Road, Bengaluru\n", prefs.PickStringValue("latMinuteAddress"));
        assertEquals("gps", prefs.PickStringValue("data_mode"));
        assertTrue(prefs.PickStringValue("latMinuteDateTime").matches("\\d\\d-\\d\\d-\\d+ \\d+:\\d\\d:\\d\\d"));

        Location mock = new Location("network");
        mock.setLatitude(13.0);
        mock.setLongitude(77.6);
        mock.setMock(true);
        callback.onLocationResult(LocationResult.create(Arrays.asList(mock)));
        AppTestSupport.await(() -> "mocked".equals(prefs.PickStringValue("data_mode")));
        assertEquals(13.0, prefs.PickDoubleValue("latMinuteLatitude"), 1e-9);
    }

    @Test
    public void offlineExpensesBecomePageRecordsOnEverySync() throws Exception {
        ShadowPageWebView.localStorage.put("userName", "asha");
        ShadowPageWebView.localStorage.put("APPL_DATE_FORMAT", "dd/MM/yyyy");
        ShadowPageWebView.localStorage.put("hostUrl", "host-1");
        ShadowPageWebView.localStorage.put("curConnection", "c1");
        saveExpenses(new KeyValuePair("TRAVEL", "Travel", "120"), new KeyValuePair("FOOD", "Food", "45.5"));
        ActivityController<BaseE12> controller = open(new Intent(app, BaseE12.class));
        WebView webView = (WebView) AppTestSupport.appView(controller.get()).getView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/index.html");
        sync(controller);

        String[] ids = ShadowPageWebView.localStorage.get("offlineDataIDList").split(",");
        assertEquals(2, ids.length);
        for (String id : ids) {
            assertTrue(id.startsWith("my_expense@~SEP~my_expense"));
            assertTrue(ShadowPageWebView.localStorage.containsKey(id.substring("my_expense@~SEP~".length())));
        }
        assertTrue(ShadowPageWebView.localStorage.get(ids[1].substring(16)).contains("<![CDATA[45.5]]></amount>"));
        assertEquals("asha", app.getSharedPreferences("BaseMobilePref", 0).getString("userId", null));
        assertFalse("the widget's expenses are handed over once",
                PreferenceManager.getDefaultSharedPreferences(app).contains("localdata"));

        // a later sync adds only the new expense, after the ids already listed
        saveExpenses(new KeyValuePair("OTHER", "Other", "9"));
        sync(controller);
        String[] after = ShadowPageWebView.localStorage.get("offlineDataIDList").split(",");
        assertEquals(3, after.length);
        assertEquals(Arrays.asList(ids), Arrays.asList(after).subList(0, 2));
    }

    private void saveExpenses(KeyValuePair... expenses) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("localdata", new Gson().toJson(new ArrayList<>(Arrays.asList(expenses)))).commit();
    }

    private void sync(ActivityController<BaseE12> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        for (int i = 0; i < 4; i++)
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void geofenceFromANotificationIsAddedAndItsEntryNotified() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String xml = "{\"latitude\":\"12.97\",\"longitude\":\"77.59\",\"radius\":\"100\",\"GEOFENCE_REQUEST_ID\":\"4321\","
                + "\"default\":\"default\",\"message\":\"Visit Acme\",\"start_time\":\"10:30:00\",\"end_time\":\"\","
                + "\"actions\":[\"<ACTION><BUTTON_NAME>Check in</BUTTON_NAME></ACTION>\",\"<ACTION><BUTTON_NAME>Skip</BUTTON_NAME></ACTION>\"]}";
        BaseE12.intentResume = new Intent().putExtra("XMLData", xml);
        BaseE12 activity = open(new Intent(app, BaseE12.class)).get();

        assertEquals(xml, app.getSharedPreferences("geo_data", 0).getString("4321", null));
        assertEquals("12.97,77.59", app.getSharedPreferences("Geofence_data", 0).getString("4321", null));
        String widgetList = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(widgetList, widgetList.contains("\"message\":\"Visit Acme\"") && widgetList.contains("Check in"));
        activity.onComplete(Tasks.forResult(null));
        assertTrue(ShadowPageWebView.all().contains("getCurrnttLatLong();"));

        // the device then enters it
        Intent event = new Intent(app, GeofenceTransitionsReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences("4321"));
        app.sendBroadcast(event);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification.Action[] buttons = shadowOf(notifications).getAllNotifications().get(0).actions;
        assertEquals(2, buttons.length);
        assertTrue(shadowOf(buttons[1].actionIntent).getSavedIntent().getStringExtra("XMLData").contains("Skip"));
    }

    static ArrayList<byte[]> geofences(String id) {
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(12.97, 77.59, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        return list;
    }

    @Test
    public void broadcastsReachThePage() throws Exception {
        app.getSharedPreferences("widgetdata", 0).edit().putString("widgetlist",
                "[{\"message\":\"Acme\",\"latitude\":12.98,\"longitude\":77.60,\"startTime\":\"23:59\",\"data\":{}},"
                        + "{\"message\":\"Zen\",\"latitude\":13.10,\"longitude\":77.70,\"data\":{}}]").commit();
        new ConstantClassCrossPlatForm(app).insertDeviceData("Remote-1", "2", "Connected");
        ActivityController<BaseE12> controller = open(new Intent(app, BaseE12.class));
        BaseE12 activity = controller.get();
        controller.pause().resume().pause().stop().restart().resume();

        app.sendBroadcast(new Intent("doneclick").putExtra("functionname", "afterPlayer"));
        app.sendBroadcast(new Intent("indexData").putExtra("functionName", "onIndex").putExtra("parameter", true));
        app.sendBroadcast(new Intent("BLE_DATA").putExtra("data", "Connected"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String page = ShadowPageWebView.all();
        assertEquals(page, 1, page.split("afterPlayer\\(\"done\"\\);", -1).length - 1);
        assertEquals(page, 1, page.split("onIndex\\(\"true\"\\);", -1).length - 1);
        assertEquals(page, 1, page.split("getAdvertiseDevices\\(", -1).length - 1);
        assertTrue(page, page.contains("getAdvertiseDevices('{ \"pairedDevices\":[{\"deviceName\":\"Remote-1\",\"status\":\"Connected\",\"deviceType\":\"2\"}]}');"));
        assertTrue(page, page.contains("networkConnected(\"true\");"));

        AppTestSupport.inGerman(() -> {
            app.sendBroadcast(new Intent("getCurrentLatLong").putExtra("latitude", 12.97).putExtra("longitude", 77.59));
            shadowOf(Looper.getMainLooper()).idle();
        });
        String list = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(list, list.contains("\"distance\":1.6") && list.contains("\"distance\":18.7"));

        // the storage permission, answered through BaseE12
        AppTestSupport.Answers answers = AppTestSupport.call(activity, "StoragePermission", "openStoragePermission");
        shadowOf(Looper.getMainLooper()).idle();
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Fail", answers.last());

        app.sendBroadcast(new Intent("EXIT_DATA").putExtra("data", "CloseApp"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog mockDialog = (AlertDialog) AppTestSupport.field(BaseE12.class, activity, "alertDialogBuilder");
        assertTrue(mockDialog.isShowing());
        mockDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
