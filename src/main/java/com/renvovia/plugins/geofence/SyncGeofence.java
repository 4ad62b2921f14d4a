/*
 * Receives geofence and call-planning lists as JSON from the Cordova web layer and stores them as
 * Gson JSON in SharedPreferences for the home-screen widgets. Each entry's XMLData is itself JSON
 * holding coordinates, start and end times and an array of action XML snippets, whose BUTTON_NAME
 * text becomes the action's key. A sync runs in an AsyncTask: the background thread builds a new
 * list or merges one entry into the stored list, and the main thread saves it, adds distance from
 * the last stored user position and time until start, saves again and broadcasts a widget refresh.
 * Geofence saves also publish up to four launcher shortcuts built from the first entry's actions.
 * State is shared through instance fields: the two working lists, which execute clears before each
 * sync, and lat/lon, which carry coordinates from the add methods to the parse methods.
 */
package com.renvovia.plugins.geofence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.AppWidget.CollectionAppWidgetProvider;
import jaldaRen.android.BaseE12.AppWidget.WidgetListDataModel;
import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.callplanningappwidget.CallPlanningAppWidgetProvider;
import jaldaRen.android.BaseE12.callplanningappwidget.CallPlanningWidgetListDataModel;
import jaldaRen.android.BaseE12.utils.AppStaticMethods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;

/**
 * @ Controller : SyncGeofence
 * This Plugin class is used to perform operations from cordova,
 * 1.sync geofence(parse and get values)
 * 2.Delete sync geofence
 * 3.get GeoFence Start time
 * 4.sync calendar (plan your call)
 *
 */
public class SyncGeofence extends CordovaPlugin {
    /**
     * Hand-off from addGeofence and addCallPlanningGeofence to the matching parse method. Each
     * entry overwrites both values before its model is built, so they hold only the most recently
     * parsed coordinates.
     */
    double lat,lon;
    /**
     * Working list for a geofence sync. execute clears it, retriveDataFromJson appends to it, the
     * merge path replaces it with the stored list, and onPostExecute saves it and then updates it
     * in place.
     */
    List<WidgetListDataModel> widgetListDataModelArrayList = new ArrayList<>();
    /**
     * Call-planning counterpart of the geofence working list; CallPlanningTask and
     * updateCallPlanningWidgetDataWithTime use it the same way.
     */
    List<CallPlanningWidgetListDataModel> callPlanningWidgetListDataModelArrayList = new ArrayList<>();
    /**
     * Loaded from preferences at the start of each deletegeofence call, so removals act on the
     * persisted list and not on the sync working list.
     */
    ArrayList<WidgetListDataModel> widgitDataListToDelete;
    ArrayList<CallPlanningWidgetListDataModel> callPlanningWidgetListDataModelListToDelete;
    /**
     * Overwritten by every execute call. The background tasks answer through the context captured
     * in their own constructor, not through this field.
     */
    CallbackContext callbackContext;
    ShortcutInfo shortcut;
    /**
     * Assigned only inside the API 25 check in saveListToSharedPreference, which is the only code
     * that reads it.
     */
    ShortcutManager shortcutManager;
    /**
     * Reassigned by saveListToSharedPreference and storeDates before each use, so no value carries
     * over between calls.
     */
    SharedPreferanceManagement sessionObj;
    private Context mcontext;
    public SyncGeofence(Context context){
        this.mcontext=context;
    }
    /**
     * The cordova field supplies the Activity for every preference and shortcut call here, and
     * Cordova fills it in after construction; neither constructor sets it.
     */
    public SyncGeofence(){}

    /**
     * Dispatches on the action name and returns true on every path that completes, so an unknown
     * name is answered through callbackContext.error and not reported as an unhandled action. The
     * two sync actions only start background work and answer later from their task. The other
     * actions answer before execute returns.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Kept for reference only; concurrent syncs each keep their own context, so replacing this
        // field does not redirect an earlier sync's answer.
        this.callbackContext=callbackContext;
        Timber.d(action);
        switch (action){
            case "syncgeofence":
                // Required because retriveDataFromJson only appends. Without the clear, a
                // multi-entry sync would stack its entries on top of the previous call's list.
                widgetListDataModelArrayList.clear();
                syncGeoFence(action,args,callbackContext);
                break;

            case "deletegeofence":
                deleteGeoFence(action,args,callbackContext);
                break;

            case "getStartTime":
                getStartTime(callbackContext);
                break;
            case "deleteStartTime":
                // Clears the same session key that getStartTime returns and that geofence
                // shortcuts copy into their arrival_time extra.
                new SharedPreferanceManagement(cordova.getActivity()).SessionStore("startDateTimeGeoFence", null);
                callbackContext.success("success");
                break;
            case "syncalendar":
                // Same reason as the geofence clear: retrieveCallPlanningDataFromJson only appends
                // to this list.
                callPlanningWidgetListDataModelArrayList.clear();
                syncCalendar(action,args,callbackContext);
                break;
            default:callbackContext.error("Invalid action");
        }
        return true;
    }

    /**
     *method is used to get geofence start time from the session
     *and return it to the callback
     */
    private void getStartTime(CallbackContext context) {
        // The value is passed to success unchanged, so the web layer receives exactly what the
        // session store holds under this key.
        SharedPreferanceManagement sessionObj=new SharedPreferanceManagement(cordova.getActivity());
        String s=  sessionObj.PickStringValue("startDateTimeGeoFence");
        context.success(s);


    }

    /**
     *method is used to delete geofence from widget shared preference
     * @param action Value
     * @param args  Value
     * @param  context for callback
     */
    private void deleteGeoFence(String action, JSONArray args, CallbackContext context) {

        Log.e("geo_fence", args.toString());
        Timber.d("deleteGeoFence " + args.toString());
        // Null when nothing has been stored yet (see getWidgitDataFromSharedPreference). In that
        // case the removal loop or the save throws, and the catch below runs.
        widgitDataListToDelete=getWidgitDataFromSharedPreference();

        try {
            // Each element of the argument array is read as a string geofence id, and matching
            // ignores case.
            JSONArray array=new JSONArray(args.toString());

            for(int i=0;i<array.length();i++){
                // Each listed id removes at most one entry, so listing the same id twice removes
                // two entries that share it.
                removeDataFromWidgets(array.getString(i));
            }
            // Saving also rebuilds the launcher shortcuts, now from whichever entry is first after
            // the removals.
            saveListToSharedPreference(widgitDataListToDelete);
        } catch (Exception e) {
            // Any failure while loading, removing or saving ends here with a JSON_EXCEPTION
            // result.
            context.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }

        context.success("success");

    }

    /**
     *method is used to remove specific geofence when it was synced to delete call
     * @param geofenceid id of the geofence to remove
     */
    private void removeDataFromWidgets(String geofenceid) {
        // Linear scan with a case-insensitive comparison. The break stops after the first match,
        // so with stored ids [A, a, B] and the id "A", only the first entry is removed. It also
        // keeps the loop from running on after remove has shifted the later indices down.
        for(int i=0;i<widgitDataListToDelete.size();i++){
            if(geofenceid.equalsIgnoreCase(widgitDataListToDelete.get(i).getGeofence_id())){
                widgitDataListToDelete.remove(i);
                break;
            }
        }
    }

