/*
 * Plays an HTML presentation from a zip in a WebView and keeps connected wearable nodes in step
 * with it over the Wearable message API. onCreate unzips the file into the presentation folder on
 * external storage, unless the presentation's folder already exists, and getAllFilesOfDir then
 * finds and loads the first index.html. After each page load, searchForLink sends the page URL and
 * its .html anchors to every connected node, or a Base64 PNG for an image page, and getUrlPath
 * stores the page's directory in pathOfWeb. Messages that come back on the same path trigger back,
 * forward and home navigation, or carry anchors that are resolved against pathOfWeb and loaded
 * only inside the presentation folder. The WebView, the dialog, the extracted folder and the page
 * directory sit in static fields that the static helpers and the instance callbacks share.
 */
package jaldaRen.android.BaseE12.Ble;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.Uzipfile.Decompress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class WearHtmlPlayerActivity extends AppCompatActivity implements MessageApi.MessageListener
        , GoogleApiClient.ConnectionCallbacks, CapabilityApi.CapabilityListener, DataApi.DataListener {

    /**
     * Path for outgoing page data and the filter for incoming commands; onMessageReceived ignores
     * messages on any other path.
     */
    private static final String WEAR_MESSAGE_PATH = "/message";
    private GoogleApiClient mApiClient;
    /**
     * Static so that the static getAllFilesOfDir can load pages; it is usable only after onCreate
     * has assigned it.
     */
    private static WebView webView;
    /**
     * Zip file name without ".zip", so "deck.zip" gives "deck". It names the extracted folder and
     * marks incoming lines that are page URLs.
     */
    static String zipFileName;
    /**
     * URL of the current page, which searchForLink turns into a plain file path for reading.
     */
    public static String path;
    /**
     * linkOfHref holds the last payload sent to the wearables and is sent again when one sends
     * "connect". extension is the suffix of the last URL line received.
     */
    public String extension, linkOfHref, webViewUrl;
    public static String getPath;
    /**
     * Root of the extracted presentation, searched again for index.html on the "home" command.
     */
    public static File file;
    /**
     * Shown during extraction and dismissed only in getAllFilesOfDir, when it finds an index.html.
     */
    public static ProgressDialog bar;
    /**
     * Number of page loads finished since onCreate.
     */
    public int count = 0;

    private static final String TAG = "DataActivity";
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private int notificationId = 001;
    public String htmlContentInStringFormat;
    /**
     * Markup of the current page's anchors that contain ".html"; it is cleared before each page is
     * scanned.
     */
    public ArrayList<String> subString;
    public static String pathOfWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_html_player);
        initGoogleApiClient();

        Intent intent = getIntent();
        // Absolute path of the zip to play; the folder name and every later path come from it.
        getPath = intent.getStringExtra("zipFileName");

        webView = findViewById(R.id.webview);
        // Scale 1 together with overview mode and a wide viewport makes the WebView zoom the page
        // out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // The dialog must exist before getAllFilesOfDir runs, because that method dismisses it.
        bar = new ProgressDialog(WearHtmlPlayerActivity.this);
        bar.setMessage("Extracting file. Please wait...");
        bar.setIndeterminate(false);
        bar.setMax(100);
        bar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        bar.setCancelable(false);
        bar.setIndeterminate(false);

        File zipFile = new File(getPath);
        zipFileName = zipFile.getName().replace(".zip", "");
        // The zip is expected to unpack into a top folder named after it, so index.html is
        // searched for here.
        file = new File(Environment.getExternalStorageDirectory() + "/presentation/" + zipFileName);
        Log.e("ZipPath", zipFile.toString());
        Log.e("zipFileName", zipFileName);

        File dir = new File(Environment.getExternalStorageDirectory() + "/presentation/");
        boolean isDirectoryCreated = dir.exists();
        // If the zip is missing, nothing loads. If its folder already exists, extraction is
        // skipped and the existing files are played.
        if (zipFile.exists()) {
            if (!file.exists()) {
                if (!isDirectoryCreated) {
                    dir.mkdir();
                }
                bar.show();
                // Decompress receives the zip, the presentation folder as its target and a lambda
                // that searches the extracted folder for index.html.
                new Decompress(zipFile.toString(), dir.toString(), WearHtmlPlayerActivity.this, () -> getAllFilesOfDir(file)).execute();
            } else {
                getAllFilesOfDir(file);
            }
        }

        this.subString = new ArrayList<>();

        // Each finished load, including links followed at the wearable's request, sends the new
        // page's data and updates pathOfWeb.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                count++;
                webViewUrl = webView.getUrl();
                System.out.println("WebViewUrl path...... : " + webViewUrl);
                searchForLink();
                getUrlPath();
            }
        });

        // Keeps the display on while the presentation is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void getAllFilesOfDir(File directory) {
        boolean b = false;
        File[] fs = directory.listFiles();
        if (fs != null) {
            for (File f : fs) {
                if (f != null && !f.isDirectory() && f.isFile()) {
                    if (f.getName().equals("index.html")) {
                        b = true;
                        bar.dismiss();
                        String localUrl = "file://" + f.getAbsolutePath().toString();
                        webView.loadUrl(localUrl);
                        break;
                    }
                }
            }
            if (!b) {
                for (File f : fs) {
                    if (f != null && f.isDirectory()) {
                        getAllFilesOfDir(f);
                    }
                }
            }
        }
    }

    public void getUrlPath() {
        StringBuilder stringBuilder = new StringBuilder();
        String s = webView.getUrl();
        String[] str = s.split("/");
        int i = 0;
        for (i = 0; i < str.length; i++) {
            if (str[i].contains(".html")) {
                pathOfWeb = String.valueOf(stringBuilder);
            } else {
                stringBuilder.append(str[i]);
                stringBuilder.append("/");
            }
        }
    }

    /**
     * Builds the client with only the Wearable API; listeners are attached in onConnected once the
     * connection is up.
     */
    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reconnects after onStop has disconnected the client.
        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reports reachability changes for the nodes matched in onConnected with a log line and a
     * toast.
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

        Log.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        Toast.makeText(this, "onCapabilityChanged: " + capabilityInfo,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the message that describes the loaded page and sends it. For an image page (.png,
     * .jpg or .jpeg in the URL), the lines are the URL, the word Image and the picture as Base64
     * PNG. Any other page is read from disk and parsed with Jsoup, and the message is the URL, a
     * newline and then the anchor list, such as [<a href="p2.html">Next</a>].
     */
    private void searchForLink() {
        path = webView.getUrl();
        String webViewUrl = webView.getUrl();
        System.out.println("WebViewUrl path : " + webViewUrl);

        String substr = webViewUrl.substring(22);
        System.out.println("substr : " + substr);
        String z = substr.replace("\"", "");
        System.out.println("webViewUrl z : " + z);

        // The previous page's anchors are dropped so that only the current page's list goes out.
        if (!subString.isEmpty()) {
            subString.clear();
        }

        if (webViewUrl.contains(".png") || webViewUrl.contains(".jpg") || webViewUrl.contains(".jpeg")) {
            linkOfHref = webView.getUrl() + "\n" + "Image" + "\n";

            getBaseContext().getAssets();
            try {
                // Decodes from the local file path and re-encodes as PNG, so every image goes out
                // as PNG whatever its file type.
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(webViewUrl.replace("file://", "/")));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                linkOfHref += encoded;
            } catch (final Exception ex) {
                Timber.e(ex);
            }
            // The message is sent even when decoding failed, and then it carries only the URL and
            // Image lines.
            sendMessage(WEAR_MESSAGE_PATH, linkOfHref);
        } else {
            if (path.contains("file://")) {
                path = path.replace("file://", "");
            }
            FileInputStream fin;
            try {
                fin = new FileInputStream(path);
                htmlContentInStringFormat = StreamToString(fin);

                System.out.println("htmlContentInStringFormat : " + htmlContentInStringFormat);
                fin.close();
            } catch (IOException e) {
                Timber.e(e);
            }

            // Nothing is sent for a page that is empty or could not be read.
            if (htmlContentInStringFormat == null || htmlContentInStringFormat.equals("")) {
                Toast.makeText(WearHtmlPlayerActivity.this, "There is no HTML file to parse", Toast.LENGTH_LONG).show();
                return;
            }
            Document doc = Jsoup.parse(htmlContentInStringFormat);

            String title = doc.title();

            Elements links = doc.select("a");
            linkOfHref = String.valueOf(links);

            for (Element el : links) {
                String anchor = String.valueOf(el);
                // The test runs on the whole element markup, so an anchor counts if either its
                // href or its text contains .html.
                if (anchor.contains(".html")) {
                    System.out.println("kkkk Link : " + el);
                    subString.add(anchor);
                    System.out.println("kkkk " + el.attr("href"));
                    System.out.println("kkkk aaaa " + el.absUrl("href"));
                }

            }

            System.out.println("Link : " + subString);

            // The list's toString puts the anchors after the URL line, in brackets and separated
            // by commas.
            linkOfHref = webView.getUrl() + "\n" + (subString);

            System.out.println("linkOfHref : " + linkOfHref);
            sendMessage(WEAR_MESSAGE_PATH, linkOfHref);
        }
    }

    /**
     * Makes both paths canonical, which resolves .. segments and symbolic links, so deck/../../x
     * ends up outside and returns false. The separator suffix stops a sibling such as
     * presentation2 from matching. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsidePresentation(File target) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), "presentation").getCanonicalPath();
            String candidate = target.getCanonicalPath();
            return candidate.equals(base) || candidate.startsWith(base + File.separator);
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks; a null stream gives an empty string.
     * The stream is not closed here; searchForLink closes it after the call.
     */
    public static String StreamToString(InputStream inputStream) throws IOException {
        if (inputStream == null)
            return "";
        String s = "";
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        s = writer.toString();
        return s;
    }

    /**
     * Runs on a new thread because await() blocks until each call completes. It sends the text,
     * encoded in the platform default charset, to every node connected at that moment.
     */
    private void sendMessage(final String path, final String text) {
        new Thread(new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mApiClient, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    /**
     * Listeners can only be registered on a connected client, so they are added here and not in
     * onCreate.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.DataApi.addListener(mApiClient, this);
        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(mApiClient, this,
                Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        for (DataEvent event : dataEvents) {

        }
    }

    /**
     * Handles wearable commands on the UI thread, because the WebView may only be used there. The
     * payload is split into lines: goBack, forward and home navigate, and any anchor markup in a
     * line is resolved to a local file and loaded.
     */
    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
                    System.out.println("Result : " + new String(messageEvent.getData()));
                    String strdata = new String(messageEvent.getData());
                    // Each line is a page URL, a navigation command or anchor markup to follow
                    String str[] = strdata.split("\n");
                    int length = str.length;
                    System.out.println("items : " + length);

                    if (strdata.equals("connect") && linkOfHref != null) { // before the first page, its links go out once it loads
                        sendMessage(WEAR_MESSAGE_PATH, linkOfHref);
                    }
                    for (int i = 0; i < str.length; i++) {
                        // A line with a page URL records its extension. When the message has more
                        // lines, i moves on so that the line after the URL, such as the anchor
                        // list from searchForLink, is parsed below in this same pass.
                        if (str[i].contains("file://") || str[i].contains(zipFileName)) {
                            int indexOfDot = str[i].lastIndexOf('.');
                            int indexOfSlash = str[i].lastIndexOf('/');
                            if (indexOfSlash != -1) {
                                extension = str[i].substring(indexOfDot);
                                String substring = str[i].substring(indexOfSlash);
                                String path = str[i].substring(0, indexOfDot);
                                String add = str[i].substring(0, indexOfSlash);
                                System.out.println("str : " + path);

                                if (str.length > 1) {
                                    i += 1;
                                    System.out.println("Url of webView strdata url : " + str[0]);
                                    System.out.println("Url of webView strdata : " + str[1]);
                                }
                            }
                        } else if (str[i].equals("goBack")) {
                            System.out.println("goBack under else-if");
                            webView.goBack();
                        } else if (str[i].equals("home")) {
                            // Reloads the first index.html found under the extracted folder.
                            getAllFilesOfDir(file);
                        } else if (str[i].equals("forward")) {
                            if (webView.canGoForward()) {
                                webView.goForward();
                            }
                        }

                        // Every line is parsed, so command words and plain URLs simply yield no
                        // anchors.
                        org.jsoup.nodes.Document doc = Jsoup.parse(str[i]);
                        Elements links = doc.select("a");

                        String a[] = null;
                        for (Element el : links) {
                            System.out.println("Anchor : " + el);
                            String text = el.text();
                            String attr = el.attr("href");

                            // For an href with a folder, such as chapter2/p3.html, chapter2 is
                            // stored as the fallback subdirectory for later hrefs that do not
                            // resolve against the current page.
                            if (attr.contains("/")) {
                                a = attr.split("/");
                                String add = a[0];
                                SharedPreferences sharedPref = getSharedPreferences("subdirectory", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("subdir", add);
                                editor.commit();
                            }

                            if (pathOfWeb == null) {
                                continue; // no page has loaded yet to follow the link from
                            }
                            // First tries the href relative to the current page's directory, such
                            // as /sd/presentation/deck/ plus p2.html.
                            File wayOfLinkFile = new File(pathOfWeb.replace("file:///", "/") + attr);

                            String linkUrl;
                            if (wayOfLinkFile.exists()) {
                                linkUrl = pathOfWeb + attr;
                                // A resolved file is loaded only if it lies inside the
                                // presentation folder; otherwise the link is ignored.
                                if (isInsidePresentation(wayOfLinkFile)) {
                                    webView.loadUrl(linkUrl);
                                }
                            } else {
                                // Otherwise the href is resolved as the presentation folder, then
                                // the zip's folder, then the stored subdirectory, then the href.
                                SharedPreferences sharedPref = getSharedPreferences("subdirectory", Context.MODE_PRIVATE);
                                String name = sharedPref.getString("subdir", null);

                                String linkPath = Environment.getExternalStorageDirectory() + "/presentation/" + zipFileName + "/" + name + "/" + attr;
                                linkUrl = "file://" + linkPath;
                                if (isInsidePresentation(new File(linkPath))) {
                                    webView.loadUrl(linkUrl);
                                }
                            }
                            System.out.println("Url of webView under else : " + linkUrl + "\n");
                        }
                    }

                    System.out.println("item array = " + subString);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops message handling while the activity is hidden; onResume reconnects, and
        // onConnected adds the listeners again.
        if (null != mApiClient) {
            Wearable.MessageApi.removeListener(mApiClient, this);
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mApiClient != null) {
            // Unregisters the activity so that the client no longer calls back into it.
            mApiClient.unregisterConnectionCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
