/*
 * Shows a remote-control menu on the watch and opens the video or HTML player screen the user
 * picks. It keeps its own GoogleApiClient, which is built and connected in onCreate and
 * reconnected in onResume together with a wake-up notification data item. onStop removes both
 * listeners and then disconnects. onConnected registers message and capability listeners; incoming
 * messages are ignored and capability changes are only logged.
 */
package ibase.android.Proteus.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.Proteus.R;

public class RemoteMainActivity extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CapabilityApi.CapabilityListener, MessageApi.MessageListener {
    private TextView mTextView;
    private Button video, html;
    private GoogleApiClient mApiClient;
    WatchViewStub stub;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_remotemain);
        WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // The buttons exist only after the stub inflates its layout, so click listeners are
        // attached in this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTextView = stub.findViewById(R.id.text);

                video = stub.findViewById(R.id.video);
                html = stub.findViewById(R.id.html);
                video.setOnClickListener(RemoteMainActivity.this);
                html.setOnClickListener(RemoteMainActivity.this);

            }
        });
        initGoogleApiClient();
    }

    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect() returns at once; onConnected runs when the link is up, or onConnectionFailed,
        // which does nothing, if it cannot be made.
        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects after onStop disconnected the client, so the listeners come back through
        // onConnected.
        if (mApiClient != null && !(mApiClient.isConnected() || mApiClient.isConnecting())) {
            mApiClient.connect();
        }
        // Posted even while still connecting; if the client is neither connected nor connecting,
        // the request is skipped and only an error is logged.
        sendNotification();
    }



    @Override
    public void onConnected(Bundle bundle) {
        Log.e("onConnected", "Connected !!!");
        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(mApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    protected void onStop() {
        if (mApiClient != null) {
            Wearable.MessageApi.removeListener(mApiClient, this);
            // Both listeners added in onConnected are removed before disconnecting, so a later
            // reconnect does not register them twice.
            Wearable.CapabilityApi.removeListener(mApiClient, this);
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onMessageReceived(MessageEvent event) {

    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d("MobileActivity", "capabilityInfo :" + capabilityInfo);
    }

    private void sendNotification() {
        if (mApiClient.isConnected() || mApiClient.isConnecting()) {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/notification");
            // The timestamp makes each request's content differ from the last, so the same wake-up
            // item is seen as new every time.
            putDataMapRequest.getDataMap().putDouble("timestamp", System.currentTimeMillis());
            putDataMapRequest.getDataMap().putString("title", "WatchHandlerApplication");
            putDataMapRequest.getDataMap().putString("content", "Tap here to wakeup the application");
            PutDataRequest request = putDataMapRequest.asPutDataRequest();

            Wearable.DataApi.putDataItem(mApiClient, request);
        } else {
            Log.e(RemoteMainActivity.class.getSimpleName(),
                    "No connection to wearable available!");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.video:
                // Both player screens are started from the application context with plain intents
                // that carry no extras.
                startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class));
                break;

            case R.id.html:
                startActivity(new Intent(getApplicationContext(), HtmlPlayerActivity.class));
                break;
        }
    }
}
