/*
 * Holds a tag name, a JSON array of points and a draw-time string together. The no-argument
 * constructor leaves all three null until the setters fill them.
 */
package com.renvovia.plugins.pdfViewer;

import org.json.JSONArray;

public class SearchAnnoationList {

    private String tagName;
    private JSONArray jsonArrayPoints;
    private String drawTime;

    public SearchAnnoationList() {

    }

    public SearchAnnoationList(String name, JSONArray points, String drawTime) {
        this.tagName = name;
        this.jsonArrayPoints = points;
        this.drawTime = drawTime;
    }

    /**
     * getDetails and setDetails read and write tagName; there is no separate details field.
     */
    public String getDetails() {
        return tagName;
    }

    public void setDetails(String details) {
        this.tagName = details;
    }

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
}
