package jaldaRen.android.BaseE12;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web page that BaseE12 hosts, as far as the app talks to it: a page loads (its WebViewClient hears
 * that it finished), every script the app runs in it is kept in order, and the page's localStorage
 * answers getItem / setItem.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    static final List<String> scripts = new ArrayList<>();
    static final Map<String, String> localStorage = new LinkedHashMap<>();
    private static final Pattern GET = Pattern.compile("window\\.localStorage\\.getItem\\('([^']*)'\\)");
    private static final Pattern SET = Pattern.compile("window\\.localStorage\\.setItem\\('([^']*)','(.*)'\\);", Pattern.DOTALL);

    static void clear() {
        scripts.clear();
        localStorage.clear();
    }

    static String all() {
        return String.join("\n", scripts);
    }

    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:"))
            scripts.add(url.substring("javascript:".length()));
        else if (getWebViewClient() != null)
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(page, url));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        Matcher set = SET.matcher(script);
        Matcher get = GET.matcher(script);
        String value = "null";
        if (set.find()) {
            localStorage.put(set.group(1), set.group(2));
        } else if (get.find() && localStorage.containsKey(get.group(1))) {
            value = JSONObject.quote(localStorage.get(get.group(1)));
        }
        if (callback != null) {
            final String result = value;
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(result));
        }
    }
}
