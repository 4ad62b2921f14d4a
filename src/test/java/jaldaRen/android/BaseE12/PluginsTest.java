package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.gms.auth.api.credentials.Credential;
import com.renvovia.plugins.fileReader.LogUtil;
import com.renvovia.plugins.presentation.PresentationPlayer;
import com.valvotix.BLEAdvertise.GattService;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.standin.IBaseServer;
import jaldaRen.android.BaseE12.autoSyncing.AutoSyncService;
import jaldaRen.android.BaseE12.detection.DetectorActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The Cordova plugins of config.xml, called as the page calls them, answering through their callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class PluginsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IBaseServer server;
    private int port;
    private BaseE12 activity;

    @Before
    public void start() throws Exception {
        server = new IBaseServer(Map.of("u1", "secret"));
        port = server.start(0);
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        AppTestSupport.privateInfo("127.0.0.1:" + port, app, activity);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private AppTestSupport.Answers call(String service, String action, Object... args) throws Exception {
        return AppTestSupport.call(activity, service, action, args);
    }

    @Test
    public void storagePermissionIsAskedForAndAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.Answers granted = call("StoragePermission", "openStoragePermission");
        AppTestSupport.await(() -> !granted.results.isEmpty());
        assertEquals("Success", granted.last());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.Answers asked = call("StoragePermission", "openStoragePermission");
        AppTestSupport.await(() -> shadowOf(activity).getLastRequestedPermission().requestCode == 1001);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Success", asked.last());
    }

    private static String favourite(String... actions) throws Exception {
        return new JSONObject().put("XMLData", new JSONObject().put("actions", new JSONArray(actions)).toString()).toString();
    }

    private AppTestSupport.Answers syncFavourites(String... favourites) throws Exception {
        AppTestSupport.Answers synced = call("SyncShortcuts", "syncFavourite", (Object[]) favourites);
        AppTestSupport.await(() -> !synced.results.isEmpty());
        return synced;
    }

    @Test
    public void favouritesBecomeLauncherShortcuts() throws Exception {
        String favourite = favourite("<ACTION><BUTTON_NAME>Check in</BUTTON_NAME></ACTION>",
                "<ACTION><BUTTON_NAME>Order</BUTTON_NAME></ACTION>", "<ACTION><BUTTON_NAME>Skip</BUTTON_NAME></ACTION>");
        String visit = favourite("<ACTION><BUTTON_NAME>Check in</BUTTON_NAME><VISIT>2</VISIT></ACTION>",
                "<ACTION><BUTTON_NAME>Visit</BUTTON_NAME></ACTION>");
        assertEquals("success", syncFavourites(favourite, visit).last());

        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("each favourite's actions, one shortcut a name", 4, shortcuts.size());
        assertTrue(shortcuts.stream().filter(s -> s.getId().equals("Check in")).findFirst().get()
                .getIntent().getStringExtra("Widget_button_click").contains("<VISIT>2</VISIT>"));
        assertEquals("synced again: nothing doubled", "success", syncFavourites(favourite).last());
        assertEquals(4, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        assertEquals("nothing to sync", "success", syncFavourites().last());
        ShortcutInfo shortcut = shortcuts.stream().filter(s -> s.getId().equals("Order")).findFirst().get();
        Intent order = shortcut.getIntent();
        assertEquals("Order", shortcut.getShortLabel());
        assertEquals(BaseE12.class.getName(), order.getComponent().getClassName());
        assertEquals("<ACTION><BUTTON_NAME>Order</BUTTON_NAME></ACTION>", order.getStringExtra("Widget_button_click"));
        assertEquals("yes", order.getStringExtra("fromWidget"));

        assertEquals("true", call("SyncShortcuts", "isExistfavorite", "Skip").last());
        assertEquals("success", call("SyncShortcuts", "removeFavourite", "Skip").last());
        assertEquals("false", call("SyncShortcuts", "isExistfavorite", "Skip").last());
    }

    @Test
    public void visionCameraAnswersThePictureFile() throws Exception {
        AppTestSupport.Answers answers = call("VisionSenseCamera", "openVisionSenseCamera");
        Intent request = startedForResult(DetectorActivity.class.getName());
        assertEquals(DetectorActivity.class.getName(), request.getComponent().getClassName());

        DetectorActivity camera = Robolectric.buildActivity(DetectorActivity.class, request).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(activity).receiveResult(request, shadowOf(camera).getResultCode(), result);

        assertTrue(new File(answers.last()).length() > 0);
        assertTrue(answers.last().endsWith(".jpg"));

        AppTestSupport.Answers cancelled = call("VisionSenseCamera", "openVisionSenseCamera");
        shadowOf(activity).receiveResult(startedForResult(DetectorActivity.class.getName()), Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), cancelled.results.get(0).getStatus());
    }

    @Test
    public void advertisingStartsAndRecordsTheRemotesThatConnect() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        assertEquals("true", call("AdvertiseDetails", "updateToggleValue", true).last());
        assertEquals(GattService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        GattService service = Robolectric.setupService(GattService.class);
        assertTrue(GattService.start);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GattService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(GattService.server).getGattServerCallback().onConnectionStateChange(remote, 0, BluetoothProfile.STATE_CONNECTED);
        assertTrue(service.isDeviceConnected());

        JSONObject details = new JSONObject(call("AdvertiseDetails", "getAdvertisingDetails").last());
        assertTrue(details.getBoolean("isAdvertiseOn"));
        assertEquals("00:11:22:33:44:55", details.getJSONArray("pairedDevices").getJSONObject(0).getString("deviceName"));
        assertEquals("Connected", details.getJSONArray("pairedDevices").getJSONObject(0).getString("status"));
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) != null)
            assertFalse("Bluetooth is on: nothing is asked", BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.intent.getAction()));

        assertEquals("false", call("AdvertiseDetails", "updateToggleValue", false).last());
        assertFalse(GattService.start);
        assertFalse(new SharedPreferanceManagement(app).PickBooleanValue("advertisingSetting", true));

        // Bluetooth off: showing the devices asks to turn it on, and that answer starts nothing
        shadowOf(adapter).setEnabled(false);
        AppTestSupport.Answers shown = call("AdvertiseDetails", "getAdvertisingDetails");
        asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(1, shown.results.size());
        assertFalse(new SharedPreferanceManagement(app).PickBooleanValue("advertisingSetting", true));
        service.onDestroy();
    }

    @Test
    public void bleConnectionSendsItsLinkToTheRemote() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Robolectric.setupService(GattService.class);
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), call("BLEConnection", "connect", "a", "b").results.get(0).getStatus());

        AppTestSupport.Answers connected = call("BLEConnection", "connect", "doc1", "page2", "http://host", "u1");
        assertEquals(new JSONObject().put("status", false).toString(), connected.last());
        com.renvovia.plugins.bleConnection.BLEConnection plugin = (com.renvovia.plugins.bleConnection.BLEConnection)
                AppTestSupport.appView(activity).getPluginManager().getPlugin("BLEConnection");
        plugin.device(adapter.getRemoteDevice("00:11:22:33:44:66"));
        String last = new String(GattService.rx_characteristic.getValue(), StandardCharsets.ISO_8859_1);
        assertTrue(last, ":s/doc1/,page2|/,http://host|/,u1:e".endsWith(last));

        // Bluetooth off: once the user turns it on, the remote service starts
        while (shadowOf(app).getNextStartedService() != null) ;
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        call("BLEConnection", "connect", "doc1", "page2", "http://host", "u1");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(GattService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void exitSurveyIsSentToTheServer() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(),
                call("ExitApp", "openView", true, "u1", "http://127.0.0.1:" + port).results.get(0).getStatus());
        Dialog exit = ShadowDialog.getLatestDialog();
        ((Button) exit.findViewById(R.id.servey)).performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        ((RatingBar) survey.findViewById(R.id.easeRating)).setRating(4);
        ((EditText) survey.findViewById(R.id.feedbackText)).setText("quick");
        ((Button) survey.findViewById(R.id.submitServey)).performClick();
        AppTestSupport.await(() -> !server.surveys.isEmpty());
        assertEquals("u1", server.surveys.get(0).get("USER_ID"));
        assertEquals("4.0", server.surveys.get(0).get("EASE_USE"));
        assertEquals("quick", server.surveys.get(0).get("FEEDBACK"));

        ((Button) exit.findViewById(R.id.yes)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bandwidthIsMeasuredOnTheServersImage() throws Exception {
        call("AppNetworkBandwidth", "setNetworkOptionVal", "1");
        assertEquals(1, (int) new SharedPreferanceManagement(app).PickIntValue("checkDataConnection"));

        AppTestSupport.Answers measured = call("AppNetworkBandwidth", "checkBandwidth");
        AppTestSupport.await(() -> !measured.results.isEmpty());
        JSONArray sample = new JSONArray(measured.results.get(0).getMessage());
        assertEquals("the image was downloaded: quality and kbps", 2, sample.length());

        server.stop();
        AppTestSupport.Answers failed = call("AppNetworkBandwidth", "checkBandwidth");
        AppTestSupport.await(() -> !failed.results.isEmpty());
        assertEquals("[\"POOR\",\"0.0\",\"false\"]", failed.results.get(0).getMessage());
        port = server.start(0);
    }

    @Test
    public void autoSyncSendsTheSyncFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "sync");
        folder.mkdirs();
        Files.write(new File(folder, "visit.jpg").toPath(), new byte[]{1, 2, 3, 4});
        Files.write(new File(folder, "note.pdf").toPath(), "%PDF-1".getBytes(StandardCharsets.UTF_8));
        // a link the server refuses: the sync goes on to the other files, and ends
        Files.write(new File(folder, "ping.txt").toPath(),
                ("http://127.0.0.1:" + port + "/ibase/WebITMDocumentHandlerServlet\n").getBytes(StandardCharsets.UTF_8));
        call("AutoSyncWakeUp", "startService");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(), started.getComponent().getClassName());
        AutoSyncService sync = Robolectric.buildService(AutoSyncService.class, started).create().get();
        AppTestSupport.await(() -> server.uploads.size() == 2
                && ((List<?>) AppTestSupport.field(AutoSyncService.class, sync, "fileListModels")).isEmpty());
        assertEquals(4, server.uploads.get("visit.jpg").length);
        assertEquals("%PDF-1", new String(server.uploads.get("note.pdf"), StandardCharsets.UTF_8));
    }

    @Test
    public void deviceAndAppDetailsAreAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        AppTestSupport.Answers imei = call("DeviceDetails", "getDeviceIMEI");
        AppTestSupport.await(() -> !imei.results.isEmpty());
        assertEquals("358240051111110", new JSONObject(imei.last()).getString("imei"));
        // where the platform keeps the IMEI from apps: the Android id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        AppTestSupport.Answers androidId = call("DeviceDetails", "getDeviceIMEI");
        AppTestSupport.await(() -> !androidId.results.isEmpty());
        assertEquals("a1b2c3d4", new JSONObject(androidId.last()).getString("imei"));

        JSONObject info = new JSONObject(call("PrivateInfo", "getPrivateInfo").last());
        assertEquals("127.0.0.1:" + port, info.getJSONArray("DETAILS").getJSONObject(0).getString("url"));

        assertEquals("Invalid action", call("UserDetails", "fly").last());
        AppTestSupport.Answers number = call("UserDetails", "number");
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919800000000").build());
        activity.onActivityResult(11, Activity.RESULT_OK, picked);
        assertEquals("+919800000000", number.last());
        AppTestSupport.Answers dismissed = call("UserDetails", "number");
        activity.onActivityResult(11, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), dismissed.results.get(0).getStatus());
    }

    @Test
    public void filesAreCheckedReadAndDeleted() throws Exception {
        File file = new File(app.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        assertTrue(new JSONObject(call("FileExistsCheck", "isFileExists", file.getPath()).last()).getBoolean("fileExists"));
        assertTrue(new JSONObject(call("FileExistsCheck", "dateCheck", file.getPath(), "2999-01-01").last()).getBoolean("isDateCheck"));
        assertFalse(new JSONObject(call("FileExistsCheck", "dateCheck", file.getPath(), "2000-01-01").last()).getBoolean("isDateCheck"));
        assertTrue(new JSONObject(call("FileExistsCheck", "fileDelete", file.getPath()).last()).getBoolean("isFileDelete"));
        assertFalse(new JSONObject(call("FileExistsCheck", "isFileExists", file.getPath()).last()).getBoolean("fileExists"));

        LogUtil.getfileName("visit.txt");
        File card = Environment.getExternalStorageDirectory();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(app.getFilesDir(), "no-card").toPath());
        LogUtil.writeLog("I:", "not written: no storage to write to");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        LogUtil.writeLog("I:", "opened");
        LogUtil.writeLog("I:", "closed");
        File log = new File(Environment.getExternalStorageDirectory(), "base/log/visit.log");
        JSONObject read = new JSONObject(call("LogReader", "readFile", log.getPath()).last());
        assertTrue(read.getString("log"), read.getString("log").endsWith("I:opened\nI:closed\n"));
        assertFalse("read once", log.exists());
        assertEquals(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION.ordinal(),
                call("LogReader", "readFile", log.getPath()).results.get(0).getStatus());
    }

    @Test
    public void silentPushesAndSessionLogsAreHandedToThePage() throws Exception {
        Robolectric.setupService(GCMIntentService.class).onMessageReceived(new com.google.firebase.messaging.RemoteMessage(
                bundle("category", "S", "message", "", "XMLData", "<Root><N>1</N></Root>")));
        AppTestSupport.Answers silent = call("SilentNotificationSync", "getSilentData");
        AppTestSupport.await(() -> !silent.results.isEmpty());
        assertEquals("<Root><N>1</N></Root>", silent.last());
        AppTestSupport.Answers removed = call("SilentNotificationSync", "removeSilentData", "1");
        AppTestSupport.await(() -> !removed.results.isEmpty());
        AppTestSupport.Answers none = call("SilentNotificationSync", "getSilentData");
        AppTestSupport.await(() -> !none.results.isEmpty());
        assertEquals("No record", none.last());

        new ConstantClassCrossPlatForm(app).SessionDetailsInsert("doc-7", "{\"1\":{\"opened\":\"1\"}}");
        assertEquals("{\"1\":{\"opened\":\"1\"}}", call("ManageAttachementsLog", "getLog", "doc-7").last());
        assertEquals("content_id null", call("ManageAttachementsLog", "getLog", "").last());
        assertEquals("no data", call("ManageAttachementsLog", "getLog", "doc-8").last());
        AppTestSupport.Answers scheduled = call("SyncDataAction", "autoDownloadData");
        AppTestSupport.await(() -> !scheduled.results.isEmpty());
        assertEquals("true", scheduled.last());
    }

    /** the next screen started for a result that is of this class, once the plugin's background work has started it */
    private Intent startedForResult(String className) throws Exception {
        Intent[] started = new Intent[1];
        AppTestSupport.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName()))
                started[0] = next.intent;
            return started[0] != null;
        });
        return started[0];
    }

    private static android.os.Bundle bundle(String... keysAndValues) {
        android.os.Bundle bundle = new android.os.Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return bundle;
    }
}
