package jaldaRen.android.BaseE12.callplanningappwidget;

import java.util.LinkedHashMap;

/**
 * One row of the widget list. Gson reads stored lists back into this class by field name, so
 * renaming a field drops that value from lists saved earlier.
 */
public class CallPlanningWidgetListDataModel implements Comparable<CallPlanningWidgetListDataModel>{
    private String startTime;
    private String endTime;
    private long diff;
    /**
     * Action entries keep their insertion order. Putting an existing key replaces its value but
     * keeps its place.
     */
    private LinkedHashMap<String, String> data;
    /**
     * Holds only what setActionSize stores. It is not kept in step with data.
     */
    private int size;
    private String message;
    private String geofenceId;
    private boolean isAtTop = false;
    private boolean widgetData = true;

    private double longitude;
    private double latitude;
    private double distance;
    private String customerSerialNo;
    int viewMoreClickCounter = 0;
    int totalListItems = 0;

    private String imgUrl;



    public boolean isWidgetData() {
        return widgetData;
    }

    public void setWidgetData(boolean widgetData) {
        this.widgetData = widgetData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public CallPlanningWidgetListDataModel() {
        data = new LinkedHashMap<>();
    }

    public LinkedHashMap<String, String> getActionData() {
        return data;
    }

    public void setActionData(String key, String value) {
        data.put(key, value);
    }

    public String getGeofenceId() {
        return this.geofenceId;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public int getActionSize() {
        return size;
    }

    public void setActionSize(int size) {
        this.size = size;
    }

    public boolean isAtTop() {
        return isAtTop;
    }

    public void setAtTop(boolean atTop) {
        isAtTop = atTop;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Only isAtTop is compared. Rows with the same flag are equal, so a stable sort such as
     * Collections.sort keeps their earlier order.
     */
    @Override
    public int compareTo(CallPlanningWidgetListDataModel another) {
        // the calls at the top first
        return Boolean.compare(another.isAtTop, this.isAtTop);

    }


    public void setTime(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }


    public void setTimediff(long diff) {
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

    public String getCustomerSerialNo() {
        return customerSerialNo;
    }

    public void setCustomerSerialNo(String customerSerialNo) {
        this.customerSerialNo = customerSerialNo;
    }
}
