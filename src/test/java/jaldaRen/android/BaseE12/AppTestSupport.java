package jaldaRen.android.BaseE12;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests of the phone app share: the Cordova page's side of BaseE12, and waiting for background work (the watch's tests too). */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        return (CordovaWebView) field(CordovaActivity.class, activity, "appView");
    }

    /**
     * the page has loaded: its cordova.js opens the bridge (evaluateJavascript), so what the app sends
     * the page through sendJavascript reaches ShadowPageWebView
     */
    static void pageLoaded(CordovaActivity activity) throws Exception {
        Object webView = appView(activity);
        ((NativeToJsMessageQueue) field(webView.getClass(), webView, "nativeToJsMessageQueue")).setBridgeMode(3);
    }

    /** what a plugin answers the page, in the order it answers */
    static class Answers extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Answers(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** the last answer's message, a String result unquoted */
        String last() {
            String message = results.get(results.size() - 1).getMessage();
            try {
                return message.startsWith("\"") ? new JSONArray("[" + message + "]").getString(0) : message;
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** calls a plugin of config.xml as the page calls it */
    static Answers call(CordovaActivity activity, String service, String action, Object... args) throws Exception {
        CordovaWebView webView = appView(activity);
        Answers answers = new Answers(webView);
        webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), answers);
        return answers;
    }

    /**
     * points privateInfo.json at a server of the test's ("url" and "sync_url") for what reads the assets
     * through these contexts: a package holding only that file is added over the app's assets
     */
    static void privateInfo(String hostAndPort, Context... contexts) throws Exception {
        File apk = File.createTempFile("privateInfo", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/privateInfo.json"));
            out.write(("{\"DETAILS\":[{\"url\":\"" + hostAndPort + "\",\"max_distance\":5,\"sync_url\":\"http://"
                    + hostAndPort + "/user\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        for (Context context : contexts)
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getPath());
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    interface Step {
        void run() throws Exception;
    }

    /** runs the step on a phone whose language writes 1,6 for 1.6 */
    static void inGerman(Step step) throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            step.run();
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** runs the main looper until the condition holds (background work and its callbacks), 10 s at most */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
