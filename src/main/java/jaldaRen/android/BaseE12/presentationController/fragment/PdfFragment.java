package jaldaRen.android.BaseE12.presentationController.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;
import jaldaRen.android.BaseE12.presentationController.interfaces.PlayerPageListner;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * A pdf page: shows the page that PAGE_INFO names ("3" or a range "3-5"), or the one a remote asks for ("pdf;<page>").
 */
public class PdfFragment extends PlayerPageFragment {

    private PdfFragmentListner mListner;
    private ImageView pageView;
    private int currentPage;

    public PdfFragment() {
    }

    public PdfFragment(PresentationPlayerModel presentationPlayerModel) {
        super(presentationPlayerModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListner = (PdfFragmentListner) getActivity();
        pageView = new ImageView(getActivity());
        pageView.setBackgroundColor(Color.WHITE);
        try {
            showPdfPage(Integer.parseInt(presentationPlayerModel.getPageInfo().split("-")[0].trim()));
        } catch (NumberFormatException | NullPointerException e) {
            showPdfPage(1);
        }
        return pageView;
    }

    private void showPdfPage(int page) {
        Bitmap bitmap = renderPdfPage(getDocumentFile(), page);
        if (bitmap != null) {
            pageView.setImageBitmap(bitmap);
            currentPage = page;
        }
    }

    /** page (1-based) of the pdf file as a bitmap, null when the file has no such page */
    public static Bitmap renderPdfPage(File file, int page) {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            if (page < 1 || page > renderer.getPageCount())
                return null;
            try (PdfRenderer.Page pdfPage = renderer.openPage(page - 1)) {
                Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    protected void onPageShown() {
        mListner.sendPdfEvents("pdf;" + getTitle());
    }

    @Override
    protected void onRemoteData(String data) {
        if (data.equals("sync_data")) {
            mListner.sendPdfEvents("pdf;" + getTitle());
        } else if (data.startsWith("pdf;")) {
            try {
                showPdfPage(Integer.parseInt(data.substring(4).trim()));
            } catch (NumberFormatException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    protected void showAnnotation() {
        mListner.showPdfAnnotation(currentPage, presentationPlayerModel.getDocId(), 1f);
    }

    public interface PdfFragmentListner extends PlayerPageListner {
        void showPdfAnnotation(int currentPosition, String contentId, float zoom);

        void sendPdfEvents(String stringCode);
    }
}
