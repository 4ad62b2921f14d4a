package jaldaRen.android.BaseE12.presentationController.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jaldaRen.android.BaseE12.Uzipfile.Decompress;
import jaldaRen.android.BaseE12.Uzipfile.OnDecompressCompleted;
import jaldaRen.android.BaseE12.presentationController.PresentationPlayerModel;
import jaldaRen.android.BaseE12.presentationController.interfaces.PlayerPageListner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * A zip page: the zip is extracted beside itself and its PAGE_INFO page shown in a WebView. Each page
 * shown is sent to the remote as "htm;<url>\n<link text>...\n<title>\n[<href>,...]"; the remote answers
 * "goBack", "home", "forward" or "<url>\n<href>".
 */
public class HtmlPlayerFragment extends PlayerPageFragment {

    private HtmlFragmentListner mListner;
    private WebView webView;
    private File homePage;

    public HtmlPlayerFragment() {
    }

    public HtmlPlayerFragment(PresentationPlayerModel presentationPlayerModel) {
        super(presentationPlayerModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListner = (HtmlFragmentListner) getActivity();
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mListner.createLog("html " + url);
                mListner.sendHTMLEvents("htm;" + pageMessage(url));
            }
        });
        File zip = getDocumentFile();
        final File folder = new File(zip.getParent(), zip.getName().replace(".zip", ""));
        if (folder.isDirectory()) {
            loadHome(folder);
        } else {
            new Decompress(zip.getPath(), folder.getPath() + File.separator, getActivity(), new OnDecompressCompleted() {
                @Override
                public void OnDecompressCompleted() {
                    loadHome(folder);
                }
            }).execute();
        }
        return webView;
    }

    private void loadHome(File folder) {
        homePage = find(folder, presentationPlayerModel.getPageInfo());
        if (homePage != null)
            webView.loadUrl(Uri.fromFile(homePage).toString());
    }

    private static File find(File folder, String name) {
        File[] files = folder.listFiles();
        if (files == null)
            return null;
        for (File f : files) {
            File found = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** the page at url with its links, in the form the remotes read */
    private String pageMessage(String url) {
        StringBuilder message = new StringBuilder(url);
        List<String> hrefs = new ArrayList<>();
        String title = "";
        try {
            Document doc = Jsoup.parse(new File(Uri.parse(url).getPath()), "UTF-8");
            title = doc.title();
            for (Element link : doc.select("a[href]")) {
                message.append("\n").append(link.text());
                hrefs.add(link.attr("href"));
            }
        } catch (IOException e) {
            Timber.e(e);
        }
        return message.append("\n").append(title).append("\n").append(hrefs.toString().replace(", ", ",")).toString();
    }

    @Override
    protected void onPageShown() {
    }

    @Override
    protected void onRemoteData(String data) {
        if (data.equals("sync_data")) {
            if (webView.getUrl() != null)
                mListner.sendHTMLEvents("htm;" + pageMessage(webView.getUrl()));
        } else if (data.equals("goBack")) {
            if (webView.canGoBack())
                webView.goBack();
        } else if (data.equals("forward")) {
            if (webView.canGoForward())
                webView.goForward();
        } else if (data.equals("home")) {
            if (homePage != null)
                webView.loadUrl(Uri.fromFile(homePage).toString());
        } else if (data.contains("\n")) {
            String[] lines = data.split("\n");
            // an empty href stays on the page
            if (lines.length < 2)
                return;
            File page = new File(new File(Uri.parse(lines[0]).getPath()).getParentFile(), lines[1].trim());
            webView.loadUrl(Uri.fromFile(page).toString());
        } else if (data.startsWith("file:")) {
            webView.loadUrl(data);
        }
    }

    @Override
    protected void showAnnotation() {
        mListner.showHtmlAnnotation(presentationPlayerModel.getDocId(), webView.getUrl());
    }

    public interface HtmlFragmentListner extends PlayerPageListner {
        void showHtmlAnnotation(String contentId, String webPageUrl);

        void sendHTMLEvents(String stringCode);
    }
}
