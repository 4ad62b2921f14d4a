/*
 * A phone-side player that shows a slide deck in sync with a paired Wear device over the Google
 * Play services Wearable message API. The watch first sends "connect" and is answered with "PDRR".
 * It then sends the deck as a JSON array, which becomes the pager's model list, and the activity
 * replies "Ready". After that, both sides trade frames of the form MP1<type>;<value>MP9. Incoming
 * frames either move the ViewPager or are rebroadcast as intents for the open fragment, and local
 * page changes and fragment events are sent back in the same frame format.
 */
package ibase.android.Proteus.wearPresentationPlayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ibase.android.Proteus.R;
import ibase.android.Proteus.wearPresentationPlayer.fragment.WearHtmlFragment;
import ibase.android.Proteus.wearPresentationPlayer.fragment.WearImageFragment;
import ibase.android.Proteus.wearPresentationPlayer.fragment.WearPdfFragment;
import ibase.android.Proteus.wearPresentationPlayer.fragment.WearVideoFragment;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Registers itself for client connection callbacks, capability changes and incoming messages, and
 * receives event callbacks from the HTML and video fragments so it can forward them to the watch.
 */
public class WearScreenSlideActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        CapabilityApi.CapabilityListener, MessageApi.MessageListener, WearHtmlFragment.WearHtmlFragmentListner, WearVideoFragment.WearVideoFragmentListner {

    /**
     * Built once in onCreate and then connected and disconnected with the lifecycle; every send
     * and listener call goes through it.
     */
    private GoogleApiClient mApiClient;
    private static final String WEAR_MESSAGE_PATH = "/message";
    private static final String TAG = "WearScreenSlideActivity";
    /**
     * Set true in onConnected and false on suspension or in onStop; onResume uses it to
     * re-register listeners on a client that is still connected.
     */
    private boolean nodeConnected = false;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Static so the shared pager and model list can be reached without an activity reference; the
     * adapter reads the list directly in getItem and getCount.
     */
    public static ViewPager viewPager;
    private TextView tvLoadingScreenSlide, tvDoneScreenSlide;
    public static ArrayList<WearPresentationBLEModel> wearPresentationBLEModel;

