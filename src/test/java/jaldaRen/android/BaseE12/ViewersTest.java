package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.renvovia.plugins.barcodescanner.QrCodeCaptureActivity;
import com.renvovia.plugins.pdfViewer.AnnotationScreen;
import com.renvovia.plugins.pdfViewer.PdfViewerActivity;
import com.valvotix.BLEAdvertise.GattService;
import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;
import com.valvotix.visioncomponent.ImageViewActivity;

import jaldaRen.android.BaseE12.Ble.WearHtmlPlayerActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The PDF, video and image viewer plugins and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPageWebView.class, ShadowPdfPages.class, ShadowPdfPages.ShadowPage.class})
public class ViewersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BaseE12 activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
    }

    private AppTestSupport.Answers call(String service, String action, Object... args) throws Exception {
        return AppTestSupport.call(activity, service, action, args);
    }

    private Intent started(Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                return intent;
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    @Test
    public void pdfViewerShowsThePageAndSendsItsAnnotation() throws Exception {
        File pdf = TestFiles.pdf(new File(app.getFilesDir(), "docs/terms.pdf"), 3);
        assertEquals("file not found", call("PdfViewer", "showPdf", new File(app.getFilesDir(), "none.pdf").getPath()).last());
        AppTestSupport.Answers shown = call("PdfViewer", "showPdf", pdf.getPath(), "pdf", "c-9", "afterPdf",
                new JSONArray().put("d-9").put("asha").put("pw").put("").put("http://127.0.0.1:9/ibase/login"), "2");
        assertEquals(PluginResult.Status.OK.ordinal(), shown.results.get(0).getStatus());
        Intent opened = started(PdfViewerActivity.class);
        assertEquals(pdf.getPath(), opened.getStringExtra("pdfpath"));
        assertEquals("http://127.0.0.1:9", opened.getStringExtra("serverIp"));
        assertEquals("d-9", opened.getStringExtra("docId"));
        call("PdfViewer", "showPdf", pdf.getPath(), "pdf", "c-9", "afterPdf",
                new JSONArray().put("d-9").put("asha").put("pw").put("").put("http://127.0.0.1:9"), "1");
        assertEquals("an address without /ibase is kept whole", "http://127.0.0.1:9", started(PdfViewerActivity.class).getStringExtra("serverIp"));

        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, opened).setup().get();
        List<Intent> done = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new android.content.IntentFilter("doneclick"));
        AnnotationScreen overlay = find(viewer.getWindow().getDecorView(), AnnotationScreen.class);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 5, MotionEvent.ACTION_MOVE, 40, 30, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 9, MotionEvent.ACTION_UP, 60, 50, 0));
        button(viewer, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject annotation = new JSONObject(done.get(0).getStringExtra("annotationData"));
        assertEquals("save", done.get(0).getStringExtra("actionName"));
        assertEquals("c-9", annotation.getString("CONTENT_ID"));
        assertEquals(3, annotation.getJSONArray("POINTS").length());
        button(viewer, "Done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("afterPdf", done.get(1).getStringExtra("functionname"));
        assertTrue(viewer.isFinishing());
    }

    private static Button button(Activity activity, String text) {
        for (Button button : findAll(activity.getWindow().getDecorView(), Button.class))
            if (button.getText().toString().equals(text))
                return button;
        throw new AssertionError(text);
    }

    static <T extends View> T find(View root, Class<T> type) {
        return findAll(root, type).get(0);
    }

    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    @Test
    public void videoPlayerOpensEachKindOfFile() throws Exception {
        call("VideoPlayer", "playVideo", "https://www.youtube.com/watch?v=abc123", "c1", "fn", new JSONArray().put("d1").put("").put("").put("v").put(""));
        Intent youtube = shadowOf(activity).getNextStartedActivity();
        while (youtube.getData() == null)
            youtube = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.youtube:abc123", youtube.getDataString());

        File clip = new File(app.getFilesDir(), "media/intro.mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        call("VideoPlayer", "playVideo", clip.getPath(), "c2", "fn", new JSONArray().put("d2").put("").put("").put("intro.mp4").put(""));
        Intent video = started(BTLEVideoPlayerActivity.class);
        assertEquals(clip.getPath(), video.getStringExtra("uripath"));
        BTLEVideoPlayerActivity player = Robolectric.buildActivity(BTLEVideoPlayerActivity.class, video).setup().get();
        assertEquals(clip.getPath(), shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoURIString());

        File deck = TestFiles.zip(new File(Environment.getExternalStorageDirectory(), "downloads/deck.zip"),
                "deck/index.html", "<html><body><a href=\"b.html\">Next</a></body></html>", "deck/b.html", "<html></html>");
        call("VideoPlayer", "playVideo", deck.getPath(), "c3", "fn", new JSONArray().put("d3").put("").put("").put("deck.zip").put(""));
        Intent html = started(WearHtmlPlayerActivity.class);
        assertEquals(deck.getPath(), html.getStringExtra("zipFileName"));
        WearHtmlPlayerActivity htmlPlayer = Robolectric.buildActivity(WearHtmlPlayerActivity.class, html).setup().get();
        AppTestSupport.await(() -> shadowOf((WebView) htmlPlayer.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertTrue(shadowOf((WebView) htmlPlayer.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/presentation/deck/index.html"));

        // a file bundled with the app is copied out before it is shown
        call("VideoPlayer", "playVideo", "file:///android_asset/www/index.html", "c4", "fn", new JSONArray().put("d4").put("").put("").put("index.html").put(""));
        assertTrue(new File(app.getFilesDir(), "index.html").length() > 0);
        Intent bundled = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(bundled.getAction()))
            bundled = shadowOf(activity).getNextStartedActivity();
        assertEquals("another app may read it", Intent.FLAG_GRANT_READ_URI_PERMISSION, bundled.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(bundled.getData())) {
            assertEquals(new File(app.getFilesDir(), "index.html").length(), in.readAllBytes().length);
        }
    }

    @Test
    public void connectTurnsBluetoothOnThenAdvertises() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("VideoPlayer", "connect", "u1", "c1", "fn", "d1", "Remote-1");
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        } while (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.intent.getAction()));

        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(GattService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        call("VideoPlayer", "disconnect", "u1");
        AppTestSupport.await(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void imageViewerShowsTheImage() throws Exception {
        File image = TestFiles.png(new File(app.getFilesDir(), "pics/shelf.png"), 30, 20);
        AppTestSupport.Answers shown = call("ImageViewer", "showImage", image.getPath());
        assertEquals(PluginResult.Status.OK.ordinal(), shown.results.get(0).getStatus());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, started(ImageViewActivity.class)).setup().get();
        ImageView picture = find(viewer.getWindow().getDecorView(), ImageView.class);
        AppTestSupport.await(() -> picture.getDrawable() != null);
        assertEquals(30, picture.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void qrCodeScreenAnswersTheScannedText() {
        QrCodeCaptureActivity screen = Robolectric.buildActivity(QrCodeCaptureActivity.class).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "INV-5021"));
        assertEquals(1023, shadowOf(screen).getResultCode());
        assertEquals("INV-5021", shadowOf(screen).getResultIntent().getStringExtra("result"));
        assertTrue(screen.isFinishing());
    }
}
