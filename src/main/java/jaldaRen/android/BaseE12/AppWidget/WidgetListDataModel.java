/*
 * Holds one entry of the widget's list: its message, geofence id, coordinates, time window, image
 * url and named action URLs, plus the distance and time difference that WidgetRefreshBroadcast
 * computes for it. WidgetRefreshBroadcast stores lists of these as JSON through Gson, which uses
 * field names as keys, so renaming a field changes the stored format and what can be read back.
 * compareTo puts entries with isAtTop set first.
 */
package jaldaRen.android.BaseE12.AppWidget;

import java.util.LinkedHashMap;

public class WidgetListDataModel implements Comparable<WidgetListDataModel>{

    public boolean isWidgetData() {
        return widgetData;
    }

    public void setWidgetData(boolean widgetData) {
        this.widgetData = widgetData;
    }

    boolean widgetData=true;
    String imgUrl;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    String message;

    /**
     * Returns the map itself, so changes made through it affect this entry.
     */
    public LinkedHashMap<String, String> getActionData() {
        return data;
    }

    /**
     * put replaces the url for a repeated actionName; the LinkedHashMap keeps that key's first
     * insertion position, so actions come back in the order they were first added.
     */
    public void setActionData(String actionName,String taskUrl) {
        this.data.put(actionName,taskUrl);
    }

    LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

    public String getGeofence_id() {
        return geofence_id;
    }

    public void setGeofence_id(String geofence_id) {
        this.geofence_id = geofence_id;
    }

    String geofence_id;

    /**
     * Set on its own; nothing here ties it to the number of entries in data.
     */
    public int getActionSize() {
        return size;
    }

    public void setActionSize(int size) {
        this.size = size;
    }

    int size;

    public boolean isAtTop() {
        return isAtTop;
    }

    public void setAtTop(boolean atTop) {
        isAtTop = atTop;
    }

    boolean isAtTop = false;


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude,double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    double latitude;
    double longitude;

    /**
     * Kilometres rounded to one decimal, as WidgetRefreshBroadcast sets it.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    double distance;

    @Override
    public int compareTo(WidgetListDataModel o) {

        // the tasks at the top first
        return Boolean.compare(o.isAtTop, isAtTop);
    }


    /**
     * Kept as "HH:mm" strings; WidgetRefreshBroadcast parses StartTime with that pattern.
     */
    String StartTime, EndTime;
    public void setTime(String StartTime, String EndTime){
        this.StartTime = StartTime;
        this.EndTime = EndTime;
    }
    public String getStartTime(){
        return StartTime;
    }
    public String getEndTime(){
        return EndTime;
    }

    /**
     * Milliseconds from now until StartTime, filled in by WidgetRefreshBroadcast.
     */
    long diff;
    public void setTimediff(long diff){
        this.diff = diff;
    }
    public long getTimediff(){
        return diff;
    }


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String toString() {
        return "WidgetListDataModel{" +
                "message='" + message + '\'' +
                ", geofence_id='" + geofence_id + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", size=" + size +
                ", isAtTop=" + isAtTop +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", diff=" + diff +
                ", widgetData=" + widgetData +
                ", imgUrl='" + imgUrl + '\'' +
                ", data=" + data +
                '}';
    }
}
