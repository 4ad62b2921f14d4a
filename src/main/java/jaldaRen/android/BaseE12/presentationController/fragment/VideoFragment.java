package jaldaRen.android.BaseE12.presentationController.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;
import jaldaRen.android.BaseE12.presentationController.interfaces.PlayerPageListner;

import timber.log.Timber;

/**
 * An mp4 page with play, pause, forward and rewind, from its own buttons or from a remote
 * ("ply", "pus", "fwd", "bwd"; "vid;<ms>" seeks).
 */
public class VideoFragment extends PlayerPageFragment implements View.OnClickListener {

    private static final int SKIP_MS = 10000;
    private VideoFragmentListner mListner;
    private VideoView videoView;
    private View imgBtnPlay, imgBtnPause;

    public VideoFragment() {
    }

    public VideoFragment(PresentationPlayerModel presentationPlayerModel) {
        super(presentationPlayerModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListner = (VideoFragmentListner) getActivity();
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = view.findViewById(R.id.videoView);
        videoView.setVideoPath(getDocumentFile().getPath());
        imgBtnPlay = view.findViewById(R.id.imgBtnPlayVideoFragment);
        imgBtnPause = view.findViewById(R.id.imgBtnPauseVideoFragment);
        imgBtnPlay.setOnClickListener(this);
        imgBtnPause.setOnClickListener(this);
        view.findViewById(R.id.imgBtnForwardVideoFragment).setOnClickListener(this);
        view.findViewById(R.id.imgBtnRewindVideoFragment).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String event = v.getId() == R.id.imgBtnPlayVideoFragment ? "ply"
                : v.getId() == R.id.imgBtnPauseVideoFragment ? "pus"
                : v.getId() == R.id.imgBtnForwardVideoFragment ? "fwd" : "bwd";
        control(event);
        mListner.sendVideoEvents("vid;" + event);
    }

    private void control(String event) {
        switch (event) {
            case "ply":
                videoView.start();
                break;
            case "pus":
                videoView.pause();
                break;
            case "fwd":
                videoView.seekTo(videoView.getCurrentPosition() + SKIP_MS);
                break;
            case "bwd":
                videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - SKIP_MS));
                break;
        }
        imgBtnPlay.setVisibility(videoView.isPlaying() ? View.INVISIBLE : View.VISIBLE);
        imgBtnPause.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.INVISIBLE);
        mListner.createLog("video " + event + " " + videoView.getCurrentPosition());
    }

    @Override
    protected void onPageShown() {
    }

    @Override
    protected void onRemoteData(String data) {
        if (data.equals("sync_data")) {
            mListner.sendVideoEvents("vid;" + (videoView.isPlaying() ? "ply" : "pus"));
        } else if (data.startsWith("vid;")) {
            try {
                videoView.seekTo(Integer.parseInt(data.substring(4).trim()));
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        } else {
            control(data);
        }
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    protected void showAnnotation() {
        videoView.pause();
        mListner.showVideoAnnotation(presentationPlayerModel.getDocId(), videoView.getCurrentPosition());
    }

    public interface VideoFragmentListner extends PlayerPageListner {
        void showVideoAnnotation(String contentId, int videoPausePosition);

        void sendVideoEvents(String stringCode);
    }
}