    /**
     * Holds only the payload of the current MP1 frame, because it is cleared before each append;
     * frames are not joined across messages.
     */
    private StringBuilder stringBuilderOfWear;
    /**
     * Set just before a watch-driven swipe so the page change it causes is not echoed back to the
     * watch.
     */
    private boolean isReceivedFromBleWear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wear_screen_slide);
        initViews();
        initObjs();
        wearPresentationBLEModel = new ArrayList<>();
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        // Reports user swipes to the watch; the listener is attached to the pager before any
        // adapter is set.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Timber.d(String.valueOf(position));
                // For example, selecting page 2 yields "MP1swipe;2MP9", the same frame format the
                // watch sends for a remote swipe.
                String linkParameters = "MP1" + "swipe" + ";" + viewPager.getCurrentItem() + "MP9";
                // A page change caused by swipeViewpager consumes the flag once and sends nothing,
                // which keeps the two devices from bouncing swipe messages back and forth.
                if (!isReceivedFromBleWear) {
                    sendMessage(WEAR_MESSAGE_PATH, linkParameters);
                    Log.d(TAG, "onPageSelected: " + "linkParameters " + linkParameters);
                } else {
                    Log.d(TAG, "onPageSelected: " + "isReceivedFromBle = false");
                    isReceivedFromBleWear = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        initGoogleApiClient();
    }

    private void initObjs() {
        stringBuilderOfWear = new StringBuilder();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A client disconnected in onStop is reconnected here, because onStart does nothing.
        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();
        if (nodeConnected)
            onConnected(null); // the listeners taken off at pause, on a client that stayed connected
        // Announces this side to the watch, and sendNotification posts a data item meant to wake
        // the watch app.
        sendMessage(WEAR_MESSAGE_PATH, "connect");
        sendNotification();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: " + "");
        // Listeners are added again in onConnected, either from a fresh connection or from the
        // nodeConnected branch of onResume.
        Wearable.MessageApi.removeListener(mApiClient, this);
        Wearable.CapabilityApi.removeListener(mApiClient, this);
        super.onPause();
    }

    /**
     * The blocking await calls run on a new thread each time, because PendingResult.await must not
     * be used on the main thread. The text goes to every connected node, and each send result is
     * ignored.
     */
    private void sendMessage(final String path, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result =
                            Wearable.MessageApi.sendMessage(
                                    mApiClient, node.getId(), path, text.getBytes()).await();
                }

            }
        }).start();
    }

    @Override
    protected void onStop() {
        // Only the message listener is removed here, since the capability listener was already
        // removed in onPause.
        if (mApiClient != null) {
            Wearable.MessageApi.removeListener(mApiClient, this);
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
            nodeConnected = false;
        }
        super.onStop();
    }

    private void initViews() {
        viewPager = findViewById(R.id.wearPager);
        tvLoadingScreenSlide = findViewById(R.id.tv_loading_screenSlide);
        tvDoneScreenSlide = findViewById(R.id.tv_done_screenSlide);
        tvDoneScreenSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Called by the client on connection and by onResume; adding the listeners is what starts
     * message delivery to onMessageReceived.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Timber.d("onConnected");
        nodeConnected = true;

        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(
                mApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.d("Node Disconnected");
        Toast.makeText(this, "Wear Disconnected", Toast.LENGTH_SHORT).show();
        nodeConnected = false;
    }

    @Override
    public void onCapabilityChanged(@NonNull CapabilityInfo capabilityInfo) {
        Toast.makeText(this, "onCapabilityChanged: " + capabilityInfo, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageReceived(@NonNull final MessageEvent messageEvent) {
        // The handling runs on the UI thread because it touches views, toasts and the pager
        // adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only messages on the "/message" path are handled
                if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
                    Timber.d(messageEvent.getPath());
                    Timber.d(new String(messageEvent.getData()));

                    // The payload is one of three kinds: the "connect" handshake, an MP1…MP9
                    // control frame, or, failing both, the slide list.
                    String message = new String(messageEvent.getData());
                    if (message.equals("connect")) {
                        Timber.d(" Path: /message ReadyToReceive: PDRR");
                        sendMessage(WEAR_MESSAGE_PATH, "PDRR");

                    } else if (message.contains("MP1")) {
                        // Worked example: "MP1swipe;3MP9" splits on MP1 into "" and "swipe;3MP9".
                        // The MP9 check then passes and sendToPlayer receives "swipe;3".
                        stringBuilderOfWear.setLength(0);
                        String[] parts = message.split("MP1");
                        // A message that ends right at "MP1" has nothing after it, so split drops
                        // the trailing empty part and the frame is ignored.
                        if (parts.length < 2) {
                            return;
                        }
                        String temp = parts[1];
                        Timber.e("Temp: %s", temp);
                        stringBuilderOfWear.append(temp);
                        Timber.e("stringBuilderOfWear: %s", stringBuilderOfWear.toString());
                        // Without the closing MP9 marker nothing is dispatched.
                        if (stringBuilderOfWear.toString().contains("MP9")) {
                            Timber.e("onMessageReceived: %s", message.split("MP9")[0]);
                            sendToPlayer(stringBuilderOfWear.toString().split("MP9")[0]);
                        }
                    } else {
                        // Anything else is the slide list as a JSON array of [name, path, page] entries
                        JsonArray jsonArray = null;
                        JsonParser parser = new JsonParser();
                        try {
                            // Input that parses but is not an array leaves jsonArray null, the
                            // same as a syntax error.
                            JsonElement parsed = parser.parse(message);
                            if (parsed != null && parsed.isJsonArray()) {
                                jsonArray = parsed.getAsJsonArray();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Toast.makeText(WearScreenSlideActivity.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                        /*create array of WearPresentationBLEModel*/
                        wearPresentationBLEModel.clear();
                        // The adapter is told right away that the list is now empty. If parsing
                        // failed, the pager stays empty and "Ready" is not sent.
                        mPagerAdapter.notifyDataSetChanged();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonElement entry = jsonArray.get(i);
                                // Entries that fail isSlideEntry are skipped so the get(0..2) and
                                // substring calls below cannot throw.
                                if (!isSlideEntry(entry)) {
                                    continue;
                                }
                                JsonArray itemLoop = entry.getAsJsonArray();
                                String itemNameTemp = itemLoop.get(0).getAsString();
                                String itemPathTemp = itemLoop.get(1).getAsString();
                                // The file type is the path's last three characters; "a/intro.mp4"
                                // gives "mp4", and "pic.jpeg" gives "peg", which getItem treats as
                                // an image.
                                String fileTypeAttach = itemPathTemp.substring(itemPathTemp.length() - 3);
                                Log.d(TAG, "parseBleData: " + "fileTypeAttach " + fileTypeAttach);
                                String itemPageTemp = itemLoop.get(2).getAsString();
                                WearPresentationBLEModel wearPresentationBLE = new WearPresentationBLEModel(itemNameTemp, itemPathTemp, itemPageTemp, fileTypeAttach);
                                wearPresentationBLEModel.add(wearPresentationBLE);

                            }
                            // the last entry is dropped before the pager is loaded: the login entry the phone adds, [USER, PASSWORD, SERVER_IP]
                            if (!wearPresentationBLEModel.isEmpty() && wearPresentationBLEModel.get(wearPresentationBLEModel.size() - 1).getPageInfo().startsWith("http")) {
                                // The trailing entry is removed only when its third field starts
                                // with "http"; otherwise every valid entry is kept.
                                wearPresentationBLEModel.remove(wearPresentationBLEModel.size() - 1);
                            }
                            int wearPresentationBLEModelCount = wearPresentationBLEModel.size();
                            // The pager is rebuilt and "Ready" is sent even when no entry
                            // survived, in which case the pager has zero pages.
                            loadWearPager();

                        }

                    }

                }

            }
        });
    }

    /**
     * Accepts only arrays of at least three primitive values whose second value, the path, has at
     * least three characters. Numbers count as primitives and are read through getAsString.
     */
    private static boolean isSlideEntry(JsonElement entry) {
        if (entry == null || !entry.isJsonArray()) {
            return false;
        }
        JsonArray item = entry.getAsJsonArray();
        if (item.size() < 3) {
            return false;
        }
        for (int j = 0; j < 3; j++) {
            if (!item.get(j).isJsonPrimitive()) {
                return false;
            }
        }
        return item.get(1).getAsString().length() >= 3;
    }

    /**
     * Switches from the loading text to the pager and the done button.
     */
    private void loadWearPager() {
        viewPager.setVisibility(View.VISIBLE);
        tvDoneScreenSlide.setVisibility(View.VISIBLE);
        tvLoadingScreenSlide.setVisibility(View.GONE);
        // A fresh adapter makes the pager drop fragments it built for an earlier list instead of
        // reusing them by position.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();
        // sending ready message
        sendMessage(WEAR_MESSAGE_PATH, "Ready");
    }

    @Override
    public void sendWearHTMLEvents(String event) {
        // Wraps the fragment's event in MP1 and MP9 markers, so the watch parses it like any other
        // control frame.
        sendMessage(WEAR_MESSAGE_PATH, "MP1" + event + "MP9");
    }

    @Override
    public void sendVideoEvents(String event) {
        sendMessage(WEAR_MESSAGE_PATH, "MP1" + event + "MP9");
    }


    /**
     * Picks a fragment for each page from the model's three-letter file type and reads the static
     * list on every call, so the list must not change without a notify or a new adapter.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @Override
        public Fragment getItem(int position) {
            Log.d("TAG", "getItem: " + position);
            // "zip" maps to the HTML fragment, "mp4" to video, "pdf" to PDF, and any other type,
            // including png and jpg, to the image fragment.
            String projectType = wearPresentationBLEModel.get(position).getFileTypeAttach();
            switch (projectType) {
                case "zip":
                    return new WearHtmlFragment(wearPresentationBLEModel.get(position));
                case "mp4":
                    return new WearVideoFragment(wearPresentationBLEModel.get(position));
                case "pdf":
                    return new WearPdfFragment(wearPresentationBLEModel.get(position));
                case "jpg":
                case "png":
                    return new WearImageFragment(wearPresentationBLEModel.get(position));
                default:
                    return new WearImageFragment(wearPresentationBLEModel.get(position));
            }


        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            Log.d("TAG", "getItemPosition: " + object.toString());
            return super.getItemPosition(object);
        }

        /**
         * Reflects the current size of the static list, so clearing it and notifying empties the
         * pager.
         */
        @Override
        public int getCount() {
            return wearPresentationBLEModel.size();
        }
    }

    /**
     * If the client is neither connected nor connecting, the request is only logged.
     */
    private void sendNotification() {
        if (!(mApiClient.isConnected() || mApiClient.isConnecting() ))
            Log.e(TAG, "No connection to wearable available!");
        else {
            PutDataMapRequest putRequest = PutDataMapRequest.create("/notification");
            DataMap map = putRequest.getDataMap();
            // The timestamp makes each data item differ from the last one, so the put registers as
            // a change and reaches the watch every time.
            map.putDouble("timestamp", System.currentTimeMillis());
            map.putString("title", "WatchHandlerApplication");
            map.putString("content", "Tap here to wakeup the application");
            PutDataRequest request = putRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem(mApiClient, request);
        }
    }

    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder( this )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .build();
        // The client was just built, so this always starts a connection; onConnected follows
        // asynchronously.
        if (!(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();

    }

    /**
     * The frame body is "<type>;<value>". For "img;5", broadcastToFragment sends action "img" with
     * data "5". Any text after a second ";" is dropped.
     */
    private void sendToPlayer(String data) {
        Timber.d("sendToBleWearPlayer: %s", data);
        String[] bleBr = data.split(";");
        // A body without ";" is ignored.
        if (bleBr.length < 2) {
            return;
        }
        // A type not listed in the cases is silently ignored.
        switch (bleBr[0]) {
            case "vid":
                broadCastToFragment("vid", bleBr[1]);
                break;
            case "img":
                broadCastToFragment("img", bleBr[1]);
                break;
            case "pdf":
                broadCastToFragment("pdf", bleBr[1]);
                break;
            case "htm":
                broadCastToFragment("htm", bleBr[1]);
                break;
            case "swipe":
                // The flag must be set before the swipe, because setCurrentItem can call
                // onPageSelected synchronously.
                isReceivedFromBleWear = true;
                swipeViewpager(bleBr[1]);
                break;
        }
    }

    private void swipeViewpager(String s) {
        final int playerPosition;
        try {
            // The value is trimmed first, so " 4" gives 4. Non-numeric input is logged and
            // ignored.
            playerPosition = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "swipeViewpager: invalid position " + s);
            return;
        }
        Log.d(TAG, "swipeViewpager: " + playerPosition);
        // Called from onMessageReceived's UI-thread runnable, so this runs at once; it also keeps
        // the call safe if invoked from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(playerPosition);
            }
        });

    }



     /*broadcasting received data from ble to the opened fragment*/

    private void broadCastToFragment(String fileTypeBroadCast, String dataFromBle) {
        // The file type is used as the intent action, and the value goes in the "data" extra, for
        // any receiver registered for that action.
        Intent sendLevel = new Intent(fileTypeBroadCast);
        sendLevel.putExtra("data", dataFromBle);
        // A global broadcast, not a direct call, so the fragment needs no reference to this
        // activity.
        sendBroadcast(sendLevel);
    }


}
