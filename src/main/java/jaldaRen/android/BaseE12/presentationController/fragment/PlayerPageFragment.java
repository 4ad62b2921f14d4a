package jaldaRen.android.BaseE12.presentationController.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;
import jaldaRen.android.BaseE12.presentationController.interfaces.PlayerPageListner;

import java.io.File;

import timber.log.Timber;

/**
 * What the player's pages share: their document, the menu (annotate, search, lock, done), and the
 * commands of a remote (broadcasts REC_DATA "data" from BLE, WEAR_REC_DATA "wear_data" from the watch)
 * received while the page is the one shown.
 */
public abstract class PlayerPageFragment extends Fragment {

    protected PresentationPlayerModel presentationPlayerModel;
    private PlayerPageListner pageListner;
    private boolean isVisible, isStarted, isRegistered, isLocked;
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.hasExtra("data") ? intent.getStringExtra("data") : intent.getStringExtra("wear_data");
            Timber.d("remote data: %s", data);
            if (data != null)
                onRemoteData(data);
        }
    };

    protected PlayerPageFragment() {
    }

    protected PlayerPageFragment(PresentationPlayerModel presentationPlayerModel) {
        this.presentationPlayerModel = presentationPlayerModel;
        // kept in the arguments, for the page the system creates again
        Bundle arguments = new Bundle();
        arguments.putString("presentationPlayerModel", new Gson().toJson(presentationPlayerModel));
        setArguments(arguments);
    }

    /** the page became the one shown */
    protected abstract void onPageShown();

    /** a command from the remote: "sync_data" asks the page to send its state */
    protected abstract void onRemoteData(String data);

    /** opens the annotation overlay over this page */
    protected abstract void showAnnotation();

    /** the document's file, kept under the app's data folder */
    protected File getDocumentFile() {
        return new File(requireContext().getFilesDir().getParent() + presentationPlayerModel.getFilepath());
    }

    protected String getTitle() {
        String docName = presentationPlayerModel.getDocName();
        return docName.contains(".") ? docName.substring(0, docName.lastIndexOf('.')) : docName;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        pageListner = (PlayerPageListner) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presentationPlayerModel == null)
            presentationPlayerModel = new Gson().fromJson(requireArguments().getString("presentationPlayerModel"), PresentationPlayerModel.class);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;
        if (isVisible)
            showPage();
    }

    @Override
    public void onStop() {
        isStarted = false;
        unregister();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted)
            showPage();
        if (!isVisibleToUser)
            unregister();
    }

    private void showPage() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter("REC_DATA");
            filter.addAction("WEAR_REC_DATA");
            ContextCompat.registerReceiver(requireActivity(), dataReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isRegistered = true;
        }
        pageListner.setTitleMessage(getTitle());
        pageListner.createLog(presentationPlayerModel.getDocId() + " opened");
        onPageShown();
    }

    private void unregister() {
        if (isRegistered) {
            requireActivity().unregisterReceiver(dataReceiver);
            isRegistered = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.player_page_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.annotate:
                showAnnotation();
                return true;
            case R.id.search:
                pageListner.downloadSearchAnnotationData(presentationPlayerModel.getDocId());
                return true;
            case R.id.lock:
                isLocked = !isLocked;
                item.setIcon(pageListner.toggleViewLockUnlock(isLocked) ? R.drawable.ic_padlock : R.drawable.ic_padunlock);
                return true;
            case R.id.done:
                pageListner.finishActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
