package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.plugins.pdfViewer.AnnotationScreen;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import ibase.standin.IBaseServer;
import jaldaRen.android.BaseE12.presentationController.ScreenSlideActivity;
import jaldaRen.android.BaseE12.presentationController.fragment.HtmlPlayerFragment;
import jaldaRen.android.BaseE12.presentationController.fragment.ImageFragment;
import jaldaRen.android.BaseE12.presentationController.fragment.PdfFragment;
import jaldaRen.android.BaseE12.presentationController.fragment.VideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The presentation player: the PresentationPlayer plugin, ScreenSlideActivity, its pages, annotations and remotes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowPdfPages.class, ShadowPdfPages.ShadowPage.class,
        ShadowDataLayer.ShadowMessages.class, ShadowDataLayer.ShadowNodes.class},
        instrumentedPackages = {"com.google.android.gms.wearable.internal.zzfc", "com.google.android.gms.wearable.internal.zzfp"})
public class PresentationPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IBaseServer server;
    private String serverUrl;

    @Before
    public void files() throws Exception {
        ShadowDataLayer.clear();
        server = new IBaseServer(Map.of("u1", "secret"));
        serverUrl = "http://127.0.0.1:" + server.start(0);
        File docs = new File(app.getFilesDir().getParent(), "base/cache/downloads/files");
        TestFiles.zip(new File(docs, "deck.zip"), "deck/index.html", "<html><head><title>Deck</title></head><body>"
                + "<a href=\"b.html\">Benefits</a></body></html>", "deck/b.html", "<html><body>B</body></html>");
        Files.write(new File(docs, "intro.mp4").toPath(), new byte[]{0, 0, 0, 24});
        TestFiles.pdf(new File(docs, "terms.pdf"), 3);
        TestFiles.png(new File(docs, "shelf.png"), 30, 20);
        TestFiles.png(new File(docs, "extra.png"), 10, 10);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static JSONObject doc(String order, String id, String name, String type, String page) throws Exception {
        return new JSONObject().put("ORDER", order).put("DOC_ID", id).put("DOC_NAME", name).put("DOC_TYPE_ATTACH", "Presentation")
                .put("FILE_TYPE_ATTACH", type).put("PAGE_INFO", page).put("FILE_PATH", "/base/cache/downloads/files/" + name);
    }

    private String playerData(boolean login) throws Exception {
        JSONArray docs = new JSONArray().put(doc("1", "d1", "deck.zip", "zip", "index.html")).put(doc("2", "d2", "intro.mp4", "mp4", ""))
                .put(doc("3", "d3", "terms.pdf", "pdf", "2-2")).put(doc("4", "d4", "shelf.png", "png", ""));
        JSONObject data = new JSONObject().put("INDEX", new JSONObject().put("FUNCTION_NAME", "onIndex"))
                .put("PRES_FLOW", new JSONObject().put("BRANDS", new JSONArray().put(new JSONObject().put("DESCRIPTION", "Brand A").put("DOCS", docs))));
        if (login)
            data.put("LOGIN_DETAILS", new JSONObject().put("USER", "u1").put("PASSWORD", IBaseServer.sha256("secret")).put("SERVER_IP", serverUrl));
        return data.toString();
    }

    /** the player, opened through the plugin as the page opens it */
    private ActivityController<ScreenSlideActivity> play(boolean login) throws Exception {
        BaseE12 main = Robolectric.buildActivity(BaseE12.class).setup().get();
        AppTestSupport.call(main, "PresentationPlayer", "play", new JSONArray().put(playerData(login)).put("inst-1").put("afterPlayer"));
        Intent started = shadowOf(main).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(ScreenSlideActivity.class.getName()))
            started = shadowOf(main).getNextStartedActivity();
        ActivityController<ScreenSlideActivity> player = Robolectric.buildActivity(ScreenSlideActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static ViewPager pager(ScreenSlideActivity player) {
        return player.findViewById(R.id.pager);
    }

    private static <T extends Fragment> T page(ScreenSlideActivity player, Class<T> type) {
        for (Fragment fragment : player.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void playOpensOnePagePerDocumentAndDoneReturnsToThePage() throws Exception {
        ScreenSlideActivity player = play(true).get();
        assertEquals(4, pager(player).getAdapter().getCount());
        assertEquals("deck", player.getTitle().toString());
        Intent index = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents())
            if (broadcast.getAction() != null && broadcast.getAction().equals("indexData"))
                index = broadcast;
        assertEquals("onIndex", index.getStringExtra("functionName"));

        player.finishActivity();
        Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("doneclick", done.getAction());
        assertEquals("afterPlayer", done.getStringExtra("functionname"));
        assertEquals("the session log is kept for the page", 1, new ConstantClassCrossPlatForm(app).getSessionLogsDetails("d1").getCount());

        // the page may give the player data alone, or with an instance id only
        BaseE12 main = Robolectric.buildActivity(BaseE12.class).setup().get();
        AppTestSupport.Answers answers = AppTestSupport.call(main, "PresentationPlayer", "play", new JSONArray().put(playerData(false)).put("inst-2"));
        assertEquals(org.apache.cordova.PluginResult.Status.OK.ordinal(), answers.results.get(0).getStatus());
    }

    @Test
    public void theDrawerMovesToTheChosenDocument() throws Exception {
        ScreenSlideActivity player = play(false).get();
        JSONObject index = new JSONObject().put("INDEX", new JSONObject().put("BRANDS", new JSONArray().put(new JSONObject()
                .put("DESCRIPTION", "Brand A").put("BRAND_CODE", "BA").put("DOCS", new JSONArray()
                        .put(doc("1", "d3", "terms.pdf", "pdf", "1-1")).put(doc("2", "d9", "extra.png", "png", ""))))));
        BaseE12 main = Robolectric.buildActivity(BaseE12.class).setup().get();
        AppTestSupport.call(main, "PresentationPlayer", "getIndexData", new JSONArray().put(index));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView brands = player.findViewById(R.id.brandListView);
        assertEquals(1, brands.getAdapter().getItemCount());

        pager(player).setCurrentItem(1);
        player.onNavigationItemClickListner(0);
        ListView docs = ShadowDialog.getLatestDialog().findViewById(R.id.docList);
        shadowOf(docs).performItemClick(0);
        assertEquals("terms.pdf is page 3", 2, pager(player).getCurrentItem());
        assertEquals(4, pager(player).getAdapter().getCount());
        // the drawer, opened again, closes the single view: back to the page shown before
        ((androidx.drawerlayout.widget.DrawerLayout) player.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager(player).getCurrentItem());

        player.onNavigationItemClickListner(0);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.docList)).performItemClick(1);
        assertEquals("a document not in the player is added once, and shown", 5, pager(player).getAdapter().getCount());
        assertEquals(4, pager(player).getCurrentItem());
    }

    @Test
    public void eachPageShowsItsOwnFile() throws Exception {
        ActivityController<ScreenSlideActivity> controller = play(false);
        ScreenSlideActivity player = controller.get();
        WebView html = (WebView) page(player, HtmlPlayerFragment.class).getView();
        AppTestSupport.await(() -> shadowOf(html).getLastLoadedUrl() != null);
        assertTrue(shadowOf(html).getLastLoadedUrl().endsWith("/deck/deck/index.html"));
        VideoView video = page(player, VideoFragment.class).getView().findViewById(R.id.videoView);
        assertTrue(shadowOf(video).getVideoPath().endsWith("intro.mp4"));

        pager(player).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) page(player, PdfFragment.class).getView()).getDrawable());
        assertNotNull(((ImageView) page(player, ImageFragment.class).getView()).getDrawable());
        assertEquals("shelf", player.getTitle().toString());

        // the screen made again by the system (a configuration it does not handle itself)
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) page(controller.get(), ImageFragment.class).getView()).getDrawable());
    }

    @Test
    public void zipsAreUnpackedWhereverTheirIndexPageIs() throws Exception {
        File zip = TestFiles.zip(new File(app.getFilesDir(), "site.zip"), "site/index.html", "<html></html>", "site/b.html", "<html></html>");
        File empty = TestFiles.zip(new File(app.getFilesDir(), "empty.zip"));
        String[] found = new String[2];
        for (int i = 0; i < 2; i++) {
            boolean[] done = new boolean[1];
            new jaldaRen.android.BaseE12.Uzipfile.Decompress(new File[]{zip, empty}[i].getPath(), app.getFilesDir() + "/out/", app,
                    () -> done[0] = true).execute();
            AppTestSupport.await(() -> done[0]);
            found[i] = (String) AppTestSupport.field(jaldaRen.android.BaseE12.Uzipfile.Decompress.class, null, "htmlFile");
        }
        assertTrue(new File(app.getFilesDir(), "out/site/b.html").exists());
        assertEquals("site/index.html", found[0]);
        assertEquals("html file does not exists", found[1]);
    }

    @Test
    public void annotationsAreSavedToTheServerAndFoundAgain() throws Exception {
        ScreenSlideActivity player = play(true).get();
        pager(player).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        player.showPdfAnnotation(2, "d3", 1f);
        drawAndSave(player, "pricing");
        AppTestSupport.await(() -> "Annotation saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.annotations.get("d3").get(0).contains("\"tagName\":\"pricing\""));

        player.downloadSearchAnnotationData("d3");
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.annoationList) != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.annoationList)).getAdapter() != null
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.annoationList)).getAdapter().getCount() > 0);
        ListView tags = ShadowDialog.getLatestDialog().findViewById(R.id.annoationList);
        assertEquals("pricing", tags.getAdapter().getItem(0).toString());
    }

    /** a stroke on the open overlay, saved under a tag */
    private static void drawAndSave(ScreenSlideActivity player, String tagName) {
        AnnotationScreen overlay = ViewersTest.find(player.findViewById(R.id.annotationScreen), AnnotationScreen.class);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 9, MotionEvent.ACTION_UP, 60, 50, 0));
        ((Button) player.findViewById(R.id.saveWhiteBoard)).performClick();
        Dialog tag = ShadowDialog.getLatestDialog();
        ((EditText) tag.findViewById(R.id.tagName)).setText(tagName);
        ((Button) tag.findViewById(R.id.saveTagName)).performClick();
    }

    @Test
    public void eachServerRequestAnswersItsOwnCaller() throws Exception {
        Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<>();
        jaldaRen.android.BaseE12.utils.GetLoopjResponse client = jaldaRen.android.BaseE12.utils.GetLoopjResponse.getInstance();
        client.getMethod(app, serverUrl + "/ibase/AuthenticateServlet?USER=u1&PASSWORD=" + IBaseServer.sha256("secret"),
                (status, response) -> answers.put("login", response));
        client.postMethod(app, serverUrl + "/ibase/WebITMDocumentHandlerServlet?ACTION=GET_ANNOT_DATA&DOC_ID=d9",
                (status, response) -> answers.put("annotations", response));
        client.postMethod(app, serverUrl + "/ibase/WebITMDocumentHandlerServlet?ACTION=GET_ANNOT_DATA",
                (status, response) -> answers.put("refused", status + " " + response));
        AppTestSupport.await(() -> answers.size() == 3);
        assertEquals("{\"status\":true}", answers.get("login"));
        assertEquals("No Annotation Data Found", answers.get("annotations"));
        assertTrue(answers.get("refused"), answers.get("refused").startsWith("400 "));
    }

    @Test
    public void aWrongPasswordStoresNoAnnotation() throws Exception {
        ScreenSlideActivity player = play(true).get();
        jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel.setPassword(IBaseServer.sha256("wrong"));
        player.showImageAnnotation("d1");
        drawAndSave(player, "nope");
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull(server.annotations.get("d1"));
    }

    @Test
    public void theWatchRemoteFollowsAndMovesThePlayer() throws Exception {
        ActivityController<ScreenSlideActivity> controller = play(true);
        ScreenSlideActivity player = controller.get();
        java.lang.reflect.Field connected = ScreenSlideActivity.class.getDeclaredField("nodeConnected");
        connected.setAccessible(true);
        connected.set(player, true);
        // a link without an href keeps the page
        WebView html = (WebView) page(player, HtmlPlayerFragment.class).getView();
        AppTestSupport.await(() -> shadowOf(html).getLastLoadedUrl() != null);
        String home = shadowOf(html).getLastLoadedUrl();
        player.onMessageReceived(message("MP1htm;" + home + "\nMP9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, shadowOf(html).getLastLoadedUrl());
        // paused and shown again, the player still hears the watch
        controller.pause().resume();
        ShadowDataLayer.receive("/message", "MP1swipe;3MP9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager(player).getCurrentItem());

        player.onMessageReceived(message("connect"));
        AppTestSupport.await(() -> !ShadowDataLayer.sentOn("/message").isEmpty());
        JSONArray slides = new JSONArray(ShadowDataLayer.sentOn("/message").get(0));
        assertEquals("four documents and the login entry", 5, slides.length());
        assertEquals("terms.pdf", slides.getJSONArray(2).getString(1));

        player.onMessageReceived(message("MP1swipe;2MP9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager(player).getCurrentItem());

        ShadowDataLayer.sent.clear();
        player.onMessageReceived(message("Ready"));
        AppTestSupport.await(() -> ShadowDataLayer.sentOn("/message").contains("MP1swipe;2MP9"));

        ShadowDataLayer.sent.clear();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        pager(player).setCurrentItem(1);
        AppTestSupport.await(() -> ShadowDataLayer.sentOn("/message").contains("MP1swipe;1MP9"));
    }

    @Test
    public void aBleRemoteGetsTheSlidesAndMovesThePlayer() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager)
                app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        com.valvotix.BLEAdvertise.GattService gatt = Robolectric.setupService(com.valvotix.BLEAdvertise.GattService.class);
        android.bluetooth.BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(com.valvotix.BLEAdvertise.GattService.server).getGattServerCallback()
                .onConnectionStateChange(remote, 0, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        ScreenSlideActivity player = play(true).get();
        android.content.ServiceConnection connection = (android.content.ServiceConnection)
                AppTestSupport.field(ScreenSlideActivity.class, player, "mServiceConnection");
        connection.onServiceConnected(null, gatt.onBind(new Intent()));
        com.valvotix.BLEAdvertise.onAdvertise remoteLink = (com.valvotix.BLEAdvertise.onAdvertise)
                AppTestSupport.field(com.valvotix.BLEAdvertise.GattService.class, null, "listener");

        remoteLink.onAdvertiseCharacteristicWrite(remote, 1, null, false, false, 0, "PDRR".getBytes());
        String last = "";
        for (int i = 0; i < 200 && !last.endsWith("ME987"); i++) {
            Thread.sleep(50);
            byte[] value = com.valvotix.BLEAdvertise.GattService.rx_characteristic.getValue();
            last = value == null ? "" : new String(value);
        }
        assertTrue("the short slide list ends the chunks: " + last, last.endsWith("ME987"));

        remoteLink.onAdvertiseCharacteristicWrite(remote, 2, null, false, false, 0, "MP1swipe;3MP9".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager(player).getCurrentItem());
        gatt.onDestroy();
    }

    static com.google.android.gms.wearable.MessageEvent message(String text) {
        return new com.google.android.gms.wearable.MessageEvent() {
            public int getRequestId() {
                return 0;
            }

            public String getPath() {
                return "/message";
            }

            public byte[] getData() {
                return text.getBytes();
            }

            public String getSourceNodeId() {
                return "watch";
            }
        };
    }
}
