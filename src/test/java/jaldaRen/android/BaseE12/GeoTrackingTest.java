package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.Geofence.GeofenceRegistrationService;
import jaldaRen.android.BaseE12.geofenceWork.CheckGpsWorker;
import jaldaRen.android.BaseE12.geofenceWork.GeofenceBroadcastReceiver;
import jaldaRen.android.BaseE12.geofenceWork.MyWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** GPS tracking and geofencing: the GpsTracking and SyncGeofence plugins, the workers, GpsService and boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowKnownPlaces.class, ShadowFusedLocation.class, ShadowFusedLocation.ShadowSettings.class},
        instrumentedPackages = "com.google.android.gms.location")
public class GeoTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferanceManagement session = new SharedPreferanceManagement(app);
    private BaseE12 activity;

    @Before
    public void open() {
        ShadowFusedLocation.last = null;
        ShadowFusedLocation.ShadowSettings.answer = null;
        // what WorkManager's start-up provider does in the app
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        // the phone state permission asked for at the first start is answered, so that the screen can ask for others
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
    }

    private AppTestSupport.Answers call(String service, String action, Object... args) throws Exception {
        return AppTestSupport.call(activity, service, action, args);
    }

    private List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    @Test
    public void gpsTrackingPluginAnswersFromTheStoredTrack() throws Exception {
        ConstantClassCrossPlatForm db = new ConstantClassCrossPlatForm(app);
        db.gpsDetailsInsert("12.97", "77.59", "920", "2026-12-10 10:00:00", "u1", "c1", "gps");
        db.gpsDetailsInsert("12.98", "77.60", "921", "2026-12-10 11:00:00", "u1", "c1", "network");
        db.gpsDetailsInsert("13.00", "77.70", "900", "2026-12-10 11:00:00", "u2", "c1", "gps");
        String records = call("GpsTracking", "getGeoFenceRecords", "u1", "c1").last();
        assertTrue(records, records.contains("12.97") && records.contains("12.98") && !records.contains("13.00"));
        assertEquals("No record", call("GpsTracking", "getGeoFenceRecords", "u9", "c1").last());
        assertEquals("true", call("GpsTracking", "removeGeoFenceRecord", "1,2").last());
        assertEquals("No record", call("GpsTracking", "getGeoFenceRecords", "u1", "c1").last());

        // the current position: the stored one, then the device's last one
        session.SessionStore("latMinuteLatitude", 12.5);
        session.SessionStore("latMinuteLongitude", 77.5);
        session.SessionStore("data_mode", "gps");
        AppTestSupport.Answers asked = call("GpsTracking", "getCurrentLatLong");
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue("answered once the permission is given", asked.last().contains("<LATITUDE><![CDATA[12.5]]></LATITUDE>"));
        List<Intent> positions = listen("getCurrentLatLong");
        List<Intent> exits = listen("EXIT_DATA");
        String stored = call("GpsTracking", "getCurrentLatLong").last();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored, stored.contains("<LATITUDE><![CDATA[12.5]]></LATITUDE>"));
        assertEquals(77.5, positions.get(0).getDoubleExtra("longitude", 0), 1e-9);

        session.SessionStoreBoolean("locationAvailability", true);
        Location mock = new Location("gps");
        mock.setLatitude(13.1);
        mock.setLongitude(77.7);
        mock.setMock(true);
        ShadowFusedLocation.last = mock;
        AppTestSupport.Answers mocked = call("GpsTracking", "getCurrentLatLong");
        AppTestSupport.await(() -> !mocked.results.isEmpty() && !exits.isEmpty());
        assertTrue(mocked.last().contains("<DATA_MODE><![CDATA[mocked]]></DATA_MODE>"));
        assertEquals("CloseApp", exits.get(0).getStringExtra("data"));

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("false", call("GpsTracking", "getGPSStatus").last());
        call("GpsTracking", "setGPSEnforcedVal", "2");
        assertEquals("2", session.PickStringValue("GPSEnforcedVal"));

        // the location settings: Play services does not run here, and the check answers so (it does not retry on
        // its own); then, as once Play services has connected, it answers from the location settings
        com.renvovia.plugins.gpstracking.GpsTracking plugin = (com.renvovia.plugins.gpstracking.GpsTracking)
                AppTestSupport.appView(activity).getPluginManager().getPlugin("GpsTracking");
        AppTestSupport.Answers settings = call("GpsTracking", "showGPSSettings");
        AppTestSupport.await(() -> !settings.results.isEmpty());
        assertEquals(org.apache.cordova.PluginResult.Status.ERROR.ordinal(), settings.results.get(0).getStatus());
        ShadowFusedLocation.ShadowSettings.answer = Tasks.forResult(new LocationSettingsResponse());
        plugin.onConnected(null);
        AppTestSupport.await(() -> settings.results.size() == 2);
        assertEquals("true", settings.last());
        ShadowFusedLocation.ShadowSettings.answer = Tasks.forException(
                new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
        plugin.onConnected(null);
        AppTestSupport.await(() -> settings.results.size() == 3);
        assertEquals("false", settings.last());
    }

    @Test
    public void enablingTrackingSchedulesTheWorkers() throws Exception {
        AppTestSupport.Answers enabled = call("GpsTracking", "enableGeoFencing", "true", "u1", "c1");
        AppTestSupport.await(() -> !enabled.results.isEmpty());
        assertEquals("true", enabled.last());
        assertEquals("u1", session.PickStringValue("userIdGps"));
        assertEquals("c1", app.getSharedPreferences("BaseMobilePref", 0).getString("connectionId", null));
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TEST_TAG").get().size());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("GPS_TAG").get().size());
    }

    @Test
    public void eachFixIsStoredAndMovesTheWidgetDistances() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("BaseMobilePref", 0).edit().putString("userId", "u1").putString("connectionId", "c1").commit();
        app.getSharedPreferences("widgetdata", 0).edit().putString("widgetlist",
                "[{\"message\":\"Acme\",\"latitude\":12.9705,\"longitude\":77.5905,\"data\":{}}]").commit();
        ShadowKnownPlaces.places.put("12.97,77.59", "1 MG Road");
        MyWorker worker = new MyWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, new ArrayList<>(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
        java.util.concurrent.FutureTask<androidx.work.ListenableWorker.Result> work = new java.util.concurrent.FutureTask<>(worker::doWork);
        new Thread(work).start();
        while (AppTestSupport.field(MyWorker.class, worker, "fusedLocationClient") == null)
            Thread.sleep(20);
        Thread.sleep(300);
        assertFalse("the work lasts until the fix is kept", work.isDone());
        fix(worker, "gps", 12.97, 77.59);
        assertEquals(androidx.work.ListenableWorker.Result.success(), work.get(10, java.util.concurrent.TimeUnit.SECONDS));

        assertEquals(12.97, session.PickDoubleValue("latMinuteLatitude"), 1e-9);
        assertEquals("1 MG Road\n", session.PickStringValue("latMinuteAddress"));
        assertEquals(1, new ConstantClassCrossPlatForm(app).getGPSDetails("u1", "c1").getCount());
        String list = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(list, list.contains("\"distance\":0.1"));
        assertTrue("the nearest task is within 100 m: its arrival time is kept", session.PickStringValue("startDateTimeGeoFence") != null);

        // 145 m away, on a phone whose language writes 0,1 for 0.1: out of reach
        AppTestSupport.inGerman(() -> fix(worker, "gps", 12.9718, 77.5905));
        assertTrue(app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "").contains("\"distance\":0.1"));
        assertNull(session.PickStringValue("startDateTimeGeoFence"));
    }

    /**
     * what Play services does for a tracker (MyWorker, GeofenceBroadcastReceiver) once its old geofence is
     * removed: it starts the tracker's location updates and delivers a fix to its callback
     */
    private static void fix(Object tracker, String provider, double latitude, double longitude) throws Exception {
        Method start = tracker.getClass().getDeclaredMethod("startLocationUpdates");
        start.setAccessible(true);
        start.invoke(tracker);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        ((LocationCallback) AppTestSupport.field(tracker.getClass(), tracker, "locationCallback"))
                .onLocationResult(LocationResult.create(Arrays.asList(fix)));
    }

    @Test
    public void leavingTheBaseOfficeStoresANewFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("BaseMobilePref", 0).edit().putString("userId", "u1").putString("connectionId", "c1").commit();
        app.getSharedPreferences("widgetdata", 0).edit().putString("widgetlist",
                "[{\"message\":\"Acme\",\"latitude\":12.9513,\"longitude\":77.55,\"data\":{}}]").commit();
        session.SessionStore("startDateTimeGeoFence", "09:00");
        GeofenceBroadcastReceiver receiver = new GeofenceBroadcastReceiver();
        receiver.onReceive(app, new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", MainScreenTest.geofences("Base Office")));
        AppTestSupport.inGerman(() -> fix(receiver, "network", 12.95, 77.55));
        assertTrue(app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "").contains("\"distance\":0.1"));
        assertNull("the nearest task is 145 m away: out of reach", session.PickStringValue("startDateTimeGeoFence"));
        assertEquals(12.95, session.PickDoubleValue("latMinuteLatitude"), 1e-9);
        assertEquals("network", session.PickStringValue("data_mode"));
        assertEquals(1, new ConstantClassCrossPlatForm(app).getGPSDetails("u1", "c1").getCount());
    }

    @Test
    public void geofenceRegistrationFollowsTheStoredLandmarks() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("Geofence_data", 0).edit().putString("4321", "12.97,77.59").putString("4322", "13.1,77.7").commit();
        org.robolectric.android.controller.ServiceController<GeofenceRegistrationService> registration =
                Robolectric.buildService(GeofenceRegistrationService.class, new Intent()).create().startCommand(0, 1);
        app.getSharedPreferences("Geofence_data", 0).edit().remove("4322").commit();
        registration.startCommand(0, 2);
        assertEquals("a deleted landmark is not registered again", java.util.Set.of("4321"), registration.get().GEO_FENCE_LANDMARKS.keySet());
    }

    @Test
    public void gpsOffAsksForAttentionAndGpsOnTracks() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, new ArrayList<>(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new CheckGpsWorker(app, parameters).doWork();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new CheckGpsWorker(app, parameters).doWork();
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TEST_TAG").get().size());
    }

    @Test
    public void gpsServiceTracksTheUserAndBootRestartsTracking() throws Exception {
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        assertTrue("no user: nothing to track", WorkManager.getInstance(app).getWorkInfosForUniqueWork("GPS_SERVICE_FIX").get().isEmpty());

        session.SessionStore("userIdGps", "u1");
        Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        List<WorkInfo> fixes = WorkManager.getInstance(app).getWorkInfosForUniqueWork("GPS_SERVICE_FIX").get();
        assertEquals(1, fixes.size());

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TEST_TAG").get().size());
    }

    @Test
    public void syncGeofenceKeepsTheTasksAndTheCallPlan() throws Exception {
        String acme = task("101", "Acme", 12.97, 77.59, "Check in", "Skip");
        String zen = task("102", "Zen", 13.10, 77.70, "Visit");
        session.SessionStore("latMinuteLatitude", 12.97);
        session.SessionStore("latMinuteLongitude", 77.59);
        // a first sync whose entry cannot be read: answered with an error, nothing stored
        AppTestSupport.Answers unread = call("SyncGeofence", "syncgeofence", task("103", "Orb", 13.0, 77.6, "Go").replace("13.0", ""));
        AppTestSupport.await(() -> !unread.results.isEmpty());
        assertEquals(org.apache.cordova.PluginResult.Status.ERROR.ordinal(), unread.results.get(0).getStatus());
        AppTestSupport.Answers[] synced = new AppTestSupport.Answers[1];
        AppTestSupport.inGerman(() -> {
            synced[0] = call("SyncGeofence", "syncgeofence", acme, zen);
            assertEquals("another action meanwhile answers its own caller", "success", call("SyncGeofence", "deleteStartTime").last());
            AppTestSupport.await(() -> !synced[0].results.isEmpty());
        });
        assertEquals("success", synced[0].last());
        String list = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(list, list.contains("Acme") && list.contains("Zen") && list.contains("\"distance\":18.7"));
        assertEquals(2, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());

        // one task again: merged, its shortcuts not doubled; one that cannot be read changes nothing
        AppTestSupport.Answers again = call("SyncGeofence", "syncgeofence", acme);
        AppTestSupport.await(() -> !again.results.isEmpty());
        assertEquals(2, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        AppTestSupport.Answers broken = call("SyncGeofence", "syncgeofence", task("103", "Orb", 13.0, 77.6, "Go").replace("radius", "radio"));
        AppTestSupport.await(() -> !broken.results.isEmpty());
        assertEquals(org.apache.cordova.PluginResult.Status.ERROR.ordinal(), broken.results.get(0).getStatus());
        list = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(list, list.contains("Acme") && list.contains("Zen"));

        assertEquals("success", call("SyncGeofence", "deletegeofence", "102").last());
        assertFalse(app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "").contains("Zen"));

        session.SessionStore("startDateTimeGeoFence", "10:05");
        assertEquals("10:05", call("SyncGeofence", "getStartTime").last());
        assertEquals("success", call("SyncGeofence", "deleteStartTime").last());
        assertNull(session.PickStringValue("startDateTimeGeoFence"));

        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        AppTestSupport.Answers unplanned = call("SyncGeofence", "syncalendar", call("C0", "Visit Orb", now).replace("12.9", ""));
        AppTestSupport.await(() -> !unplanned.results.isEmpty());
        assertEquals(org.apache.cordova.PluginResult.Status.ERROR.ordinal(), unplanned.results.get(0).getStatus());
        AppTestSupport.Answers planned = call("SyncGeofence", "syncalendar",
                call("C1", "Visit Acme", now), call("C2", "Visit Zen", now + day));
        AppTestSupport.await(() -> !planned.results.isEmpty());
        assertEquals(2, (int) session.PickIntValue("TotalListItems"));
        AppTestSupport.Answers moved = call("SyncGeofence", "syncalendar", call("C1", "Visit Acme", now + 2 * day));
        AppTestSupport.await(() -> !moved.results.isEmpty());
        assertEquals("one call merged by its id", "success", moved.last());
        assertEquals(2, (int) session.PickIntValue("TotalListItems"));

        // calls in other months, and one without a start time: the days in date order
        String noStart = call("C6", "Visit Orb", now).replace("\\\"start_time\\\":\\\"" + now + "\\\"", "\\\"start_time\\\":\\\"\\\"");
        AppTestSupport.Answers months = call("SyncGeofence", "syncalendar",
                call("C3", "Visit Acme", now - 20 * day), call("C4", "Visit Zen", now), call("C5", "Visit Orb", now + 35 * day), noStart);
        AppTestSupport.await(() -> !months.results.isEmpty());
        assertEquals("success", months.last());
        java.text.SimpleDateFormat date = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault());
        assertEquals(new JSONArray().put(date.format(now - 20 * day)).put(date.format(now)).put(date.format(now + 35 * day)).toString(),
                app.getSharedPreferences("callPlanningWidgetData", 0).getString("callPlanningWidgetListStartTimeKey", ""));
        assertEquals("today is the second day", 1, (int) session.PickIntValue("ViewMoreClickCounter"));
    }

    private static String task(String id, String message, double lat, double lon, String... buttons) throws Exception {
        JSONArray actions = new JSONArray();
        for (String button : buttons)
            actions.put("<ACTION><BUTTON_NAME>" + button + "</BUTTON_NAME></ACTION>");
        JSONObject xml = new JSONObject().put("GEOFENCE_REQUEST_ID", id).put("latitude", String.valueOf(lat))
                .put("longitude", String.valueOf(lon)).put("radius", "100").put("message", message).put("imgURL", "")
                .put("start_time", "10:00:00").put("end_time", "11:00:00").put("actions", actions.toString());
        return new JSONObject().put("message", message).put("XMLData", xml.toString()).toString();
    }

    private static String call(String id, String message, long start) throws Exception {
        JSONObject xml = new JSONObject(new JSONObject(task(id, message, 12.9, 77.5, "Start")).getString("XMLData"))
                .put("customer_srno", id).put("start_time", String.valueOf(start)).put("end_time", String.valueOf(start + 3600000));
        return new JSONObject().put("message", message).put("customer_srno", id).put("XMLData", xml.toString()).toString();
    }
}
