/*
 * Displays one 3D model file, named by a PresentationPlayerModel, in an ARCore scene hosted by a
 * child Sceneform ArFragment. onCreateView picks one of three screens: an error layout when ARCore
 * is unavailable, a message when the device is too old, or the scene with refresh and delete
 * buttons. onStart loads the model asynchronously and installs a plane-tap listener that anchors a
 * scaled, draggable copy at each tap. Tapping a placed copy marks it for the delete button, and
 * refresh detaches every anchor. The host activity must implement ArObjectFragmentListner, which
 * handles the title, the lock toggle and closing.
 */
package jaldaRen.android.BaseE12.presentationController.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.Anchor;
import com.google.gson.Gson;
import com.google.ar.core.ArCoreApk;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;

import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.arcore.ArObjectModel;
import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class ArObjectFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ArObjectFragment";
    private Uri selectedUri;
    ArFragment arFragment;
    ModelRenderable lampPostRenderable;
    ArrayList<ArObjectModel> objArrayList = new ArrayList<>();
    /**
     * isStarted is true between onResume and onStop, and isVisible mirrors the last user-visible
     * hint; the title is set only when both are true, from whichever of the two callbacks comes
     * second.
     */
    private boolean isStarted, isVisible;
    /**
     * Starts true; toggleLock passes the current value to the listener and then flips it.
     */
    private boolean isLocked = true;
    private Group group_fragment_ar_object;
    private TextView tv_fragment_ar_object;
    private Menu menu;
    private PresentationPlayerModel presentationPlayerModel;
    private Button btn_scene_refresh, btn_scene_delete;
    /**
     * Compared as a number against the OpenGL ES version string the device reports.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;
    private String getFilePath;
    /**
     * anchorNode is overwritten by every placement, and hasAnchorNode receives the same node.
     */
    private AnchorNode anchorNode, hasAnchorNode;
    /**
     * Null until a placed model is tapped, and it stays set after a delete.
     */
    private Node nodeToRemove;
    private AnchorNode selectedAnchorNode;

    public ArObjectFragment() {
    }

    public ArObjectFragment(PresentationPlayerModel presentationPlayerModel) {
        this.presentationPlayerModel = presentationPlayerModel;
        // kept in the arguments, for the fragment the system creates again
        Bundle arguments = new Bundle();
        arguments.putString("presentationPlayerModel", new Gson().toJson(presentationPlayerModel));
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the system recreates the fragment through the empty constructor this field is null,
        // so it is rebuilt from the JSON argument; requireArguments throws if no arguments were
        // set.
        if (presentationPlayerModel == null)
            presentationPlayerModel = new Gson().fromJson(requireArguments().getString("presentationPlayerModel"), PresentationPlayerModel.class);

        // When ARCore reports no support, the error layout is returned before any lookup, so
        // arFragment, the buttons and getFilePath stay null.
        if (!maybeEnableArButton(getActivity())) {
            View view = inflater.inflate(R.layout.fragment_ar_object_error, container,
                    false);
            return view;
        }

        View view = inflater.inflate(R.layout.fragment_ar_object, container,
                false);


        // Failing the Android version or OpenGL check hides the scene group and shows the message
        // text; no listeners or menu are set up in that case.
        if (!checkIsSupportedDeviceOrFinish(getActivity())) {
            group_fragment_ar_object = view.findViewById(R.id.group_fragment_ar_object);
            tv_fragment_ar_object = view.findViewById(R.id.tv_fragment_ar_object);
            group_fragment_ar_object.setVisibility(View.INVISIBLE);
            tv_fragment_ar_object.setVisibility(View.VISIBLE);
        } else {
            arFragment = (ArFragment) getChildFragmentManager().findFragmentById(R.id.ux_fragment);

            btn_scene_refresh = view.findViewById(R.id.btn_scene_refresh);
            btn_scene_delete = view.findViewById(R.id.btn_scene_delete);

            btn_scene_refresh.setOnClickListener(this);
            btn_scene_delete.setOnClickListener(this);

            // Copied once here and used by onStart to build the model's file path.
            getFilePath = presentationPlayerModel.getFilepath();

            setHasOptionsMenu(true);
        }


        return view;
    }

    /**
     * Returns whether ARCore reports AR as supported at the moment of the call; an answer still
     * being checked is transient and not supported, so it yields false. Called again from
     * onCreateView, onStart and onResume.
     */
    public boolean maybeEnableArButton(FragmentActivity activity) {

        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(activity);
        if (availability.isTransient()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 200);
        }
        if (availability.isSupported()) {
            Log.d(TAG, "maybeEnableArButton: supported");
            return true;
        } else { // Unsupported or unknown.
            Log.d(TAG, "maybeEnableArButton: not supported");
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Example: a device reporting "3.2" parses to 3.2 and passes, while "2.0" is below 3.0 and
     * returns false with a toast. A non-numeric string would make parseDouble throw.
     */
    public static boolean checkIsSupportedDeviceOrFinish(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.e(TAG, "Sceneform requires Android N or later");
            Toast.makeText(activity, "Sceneform requires Android N or later", Toast.LENGTH_LONG).show();
            return false;
        }
        String openGlVersionString =
                ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo()
                        .getGlEsVersion();
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            Log.e(TAG, "Sceneform requires OpenGL ES 3.0 later");
            Toast.makeText(activity, "Sceneform requires OpenGL ES 3.0 or later", Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!maybeEnableArButton(getActivity())) {
            return;
        }

        // Looked up again because the child fragment belongs to the current view, which may have
        // been recreated since onCreateView.
        arFragment = (ArFragment) getChildFragmentManager().findFragmentById(R.id.ux_fragment);

        Timber.d("Final Array: " + objArrayList.toString());
        // The path is the parent of the files directory followed directly by the stored file path;
        // for a parent P and a file path "/m.glb" that gives P/m.glb.
        selectedUri = Uri.fromFile(new File(getActivity().getFilesDir().getParent() + getFilePath));
        Timber.d("selectedUri: " + selectedUri);

        Timber.d("objArrayList.size : " + String.valueOf(objArrayList.size()));
        Timber.d("objArrayList : " + objArrayList.toString());

        // Loading is asynchronous, so lampPostRenderable stays null until it completes and taps
        // arriving before then are ignored. On failure a centred toast appears and the field keeps
        // its previous value.
        ModelRenderable.builder()
                .setSource(getActivity(), Uri.fromFile(new File(getActivity().getFilesDir().getParent() + getFilePath)))
                .build()
                .thenAccept(renderable -> lampPostRenderable = renderable)
                .exceptionally(
                        throwable -> {
                            Toast toast =
                                    Toast.makeText(getActivity(), "Unable to load Object renderable", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return null;
                        });


        if (getActivity() == null) {
            return;
        }

        // Each tap on a detected plane creates an anchor at the hit point and places another copy
        // of the model there.
        arFragment.setOnTapArPlaneListener(
                (hitTestResult, plane, motionEvent) -> {
                    // If there is no lamp post yet, ignore the tap.
                    if (lampPostRenderable == null) {
                        return;
                    }
                    Timber.d("in new tap listener");
                    addNodeToScene(hitTestResult.createAnchor(), selectedUri);

                });

    }

    /**
     * Starts another asynchronous load of the uri that updates lampPostRenderable later, but the
     * node below takes the value the field holds right now, loaded by onStart or an earlier tap.
     */
    private void addNodeToScene(Anchor anchor, Uri uri) {
        Timber.d("addNodeToScene");

        arFragment = (ArFragment) getChildFragmentManager().findFragmentById(R.id.ux_fragment);

        ModelRenderable.builder()
                .setSource(getActivity(), uri)
                .build()
                .thenAccept(renderable -> lampPostRenderable = renderable)
                .exceptionally(
                        throwable -> {
                            Toast toast =
                                    Toast.makeText(getActivity(), "Unable to load Object renderable", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return null;
                        });

        // Attach the model to a new anchor node in the scene.

        anchorNode = new AnchorNode(anchor);
        TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());

        // Each copy starts at one tenth size, and pinching may take it from that size up to 5.0,
        // fifty times the start.
        node.setLocalScale(new Vector3(0.1f, 0.1f, 0.1f));
        node.getScaleController().setMaxScale(5.0f);
        node.getScaleController().setMinScale(0.1f);
        node.setRenderable(lampPostRenderable);
        node.setParent(anchorNode);
        Timber.d("addNodeToScene 1 ");
        arFragment.getArSceneView().getScene().addChild(anchorNode);
        // Selecting the new node makes it the target of the transformation gestures straight away.
        node.select();
        hasAnchorNode = anchorNode;
        Timber.d("addNodeToScene downside");

        node.setOnTapListener(
                new Node.OnTapListener() {
                    @Override
                    public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
                        // The field is read when the tap happens, so selectedAnchorNode receives
                        // the most recently placed anchor node at that moment.
                        selectedAnchorNode = anchorNode;
                        // getNode returns the tapped model node itself rather than its anchor
                        // parent, and that node is what the delete button removes.
                        nodeToRemove = hitTestResult.getNode();
                    }
                });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");

        super.onResume();

        if (!maybeEnableArButton(getActivity())) {
            return;
        }

        arFragment = (ArFragment) getChildFragmentManager().findFragmentById(R.id.ux_fragment);

        isStarted = true;
        // Sets the title only if the visible hint already arrived; otherwise setUserVisibleHint
        // does it later.
        if (isVisible)
            loadARObject();
    }

    private void loadARObject() {
        // The title is the document name minus its last four characters, so "chair.glb" becomes
        // "chair". mListner must already be set by onAttach.
        mListner.setTitleMessage(presentationPlayerModel.getDocName()
                .substring(0, presentationPlayerModel.getDocName().length() - 4));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");

        super.onPause();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.ar_object_menu, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.lock:
                toggleLock();
                break;

            case R.id.done:
                mListner.finishActivity();
                break;
        }
        // Both handled items still fall through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void toggleLock() {
        // The first call passes true to the listener; whatever boolean the listener returns picks
        // the icon, independent of isLocked.
        if (isLocked) {
            toggleLockUnlockIcon(mListner.toggleViewLockUnlock(true));
            isLocked = false;
        } else {
            toggleLockUnlockIcon(mListner.toggleViewLockUnlock(false));
            isLocked = true;
        }
    }

    private void toggleLockUnlockIcon(boolean isLock) {

        // menu is set only in onCreateOptionsMenu, which runs only on the supported path, so this
        // relies on the menu having been created.
        MenuItem lockUnlockMenuItem = menu.findItem(R.id.lock);

        if (getActivity() != null) {
            if (isLock) {
                lockUnlockMenuItem.setIcon(getActivity().getDrawable(R.drawable.ic_padlock));
            } else {
                lockUnlockMenuItem.setIcon(getActivity().getDrawable(R.drawable.ic_padunlock));
            }
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        // Clearing this stops a later visibility hint from setting the title while the fragment is
        // stopped.
        isStarted = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted) {
            loadARObject();
            Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        } else {
            Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException when the host activity does not implement
        // ArObjectFragmentListner. The field is assigned before any listener call can happen.
        mListner = (ArObjectFragmentListner) context;
        super.onAttach(context);
    }

    public interface ArObjectFragmentListner {
        void setTitleMessage(String title);

        void downloadSearchAnnotationData(String downloadJsonAnnotationData);

        void finishActivity();

        void sendImageEvents(String event);

        boolean toggleViewLockUnlock(boolean isLocked);

        void removeFullScreen();

        void showImageAnnotation(String annotationImagePath);
    }

    private ArObjectFragmentListner mListner;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scene_refresh:
                removePreviousAnchors();
                break;

            case R.id.btn_scene_delete:
                // nodeToRemove is null until a placed model has been tapped, which leads to the
                // prompt toast instead.
                removeAnchorNode(nodeToRemove);
                break;
        }
    }

    private void removeAnchorNode(Node nodeToremove) {
        //Remove an anchor node
        if (nodeToremove != null) {
            arFragment.getArSceneView().getScene().removeChild(nodeToremove);
            nodeToremove.removeChild(nodeToremove);
            // Clearing the parent is what detaches the tapped model from its anchor node; the
            // anchor itself remains in the scene and tracked.
            nodeToremove.setParent(null);
            Toast.makeText(getActivity(), "Delete - anchorNode removed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Tap on any AnchorNode to Delete", Toast.LENGTH_SHORT).show();
        }
    }

    private void removePreviousAnchors() {
        // The children are copied first because setParent(null) removes a node from the scene's
        // own child list during the loop. Only anchor nodes that still hold an anchor are detached
        // and removed.
        ArrayList<Node> childNodes = new ArrayList<>(arFragment.getArSceneView().getScene().getChildren());
        for (Node node : childNodes) {
            if (node instanceof AnchorNode) {
                if (((AnchorNode) node).getAnchor() != null) {
                    ((AnchorNode) node).getAnchor().detach();
                    ((AnchorNode) node).setParent(null);
                }
            }
        }
    }

}
