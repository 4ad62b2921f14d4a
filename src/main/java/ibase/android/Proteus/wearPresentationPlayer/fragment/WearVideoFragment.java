/*
 * Gives play, pause, forward and rewind buttons that send commands starting with "vid;" to the
 * host activity. The play and pause buttons are kept in step with state reported in "vid"
 * broadcasts. Pressing play, or receiving "ply", hides play and shows pause; pause and "pus" do
 * the reverse. The receiver is registered only while the page is resumed and visible, and it is
 * removed when the page is hidden.
 */
package ibase.android.Proteus.wearPresentationPlayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ibase.android.Proteus.R;
import ibase.android.Proteus.wearPresentationPlayer.WearPresentationBLEModel;

import timber.log.Timber;

/**
 * A Video fragment containing a simple view.
 */
public class WearVideoFragment extends Fragment implements View.OnClickListener {

    private final WearPresentationBLEModel wearPresentationBLEModel;
    private WearVideoFragment.WearVideoFragmentListner mListner;

    private ImageButton imgBtnPlayVideoFragment, imgBtnPauseVideoFragment, imgBtnForwardVideoFragment, imgBtnRewindVideoFragment;
    private boolean isVisible, isStarted;
    private boolean isReceivedFromBleWear;
    private DataReceiver dataReceiver;
    private IntentFilter intentFilter;
    private boolean isRegistered;

    public WearVideoFragment() {
        // The system needs a no-argument constructor to recreate the fragment; here the model is
        // left null.
        this(null);
    }

    public WearVideoFragment(WearPresentationBLEModel wearPresentationBLEModel) {
        this.wearPresentationBLEModel = wearPresentationBLEModel;
    }//construtor over

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wear_video, container, false);
        imgBtnPlayVideoFragment = view.findViewById(R.id.imgBtnPlayVideoFragment);
        imgBtnPauseVideoFragment = view.findViewById(R.id.imgBtnPauseVideoFragment);
        imgBtnForwardVideoFragment = view.findViewById(R.id.imgBtnForwardVideoFragment);
        imgBtnRewindVideoFragment = view.findViewById(R.id.imgBtnRewindVideoFragment);

        imgBtnPlayVideoFragment.setOnClickListener(this);
        imgBtnPauseVideoFragment.setOnClickListener(this);
        imgBtnForwardVideoFragment.setOnClickListener(this);
        imgBtnRewindVideoFragment.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement WearVideoFragmentListner, or this cast throws
        // ClassCastException.
        mListner = (WearVideoFragment.WearVideoFragmentListner) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Each button sends one three-letter command after "vid;": ply, pus, fwd or bwd. Only play
        // and pause change which buttons are visible.
        switch (v.getId()) {
            case R.id.imgBtnPlayVideoFragment:
                mListner.sendVideoEvents("vid" + ";" + "ply");
                // After play, only pause is offered.
                imgBtnPlayVideoFragment.setVisibility(View.INVISIBLE);
                imgBtnPauseVideoFragment.setVisibility(View.VISIBLE);
                break;
            case R.id.imgBtnPauseVideoFragment:
                mListner.sendVideoEvents("vid" + ";" + "pus");
                imgBtnPlayVideoFragment.setVisibility(View.VISIBLE);
                imgBtnPauseVideoFragment.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgBtnForwardVideoFragment:
                mListner.sendVideoEvents("vid" + ";" + "fwd");
                break;
            case R.id.imgBtnRewindVideoFragment:
                mListner.sendVideoEvents("vid" + ";" + "bwd");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;
        // A visibility hint that came before resume could not register the receiver, so it is
        // registered here.
        if (isVisible) {
            registerReceiver();
        }
    }

    private void registerReceiver() {
        // Keeps the receiver from being registered twice.
        if (isRegistered)
            return;
        dataReceiver = new DataReceiver();
        intentFilter = new IntentFilter("vid");
        // Not exported, so other apps' broadcasts do not reach this receiver.
        ContextCompat.registerReceiver(getActivity(), dataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegistered = true;
    }

    @Override
    public void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        this.isVisible = isVisible;
        // Registers only when the page is both shown and resumed; otherwise onResume does it
        // later.
        if (isVisible && isStarted) {
            registerReceiver();
        }
        // A hidden page stops listening, so play state sent while it is hidden is not shown.
        if (!isVisible) {
            Timber.d("setUserVisibleHint: screenIsNotShowing " + isVisible);
            if (isRegistered) {
                getContext().unregisterReceiver(dataReceiver);
                Timber.d("unregisterReceiver");
                isRegistered = false;
            }
        }
    }

    /**
     * Implemented by the host activity, which receives each video command string.
     */
    public interface WearVideoFragmentListner {
        void sendVideoEvents(String videoEvents);
    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive");
            String messageEvent = intent.getStringExtra("data");
            Timber.d(messageEvent);
            if (messageEvent != null) {
                isReceivedFromBleWear = true;
                // Only "ply" and "pus" change the buttons; any other text is ignored.
                switch (messageEvent) {
                    case "ply":
                        imgBtnPlayVideoFragment.setVisibility(View.INVISIBLE);
                        imgBtnPauseVideoFragment.setVisibility(View.VISIBLE);
                        break;
                    case "pus":
                        imgBtnPlayVideoFragment.setVisibility(View.VISIBLE);
                        imgBtnPauseVideoFragment.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

}
