package ibase.android.Proteus.wearPresentationPlayer;

/**
 * One slide of the phone's presentation: the phone sends each as [docId, docName, pageInfo].
 */
public class WearPresentationBLEModel {

    private String docId;
    private String docName;
    private String pageInfo;
    private String fileTypeAttach;

    public WearPresentationBLEModel() {
    }

    public WearPresentationBLEModel(String docId, String docName, String pageInfo, String fileTypeAttach) {
        this.docId = docId;
        this.docName = docName;
        this.pageInfo = pageInfo;
        this.fileTypeAttach = fileTypeAttach;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public String getFileTypeAttach() {
        return fileTypeAttach;
    }
}
