package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.RemoteMessage;
import com.valvotix.visioncomponent.Document_Sacanner.DocumentSacannerActivity;

import ibase.standin.IBaseServer;
import jaldaRen.android.BaseE12.NotificationAction.GeoFenceNotificationActionservice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/** Push messages as FCM hands them to GCMIntentService, and the notification actions that answer them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class PushMessageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private IBaseServer server;
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        server = new IBaseServer(Map.of("u1", "secret"));
        serverUrl = "http://127.0.0.1:" + server.start(0);
        BaseE12.intentResume = null;
        BaseE12.appStatus = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private GCMIntentService push(GCMIntentService service, String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    private GCMIntentService push(String... keysAndValues) {
        return push(Robolectric.setupService(GCMIntentService.class), keysAndValues);
    }

    private Notification last() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        return all.get(all.size() - 1);
    }

    private String approvalXml(String status) {
        return "<Root><OBJ_NAME>PO</OBJ_NAME><REF_SER>A1</REF_SER><REF_ID>77</REF_ID><LINE_NO>1</LINE_NO><USER_ID>u1</USER_ID>"
                + "<SERVER_URL>" + serverUrl + "</SERVER_URL><SITE_CODE>S1</SITE_CODE><status>" + status + "</status></Root>";
    }

    @Test
    public void approvalPushPostsApproveAndRejectAndKeepsThePayload() throws Exception {
        push("message", "PO 77 needs your approval", "category", "approvals", "UUID", "u-1", "XMLData", approvalXml("P"));

        Notification n = last();
        assertEquals("Approve", n.actions[0].title.toString());
        assertEquals("Reject", n.actions[1].title.toString());
        assertEquals("remark", n.actions[1].getRemoteInputs()[0].getResultKey());
        assertEquals("u-1", BaseE12.intentResume.getStringExtra("UUID"));
        int id = shadowOf(n.contentIntent).getSavedIntent().getIntExtra("notificationId", 0);
        String stored = URLDecoder.decode(context.getSharedPreferences("url", 0).getString(String.valueOf(id), ""), "UTF-8");
        assertTrue(stored, stored.contains("\"category\":\"approvals\""));
    }

    @Test
    public void transpushIsNotifiedUnderItsGeofenceId() {
        push("message", "Visit Acme", "category", "transpush", "XMLData", "{\"GEOFENCE_REQUEST_ID\":\"4321\"}");
        assertEquals(4321, shadowOf(last().contentIntent).getSavedIntent().getIntExtra("notificationId", 0));

        push("message", "Visit Zen", "category", "transpush", "XMLData", "{\"GEOFENCE_REQUEST_ID\":\"GF-12\"}");
        assertTrue("an id that is not a number is still notified", shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Visit Zen".equals(shadowOf(n).getContentText().toString())));
    }

    private void scannerPush(String refId) {
        push("message", "Attach the invoice", "category", "docs", "openTarget", "C", "XMLData",
                "<Root><SERVER_URL>" + serverUrl + "</SERVER_URL><USER_ID>u1</USER_ID><REF_SER>A1</REF_SER>"
                        + "<OBJ_NAME>PO</OBJ_NAME><REF_ID>" + refId + "</REF_ID><DOC_TYPE_ATTACH>INV</DOC_TYPE_ATTACH></Root>");
    }

    @Test
    public void scannerPushOpensTheDocumentScannerWithTheTransaction() {
        scannerPush("77");
        Intent open = shadowOf(last().contentIntent).getSavedIntent();
        assertEquals(DocumentSacannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("77", open.getStringExtra("REF_ID"));
        assertEquals("INV", open.getStringExtra("DOC_TYPE_ATTACH"));
        assertEquals("yes", open.getStringExtra("pushnotification"));

        scannerPush("78");
        assertEquals("each notification opens its own transaction", java.util.Set.of("77", "78"), shadowOf(notifications)
                .getAllNotifications().stream().map(n -> shadowOf(n.contentIntent).getSavedIntent().getStringExtra("REF_ID"))
                .collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    public void refreshPushesNotifyInTheBackgroundAndRefreshTheOpenPage() throws Exception {
        push("message", "New orders", "category", "sync", "openTarget", "V");
        assertEquals(1, shadowOf(notifications).size());

        ActivityController<BaseE12> app = Robolectric.buildActivity(BaseE12.class).setup();
        AppTestSupport.pageLoaded(app.get());
        ShadowPageWebView.clear();
        GCMIntentService service = push("message", "More orders", "category", "sync", "openTarget", "V");
        AppTestSupport.await(() -> true);
        assertTrue(ShadowPageWebView.all().contains("refreshDatamodelViaNotification("));

        ShadowPageWebView.clear();
        push("message", "Model changed", "category", "sync", "XMLData", "<Root><OPEN_TARGET>D</OPEN_TARGET><SYNC_DATA_MODEL>1</SYNC_DATA_MODEL></Root>");
        AppTestSupport.await(() -> true);
        assertTrue(ShadowPageWebView.all().contains("refreshDatamodelViaNotification("));

        push("message", "Quiet", "category", "S");
        assertEquals("the app, opened, cleared the first; silent and foreground refreshes post nothing",
                0, shadowOf(notifications).size());

        // the same service, later, with a plain message: nothing of the "V" message is left over
        push(service, "message", "Plain news", "category", "news");
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(BaseE12.class.getName(), shadowOf(last().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void approveAndRejectPostTheSignStatusToTheServer() throws Exception {
        push("message", "PO 77 approve?", "category", "approvals", "UUID", "u-2", "XMLData", approvalXml("P"));
        last().actions[0].actionIntent.send();
        AppTestSupport.await(() -> server.signStatuses.size() == 1);
        assertEquals("S", server.signStatuses.get(0).get("status"));
        assertEquals("1", server.signStatuses.get(0).get("ACTION_CODE"));
        assertEquals("u-2", server.signStatuses.get(0).get("UUID"));

        push("message", "PO 78 approve?", "category", "approvals", "UUID", "u-3", "XMLData", approvalXml("P"));
        Intent remarks = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence("remark", "price & tax too high");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("remark").build()}, remarks, typed);
        last().actions[1].actionIntent.send(context, 0, remarks);
        AppTestSupport.await(() -> server.signStatuses.size() == 2);
        assertEquals("R", server.signStatuses.get(1).get("status"));
        assertEquals("2", server.signStatuses.get(1).get("ACTION_CODE"));
        assertTrue(server.signStatuses.get(1).get("XML_STRING").contains("price &amp; tax too high"));
    }

    @Test
    public void approvalThatTheServerDoesNotTakeIsNotifiedAsFailed() throws Exception {
        server.stop();
        push("message", "PO 79 approve?", "category", "approvals", "UUID", "u-4", "XMLData", approvalXml("P"));
        int posted = shadowOf(notifications).size();
        last().actions[0].actionIntent.send();
        AppTestSupport.await(() -> shadowOf(notifications).size() > posted - 1
                && shadowOf(last()).getContentTitle().toString().startsWith("Transaction Failed"));
        int id = shadowOf(last().contentIntent).getSavedIntent().getIntExtra("notificationId", 0);
        assertTrue(context.getSharedPreferences("url", 0).getString(String.valueOf(id), "").contains("u-4"));
        server.start(0);
    }

    @Test
    public void documentScannerKeepsThePictureUnderTheTransactionName() {
        Intent open = new Intent(context, DocumentSacannerActivity.class)
                .putExtra("OBJ_NAME", "PO").putExtra("REF_SER", "A1").putExtra("REF_ID", "77").putExtra("DOC_TYPE_ATTACH", "INV");
        ActivityController<DocumentSacannerActivity> scanner = Robolectric.buildActivity(DocumentSacannerActivity.class, open).setup();
        Intent camera = shadowOf(scanner.get()).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());

        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(scanner.get()).receiveResult(camera, Activity.RESULT_OK, photo);

        File saved = new File(context.getFilesDir(), "scans/PO_A1_77_INV.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(scanner.get().isFinishing());
    }

    @Test
    public void geofenceNotificationButtonOpensTheAppOnItsPayload() throws Exception {
        Intent button = new Intent(context, GeoFenceNotificationActionservice.class)
                .putExtra("notID", 555).putExtra("geofenceReqid", "12").putExtra("XMLData", "<BUTTON_NAME>Check in</BUTTON_NAME>");
        context.sendBroadcast(button);
        AppTestSupport.await(() -> BaseE12.intentResume != null);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertSame(BaseE12.intentResume, started);
        assertEquals(555, started.getIntExtra("notificationId", 0));
        BaseE12 app = Robolectric.buildActivity(BaseE12.class, started).setup().get();
        assertNotNull(app);
        assertEquals(555, BaseE12.noti_id);
        String stored = URLDecoder.decode(context.getSharedPreferences("url", 0).getString("555", ""), "UTF-8");
        assertTrue(stored, stored.contains("Check in"));
    }
}
