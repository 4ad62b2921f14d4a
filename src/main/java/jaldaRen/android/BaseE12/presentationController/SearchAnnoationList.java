/*
 * Holds one annotation record: a tag name, a JSONArray of points, the draw time, a document id, a
 * video pause time and a page. Tag name, points and draw time can be replaced afterwards. The id,
 * pause time and page stay as constructed.
 */
package jaldaRen.android.BaseE12.presentationController;

import org.json.JSONArray;

public class SearchAnnoationList {

    private String tagName;
    private JSONArray jsonArrayPoints;
    private String drawTime;
    private String docId;
    private String videoPauseTime;
    private String currentPage;

    /**
     * The argument order differs from the field order: currentPage is the second argument and the
     * points come third.
     */
    public SearchAnnoationList(String tagName, String currentPage, JSONArray jsonArrayPoints, String drawTime, String docId, String
            videoPauseTime) {
        this.tagName = tagName;
        this.jsonArrayPoints = jsonArrayPoints;
        this.drawTime = drawTime;
        this.docId = docId;
        this.videoPauseTime = videoPauseTime;
        this.currentPage = currentPage;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Despite its name this replaces only the tag name.
     */
    public void setDetails(String tagName) {
        this.tagName = tagName;
    }

    /**
     * The stored array itself is returned, so changes made through it by a caller show up in this
     * record.
     */
    public JSONArray getJsonArrayPoints() {
        return jsonArrayPoints;
    }

    public void setJsonArrayPoints(JSONArray jsonArrayPoints) {
        this.jsonArrayPoints = jsonArrayPoints;
    }

    public String getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(String drawTime) {
        this.drawTime = drawTime;
    }

    public String getDocId() {
        return docId;
    }

    public String getVideoPauseTime() {
        return videoPauseTime;
    }

    public String getCurrentPage() {
        return currentPage;
    }
}
