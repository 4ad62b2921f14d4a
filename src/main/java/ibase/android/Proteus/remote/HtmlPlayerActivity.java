/*
 * Runs a watch-side viewer for pages held on a paired handheld: it connects a GoogleApiClient to
 * the Wearable API, announces itself on resume, and receives each page as a newline-separated
 * message on "/message". onMessageReceived takes the first line as the page path and turns the
 * remaining lines into list rows, filling subHeading (row text) and linkArray (what to send back)
 * at matching indexes, or decodes an image and swaps the list for an ImageView. Tapping a row
 * sends the path plus the chosen link back to every connected node, while back, home and forward
 * send fixed command words. The shared lists, getUrlPath and the counters are touched only on the
 * UI thread; sends run on their own threads.
 */
package ibase.android.Proteus.remote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.Proteus.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class HtmlPlayerActivity extends Activity
        implements AdapterView.OnItemClickListener, MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks, CapabilityApi.CapabilityListener {

    private static final String SMART_WEAR_CAPABILITY_NAME = "android_wear";
    private static final String WEAR_MESSAGE_PATH = "/message";
    private static final String SET_PREVIOUS_LINK = "previousLink";
    private ImageView mImageView;
    private ArrayAdapter<String> mAdapter;
    private GoogleApiClient mApiClient;
    private ListView mListView;
    private TextView mTextView;
    /**
     * Navigation buttons whose visibility is set from count in getVisibility and by the back, home
     * and forward handlers.
     */
    public ImageButton backButton, homeButton, forwardButton;
    /**
     * subHeading and linkArray always grow together, so one list position indexes both: the first
     * gives the row text, the second the text sent back on a tap.
     */
    public ArrayList<String> anchorTagArray, htmlFileList, subString, subHeading, linkArray;
    private TextView textView;
    protected ArrayList<String> results;
    private static final String TAG = "WatchActivity";
    private int notificationId = 1;
    /**
     * Path line of the latest page message, put in front of every row-tap reply; forwardButton may
     * replace it with the stored image path.
     */
    public String getUrlPath;
    /**
     * count is the number of page messages handled so far and drives getVisibility; imageClick
     * counts messages that carried an image and makes forwardButton restore the image path.
     */
    public int count = 0, imageClick = 0;
    private Button goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_player);
        Timber.d("HtmlPlayerActivity");
        WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // Views and the working lists exist only after this callback runs, so message handling
        // depends on the layout having been inflated first.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTextView = stub.findViewById(R.id.text);
                subString = new ArrayList<>();
                subHeading = new ArrayList<>();
                anchorTagArray = new ArrayList<>();
                htmlFileList = new ArrayList<>();
                linkArray = new ArrayList<>();
                backButton = findViewById(R.id.backButtonImage);
                homeButton = findViewById(R.id.homeButtonImage);
                forwardButton = findViewById(R.id.forwardButtonImage);
                mListView = findViewById(R.id.list_view);
                mListView.setOnItemClickListener(HtmlPlayerActivity.this);
                mImageView = findViewById(R.id.imageView);
            }
        });
        // Enables Always-on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The client is built and starts connecting here; onResume reconnects it after onStop has
        // disconnected it.
        initGoogleApiClient();
    }

    //send notification to mobile device for wake up
    private void sendNotification() {
        if (mApiClient.isConnected() || mApiClient.isConnecting()) {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/notification");
            // The current time makes each request's content differ from the last, so the receiver
            // sees every wake-up item as new.
            putDataMapRequest.getDataMap().putDouble("timestamp", System.currentTimeMillis());
            putDataMapRequest.getDataMap().putString("title", "WatchHandlerApplication");
            putDataMapRequest.getDataMap().putString("content", "Tap here to wakeup the application");
            PutDataRequest request = putDataMapRequest.asPutDataRequest();

            // The putDataItem result is not awaited, so this returns at once on the UI thread.
            Wearable.DataApi.putDataItem(mApiClient, request);
        } else {
            Log.e(TAG, "No connection to wearable available!");
        }
    }

    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect() returns before the link is up, so the message and notification below may be
        // issued while the client is still connecting.
        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting())) {
            mApiClient.connect();
        }
        // The word "connect" reaches only the nodes that are connected when the background thread
        // in sendMessage asks for them.
        sendMessage(WEAR_MESSAGE_PATH, "connect");
        sendNotification();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners are added only once connected, so each reconnect from onResume adds the
        // message listener again after onStop removed it.
        Wearable.MessageApi.addListener(mApiClient, this);
        // Listen for changes in the capabilities of reachable nodes
        Wearable.CapabilityApi.addListener(mApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        // Every change in reachable nodes is shown to the user as a long toast as well as logged.
        Toast.makeText(this, "onCapabilityChanged: " + capabilityInfo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // Handled on the UI thread because it rewrites the lists behind the list view and changes
        // view visibility.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the "/message" path is handled, compared case-insensitively; other paths
                // are dropped.
                if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
                    // Bytes become text in the platform default charset; after the split, the
                    // first line is the page path and each later line is a row, a link line or an
                    // image marker.
                    String objString = new String(messageEvent.getData());
                    Timber.d("String messageEvent : " + objString);
                    String[] items = objString.split("\n");  // one item per line
                    Timber.d("items : " + items.length);

                    // The three per-page lists are emptied so nothing from the previous page
                    // survives.
                    if (!subString.isEmpty()) {
                        subString.clear();
                    }

                    for (String item : items) {

                        subString.add(item);
                        Timber.d("item = " + item);
                    }
                    Timber.d("item array = " + subString);

                    if (!subHeading.isEmpty()) {
                        subHeading.clear();
                    }

                    if (!linkArray.isEmpty()) {
                        linkArray.clear();
                    }
                    Timber.d("subString : " + subString);

                    // split always yields at least one element, so an empty payload gives an empty
                    // path and no rows.
                    getUrlPath = subString.get(0);
                    Timber.d("getUrlPath : " + getUrlPath);
                    // Removing the path line shifts the rest down, so the loop starts at the first
                    // content line.
                    subString.remove(0);

                    for (int i = 0; i < subString.size(); i++) {

                        /*
                         * For printing child heading
                         */
                        if (subString.get(i).contains("href")) {
                            // Jsoup parses the single line as HTML and every anchor in it may
                            // become a row, so one line with several anchors gives several rows.
                            Document doc = Jsoup.parse(subString.get(i));
                            Elements links = doc.select("a");

                            for (Element link : links) {
                                // String.valueOf gives the anchor's HTML, which linkArray keeps
                                // and a tap sends back.
                                String curLink = String.valueOf(link);
                                Timber.d("kkkk Link : " + curLink);

                                String linkText = link.text();
                                String baseURL = link.attr("href");

                                Timber.d("kkkk " + baseURL);
                                Timber.d("kkkk aaaa " + link.absUrl("href"));
                                Timber.d("kkkk href name " + link.attr("abs:href"));
                                Timber.d("kkkk Link text : " + linkText);

                                // Links without text are kept only when they point to an image
                                if (linkText.equals("")) {
                                    // Example: an anchor with empty text and href "img/a.png" adds
                                    // a row "img/a.png"; an anchor with text "Intro" adds a row
                                    // "Intro"; an empty-text anchor to "p.html" adds nothing.
                                    if (baseURL.contains(".png") || baseURL.contains(".jpg") || baseURL.contains(".jpeg")) {
                                        linkArray.add(curLink);
                                        subHeading.add(baseURL);
                                    }
                                } else {
                                    linkArray.add(curLink);
                                    subHeading.add(linkText);
                                }
                            } /* end for */
                            Timber.d("Link : " + subString);
                            // A page with links brings the list back in front of any image left
                            // from an earlier message.
                            if (mListView.getVisibility() != View.VISIBLE) {
                                mListView.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.GONE);
                            }
                        } else if (subString.get(i).contains("Image")) {
                            // Any line containing "Image" switches to image mode and is counted
                            // for forwardButton.
                            imageClick++;
                            //getting bytearray in message event and get to string array and remove first index and remaining get base64 string. and print in image view
                            Bitmap decodedByte;
                            byte[] decodedString;
                            Log.e("Image in Bitmap", Arrays.toString(items));

                            // items[0] is cut at its last occurrence of character 47: imageName is
                            // that character plus the tail, backImagepath is what comes before it,
                            // and backPath ends at the previous occurrence, so finalPath drops the
                            // segment between those two occurrences.
                            int start = items[0].lastIndexOf(46);
                            int ends = items[0].lastIndexOf(47);
                            String imageName = items[0].substring(ends);
                            String backImagepath = items[0].substring(0, ends);
                            int backLastSlashIndex = backImagepath.lastIndexOf(47);
                            String backPath = backImagepath.substring(0, backLastSlashIndex);
                            String finalPath = backPath + imageName;
                            Log.e("Image Path", finalPath);
                            // commit() writes synchronously, so forwardButton can read the path
                            // back under image_path/imagePath.
                            SharedPreferences.Editor editor = getSharedPreferences("image_path", MODE_PRIVATE).edit();
                            editor.putString("imagePath", finalPath);
                            editor.commit();

                            // After dropping index 0, the remaining lines go to Base64.decode in
                            // the list's string form.
                            subString.remove(0);

                            ArrayList<String> decodeArray = new ArrayList<>();
                            decodedString = Base64.decode(subString.toString(), Base64.DEFAULT);
                            // Showing The Image in imageview using the decoded string
                            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            // The list is hidden and the image shown in its place.
                            mListView.setVisibility(View.GONE);
                            mImageView.setVisibility(View.VISIBLE);
                            mImageView.setImageBitmap(decodedByte);
                            // break ends the row loop, so lines after the image marker are not
                            // examined; the list is still refreshed below with the rows gathered
                            // before it.
                            break;
                        } else {
                            // Plain lines become rows whose text and link are the same string.
                            subHeading.add(subString.get(i));
                            linkArray.add(subString.get(i)); // a line without a link: the rows and links stay in step
                        }
                    } /*end of for of subString arraylist*/
                    Timber.d("SubHeading : " + subHeading);
                    Timber.d("LinkArray : " + linkArray);
                    // count rises on every handled page message; getVisibility reacts only to the
                    // values 1, 2 and 999.
                    count++;
                    getVisibility();
                    callListView(subHeading);
                }//end of "if" of messageEvent
            }
        });
    }

    /**
     * A fresh adapter is built on every call; ArrayAdapter keeps the list it is given, so the rows
     * are subHeading itself.
     */
    public void callListView(ArrayList listItems) {
        mListView.clearAnimation();
        mAdapter = new ArrayAdapter<String>(this, R.layout.list_item, listItems);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Send message to mobile handheld
     */
    private void sendMessage(final String path, final String text) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String selectedFromList = parent.getItemAtPosition(position).toString();

        // The reply mirrors the incoming format: path line, newline, then the tapped link, e.g.
        // path "docs/index.html" and row "Intro" send "docs/index.html", a newline and that
        // anchor's HTML.
        String url = getUrlPath + "\n" + linkArray.get(position);

        // The tapped row's text is stored under forward_link/link, where forwardButton reads it.
        SharedPreferences.Editor editor = getSharedPreferences("forward_link", MODE_PRIVATE).edit();
        editor.putString("link", subHeading.get(position));
        editor.commit();

        /*
         * call message function and pass two parameter
         * One = String path parameter what is the path of file
         * Two = Another string with contain text or url link.
         */
        sendMessage(WEAR_MESSAGE_PATH, url);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onStop() {
        // Only the message listener is removed; onConnected adds it again after the next connect.
        if (mApiClient != null) {
            Wearable.MessageApi.removeListener(mApiClient, this);
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
        }
        super.onStop();
    }

    //--------------------------------------------- back button -------------------------------------------------
    public void backButton(View v) {
        // Asks the handheld to go back; the list returns in front if an image was showing, and
        // forward becomes available.
        sendMessage(WEAR_MESSAGE_PATH, "goBack");
        if (mListView.getVisibility() == View.GONE) {
            mListView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }
        forwardButton.setVisibility(View.VISIBLE);
    }

    //------------------------------------------ home button click -------------------------------------------------

    public void homeButton(View v) {
        // Going home hides forward, and an image on screen gives way to the list.
        forwardButton.setVisibility(View.INVISIBLE);
        sendMessage(WEAR_MESSAGE_PATH, "home");
        if (mImageView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }
    }

    //--------------------------------------------- forward button -------------------------------------------------
    public void forwardButton(View v) {
        // After any image page, getUrlPath becomes the stored image path, or null if none was
        // saved; the next page message sets it again.
        if (imageClick > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("image_path", MODE_PRIVATE);
            String restoredText = sharedPreferences.getString("imagePath", null);
            Timber.d("imagePath : " + restoredText);
            if (restoredText != null) {
                String name = sharedPreferences.getString("link", "No name defined");
            }
            getUrlPath = restoredText;
        }
        // The stored row text is only read and logged; the message sent is the bare word
        // "forward".
        SharedPreferences sharedPreferences = getSharedPreferences("forward_link", MODE_PRIVATE);
        String restoredText = sharedPreferences.getString("link", null);
        Timber.d("restoredText : " + restoredText);
        if (restoredText != null) {
            String name = sharedPreferences.getString("link", "No name defined");
        }

        sendMessage(WEAR_MESSAGE_PATH, "forward");
    }

    @Override
    protected void onDestroy() {
        // Only the connection callbacks are unregistered here; onStop has already removed the
        // message listener and disconnected.
        if (mApiClient != null) {
            mApiClient.unregisterConnectionCallbacks(this);
        }
        super.onDestroy();
    }

    /**
     * Maps count to button states: after page 1 only home shows, after page 2 back and home show,
     * and 999 hides all three; other values leave the buttons unchanged, so pages 3 to 998 keep
     * the page-2 state.
     */
    public void getVisibility() {
        if (count == 1) {
            homeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else if (count == 2) {
            backButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else if (count == 999) {
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }

    }

}
