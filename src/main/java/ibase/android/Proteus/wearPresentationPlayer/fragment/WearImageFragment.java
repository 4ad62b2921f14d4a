/*
 * Shows the current slide's document name as a title and replaces it with any text received in
 * "img" broadcasts. The receiver is registered while the page is resumed and visible, and it is
 * removed when the page is hidden. Each registration attempt first resets the title from the
 * pager's current slide.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ibase.android.Proteus.R;
import ibase.android.Proteus.wearPresentationPlayer.WearPresentationBLEModel;
import ibase.android.Proteus.wearPresentationPlayer.WearScreenSlideActivity;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * A Image fragment containing a simple view.
 */
public class WearImageFragment extends Fragment {

    public ArrayList<WearPresentationBLEModel> wearPresentationBLEModelList;
    private final WearPresentationBLEModel wearPresentationBLEModel;
    WearPresentationBLEModel getWearPresentationBLEModel;

    private TextView tvTitleImageFragment;
    ArrayList<WearPresentationBLEModel> list = WearScreenSlideActivity.wearPresentationBLEModel;
    ViewPager viewPager = WearScreenSlideActivity.viewPager;
    private boolean isVisible, isStarted;
    private DataReceiver dataReceiver;
    private IntentFilter intentFilter;
    private boolean isRegistered;

    public WearImageFragment() {
        // The system needs a no-argument constructor to recreate the fragment; here the model is
        // left null.
        this(null);
    }

    public WearImageFragment(WearPresentationBLEModel wearPresentationBLEModel) {
        this.wearPresentationBLEModel = wearPresentationBLEModel;
    }//construtor over

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wear_image, container, false);
        // the slides and the pager are the screen's, set again after the system restores this page
        list = WearScreenSlideActivity.wearPresentationBLEModel;
        viewPager = WearScreenSlideActivity.viewPager;
        tvTitleImageFragment = view.findViewById(R.id.tvTitleImageFragment);
        getWearPresentationBLEModel = new WearPresentationBLEModel();
        return view;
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
        // A hidden page stops listening, so it no longer reacts to "img" broadcasts.
        if (!isVisible) {
            Timber.d("setUserVisibleHint: screenIsNotShowing " + isVisible);
            if (isRegistered) {
                getContext().unregisterReceiver(dataReceiver);
                Timber.d("unregisterReceiver");
                isRegistered = false;
            }
        }
    }

    private void registerReceiver() {
        // The title is reset even when the receiver is already registered, so each time the page
        // becomes visible the document name shows again.
        setTitle();
        if (isRegistered)
            return;
        dataReceiver = new DataReceiver();
        intentFilter = new IntentFilter("img");
        ContextCompat.registerReceiver(getActivity(), dataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegistered = true;
    }

    private void setTitle() {
        // Drops the last four characters, so "chart.png" becomes "chart". The name must have at
        // least four characters, and the pager's current slide is taken to be this page's slide.
        String name = list.get(viewPager.getCurrentItem()).getDocName().substring(0, list.get(viewPager.getCurrentItem()).getDocName().length() - 4);
        tvTitleImageFragment.setText(name);
    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive");
            String messageEvent = intent.getStringExtra("data");
            Timber.d(messageEvent);
            if (messageEvent != null) {
                // Broadcast text stays in place until the next setTitle call.
                tvTitleImageFragment.setText(messageEvent);
            }
        }
    }

}
