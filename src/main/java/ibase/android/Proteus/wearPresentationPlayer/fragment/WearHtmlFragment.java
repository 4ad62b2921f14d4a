/*
 * Shows a list of HTML sub-headings for the current slide and sends navigation and link choices to
 * the host activity as strings that start with "htm;". The list arrives as a broadcast with action
 * "htm" whose "data" extra holds newline-separated lines: a URL path, heading lines, and a
 * bracketed link list on the last line. The receiver is registered only while the page is both
 * resumed and visible, and it is removed when the page is hidden. Each parsed list is saved as
 * JSON in the "html_list" preferences under the current slide's document id. A counter of received
 * messages decides which navigation buttons show.
 */
package ibase.android.Proteus.wearPresentationPlayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import ibase.android.Proteus.R;
import ibase.android.Proteus.wearPresentationPlayer.WearPresentationBLEModel;
import ibase.android.Proteus.wearPresentationPlayer.WearScreenSlideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * A Html fragment containing a simple view.
 */
public class WearHtmlFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton imgBtnHomePreviousFragment, imgBtnNextHtmlFragment, imgBtnHomeHtmlFragment;
    private ListView lvHtmlFragment;
    public SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefsEditor;
    private ArrayAdapter<String> mAdapter;
    /**
     * Lists rebuilt on every message: subString holds all lines, subHeading the rows shown, and
     * linkArray the links, matched to rows only by position.
     */
    private ArrayList<String> subString, subHeading, linkArray;
    private WearHtmlFragmentListner mListner;
    /**
     * First line of the last parsed message; onItemClick puts it before the chosen link.
     */
    private String getUrlPath;
    /**
     * Counts parsed messages; getVisibility acts only on the values 1, 2 and 999.
     */
    private int count = 0;
    /**
     * isVisible mirrors the pager's visibility hint, and isStarted is true from onResume to
     * onStop; the receiver is registered only when both are true.
     */
    private boolean isVisible, isStarted;
    private boolean isReceivedFromBleWear;
    private DataReceiver dataReceiver;
    private IntentFilter intentFilter;
    /**
     * Keeps the receiver from being registered twice, and keeps it from being unregistered when it
     * was never added.
     */
    private boolean isRegistered;
    private static final String REC_DATA = "REC_DATA";
    ArrayList<WearPresentationBLEModel> list = WearScreenSlideActivity.wearPresentationBLEModel;
    ViewPager viewPager = WearScreenSlideActivity.viewPager;
    private final WearPresentationBLEModel wearPresentationBLEModel;

    /**
     * The system needs a no-argument constructor to recreate the fragment; here the model is left
     * null.
     */
    public WearHtmlFragment() {
        this(null);
    }

    public WearHtmlFragment(WearPresentationBLEModel wearPresentationBLEModel) {
        this.wearPresentationBLEModel = wearPresentationBLEModel;
    }//construtor over

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wear_html, container, false);
        // the slides and the pager are the screen's, set again after the system restores this page
        list = WearScreenSlideActivity.wearPresentationBLEModel;
        viewPager = WearScreenSlideActivity.viewPager;
        // Private preferences file where callListView keeps each slide's heading list.
        sharedPreferences = getActivity().getSharedPreferences("html_list", Context.MODE_PRIVATE);
        imgBtnHomePreviousFragment = view.findViewById(R.id.imgBtnPreviousHtmlFragment);
        imgBtnNextHtmlFragment = view.findViewById(R.id.imgBtnNextHtmlFragment);
        imgBtnHomeHtmlFragment = view.findViewById(R.id.imgBtnHomeHtmlFragment);
        lvHtmlFragment = view.findViewById(R.id.lvHtmlFragment);
        lvHtmlFragment.setOnItemClickListener(this);
        imgBtnHomePreviousFragment.setOnClickListener(this);
        imgBtnNextHtmlFragment.setOnClickListener(this);
        imgBtnHomeHtmlFragment.setOnClickListener(this);
        // The lists must exist before any broadcast arrives, because onReceive clears and fills
        // them.
        initObjs();
        return view;
    }//onCreateView() over

    private void initObjs() {
        subHeading = new ArrayList<>();
        subString = new ArrayList<>();
        linkArray = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Each button sends one event; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.imgBtnPreviousHtmlFragment:
                backButton();
                break;
            case R.id.imgBtnNextHtmlFragment:
                forwardButton();
                break;
            case R.id.imgBtnHomeHtmlFragment:
                homeButton();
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
        // A hidden page stops listening, so it no longer reacts to "htm" broadcasts.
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
        if (isRegistered)
            return;
        dataReceiver = new DataReceiver();
        intentFilter = new IntentFilter("htm");
        // Not exported, so other apps' broadcasts do not reach this receiver.
        ContextCompat.registerReceiver(getActivity(), dataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isRegistered = true;
    }

    private void loadHtmlList() {
        Gson gson = new Gson();
        prefsEditor = sharedPreferences.edit();
        String docId = list.get(viewPager.getCurrentItem()).getDocId();
        String json = sharedPreferences.getString(docId, null);
        if (json == null) {
            return;
        }
        String[] items = gson.fromJson(json, String[].class);
        List<String> myArray = Arrays.asList(items);
        lvHtmlFragment.setVisibility(View.VISIBLE);
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, myArray);
        lvHtmlFragment.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }//loadHtmlList over

    public void backButton() {
        // Sends "htm;goBack", shows the list if it was hidden, and brings back the forward button
        // that homeButton hides.
        mListner.sendWearHTMLEvents("htm" + ";" + "goBack");
        if (lvHtmlFragment.getVisibility() == View.GONE) {
            lvHtmlFragment.setVisibility(View.VISIBLE);
        }
        imgBtnNextHtmlFragment.setVisibility(View.VISIBLE);
    }

    public void homeButton() {
        // Forward is hidden before "htm;home" is sent; backButton shows it again.
        imgBtnNextHtmlFragment.setVisibility(View.INVISIBLE);
        mListner.sendWearHTMLEvents("htm" + ";" + "home");
    }

    public void forwardButton() {
        mListner.sendWearHTMLEvents("htm" + ";" + "forward");
    }

    /**
     * Sets the buttons from count: 1 shows all three, 2 keeps back and home but hides forward, and
     * 999 removes all three from the layout. Any other value leaves them as they are. For example,
     * the first message shows every button, the second hides forward, and the third changes
     * nothing.
     */
    public void getVisibility() {
        if (count == 1) {
            imgBtnHomeHtmlFragment.setVisibility(View.VISIBLE);
            imgBtnHomePreviousFragment.setVisibility(View.VISIBLE);
            imgBtnNextHtmlFragment.setVisibility(View.VISIBLE);
        } else if (count == 2) {
            imgBtnHomePreviousFragment.setVisibility(View.VISIBLE);
            imgBtnHomeHtmlFragment.setVisibility(View.VISIBLE);
            imgBtnNextHtmlFragment.setVisibility(View.INVISIBLE);
        } else if (count == 999) {
            imgBtnHomePreviousFragment.setVisibility(View.GONE);
            imgBtnHomeHtmlFragment.setVisibility(View.GONE);
            imgBtnNextHtmlFragment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement WearHtmlFragmentListner, or this cast throws
        // ClassCastException.
        mListner = (WearHtmlFragmentListner) context;
        super.onAttach(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row that has no link at the same index is ignored.
        if (position < 0 || position >= linkArray.size()) {
            return;
        }
        // Sends the path and the link on two lines; a tap on the first row with path "p" and links
        // "x" and "y" sends "htm;p\nx".
        String path_url = getUrlPath + "\n" + linkArray.get(position);
        mListner.sendWearHTMLEvents("htm" + ";" + path_url);
    }

    /**
     * Implemented by the host activity, which receives every event string this fragment builds.
     */
    public interface WearHtmlFragmentListner {
        void sendWearHTMLEvents(String htmlEvents);
    }

    /**
     * Stores the list as a JSON string array under the document id of the pager's current slide,
     * which is taken to be this page's slide. commit writes it before the method returns. The list
     * is then shown through a new adapter.
     */
    public void callListView(ArrayList<String> arrayList) {
        Gson gson = new Gson();
        String docId = list.get(viewPager.getCurrentItem()).getDocId();
        String json = gson.toJson(arrayList);
        prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(docId, json);
        prefsEditor.commit();
        lvHtmlFragment.setVisibility(View.VISIBLE);
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item, arrayList);
        lvHtmlFragment.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Parses one "htm" broadcast. Tracing "path\nA\nB\n[x, y]": there are four lines, so
     * getUrlPath becomes "path" and the links become "x" and " y". Both B and the link line are
     * dropped, which leaves the single row A.
     */
    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive");
            String messageEvent = intent.getStringExtra("data");
            Timber.d(messageEvent);
            if (messageEvent != null) {
                isReceivedFromBleWear = true;
                Timber.d("String messageEvent : " + messageEvent);
                String[] items = messageEvent.split("\n");
                Timber.d("items : " + items.length);
                Timber.d("items : " + items.length);
                // Messages with fewer than three lines are ignored, and the lists keep their old
                // content. With exactly three lines, no rows are left after the two removals
                // below.
                if (items.length < 3) {
                    return;
                }
                if (!subString.isEmpty()) {
                    subString.clear();
                }

                for (String item : items) {
                    subString.add(item);
                    Timber.d("item = " + item);
                }
                Timber.d("item array = " + subString);

                if (!subHeading.isEmpty())
                    subHeading.clear();

                if (!linkArray.isEmpty())
                    linkArray.clear();

                Timber.d("subString " + subString);
                getUrlPath = subString.get(0);
                Timber.d("getUrlPath: " + getUrlPath);
                subString.remove(0);
                for (int i = 0; i < subString.size(); i++) {
                    String newString = subString.get(i);
                    subHeading.add(newString);
                }
                // The brackets are stripped and the rest is split on commas; spaces after the
                // commas stay in the links.
                String[] resultString = subHeading.get(subHeading.size() - 1).replace("[", "").replace("]", "").split(",");
                linkArray.addAll(Arrays.asList(resultString));
                // The second-to-last line is removed first and then the link line. Because there
                // are at least three lines, subHeading has at least two entries here.
                subHeading.remove(subHeading.size() - 2);
                subHeading.remove(subHeading.size() - 1);

                Timber.d("SubHeading : " + subHeading);
                Timber.d("LinkArray : " + linkArray);

                // Raised before getVisibility so that the first message reads 1.
                count++;
                getVisibility();

                callListView(subHeading);
            }
        }
    }

}
