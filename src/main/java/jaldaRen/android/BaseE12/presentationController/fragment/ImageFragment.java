package jaldaRen.android.BaseE12.presentationController.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;
import jaldaRen.android.BaseE12.presentationController.interfaces.PlayerPageListner;

/**
 * A jpg or png page.
 */
public class ImageFragment extends PlayerPageFragment {

    private ImageFragmentListner mListner;
    private ImageView imageView;

    public ImageFragment() {
    }

    public ImageFragment(PresentationPlayerModel presentationPlayerModel) {
        super(presentationPlayerModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListner = (ImageFragmentListner) getActivity();
        imageView = new ImageView(getActivity());
        imageView.setImageBitmap(BitmapFactory.decodeFile(getDocumentFile().getPath()));
        return imageView;
    }

    @Override
    protected void onPageShown() {
        mListner.sendImageEvents("img;" + getTitle());
    }

    @Override
    protected void onRemoteData(String data) {
        if (data.equals("sync_data"))
            mListner.sendImageEvents("img;" + getTitle());
    }

    @Override
    protected void showAnnotation() {
        mListner.showImageAnnotation(presentationPlayerModel.getDocId());
    }

    public interface ImageFragmentListner extends PlayerPageListner {
        void showImageAnnotation(String contentId);

        void sendImageEvents(String stringCode);
    }
}
