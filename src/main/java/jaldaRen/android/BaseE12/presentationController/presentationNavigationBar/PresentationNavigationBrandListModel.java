/*
 * Holds one brand as built from its seven constructor arguments: display values, image locations
 * and the brand's documents. With getters only, the values stay as constructed. The navigation
 * adaptor reads the description, the code and the image path for each row.
 */
package jaldaRen.android.BaseE12.presentationController.presentationNavigationBar;

import java.util.List;

public class PresentationNavigationBrandListModel {
    private String IMG_FOLDER;
    private String IMG_URL;
    private String BRAND_CODE;
    private String DESCRIPTION;
    private String TAG_LINE;
    private String DOWNLOAD_IMG_URL;

    public String getIMG_FOLDER() {
        return IMG_FOLDER;
    }

    public String getIMG_URL() {
        return IMG_URL;
    }

    public String getBRAND_CODE() {
        return BRAND_CODE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public String getTAG_LINE() {
        return TAG_LINE;
    }

    public String getDOWNLOAD_IMG_URL() {
        return DOWNLOAD_IMG_URL;
    }

    /**
     * Returns the very list passed to the constructor, so changes to it are shared with whoever
     * built the model.
     */
    public List<PresentationNavigationDocPlayerModel> getDocList() {
        return docList;
    }

    private List<PresentationNavigationDocPlayerModel>docList;
    /**
     * Arguments are stored in order; all but the last are Strings, so swapping two of them
     * compiles without warning.
     */
    public PresentationNavigationBrandListModel(String imageFolder,String imageUrl,String brandCode, String description, String tagLine,
                                                String downloadImage, List<PresentationNavigationDocPlayerModel> docs) {

        this.IMG_FOLDER = imageFolder;
        this.IMG_URL=imageUrl;
        this.BRAND_CODE = brandCode;
        this.DESCRIPTION = description;
        this.TAG_LINE = tagLine;
        this.DOWNLOAD_IMG_URL = downloadImage;
        this.docList = docs;

    }


}
