/*
 * Holds one document belonging to a brand: its id, its name, two attachment type values, page
 * information and a file path, all kept as plain strings. Unlike the brand model, every value can
 * be replaced after construction through its setter. Nothing here parses or checks the values.
 */
package jaldaRen.android.BaseE12.presentationController.presentationNavigationBar;

public class PresentationNavigationDocPlayerModel {

    private String DOC_ID;
    private String DOC_NAME;
    private String FILE_TYPE_ATTACH;
    private String DOC_TYPE_ATTACH;
    private String PAGE_INFO;
    private String FILE_PATH;

    /**
     * All six parameters are Strings taken by position, so a caller passing them in the wrong
     * order still compiles; null is stored as given.
     */
    public PresentationNavigationDocPlayerModel (String docId,String docName,String fileTypeAttach,String docTypeAttach,String pageInfo,String filePath){
        this.DOC_ID = docId;
        this.DOC_NAME = docName;
        this.FILE_TYPE_ATTACH = fileTypeAttach;
        this.DOC_TYPE_ATTACH = docTypeAttach;
        this.PAGE_INFO = pageInfo;
        this.FILE_PATH = filePath;
    }

    public String getDOC_ID() {
        return DOC_ID;
    }

    public void setDOC_ID(String DOC_ID) {
        this.DOC_ID = DOC_ID;
    }

    public String getDOC_NAME() {
        return DOC_NAME;
    }

    public void setDOC_NAME(String DOC_NAME) {
        this.DOC_NAME = DOC_NAME;
    }

    public String getFILE_TYPE_ATTACH() {
        return FILE_TYPE_ATTACH;
    }

    public void setFILE_TYPE_ATTACH(String FILE_TYPE_ATTACH) {
        this.FILE_TYPE_ATTACH = FILE_TYPE_ATTACH;
    }

    public String getDOC_TYPE_ATTACH() {
        return DOC_TYPE_ATTACH;
    }

    public void setDOC_TYPE_ATTACH(String DOC_TYPE_ATTACH) {
        this.DOC_TYPE_ATTACH = DOC_TYPE_ATTACH;
    }

    public String getPAGE_INFO() {
        return PAGE_INFO;
    }

    public void setPAGE_INFO(String PAGE_INFO) {
        this.PAGE_INFO = PAGE_INFO;
    }

    /**
     * Returned exactly as stored; unlike the brand image path, nothing here joins it to a storage
     * root.
     */
    public String getFILE_PATH() {
        return FILE_PATH;
    }

    public void setFILE_PATH(String FILE_PATH) {
        this.FILE_PATH = FILE_PATH;
    }
}
