package ibase.android.Proteus.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import ibase.android.Proteus.R;

import timber.log.Timber;

/**
 * Watch remote for a video playing on the phone: play, pause, forward and rewind go over "/message"
 * in the form WearVideoFragment sends them.
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {

    private static final String WEAR_MESSAGE_PATH = "/message";
    private GoogleApiClient mApiClient;
    private ImageButton imgBtnPlay, imgBtnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wear_video);
        imgBtnPlay = findViewById(R.id.imgBtnPlayVideoFragment);
        imgBtnPause = findViewById(R.id.imgBtnPauseVideoFragment);
        imgBtnPlay.setOnClickListener(this);
        imgBtnPause.setOnClickListener(this);
        findViewById(R.id.imgBtnForwardVideoFragment).setOnClickListener(this);
        findViewById(R.id.imgBtnRewindVideoFragment).setOnClickListener(this);
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!(mApiClient.isConnected() || mApiClient.isConnecting()))
            mApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (mApiClient.isConnected())
            mApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnPlayVideoFragment:
                sendMessage("vid" + ";" + "ply");
                imgBtnPlay.setVisibility(View.INVISIBLE);
                imgBtnPause.setVisibility(View.VISIBLE);
                break;
            case R.id.imgBtnPauseVideoFragment:
                sendMessage("vid" + ";" + "pus");
                imgBtnPlay.setVisibility(View.VISIBLE);
                imgBtnPause.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgBtnForwardVideoFragment:
                sendMessage("vid" + ";" + "fwd");
                break;
            case R.id.imgBtnRewindVideoFragment:
                sendMessage("vid" + ";" + "bwd");
                break;
        }
    }

    private void sendMessage(final String videoEvent) {
        final String text = "MP1" + videoEvent + "MP9";
        Timber.d("sendMessage: %s", text);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes =
                        Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(mApiClient, node.getId(), WEAR_MESSAGE_PATH, text.getBytes()).await();
                }
            }
        }).start();
    }
}