    /**
     *method is used to sync geofence from widget shared preference
     * @param action Value
     * @param args  Value
     * @param  context for callback
     */
    private void syncGeoFence(String action, JSONArray args, CallbackContext context) {

        Log.e("geo_fence", args.toString());
        Timber.d("geo_fence: " + args);
        JSONArray geoSyncdata;

        try {
            // The string round trip gives the task its own JSONArray. The task runs on the shared
            // thread pool, doInBackground ignores the Void array, and the callback is answered
            // later from onPostExecute.
            geoSyncdata = new JSONArray(args.toString());
            // parse and merge the geofences in the background
            new BckgrndTask(geoSyncdata, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        } catch (JSONException e) {
            // Reached only if the arguments fail to re-parse; in that case no task is started.
            context.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }
    /**
     *BckgrndTask extends Asynctask Class
     * Task : Backend Task
     */
    private class BckgrndTask extends AsyncTask<Void,Void,Void> {
        /**
         * Each element is a JSON string whose XMLData member is itself a JSON string describing
         * one geofence.
         */
        public JSONArray geoSyncdata;
        // this sync's own caller, and what stopped it
        CallbackContext callbackContext;
        /**
         * Set only in doInBackground's catch. AsyncTask runs onPostExecute after doInBackground
         * returns, so the main thread sees the final value.
         */
        Exception failure;
        public BckgrndTask(JSONArray geoSyncdata, CallbackContext callbackContext) {
            this.geoSyncdata=geoSyncdata;
            this.callbackContext=callbackContext;
        }

        /**
         * Chooses among three paths. With nothing stored, the sync entries become the list. With
         * something stored and exactly one incoming entry, that entry is merged by id. Otherwise
         * the incoming entries replace the stored list. The result is left in
         * widgetListDataModelArrayList for onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // Null or empty when nothing has been saved yet, which selects the first-sync path
            // below.
            ArrayList<WidgetListDataModel> storedDataList = getWidgitDataFromSharedPreference();
            Timber.e("Json Length :%s", geoSyncdata.length());

            try {

                // retriveDataFromJson appends into the working list that execute cleared.
                // Returning null here still lets onPostExecute save that list.
                if (storedDataList == null || storedDataList.size() == 0) {
                    retriveDataFromJson(geoSyncdata);
                    return null;
                }

                // A single geofence is merged into the stored list by its geofence_id
                if (geoSyncdata.length() == 1) {
                    // In this merge path the message comes from the outer entry object, whereas
                    // parseXmldata reads it from inside XMLData.
                    JSONObject joData = new JSONObject(geoSyncdata.getString(0));
                    String xmldata = joData.getString("XMLData");
                    JSONObject objXmlData = new JSONObject(xmldata);
                    // getString throws on a missing key and parseDouble throws on non-numeric
                    // text. Either one jumps to the catch, which fails the whole sync.
                    String geoFenceId = objXmlData.getString("GEOFENCE_REQUEST_ID");
                    Double latitude = Double.parseDouble(objXmlData.getString("latitude"));
                    Double longitude = Double.parseDouble(objXmlData.getString("longitude"));
                    // radius must be present and numeric
                    Float.parseFloat(objXmlData.getString("radius"));
                    // Feeds setMessage on both the update and the insert branch below.
                    String click_type = joData.getString("message");

                    String startTime;
                    // Drops the part after the last colon, so "09:30:00" becomes "09:30". A
                    // non-empty time without any colon gives lastIndexOf -1, substring throws, and
                    // the sync fails.
                    if (!objXmlData.getString("start_time").equalsIgnoreCase("")) {
                        startTime = objXmlData.getString("start_time").substring(0, objXmlData.getString("start_time").lastIndexOf(":"));
                    } else {
                        // An empty start or end time is stored as "00:00", the same default that
                        // parseXmldata uses.
                        startTime = "00:00";
                    }

                    String endTime;

                    if (!objXmlData.getString("end_time").equalsIgnoreCase("")) {
                        endTime = objXmlData.getString("end_time").substring(0, objXmlData.getString("end_time").lastIndexOf(":"));
                    } else {
                        endTime = "00:00";
                    }
                    List<String> buttonsname = new ArrayList<>();
                    List<String> actionBtnXmlData = new ArrayList<>();
                    String actions = objXmlData.getString("actions");
                    JSONArray jaActions = new JSONArray(actions);
                    // Counts every action element, including any whose XML then fails to parse, so
                    // it can exceed the number of button names collected.
                    int actionsize = jaActions.length();
                    for (int i = 0; i < jaActions.length(); i++) {
                        String xmlContent = jaActions.getString(i);
                        if (xmlContent != null) {
                            InputStream stream = new ByteArrayInputStream(xmlContent.getBytes(Charset.forName("UTF-8")));
                            XmlPullParserFactory factory;
                            try {
                                factory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = factory.newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(stream, null);
                                // buttonsname and actionBtnXmlData grow together, so index k in
                                // one list pairs with index k in the other. An action whose XML
                                // throws XmlPullParserException is left out of both lists.
                                String buttonName = parseXMLAndStoreIt(parser);
                                buttonsname.add(buttonName);
                                actionBtnXmlData.add(xmlContent);

                            } catch (XmlPullParserException e) {
                                // The failed action is skipped and the remaining actions are still
                                // processed.
                                Timber.e(e);
                            }
                        }
                    }

                    // The scan ignores case and stops at the first stored entry whose id matches.
                    boolean geoFenceIdExists = false;
                    for (int j = 0; j < storedDataList.size(); j++) {
                        Log.e("Coming:", "" + geoFenceId);
                        Log.e("Stored:", "" + storedDataList.get(j).getGeofence_id());
                        if (storedDataList.get(j).getGeofence_id().equalsIgnoreCase(geoFenceId)) {

                            // The stored model is updated in place. Fields not set in this branch,
                            // such as the image URL, keep their stored values.
                            storedDataList.get(j).setLocation(latitude, longitude);
                            storedDataList.get(j).setMessage(click_type);
                            storedDataList.get(j).setActionSize(actionsize);

                            for (int k = 0; k < buttonsname.size(); k++) {
                                storedDataList.get(j).setActionData(buttonsname.get(k), actionBtnXmlData.get(k));
                            }
                            storedDataList.get(j).setTime(startTime, endTime);
                            Log.e("Matched:", "" + geoFenceId);
                            Log.e("Matched:", "" + storedDataList.get(j).getGeofence_id());
                            geoFenceIdExists = true;
                            break;
                        }
                    }
                    // An id not found in the stored list is appended as a new model, with no image
                    // URL set on this path.
                    if (!geoFenceIdExists) {
                        WidgetListDataModel dataModel = new WidgetListDataModel();
                        dataModel.setGeofence_id(geoFenceId);
                        dataModel.setLocation(latitude, longitude);
                        dataModel.setMessage(click_type);
                        dataModel.setActionSize(actionsize);
                        dataModel.setTime(startTime, endTime);
                        for (int k = 0; k < buttonsname.size(); k++) {
                            dataModel.setActionData(buttonsname.get(k), actionBtnXmlData.get(k));
                        }
                        storedDataList.add(dataModel);
                    }
                    // The field now refers to the stored list object itself, so the next
                    // syncgeofence clear empties this same object.
                    widgetListDataModelArrayList = storedDataList;
                } else {

                    // Zero or several incoming entries rebuild the list from scratch, because
                    // execute cleared it. The stored entries are not kept, so an empty array saves
                    // an empty list.
                    retriveDataFromJson(geoSyncdata);

                }

            } catch (Exception e) {
                // Also reached through retriveDataFromJson when a latitude or longitude is not
                // numeric, since only JSONException is caught per entry. A single bad entry
                // therefore discards the whole sync, including entries already appended.
                Log.e("Exception in Parsing", ":" + e.getMessage());
                // the stored geofences stay as they were (none on a first sync)
                widgetListDataModelArrayList = storedDataList != null ? storedDataList : new ArrayList<>();
                failure = e;
            }


            // onPostExecute runs after this return on every path, including the early first-sync
            // return and the failure case.
            return null;
        }

        /**
         * Runs on the main thread. The save comes first, so the shortcuts built there use each
         * entry's distance from the previous update. updateWidgetDataWithLocation then recomputes
         * distance and time on the same list and saves again before the caller is answered.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            saveListToSharedPreference(widgetListDataModelArrayList);
            updateWidgetDataWithLocation();
            // A failed sync still saves and refreshes the fallback list before reporting the
            // exception text.
            if (failure != null)
                callbackContext.error(failure.toString());
            else
                callbackContext.success("success");

        }
    }


    /**
     * used for updating data once when syncgeofence called at first time
     * only if user current location is present
     */
    private void updateWidgetDataWithLocation() {
       // Does nothing unless the session holds a user position. Per-entry date or distance errors
       // skip only that entry, and a failure while saving or broadcasting is logged without
       // affecting the rest.
       try {
            SharedPreferences prefs_main = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
           Log.e("Wiget", ":Gets Updated");
            String listStored = prefs_main.getString("widgetlist", "");
            SharedPreferanceManagement sessionObj=new SharedPreferanceManagement(cordova.getActivity());
            // The last stored user position; zero in either coordinate is treated as no known
            // position.
            double user_current_latitude = sessionObj.PickDoubleValue("latMinuteLatitude");
            double user_current_longitude = sessionObj.PickDoubleValue("latMinuteLongitude");

            // Both coordinates must be non-zero. A position exactly on the equator or the prime
            // meridian therefore skips the whole update, including the re-save and the refresh
            // broadcast.
            if (user_current_latitude != 0 && user_current_longitude != 0) {
                LatLng user_latlong = new LatLng(user_current_latitude, user_current_longitude);
                for (int j = 0; j < widgetListDataModelArrayList.size(); j++) {
                    try {
                        LatLng sites_area_latlong = new LatLng(widgetListDataModelArrayList.get(j).getLatitude(), widgetListDataModelArrayList.get(j).getLongitude());
                        // SphericalUtil returns metres, so dividing by 1000 gives kilometres; for
                        // example 1234.56 m becomes 1.23456 km.
                        double dist = SphericalUtil.computeDistanceBetween(user_latlong, sites_area_latlong) / 1000; //distance in kilometres
                        // Rounds to one decimal with English symbols so the decimal separator is a
                        // dot that parseDouble accepts; 1.23456 km becomes "1.2" and then 1.2.
                        double dist_in_kms = Double.parseDouble(new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(dist));
                        Log.e("Distance", widgetListDataModelArrayList.get(j).getMessage() + ": " + dist_in_kms);

                        Date currentSystemDate = Calendar.getInstance().getTime();

                        // Formatting the current time as HH:mm and parsing it back gives a time of
                        // day on the epoch date. That puts it on the same footing as the parsed
                        // geofence start time, so the subtraction below compares times of day
                        // only.
                        SimpleDateFormat sdf_Index = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        String currentTime = sdf_Index.format(currentSystemDate);

                        Date currenTimeToCompare = sdf_Index.parse(currentTime);
                        Date geofenceStartTime;

                        Timber.d("stored start time: " + widgetListDataModelArrayList.get(j).getStartTime());
                        //If Start time is null we are considering as "00:00"

                        if (widgetListDataModelArrayList.get(j).getStartTime() != null) {
                            // The stored start time must be in HH:mm form, as trimmed by the sync
                            // paths; any other shape throws ParseException and skips this entry.
                            geofenceStartTime = sdf_Index.parse(widgetListDataModelArrayList.get(j).getStartTime());
                        } else {
                            // The epoch instant is midnight UTC, whereas a parsed "00:00" is local
                            // midnight on the same day.
                            geofenceStartTime = new Date(0);
                        }

                        // Milliseconds until the start time of day. For a start of 14:30 at a
                        // current time of 09:15 this is 5 h 15 min, or 18,900,000 ms.
                        long diff = geofenceStartTime.getTime() - currenTimeToCompare.getTime();

                        // The cast applies to diff before the division. hrs is used only in the
                        // log line, and it is computed before any random replacement; 18,900,000
                        // ms gives 5.
                        int hrs = (int) diff / (60 * 60 * 1000);

                        // A start time already passed today is replaced with a random delay of 0
                        // to 29,999,999 ms, which is under about 8 h 20 min.
                        if (diff < 0) {
                            Random r = new Random();
                            diff = r.nextInt(30000000);
                        }
                        Timber.e("timeDiff long :" + diff + " hrs:" + hrs);
                        // These two setters are the only changes this method makes to each entry;
                        // the re-save below persists them.
                        widgetListDataModelArrayList.get(j).setTimediff(diff);
                        widgetListDataModelArrayList.get(j).setDistance(dist_in_kms);
                    } catch (Exception e) {
                        Log.e("DateException", ":" + e.getMessage());
                    }
                }
                // Rewrites the list that onPostExecute just saved, now with distance and time
                // difference, then asks the collection widget provider to refresh.
                try {
                    SharedPreferences.Editor prefsEditor = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE).edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(widgetListDataModelArrayList);
                    // The remove is committed before the new string is put and committed again,
                    // matching the pattern used in saveListToSharedPreference.
                    prefsEditor.remove("widgetlist").commit();
                    prefsEditor.putString("widgetlist", json);
                    prefsEditor.commit();
                    CollectionAppWidgetProvider.sendRefreshBroadcast(cordova.getActivity());
                }catch (Exception e){
                    Log.e("Exception", ":" + e.toString());
                }
            }

        }catch (Exception e){
            Log.e("Exception While", ":" + e.toString());
        }
    }

    /**
     * method is used to add geofence with location,sever id's
      * @param args  Value
     */
    public void addGeofence( Bundle args){

        // Expects XMLData to be a JSON object string. Non-JSON text is caught and logged here, so
        // that entry adds nothing.
        final String cmd_and_args = args.getString("XMLData");

        try {
            JSONObject xmlDataObj = new JSONObject(cmd_and_args);
            // An entry without a latitude key is skipped without any error, and no model is added
            // for it.
            if (xmlDataObj.has("latitude")) {
                // The coordinates travel to parseXmldata through the lat and lon fields. A
                // NumberFormatException is not caught here and travels up to the caller.
                lat = Double.parseDouble(xmlDataObj.getString("latitude"));
                lon = Double.parseDouble(xmlDataObj.getString("longitude"));
                parseXmldata(cmd_and_args);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * method is used to get geofence xml data as input and parse it as particular geofenceid related values
     * @param XmlData geofence related data
     */
    private void parseXmldata(String XmlData) {
        // Builds one model from XMLData and appends it to widgetListDataModelArrayList. Any
        // exception, such as a missing imgURL, message, time or actions key, drops the whole entry
        // after logging it.
        try {
            WidgetListDataModel dataModel=new WidgetListDataModel();
            JSONObject objXmlData=new JSONObject(XmlData);
            // In this path the message is read from inside XMLData, unlike the single-entry merge,
            // which reads it from the outer object.
            String click_type=objXmlData.getString("message");
            String geoFenceId = objXmlData.getString("GEOFENCE_REQUEST_ID");
            // imgURL is required here: getString throws when the key is missing, and the entry is
            // skipped.
            String imgurl=objXmlData.getString("imgURL");
            //if start time is empty then we are considering as 00:00
            String  startTime;
            if (!objXmlData.getString("start_time").equalsIgnoreCase("")) {
                // The same trimming as the merge path: "18:00:00" becomes "18:00", and a value
                // without a colon throws, which drops this entry.
                startTime=objXmlData.getString("start_time").substring(0, objXmlData.getString("start_time").lastIndexOf(":"));
            }else{
                startTime="00:00";
            }

            String endTime;
            //if end time is empty then we are considering as 00:00
            if (!objXmlData.getString("end_time").equalsIgnoreCase("")) {
                endTime=objXmlData.getString("end_time").substring(0, objXmlData.getString("end_time").lastIndexOf(":"));
            }else{
                endTime="00:00";
            }
            Log.d("MyTag", "parseXmldata: "+imgurl);
            dataModel.setImgUrl(imgurl);
            dataModel.setMessage(click_type);
            dataModel.setGeofence_id(geoFenceId);
            //Geofence start & end time
            dataModel.setTime(startTime,endTime);
            dataModel.setLocation(lat,lon);
            String actions =objXmlData.getString("actions");
            JSONArray jaActions=new JSONArray(actions);
            // The action size is the element count, including any action whose XML fails to parse
            // and is not added below.
            dataModel.setActionSize(jaActions.length());
            for(int i=0;i<jaActions.length();i++){
                String xmlContent= jaActions.getString(i);
                if (xmlContent != null) {
                    InputStream stream = new ByteArrayInputStream(xmlContent.getBytes(Charset.forName("UTF-8")));
                    XmlPullParserFactory factory;
                    try {
                        factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(stream, null);
                        // The button label becomes the action key and the raw XML its value. A
                        // snippet without BUTTON_NAME gives a null key.
                        String buttonname=parseXMLAndStoreIt(parser);
                        dataModel.setActionData(buttonname,xmlContent);
                    } catch (XmlPullParserException e) {
                        Timber.e(e);
                    }
                }
            }
            // Appends only after every field has been set, so a failure earlier in the method
            // leaves the list unchanged.
            widgetListDataModelArrayList.add(dataModel);

        } catch (Exception e) {
            Log.e("Exception Xmldata", ":" + e.getMessage());
        }
    }


    /**
     * @param parser        Action Button Name
     * @return String - Action Button Name based on action xml shows button name
     */

    public String parseXMLAndStoreIt(XmlPullParser parser) {
        // Walks the pull events until END_DOCUMENT, remembering the latest text seen. Whenever a
        // BUTTON_NAME element closes, it takes that text as the label. For
        // <A><BUTTON_NAME>Visit</BUTTON_NAME></A> it returns "Visit". If several BUTTON_NAME
        // elements appear, the last one wins.
        int event;
        String text = null;
        String button_label = null;
        try {
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // Any later TEXT event replaces this value, so only the text just before
                        // the closing tag is kept.
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // getName is non-null on END_TAG, so the comparison is made only on
                        // closing tags, and it is case-sensitive.
                        if (name.equals("BUTTON_NAME")) {
                            button_label = text;
                            Log.e("BUTTON_NAME", "button_label= " + button_label);
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error stops the walk, and whatever label was already found is still
            // returned.
            Timber.e(e);
        }

        // Null when no BUTTON_NAME element closed before the end of the document or before an
        // error.
        return button_label;
    }
    /**
     *method is used to read the geofence data string from shared preference
     *
     * return as array list of widgitlist
     */
    private ArrayList<WidgetListDataModel> getWidgitDataFromSharedPreference() {
        // Every geofence read and write in this class uses the widgetdata file under the
        // widgetlist key.
        SharedPreferences prefs_main = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        String listStored = prefs_main.getString("widgetlist", "");
        Gson gson = new Gson();

        Type type = new TypeToken<List<WidgetListDataModel>>() {
        }.getType();
        // Gson returns null for the empty default string, so callers get null, not an empty list,
        // when nothing has been saved.
        ArrayList<WidgetListDataModel> arrayList = gson.fromJson(listStored, type);
        return arrayList;
    }

    /**
     *method is used to save geofence data as string to shared preference and update app shortcuts
     */
    private void saveListToSharedPreference(List<WidgetListDataModel> storedDataList) {
        // Expects a non-null list, since size is called before anything else.
        Log.e("ListSaving", ":" + storedDataList.size());
        SharedPreferences prefsMain = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefsMain.edit();
        Gson gson = new Gson();
        String json = gson.toJson(storedDataList);
        // The old value is removed and committed before the new JSON is put and committed.
        prefsEditor.remove("widgetlist").commit();
        prefsEditor.putString("widgetlist", json);
        prefsEditor.commit();
        // Shortcuts come only from the first entry in the list. An empty list stores "[]" and
        // leaves the existing dynamic shortcuts untouched.
        if (storedDataList.size() > 0) {
            // A LinkedHashMap keeps insertion order, so keySet().toArray()[n] is the nth button
            // name added. Each branch below expects at least actionsize keys in it.
            LinkedHashMap<String, String> actiondata1 = storedDataList.get(0).getActionData();
            Context mContext = cordova.getActivity();
            // Selects one of four branches, one per action count from 1 to 4. Any other count
            // publishes no shortcuts.
            int actionsize = storedDataList.get(0).getActionSize();
            sessionObj = new SharedPreferanceManagement(mContext);
            // Dynamic shortcuts need API 25, and all the shortcut work sits inside the innermost
            // check, so on older devices only the preference write happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // stuff that requires 21

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // stuff that requires 23
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // Fetched in its own API 25 check just before the branch that uses it, and
                        // assigned to the field.
                        shortcutManager = mContext.getSystemService(ShortcutManager.class);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // stuff that requires 25
                        if (actionsize == 1) {
                            // One action gives one shortcut. Its id and both labels are the button
                            // name, and its intent carries the action's XML.
                            List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();
                            // Each shortcut opens BaseE12 with FLAG_ACTIVITY_CLEAR_TOP. The
                            // fromWidget extra is "yes" and Widget_button_click holds the raw
                            // action XML.
                            Intent intent = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            // The value looked up under the first button name is that action's
                            // full XML snippet.
                            intent.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[0].toString()));
                            intent.putExtra("fromWidget", "yes");
                            // getDistance is in kilometres, so multiplying by 1000 compares in
                            // metres. A stored 0.0 passes and a stored 0.2 (200 m) fails; when it
                            // fails, arrival_time is sent as an empty string.
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent.putExtra("arrival_time", "");
                            }
                            Timber.d(actiondata1.keySet().toArray()[0].toString());
                            // The button name serves as the shortcut id, so publishing the same
                            // name again replaces the shortcut with that id.
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[0].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(new Intent(intent))
                                    .build();
                            shortcutList.add(shortcut);
                            // With no dynamic shortcuts yet, the new list is set directly.
                            // Otherwise the existing and new shortcuts go through
                            // AppStaticMethods.mergeShortcuts, bounded by the per-activity
                            // maximum, before being set.
                            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
                            if (shortcuts.size() == 0) {
                                shortcutManager.setDynamicShortcuts(shortcutList);
                            } else {
                                shortcuts = AppStaticMethods.mergeShortcuts(shortcuts, shortcutList, shortcutManager.getMaxShortcutCountPerActivity());
                                Timber.d("After :"+String.valueOf(shortcuts.size()));
                                shortcutManager.setDynamicShortcuts(shortcuts);
                            }
                        } else if (actionsize == 2) {
                            // Two actions give two shortcuts, built from the first and second
                            // button names in insertion order.
                            List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();

                            Intent intent = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP);
                            // The first shortcut's intent carries the XML of the first action.
                            intent.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[0].toString()));
                            intent.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[0].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent)
                                    .build();
                            shortcutList.add(shortcut);
                            // A separate intent for the second action; each shortcut needs its own
                            // Widget_button_click value.
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent1.setFlags(FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[1].toString()));
                            intent1.putExtra("fromWidget", "yes");
                            // Each intent applies the same 100 m check independently, using the
                            // first entry's distance.
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent1.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[1].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent1)
                                    .build();
                            shortcutList.add(shortcut);
                            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
                            if (shortcuts.size() == 0) {
                                shortcutManager.setDynamicShortcuts(shortcutList);
                            } else {
                                shortcuts = AppStaticMethods.mergeShortcuts(shortcuts, shortcutList, shortcutManager.getMaxShortcutCountPerActivity());
                                Timber.d("After :"+String.valueOf(shortcuts.size()));
                                shortcutManager.setDynamicShortcuts(shortcuts);
                            }

                        } else if (actionsize == 3) {
                            // Three actions give three shortcuts, one per button name in insertion
                            // order, each with its own intent.
                            List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();

                            Intent intent = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[0].toString()));
                            intent.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[0].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent)
                                    .build();

                            shortcutList.add(shortcut);
                            // The second shortcut reads key index 1; index 2 follows for the
                            // third.
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent1.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent1.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[1].toString()));
                            intent1.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent1.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[1].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent1)
                                    .build();
                            shortcutList.add(shortcut);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);

                            intent2.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent2.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[2].toString()));
                            intent2.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent2.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[2].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[2].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[2].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent2)
                                    .build();
                            shortcutList.add(shortcut);
                            // The same merge rule as the one- and two-action branches is applied
                            // to all three new shortcuts at once.
                            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();

                            if (shortcuts.size() == 0) {
                                shortcutManager.setDynamicShortcuts(shortcutList);
                            } else {
                                shortcuts = AppStaticMethods.mergeShortcuts(shortcuts, shortcutList, shortcutManager.getMaxShortcutCountPerActivity());
                                Timber.d("After :"+String.valueOf(shortcuts.size()));
                                shortcutManager.setDynamicShortcuts(shortcuts);
                            }
                        } else if (actionsize == 4) {
                            // Four actions give four shortcuts, the largest count any branch
                            // handles.
                            List<ShortcutInfo> shortcutList = new ArrayList<ShortcutInfo>();

                            Intent intent = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[0].toString()));
                            intent.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[0].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[0].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent)
                                    .build();

                            shortcutList.add(shortcut);
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);
                            intent1.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent1.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[1].toString()));
                            intent1.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent1.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[1].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[1].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent1)
                                    .build();
                            shortcutList.add(shortcut);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);

                            intent2.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent2.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[2].toString()));
                            intent2.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent2.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[2].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[2].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[2].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent2)
                                    .build();
                            shortcutList.add(shortcut);
                            // The fourth intent reads key index 3, so the action map must hold at
                            // least four keys here.
                            Intent intent3 = new Intent(Intent.ACTION_VIEW, null, mContext, BaseE12.class);

                            intent3.setFlags(FLAG_ACTIVITY_CLEAR_TOP);

                            intent3.putExtra("Widget_button_click", actiondata1.get(actiondata1.keySet().toArray()[3].toString()));
                            intent3.putExtra("fromWidget", "yes");
                            if (storedDataList.get(0).getDistance()*1000 <= 100) {//if user is within 100 m of the geofence
                                intent3.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                            } else {
                                intent3.putExtra("arrival_time", "");
                            }
                            shortcut = new ShortcutInfo.Builder(mContext, actiondata1.keySet().toArray()[3].toString())
                                    .setShortLabel(actiondata1.keySet().toArray()[3].toString())
                                    .setLongLabel(actiondata1.keySet().toArray()[3].toString())
                                    .setIcon(Icon.createWithResource(mContext, R.drawable.icon))
                                    .setIntent(intent3)
                                    .build();
                            shortcutList.add(shortcut);
                            // All four shortcuts are set together, either directly or merged with
                            // the existing ones up to the platform's maximum.
                            List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
                            if (shortcuts.size() == 0) {
                                shortcutManager.setDynamicShortcuts(shortcutList);
                            } else {
                                shortcuts = AppStaticMethods.mergeShortcuts(shortcuts, shortcutList, shortcutManager.getMaxShortcutCountPerActivity());
                                Timber.d("After :"+String.valueOf(shortcuts.size()));
                                shortcutManager.setDynamicShortcuts(shortcuts);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *method is used to get geofence data from json array;
     * the XMLData of each entry is passed as bundle to addGeofence
     *
     * @param jaData geofence json array
     */
    private void retriveDataFromJson(JSONArray jaData) {
        // Each entry is processed independently. A JSONException skips that entry and the loop
        // continues, but other exceptions from addGeofence end the loop and reach the caller.
        for (int i =0; i < jaData.length(); i++) {
            try{
                // Each array element is itself a JSON string, so it is parsed into an object
                // before its XMLData member is read.
                JSONObject joData = new JSONObject(jaData.getString(i));
                Bundle extras=new Bundle();
                // The Bundle is only a carrier; addGeofence reads back the XMLData string under
                // the same key.
                extras.putString("XMLData",joData.getString("XMLData"));
                addGeofence(extras);
            } catch (JSONException e) {
                // The failed entry is logged and the loop moves on to the next entry.
                Timber.e(e);
            }

        }
    }


    /**
     * Syncs the calendar (plan your call) data in the background
     */
    private void syncCalendar(String action, JSONArray args, CallbackContext callbackContext) {
        // Mirrors syncGeoFence for call planning: it copies the arguments and starts a
        // CallPlanningTask, which answers the callback later.
        Timber.d("action:  "+action+" args "+args);
        JSONArray callPlanningSyncJsonArray;

        try {
            // The copy is made by re-parsing the string form, so the task holds its own array.
            callPlanningSyncJsonArray = new JSONArray(args.toString());
            new CallPlanningTask(callPlanningSyncJsonArray, callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
        } catch (JSONException e) {
            // Reached only if the re-parse fails, in which case no task is started.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /**
     * @method : getCallPlanningWidgetDataFromSharedPreference
     *  This method was used for getting data from callPlanningWidgetData shared preference using callPlanningWidgetList key String
     * @return ArrayList of CallPlanningWidgetListDataModel class
     *  The list is stored as a Json String and converted back using gson.fromJson
     */
    private ArrayList<CallPlanningWidgetListDataModel> getCallPlanningWidgetDataFromSharedPreference() {
        // Call-planning data lives in the callPlanningWidgetData file under the
        // callPlanningWidgetList key, apart from the geofence widget data.
        SharedPreferences prefs_main = cordova.getActivity().getSharedPreferences("callPlanningWidgetData", Context.MODE_PRIVATE);
        String listStored = prefs_main.getString("callPlanningWidgetList", "");
        Gson gson = new Gson();

        Type type = new TypeToken<List<CallPlanningWidgetListDataModel>>() {
        }.getType();
        // Null when nothing has been saved yet, because Gson returns null for the empty default
        // string.
        ArrayList<CallPlanningWidgetListDataModel> arrayList = gson.fromJson(listStored, type);
        return arrayList;
    }

    /**
     *
     * @param callPlanningJsonArray
     * The XMLData of each entry is passed as bundle to addCallPlanningGeofence
     */
    private void retrieveCallPlanningDataFromJson(JSONArray callPlanningJsonArray) {
        // Per-entry JSONExceptions are logged and skipped. A non-numeric coordinate throws
        // NumberFormatException, which ends the loop and fails the task.
        for (int i = 0; i < callPlanningJsonArray.length(); i++) {
            try{
                JSONObject joData = new JSONObject(callPlanningJsonArray.getString(i));
                Bundle extras=new Bundle();
                extras.putString("XMLData",joData.getString("XMLData"));
                addCallPlanningGeofence(extras);
            } catch (JSONException e) {
                Timber.e(e);
            }

        }
    }

    /**
     * Calls parseCallPlanningXmldata only when XMLData has a latitude key, passing the coordinates
     * through the shared lat and lon fields.
     */
    public void addCallPlanningGeofence(Bundle args) {

        final String cmd_and_args = args.getString("XMLData");

        try {
            JSONObject xmlDataObj = new JSONObject(cmd_and_args);
            // Without a latitude key the entry is silently left out of the call-planning list.
            if (xmlDataObj.has("latitude")) {
                // Non-numeric text here throws NumberFormatException, which this catch does not
                // handle.
                lat = Double.parseDouble(xmlDataObj.getString("latitude"));
                lon = Double.parseDouble(xmlDataObj.getString("longitude"));
                parseCallPlanningXmldata(cmd_and_args);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * @param XmlData calendar(plan  your call )xml
     * Method for getting Xml data from each geofence to store values in each list class
     *
     */
    private void parseCallPlanningXmldata(String XmlData) {
        // Builds one call-planning model and appends it. A missing key such as customer_srno or
        // imgURL drops only this entry, after logging it.
        try {
            CallPlanningWidgetListDataModel dataModel=new CallPlanningWidgetListDataModel();
            JSONObject objXmlData=new JSONObject(XmlData);
            String click_type=objXmlData.getString("message");
            String geoFenceId = objXmlData.getString("GEOFENCE_REQUEST_ID");
            // Required here, read from inside XMLData; the single-entry merge reads it from the
            // outer object.
            String customer_srno = objXmlData.getString("customer_srno");
            String imgurl=objXmlData.getString("imgURL");

            //if start time is empty then we are considering as 00:00
            String  startTime;
            if (!objXmlData.getString("start_time").equalsIgnoreCase("")) {
                // Unlike the geofence path, the time is kept whole. storeDates and
                // updateCallPlanningWidgetDataWithTime treat it as a string of epoch milliseconds.
                startTime= objXmlData.getString("start_time");
                Timber.d("start_time: "+startTime);
            }else{
                // The "00:00" default is not all digits, so storeDates skips such entries and the
                // time update fails for them.
                startTime="00:00";
            }

            String endTime;
            //if end time is empty then we are considering as 00:00
            if (!objXmlData.getString("end_time").equalsIgnoreCase("")) {
                endTime=objXmlData.getString("end_time");
                Timber.d("end_time: "+endTime);
            }else{
                endTime="00:00";
            }
            Timber.d("parseXmldata: %s", imgurl);
            dataModel.setImgUrl(imgurl);
            // Keeps the customer serial number with the model, alongside the message and geofence
            // id.
            dataModel.setCustomerSerialNo(customer_srno);
            dataModel.setMessage(click_type);
            dataModel.setGeofenceId(geoFenceId);
            //Geofence start & end time
            dataModel.setTime(startTime,endTime);
            dataModel.setLocation(lat,lon);
            String actions =objXmlData.getString("actions");
            JSONArray jaActions=new JSONArray(actions);
            dataModel.setActionSize(jaActions.length());
            for(int i=0;i<jaActions.length();i++){
                String xmlContent= jaActions.getString(i);
                if (xmlContent != null) {
                    InputStream stream = new ByteArrayInputStream(xmlContent.getBytes(Charset.forName("UTF-8")));
                    XmlPullParserFactory factory;
                    try {
                        factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(stream, null);
                        String buttonname=parseXMLAndStoreIt(parser);
                        dataModel.setActionData(buttonname,xmlContent);
                    } catch (XmlPullParserException e) {
                        Timber.e(e);
                    }
                }
            }
            // Appended only after every field has been set, so a failure partway through adds
            // nothing.
            callPlanningWidgetListDataModelArrayList.add(dataModel);

        } catch (Exception e) {
            Timber.d( "Exception Xmldata : %s",e.getMessage());
        }
    }

    /**
     * @param callPlanningWidgetDataModelList
     *saveListToSharedPreference is used to saved the list that we are get from json parse into
     *callPlanningWidgetData shared preference
     */
    private void saveCallPlanningListToSharedPreference(List<CallPlanningWidgetListDataModel> callPlanningWidgetDataModelList) {
        // Expects a non-null list, since size is called in the first line.
        Timber.d("ListSaving: " + callPlanningWidgetDataModelList.size());
        SharedPreferences prefsMain = cordova.getActivity().getSharedPreferences("callPlanningWidgetData", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefsMain.edit();
        Gson gson = new Gson();
        String json = gson.toJson(callPlanningWidgetDataModelList);
        // The old value is removed and committed before the new JSON is written and committed.
        prefsEditor.remove("callPlanningWidgetList").commit();
        prefsEditor.putString("callPlanningWidgetList", json);
        prefsEditor.commit();
        // Runs on every save, so the day list and the view-more counters always follow the list
        // just written.
        storeDates(callPlanningWidgetDataModelList);
    }


    /**
     *  this method will set the counter for view more for every sync
     **/
    private void storeDates(List<CallPlanningWidgetListDataModel> callPlanningWidgetDataModelList) {
        // The TreeSet removes duplicate days. Because the format puts the year first, its string
        // order is also date order.
        Set<String> callDates = new TreeSet<>();
        for (int i = 0; i < callPlanningWidgetDataModelList.size(); i++) {
            // matches requires the whole string to be digits.
            if (!callPlanningWidgetDataModelList.get(i).getStartTime().matches("\\d+"))
                continue; // a call without a start time (stored as "00:00") has no day

            // year first, so that the days sort and compare by date
            SimpleDateFormat sdf_Index = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // The start time is read as epoch milliseconds and reduced to a yyyyMMdd day in the
            // default time zone.
            String callStartTimeInHumanReadableFormat = sdf_Index.format(new Date(Long.parseLong(callPlanningWidgetDataModelList.get(i).getStartTime())));
            callDates.add(callStartTimeInHumanReadableFormat);

        }
        Timber.d(callDates.toString());

        // Stores the sorted distinct days as a JSON array, in the same file as the call list but
        // under a separate key.
        SharedPreferences prefsMain = cordova.getActivity().getSharedPreferences("callPlanningWidgetData", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefsMain.edit();
        Gson gson = new Gson();

        String json = gson.toJson(callDates);
        prefsEditor.remove("callPlanningWidgetListStartTimeKey").commit();
        prefsEditor.putString("callPlanningWidgetListStartTimeKey", json);
        prefsEditor.commit();

        sessionObj = new SharedPreferanceManagement(cordova.getActivity());
        // Copied into a list so that the loop below can index the sorted days.
        List<String> callDatesList = new ArrayList<>(callDates);


        Date todaysDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String todaysDateStringFormat = simpleDateFormat.format(todaysDate.getTime());
        // Today as a yyyyMMdd number, so days compare numerically. For example 20000105 is greater
        // than 20000103.
        long todaysDateLongFormat = Long.parseLong(todaysDateStringFormat);
        int initialCounter = 0;
        // Ends with the number of stored days before today. Each earlier day adds one, and if
        // today is present its index is that same count, because the days are sorted and distinct.
        // With days D1 < D2 < D3 and today equal to D2, the result is 1.
        for (int i = 0; i < callDatesList.size(); i++) {
            if (Long.parseLong(callDatesList.get(i)) == todaysDateLongFormat) {
                initialCounter = callDatesList.indexOf(callDatesList.get(i));
            } else if (Long.parseLong(callDatesList.get(i)) < todaysDateLongFormat) {
                initialCounter++;
            }
        }

        // When today has no calls, the count is reduced by one. With D1 < D2 < today < D3 the loop
        // gives 2, and this makes it 1. A count of 0 stays 0.
        if (!callDatesList.contains(todaysDateStringFormat)) {
            // if call is not present for todays date then need to subtract one
            if (initialCounter > 0) {
                initialCounter = initialCounter - 1;
            }
        }

        Timber.d("initialCounter : " + initialCounter);

        // Marks that a sync happened, and sets both counters to the same starting value.
        sessionObj.SessionStoreBoolean("cp_is_sync_clicked_key", true);
        sessionObj.SessionStoreInt("cp_view_more_intial_click_counter", initialCounter);
        sessionObj.SessionStoreInt("ViewMoreClickCounter", initialCounter);
        // The total is the number of distinct days, not the number of calls.
        sessionObj.SessionStoreInt("TotalListItems", callDates.size());

    }

    /**
     *
     * updateCallPlanningWidgetDataWithTime is used for updating time value with getting current time
     */
    private void updateCallPlanningWidgetDataWithTime() {

        // The call-planning counterpart of updateWidgetDataWithLocation. It needs a non-zero
        // stored user position, computes distance and time to each call's epoch start, saves again
        // and refreshes the call-planning widget.
        try {
            Timber.d("Widget Gets Updated");
            SharedPreferanceManagement sessionObj=new SharedPreferanceManagement(cordova.getActivity());
            double user_current_latitude = sessionObj.PickDoubleValue("latMinuteLatitude");
            double user_current_longitude = sessionObj.PickDoubleValue("latMinuteLongitude");

            // Both coordinates must be non-zero; otherwise nothing is updated, saved or broadcast.
            if (user_current_latitude != 0 && user_current_longitude != 0) {
                LatLng user_latlong = new LatLng(user_current_latitude, user_current_longitude);
                for (int j = 0; j < callPlanningWidgetListDataModelArrayList.size(); j++) {
                    try {
                        LatLng sites_area_latlong = new LatLng(callPlanningWidgetListDataModelArrayList.get(j).getLatitude(), callPlanningWidgetListDataModelArrayList.get(j).getLongitude());
                        double dist = SphericalUtil.computeDistanceBetween(user_latlong, sites_area_latlong) / 1000; //distance in kilometres
                        // Rounds to one decimal with dot symbols so parseDouble accepts the
                        // result; 2.46 km becomes 2.5.
                        double dist_in_kms = Double.parseDouble(new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(dist));

                        Timber.d("Distance " + callPlanningWidgetListDataModelArrayList.get(j).getMessage() + ": " + dist_in_kms);

                        Timber.d("stored startTime: %s", callPlanningWidgetListDataModelArrayList.get(j).getStartTime());

                        // Expects epoch milliseconds. A "00:00" start fails to parse, and that
                        // entry keeps its previous distance and time difference.
                        Long startTimeStored = Long.parseLong(callPlanningWidgetListDataModelArrayList.get(j).getStartTime());
                        Timber.d("android millis: " + System.currentTimeMillis());
                        Timber.d("startTimeStored: " + startTimeStored);

                        // A call two hours ahead gives 7,200,000 ms. This compares full instants,
                        // not just times of day.
                        long diff = startTimeStored - System.currentTimeMillis();

                        // The cast applies to diff before the division. hrs only feeds the log
                        // line below.
                        int hrs = (int) diff / (60 * 60 * 1000);

                        // A start already in the past gets a random delay of 0 to 29,999,999 ms in
                        // place of a negative difference.
                        if (diff < 0) {
                            Random r = new Random();
                            diff = r.nextInt(30000000);
                        }
                        Timber.e("timeDiff: long :" + diff + " hrs:" + hrs);
                        callPlanningWidgetListDataModelArrayList.get(j).setTimediff(diff);
                        callPlanningWidgetListDataModelArrayList.get(j).setDistance(dist_in_kms);
                    } catch (Exception e) {
                        Timber.d("DateException: %s", e.getMessage());
                    }
                }

                try {
                    // Rewrites the list with the new distance and time values, then asks the
                    // call-planning widget provider to refresh.
                    SharedPreferences.Editor prefsEditor = cordova.getActivity().getSharedPreferences("callPlanningWidgetData", Context.MODE_PRIVATE).edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(callPlanningWidgetListDataModelArrayList);
                    prefsEditor.remove("callPlanningWidgetList").commit();
                    prefsEditor.putString("callPlanningWidgetList", json);
                    prefsEditor.commit();
                    CallPlanningAppWidgetProvider.sendRefreshBroadcast(cordova.getActivity());
                }catch (Exception e){
                    Timber.d("Exception :%s", e.toString());
                }
        }

    }catch(Exception e){
        Timber.d("Exception While : %s",e.toString());
    }
}

    /**
     *
     * Task : For  calendarplan Call operation in backgroud
     */
    private class CallPlanningTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each element is a JSON string whose XMLData member describes one planned call.
         */
        public JSONArray callPlanningSyncJsonArray;
        // this sync's own caller, and what stopped it
        CallbackContext callbackContext;
        /**
         * Set only in the catch, and read on the main thread by onPostExecute once the background
         * work has finished.
         */
        Exception failure;

        public CallPlanningTask(JSONArray callPlanningSyncJsonArray, CallbackContext callbackContext) {
            this.callPlanningSyncJsonArray = callPlanningSyncJsonArray;
            this.callbackContext = callbackContext;
        }

        /**
         * Follows the same three paths as the geofence task: first sync, a single-entry merge by
         * geofence id, or a full replacement. The result is left in
         * callPlanningWidgetListDataModelArrayList.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<CallPlanningWidgetListDataModel> storedDataList = getCallPlanningWidgetDataFromSharedPreference();
            Timber.d("Json Length: %s", callPlanningSyncJsonArray.length());
            try {
                // With nothing stored, the incoming entries are appended to the list that execute
                // cleared, and onPostExecute saves them.
                if (storedDataList == null || storedDataList.size() == 0) {
                    retrieveCallPlanningDataFromJson(callPlanningSyncJsonArray);
                    return null;
                }
                // A single entry is merged into the stored list by its geofence_id

                if (callPlanningSyncJsonArray.length() == 1) {
                    // In this merge path both message and customer_srno come from the outer entry
                    // object, and a missing key fails the sync.
                    JSONObject joData = new JSONObject(callPlanningSyncJsonArray.getString(0));
                    String xmldata = joData.getString("XMLData");
                    JSONObject objXmlData = new JSONObject(xmldata);
                    String geoFenceId = objXmlData.getString("GEOFENCE_REQUEST_ID");
                    Double latitude = Double.parseDouble(objXmlData.getString("latitude"));
                    Double longitude = Double.parseDouble(objXmlData.getString("longitude"));
                    // A missing or non-numeric radius throws, and the whole sync fails.
                    Float radius = Float.parseFloat(objXmlData.getString("radius"));
                    String click_type = joData.getString("message");
                    String customerSerialNo = joData.getString("customer_srno");
                    String startTime;
                    if (!objXmlData.getString("start_time").equalsIgnoreCase("")) {
                        // Kept whole as epoch milliseconds, the same as in
                        // parseCallPlanningXmldata.
                        startTime = objXmlData.getString("start_time");
                        Timber.d("start_time: "+startTime);
                    } else {
                        startTime = "00:00";
                    }

                    String endTime;

                    if (!objXmlData.getString("end_time").equalsIgnoreCase("")) {
                        endTime = objXmlData.getString("end_time");
                        Timber.d("end_time: "+endTime);
                    } else {
                        endTime = "00:00";
                    }
                    List<String> buttonsname = new ArrayList<>();
                    List<String> actionBtnXmlData = new ArrayList<>();
                    String actions = objXmlData.getString("actions");
                    JSONArray jaActions = new JSONArray(actions);
                    // Counts all action elements, including any whose XML fails to parse and is
                    // left out of the name and XML lists.
                    int actionsize = jaActions.length();
                    for (int i = 0; i < jaActions.length(); i++) {
                        String xmlContent = jaActions.getString(i);
                        if (xmlContent != null) {
                            InputStream stream = new ByteArrayInputStream(xmlContent.getBytes(Charset.forName("UTF-8")));
                            XmlPullParserFactory factory;
                            try {
                                factory = XmlPullParserFactory.newInstance();
                                XmlPullParser parser = factory.newPullParser();
                                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                parser.setInput(stream, null);
                                String buttonName = parseXMLAndStoreIt(parser);
                                buttonsname.add(buttonName);
                                actionBtnXmlData.add(xmlContent);
                            } catch (XmlPullParserException e) {
                                Timber.e(e);
                            }
                        }
                    }

                    // The comparison ignores case, and the first matching stored entry is the one
                    // updated.
                    boolean geoFenceIdExists = false;
                    for (int j = 0; j < storedDataList.size(); j++) {
                        Timber.d("Coming: %s", geoFenceId);
                        Timber.d("Stored: %s", storedDataList.get(j).getGeofenceId());
                        if (storedDataList.get(j).getGeofenceId().equalsIgnoreCase(geoFenceId)) {

                            // Updated in place. Fields not set in this branch, such as the image
                            // URL, keep their stored values.
                            storedDataList.get(j).setLocation(latitude, longitude);
                            storedDataList.get(j).setMessage(click_type);
                            storedDataList.get(j).setCustomerSerialNo(customerSerialNo);
                            storedDataList.get(j).setActionSize(actionsize);

                            for (int k = 0; k < buttonsname.size(); k++) {
                                storedDataList.get(j).setActionData(buttonsname.get(k), actionBtnXmlData.get(k));
                            }
                            storedDataList.get(j).setTime(startTime, endTime);
                            Log.e("Matched:", "" + geoFenceId);
                            Log.e("Matched:", "" + storedDataList.get(j).getGeofenceId());
                            geoFenceIdExists = true;
                            break;
                        }
                    }
                    // An unknown id is appended as a new model, with no image URL set on this
                    // path.
                    if (!geoFenceIdExists) {
                        CallPlanningWidgetListDataModel dataModel = new CallPlanningWidgetListDataModel();
                        dataModel.setGeofenceId(geoFenceId);
                        dataModel.setLocation(latitude, longitude);
                        dataModel.setMessage(click_type);
                        dataModel.setCustomerSerialNo(customerSerialNo);
                        dataModel.setActionSize(actionsize);
                        dataModel.setTime(startTime, endTime);
                        for (int k = 0; k < buttonsname.size(); k++) {
                            dataModel.setActionData(buttonsname.get(k), actionBtnXmlData.get(k));
                        }
                        storedDataList.add(dataModel);
                    }
                    // The field now refers to the stored list object, so the next syncalendar
                    // clear empties this same object.
                    callPlanningWidgetListDataModelArrayList = storedDataList;
                } else {

                    // Zero or several entries replace the stored calls entirely, because execute
                    // cleared the list; an empty array saves an empty list.
                    retrieveCallPlanningDataFromJson(callPlanningSyncJsonArray);
                }


            } catch (Exception e) {

                // A failed sync keeps the stored calls, discarding any entries appended before the
                // failure.
                Timber.d("Exception in Parsing :%s",e.getMessage());
                // the stored calls stay as they were (none on a first sync)
                callPlanningWidgetListDataModelArrayList = storedDataList != null ? storedDataList : new ArrayList<>();
                failure = e;
            }


            return null;
        }

        /**
         * Runs on the main thread. It saves the list and recomputes the day counters first, then
         * updates distances and times and saves again, and answers the caller last.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            saveCallPlanningListToSharedPreference(callPlanningWidgetListDataModelArrayList);
            updateCallPlanningWidgetDataWithTime();
            // The fallback list has already been saved and the widget refreshed by the time the
            // failure text is reported.
            if (failure != null)
                callbackContext.error(failure.toString());
            else
                callbackContext.success("success");

        }


    }
}
