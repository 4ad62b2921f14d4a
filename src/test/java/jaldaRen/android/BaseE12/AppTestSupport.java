package jaldaRen.android.BaseE12;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests of the phone app share: the Cordova page's side of BaseE12, and waiting for background work. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        return (CordovaWebView) field(CordovaActivity.class, activity, "appView");
    }

    /**
     * the JavaScript sent to the page through sendJavascript since the last call, as the page would run it;
     * the first call opens the page's side of the bridge, as cordova.js does once the page has loaded
     */
    static String queuedJs(CordovaActivity activity) throws Exception {
        Object webView = appView(activity);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field(webView.getClass(), webView, "nativeToJsMessageQueue");
        if (!queue.isBridgeEnabled())
            queue.setBridgeMode(0);
        String js = queue.popAndEncodeAsJs();
        return js == null ? "" : js;
    }

    static Object field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** runs the main looper until the condition holds (background work and its callbacks), 10 s at most */
    static void await(Callable<Boolean> condition) throws Exception {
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
