package ibase.android.Proteus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.wearable.MessageEvent;

import ibase.android.Proteus.remote.HtmlPlayerActivity;
import ibase.android.Proteus.remote.VideoPlayerActivity;
import ibase.android.Proteus.wearPresentationPlayer.WearScreenSlideActivity;
import ibase.android.Proteus.workflow.WearMessageListenerService;
import ibase.android.Proteus.workflow.WorkFlowActivity;
import jaldaRen.android.BaseE12.AppTestSupport;
import jaldaRen.android.BaseE12.Ble.WearHtmlPlayerActivity;
import jaldaRen.android.BaseE12.ShadowDataLayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The watch's jobs, each from its own screen, with the phone's side delivered through the data layer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearController.class,
        shadows = {ShadowDataLayer.ShadowMessages.class, ShadowDataLayer.ShadowNodes.class},
        instrumentedPackages = {"com.google.android.gms.wearable.internal.zzfc", "com.google.android.gms.wearable.internal.zzfp"})
public class WatchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        ShadowDataLayer.clear();
    }

    private static void awaitSent(String path, String text) throws Exception {
        AppTestSupport.await(() -> ShadowDataLayer.sentOn(path).contains(text));
    }

    private static JSONObject approval(String refId) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"SIGNFOR", "CONTEXT1", "CONTEXT2", "CONTEXT3", "CREATEDATE", "ROLECODESIGN", "REFSER",
                "LINENO", "SIGNSTATUS", "OBJNAME", "USERINPUT", "WRKFLWOPT", "UPDATE_FLAG"})
            item.put(key, key.toLowerCase() + "-" + refId);
        return item.put("REFID", refId);
    }

    private static void awaitCount(String path, int count) throws Exception {
        AppTestSupport.await(() -> ShadowDataLayer.sentOn(path).size() >= count);
    }

    private static String lastOn(String path) {
        ArrayList<String> texts = new ArrayList<>(ShadowDataLayer.sentOn(path));
        return texts.get(texts.size() - 1);
    }

    @Test
    public void workflowApprovalsAreApprovedAndRejectedFromTheWatch() throws Exception {
        Robolectric.buildService(WearMessageListenerService.class).create().get()
                .onMessageReceived(message("/start_activity", ""));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkFlowActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<WorkFlowActivity> controller = Robolectric.buildActivity(WorkFlowActivity.class, opened).setup();
        WorkFlowActivity screen = controller.get();
        screen.onConnected(null);
        awaitSent("/send_data", "sync");
        ShadowDataLayer.receive("/message", new JSONArray().put(approval("77")).put(approval("78")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        list.measure(400, 800);
        list.layout(0, 0, 400, 800);

        list.getChildAt(0).findViewById(R.id.approve).performClick();
        awaitCount("/send_data", 2);
        JSONObject approved = new JSONObject(lastOn("/send_data"));
        assertEquals("S", approved.getString("sIGNSTATUS"));
        assertEquals("77", approved.getString("rEFID"));
        assertEquals(1, list.getAdapter().getItemCount());

        // reject: the remarks are spoken, on the speech screen
        list.layout(0, 0, 400, 800);
        list.getChildAt(0).findViewById(R.id.reject).performClick();
        Intent speech = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        controller.pause().resume();
        shadowOf(screen).receiveResult(speech, WorkFlowActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("price too high"))));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCount("/send_data", 3);
        JSONObject rejected = new JSONObject(lastOn("/send_data"));
        assertEquals("R", rejected.getString("sIGNSTATUS"));
        assertEquals("price too high", rejected.getString("SIGNREMARKS"));

        // the phone's answer still reaches the screen after the speech screen
        ShadowDataLayer.receive("/message", "success");
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            shown |= dialog instanceof AlertDialog && dialog.isShowing()
                    && "Transaction Successful".equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        assertTrue(shown);
    }

    @Test
    public void htmlRemoteBrowsesThePhonesPage() throws Exception {
        // the phone's player, on a zip of two pages
        File deck = jaldaRen.android.BaseE12.TestFilesAccess.zip(new File(Environment.getExternalStorageDirectory(), "downloads/deck.zip"),
                "deck/index.html", "<html><body><a href=\"b.html\">Benefits</a> <a href=\"c.html\">Costs</a></body></html>",
                "deck/b.html", "<html></html>", "deck/c.html", "<html></html>");
        WearHtmlPlayerActivity.pathOfWeb = null;
        WearHtmlPlayerActivity phone = Robolectric.buildActivity(WearHtmlPlayerActivity.class,
                new Intent(app, WearHtmlPlayerActivity.class).putExtra("zipFileName", deck.getPath())).setup().get();
        WebView page = phone.findViewById(jaldaRen.android.BaseE12.R.id.webview);
        phone.onMessageReceived(message("/message", "<a href=\"b.html\">Benefits</a>"));
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        awaitCount("/message", 1);
        String pageMessage = ShadowDataLayer.sentOn("/message").get(ShadowDataLayer.sentOn("/message").size() - 1);

        HtmlPlayerActivity watch = Robolectric.buildActivity(HtmlPlayerActivity.class).setup().get();
        awaitSent("/message", "connect");
        watch.onMessageReceived(message("/message", pageMessage));
        shadowOf(Looper.getMainLooper()).idle();
        ListView links = watch.findViewById(R.id.list_view);
        assertEquals(2, links.getAdapter().getCount());
        assertEquals("Costs", links.getAdapter().getItem(1));

        shadowOf(links).performItemClick(1);
        String tapped = pageMessage.split("\n")[0] + "\n<a href=\"c.html\">Costs</a>";
        awaitSent("/message", tapped);
        phone.onMessageReceived(message("/message", tapped));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/deck/c.html"));

        // a line of text between the links: each row still sends its own link
        watch.onMessageReceived(message("/message", pageMessage.split("\n")[0] + "\nIntro\n<a href=\"c.html\">Costs</a>"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDataLayer.sent.clear();
        shadowOf(links).performItemClick(1);
        awaitSent("/message", tapped);

        watch.backButton(null);
        awaitSent("/message", "goBack");
        watch.forwardButton(null);
        awaitSent("/message", "forward");
    }

    @Test
    public void videoRemoteSendsItsButtons() throws Exception {
        VideoPlayerActivity remote = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        remote.findViewById(R.id.imgBtnPlayVideoFragment).performClick();
        awaitSent("/message", "MP1vid;plyMP9");
        assertEquals(View.VISIBLE, remote.findViewById(R.id.imgBtnPauseVideoFragment).getVisibility());
        remote.findViewById(R.id.imgBtnPauseVideoFragment).performClick();
        awaitSent("/message", "MP1vid;pusMP9");
        remote.findViewById(R.id.imgBtnForwardVideoFragment).performClick();
        awaitSent("/message", "MP1vid;fwdMP9");
        remote.findViewById(R.id.imgBtnRewindVideoFragment).performClick();
        awaitSent("/message", "MP1vid;bwdMP9");
    }

    @Test
    public void presentationRemoteFollowsThePhonesSlides() throws Exception {
        ActivityController<WearScreenSlideActivity> controller = Robolectric.buildActivity(WearScreenSlideActivity.class).setup();
        WearScreenSlideActivity remote = controller.get();
        awaitSent("/message", "connect");
        remote.onMessageReceived(message("/message", "connect"));
        awaitSent("/message", "PDRR");

        remote.onMessageReceived(message("/message", "[[\"d1\",\"deck.zip\",\"index.html\"],[\"d2\",\"intro.mp4\",\"\"],"
                + "[\"u1\",\"secret-hash\",\"http://phone-server\"]]"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = remote.findViewById(R.id.wearPager);
        assertEquals("the login entry is not a slide", 2, pager.getAdapter().getCount());
        awaitSent("/message", "Ready");

        remote.onMessageReceived(message("/message", "[[\"d1\",\"deck.zip\",\"index.html\"],[\"d2\",\"intro.mp4\",\"\"]]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("without login details every slide stays", 2, pager.getAdapter().getCount());

        // the screen paused and shown again: the phone's messages still arrive, and the pages swipe on
        remote.onConnected(null);
        controller.pause().resume();
        ShadowDataLayer.receive("/message", "MP1swipe;1MP9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        remote.onMessageReceived(message("/message", "MP1vid;plyMP9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, remote.findViewById(R.id.imgBtnPauseVideoFragment).getVisibility());
        remote.findViewById(R.id.imgBtnPauseVideoFragment).performClick();
        awaitSent("/message", "MP1vid;pusMP9");

        controller.pause().resume();
        pager.setCurrentItem(0);
        awaitSent("/message", "MP1swipe;0MP9");

        // the process dies and the screen is restored: its pages come back and follow the slides the phone sends again
        android.os.Bundle saved = new android.os.Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        shadowOf(app).clearRegisteredReceivers();
        WearScreenSlideActivity.wearPresentationBLEModel = null;
        WearScreenSlideActivity.viewPager = null;
        WearScreenSlideActivity restored = Robolectric.buildActivity(WearScreenSlideActivity.class).setup(saved).get();
        assertEquals("the pages are created again", 2, restored.getSupportFragmentManager().getFragments().size());
        restored.onMessageReceived(message("/message", "[[\"d1\",\"deck.zip\",\"index.html\"],[\"d2\",\"intro.mp4\",\"\"]]"));
        shadowOf(Looper.getMainLooper()).idle();
        restored.onMessageReceived(message("/message", "MP1htm;index.html\nIntro\nPricing\n[a.html,b.html]MP9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) restored.findViewById(R.id.lvHtmlFragment)).getCount());
    }

    @Test
    public void remoteMenuLeavesTheDataLayerWhenClosed() {
        ActivityController<ibase.android.Proteus.remote.RemoteMainActivity> menu =
                Robolectric.buildActivity(ibase.android.Proteus.remote.RemoteMainActivity.class).setup();
        menu.get().onConnected(null);
        assertTrue(ShadowDataLayer.listeners.contains(menu.get()));
        menu.pause().stop().destroy();
        assertFalse(ShadowDataLayer.listeners.contains(menu.get()));
    }

    private static MessageEvent message(String path, String text) {
        return new MessageEvent() {
            public int getRequestId() {
                return 0;
            }

            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return text.getBytes();
            }

            public String getSourceNodeId() {
                return "phone";
            }
        };
    }
}
