/*
 * Supplies the rows of a home-screen collection widget from a JSON list of task entries stored in
 * the "widgetdata" preferences. onCreate and onDataSetChanged parse that list into one shared
 * field, and getCount and getViewAt read whatever the last load left there. onDataSetChanged sorts
 * the entries by distance and then by time difference, and keeps only those within a distance
 * limit taken from the session store. getViewAt then builds one row per entry: a message, the
 * distance, an optional Base64 image, a time range and up to five action buttons whose fill-in
 * intents carry the action values. When no list is stored, a single placeholder entry makes the
 * row read "No Record Found".
 */
package jaldaRen.android.BaseE12.AppWidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Binder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Stateful factory: the row list is replaced on each data refresh, and rows are built on demand
 * from it by position.
 */
public class MyWidgetRemoteViewsFactory  implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Preferences file and key under which the widget's entries are kept as one JSON array string;
     * both loaders read only this key.
     */
    public static final String Widget_PREFS = "widgetdata";
    public static final String Widget_KEY = "widgetlist";
    public static final String TAG = MyWidgetRemoteViewsFactory.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the last row built by getViewAt; each call replaces it with a fresh RemoteViews before
     * filling it.
     */
    private RemoteViews rv;
     Gson gson;
     /**
      * Rows served to the host. It is null when nothing has been loaded, empty when every entry
      * was filtered out, or a single entry with widget data false as the placeholder.
      */
     private List<WidgetListDataModel> listDataModelArrayList;
     String response;
    SharedPreferences prefs;
    SharedPreferanceManagement sessionObj;

    /**
     * Keeps the given context for preference access and for the package name that row layouts
     * need. The session store is recreated in onCreate and again on every refresh.
     */
    public MyWidgetRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        sessionObj = new SharedPreferanceManagement(mContext);

    }

    /**
     * Initial load without sorting or filtering; an empty stored string makes Gson return null,
     * which leaves the list null and getCount at 0 until the first refresh.
     */
    @Override
    public void onCreate() {
        Log.e("Wiget", ":Gets Created");
        prefs = mContext.getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
        sessionObj = new SharedPreferanceManagement(mContext);
        // This local shadows the response field, so the field stays unset until onDataSetChanged
        // runs.
        String response = prefs.getString(Widget_KEY, "");
        listDataModelArrayList = gson.fromJson(response, new TypeToken<List<WidgetListDataModel>>() {
        }.getType());



    }

    /**
     * Reloads, sorts and filters the stored entries. The calling identity is cleared so that the
     * preference and session reads run as this app rather than as the bound widget host, and it is
     * restored at the end.
     */
    @Override
    public void onDataSetChanged() {
        final long identityToken = Binder.clearCallingIdentity();
        {
            sessionObj = new SharedPreferanceManagement(mContext);
            prefs = mContext.getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
            gson = new Gson();
            Log.e("Wiget", ":Gets Updated");
            response = prefs.getString(Widget_KEY, "");

            // An empty string means no list is stored; that path falls through to the placeholder
            // row.
            if(!"".equalsIgnoreCase(response)){


                listDataModelArrayList = gson.fromJson(response, new TypeToken<List<WidgetListDataModel>>() {
                }.getType());


                // Ascending by distance, with ties broken by ascending time difference. For
                // example, distances 0.3, 0.1, 0.1 with time differences 5, 9, 2 sort as (0.1, 2),
                // (0.1, 9), (0.3, 5).
                Collections.sort(listDataModelArrayList, new Comparator<WidgetListDataModel>() {
                    public int compare(WidgetListDataModel obj1, WidgetListDataModel obj2) {
                        // ## Ascending order
                        Double double1 = obj1.getDistance();
                        Double double2 = obj2.getDistance();
                        Long time1 = obj1.getTimediff();
                        Long time2 = obj2.getTimediff();

                        if (double1.compareTo(double2) < 0) {
                            return -1;
                        } else if (double1.compareTo(double2) > 0) {
                            return 1;
                        } else {
                            if (time1.compareTo(time2) < 0)
                                return -1;
                            else if (time1.compareTo(time2) > 0) {
                                return 1;
                            } else {
                                return 0;
                            }

                        }


                    }
                });

                List<WidgetListDataModel> listDataModelArrayList1 = new ArrayList<>();
                // Distance limit from the session store. A value of 0 is treated as no setting,
                // and the fixed limit of 0.5 is used instead.
                double taskDistance=sessionObj.PickDoubleValue("defaultDistance");

                if(taskDistance==0){

                    for (int i = 0; i < listDataModelArrayList.size(); i++) {
                        WidgetListDataModel widgetListDataModel=listDataModelArrayList.get(i);

                        // Written as "not greater than", so an entry exactly at the limit is kept.
                        // For example, with the 0.5 limit, 0.5 stays and 0.51 is dropped. A NaN
                        // distance also stays, because the comparison with NaN is false.
                        if (!(widgetListDataModel.getDistance() > 0.5)) {
                            listDataModelArrayList1.add(widgetListDataModel);
                        }
                    }


                    // The sorted list is emptied and then swapped for the filtered one, which
                    // keeps the sorted order because the loop walks it front to back.
                    listDataModelArrayList.clear();
                    listDataModelArrayList=listDataModelArrayList1;


                }else {

                    for (int i = 0; i < listDataModelArrayList.size(); i++) {

                        WidgetListDataModel widgetListDataModel=listDataModelArrayList.get(i);

                        // Same rule with the stored limit. For example, with a limit of 2.0,
                        // entries at 1.8 and 2.0 remain and 2.4 is removed.
                        if (!(widgetListDataModel.getDistance() > taskDistance)) {
                            listDataModelArrayList1.add(widgetListDataModel);
                        }
                    }


                    listDataModelArrayList.clear();
                    listDataModelArrayList=listDataModelArrayList1;

                }


            } else {
                listDataModelArrayList = null; // the list was cleared: the placeholder row below
            }
            // Only a missing list reaches this point as null. If filtering removes every entry,
            // the list stays empty, so getCount returns 0 and no placeholder is shown.
            if (listDataModelArrayList == null) {
                listDataModelArrayList = new ArrayList<>();
                WidgetListDataModel widgetData = new WidgetListDataModel();
                // An entry with widget data false is how getViewAt recognises the placeholder.
                widgetData.setWidgetData(false);
                listDataModelArrayList.add(widgetData);

            }
        }
        Binder.restoreCallingIdentity(identityToken);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Row count the host asks for, with a null list counted as no rows.
     */
    @Override
    public int getCount() {

        if (listDataModelArrayList == null){
            Log.e(TAG, "getCount: " + 0);
        }else {
            Log.e(TAG, "getCount: " + listDataModelArrayList.size());
        }


        return listDataModelArrayList == null ? 0 : listDataModelArrayList.size();
    }

    /**
     * Builds the row for one position. It returns null for position -1, for an unloaded list, or
     * for a position past the end; otherwise it fills a new row layout.
     */
    @Override
    public RemoteViews getViewAt(int position) {


        Log.e(TAG, "getViewAt: " + position);
        if(position ==-1 || listDataModelArrayList == null){
            return null;
        }
        rv = new RemoteViews(mContext.getPackageName(), R.layout.collection_widget_list_item);

        // The placeholder check needs both a size of 1 and widget data false, so a single real
        // entry is still drawn normally. In this case only the label text is set, and the item
        // layout is hidden.
        if(listDataModelArrayList.size()==1 && !listDataModelArrayList.get(position).isWidgetData()){

            Log.e("TEst",":Size is one");
            rv.setTextViewText(R.id.widgetItemTaskNameLabel, "No Record Found");

            rv.setViewVisibility(R.id.widgetItemLayout, View.GONE);

        }else{

            // Rows are built from the same layout for every position, so visibility is set
            // explicitly in both branches.
            rv.setViewVisibility(R.id.widgetItemLayout, View.VISIBLE);

            // Return blank if exceeded size
            if (position >= listDataModelArrayList.size()) {
                Timber.d("position : "+position + " listDataModelArrayList.size() : "+ listDataModelArrayList.size());
                return null;
            }
            String message = listDataModelArrayList.get(position).getMessage();
            String startTime = listDataModelArrayList.get(position).getStartTime();
            String endTime = listDataModelArrayList.get(position).getEndTime();
            rv.setTextViewText(R.id.widgetItemTaskNameLabel, message);
            // The distance is shown as stored, followed by " km away". For example, 1.25 is shown
            // as "1.25 km away".
            rv.setTextViewText(R.id.widgetItemDistance, String.valueOf(listDataModelArrayList.get(position).getDistance())  +" km away");

            // The image string is decoded only when present; a string that cannot be decoded gives
            // a null bitmap.
            if(listDataModelArrayList.get(position).getImgUrl() != null){
                rv.setImageViewBitmap(R.id.iv_widget, getBitmapImageFromString(listDataModelArrayList.get(position).getImgUrl()));
            }

            // A start time is shown only if it is non-empty and not "00:00", and it gets " to"
            // appended when a real end time follows. For example, start "09:00" and end "10:30"
            // show "09:00 to" and "10:30", while start "09:00" and end "00:00" show "09:00" and a
            // blank end.
            if(!startTime.equalsIgnoreCase("") && !startTime.equalsIgnoreCase("00:00") ){

                if(endTime.equalsIgnoreCase("") || endTime.equalsIgnoreCase("00:00") ){

                    rv.setTextViewText(R.id.start_time, startTime);

                }else{

                    rv.setTextViewText(R.id.start_time, startTime+" to" );

                }

            }else{
                rv.setTextViewText(R.id.start_time, "");
            }

            if(endTime.equalsIgnoreCase("") || endTime.equalsIgnoreCase("00:00") ){

                rv.setTextViewText(R.id.end_time, "");

            }else{
                rv.setTextViewText(R.id.end_time, endTime);
            }


            // LinkedHashMap keeps insertion order, so key index 0..4 maps to button1..button5.
            // Keys become button labels, and values are sent as the "Widget_button_click" extra.
            // Sizes above 5 match no branch, so button visibility stays as in the layout.
            LinkedHashMap<String, String> data = listDataModelArrayList.get(position).getActionData();

            if (!data.isEmpty() ) {
                int size = data.size();

                // With a single action, "fromWidget" carries the entry's message, whereas every
                // other branch sends "yes".
                if(size==1) {

                    rv.setViewVisibility(R.id.button1,View.VISIBLE);
                    rv.setViewVisibility(R.id.button2,View.GONE);
                    rv.setViewVisibility(R.id.button3,View.GONE);
                    rv.setViewVisibility(R.id.button4,View.GONE);
                    rv.setViewVisibility(R.id.button5,View.GONE);
                    rv.setTextViewText(R.id.button1,data.keySet().toArray()[0].toString());

                    Intent actionIntent1 = new Intent();
                    actionIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent1.putExtra("Widget_button_click", data.get(data.keySet().toArray()[0].toString()));
                    actionIntent1.putExtra("fromWidget",listDataModelArrayList.get(position).getMessage());
                    // Distance times 1000 is compared against 100, so an entry counts as at the
                    // place within 100 of those units. For example, 0.08 gives 80 and sends the
                    // stored geofence start time as "arrival_time", while 0.15 gives 150 and sends
                    // an empty string.
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent1.putExtra("arrival_time", "");
                    // The fill-in intent is merged into the collection's pending-intent template
                    // when the button is tapped, and it adds only extras and flags.
                    rv.setOnClickFillInIntent(R.id.button1, actionIntent1);

                }
                else if(size==2) {

                    // With two actions, button3 is made visible as well and is wired below as a
                    // navigation button rather than a third action.
                    rv.setViewVisibility(R.id.button1,View.VISIBLE);
                    rv.setViewVisibility(R.id.button2,View.VISIBLE);
                    rv.setViewVisibility(R.id.button3,View.VISIBLE);
                    rv.setViewVisibility(R.id.button4,View.GONE);
                    rv.setViewVisibility(R.id.button5,View.GONE);

                    for (String key1 : data.keySet()) {
                        rv.setTextViewText(R.id.button1,data.keySet().toArray()[0].toString());
                        rv.setTextViewText(R.id.button2,data.keySet().toArray()[1].toString());
                    }

                    Intent actionIntent1 = new Intent();
                    actionIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent1.putExtra("Widget_button_click", data.get(data.keySet().toArray()[0].toString()));
                    actionIntent1.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent1.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button1, actionIntent1);

                    Intent actionIntent2 = new Intent();
                    actionIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent2.putExtra("Widget_button_click", data.get(data.keySet().toArray()[1].toString()));
                    actionIntent2.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent2.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button2, actionIntent2);

                    Intent actionNavigationIntent = new Intent();
                    actionNavigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionNavigationIntent.putExtra("fromWidgetNavigation","yes");
                    // Latitude and longitude are joined with "~:~" into one extra. For example,
                    // 12.5 and 77.6 become "12.5~:~77.6".
                    actionNavigationIntent.putExtra("navigationLatLong",listDataModelArrayList.get(position).getLatitude()+"~:~"+listDataModelArrayList.get(position).getLongitude());

                    rv.setOnClickFillInIntent(R.id.button3, actionNavigationIntent);

                }
                else if(size==3) {

                    // Sizes 3 to 5 follow the same pattern: one visible button per action, with
                    // the remaining buttons hidden and each one given its own intent.
                    rv.setViewVisibility(R.id.button1,View.VISIBLE);
                    rv.setViewVisibility(R.id.button2,View.VISIBLE);
                    rv.setViewVisibility(R.id.button3,View.VISIBLE);
                    rv.setViewVisibility(R.id.button4,View.GONE);
                    rv.setViewVisibility(R.id.button5,View.GONE);

                    rv.setTextViewText(R.id.button1,data.keySet().toArray()[0].toString());
                    rv.setTextViewText(R.id.button2,data.keySet().toArray()[1].toString());
                    rv.setTextViewText(R.id.button3,data.keySet().toArray()[2].toString());

                    Intent actionIntent1 = new Intent();
                    actionIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent1.putExtra("Widget_button_click", data.get(data.keySet().toArray()[0].toString()));
                    actionIntent1.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent1.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button1, actionIntent1);

                    Intent actionIntent2 = new Intent();
                    actionIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent2.putExtra("Widget_button_click", data.get(data.keySet().toArray()[1].toString()));
                    actionIntent2.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent2.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button2, actionIntent2);

                    Intent actionIntent3 = new Intent();
                    actionIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent3.putExtra("Widget_button_click", data.get(data.keySet().toArray()[2].toString()));
                    actionIntent3.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent3.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent3.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button3, actionIntent3);

                }
                else if(size==4) {

                    rv.setViewVisibility(R.id.button1,View.VISIBLE);
                    rv.setViewVisibility(R.id.button2,View.VISIBLE);
                    rv.setViewVisibility(R.id.button3,View.VISIBLE);
                    rv.setViewVisibility(R.id.button4,View.VISIBLE);
                    rv.setViewVisibility(R.id.button5,View.GONE);

                    rv.setTextViewText(R.id.button1,data.keySet().toArray()[0].toString());
                    rv.setTextViewText(R.id.button2,data.keySet().toArray()[1].toString());
                    rv.setTextViewText(R.id.button3,data.keySet().toArray()[2].toString());
                    rv.setTextViewText(R.id.button4,data.keySet().toArray()[3].toString());

                    Intent actionIntent1 = new Intent();
                    actionIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent1.putExtra("Widget_button_click", data.get(data.keySet().toArray()[0].toString()));
                    actionIntent1.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent1.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button1, actionIntent1);

                    Intent actionIntent2 = new Intent();
                    actionIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent2.putExtra("Widget_button_click", data.get(data.keySet().toArray()[1].toString()));
                    actionIntent2.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent2.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button2, actionIntent2);

                    Intent actionIntent3 = new Intent();
                    actionIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent3.putExtra("Widget_button_click", data.get(data.keySet().toArray()[2].toString()));
                    actionIntent3.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent3.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent3.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button3, actionIntent3);

                    Intent actionIntent4 = new Intent();
                    actionIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent4.putExtra("Widget_button_click", data.get(data.keySet().toArray()[3].toString()));
                    actionIntent4.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent4.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent4.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button4, actionIntent4);

                }else if(size==5) {

                    rv.setViewVisibility(R.id.button1,View.VISIBLE);
                    rv.setViewVisibility(R.id.button2,View.VISIBLE);
                    rv.setViewVisibility(R.id.button3,View.VISIBLE);
                    rv.setViewVisibility(R.id.button4,View.VISIBLE);
                    rv.setViewVisibility(R.id.button5,View.VISIBLE);

                    rv.setTextViewText(R.id.button1,data.keySet().toArray()[0].toString());
                    rv.setTextViewText(R.id.button2,data.keySet().toArray()[1].toString());
                    rv.setTextViewText(R.id.button3,data.keySet().toArray()[2].toString());
                    rv.setTextViewText(R.id.button4,data.keySet().toArray()[3].toString());
                    rv.setTextViewText(R.id.button5,data.keySet().toArray()[4].toString());

                    Intent actionIntent1 = new Intent();
                    actionIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent1.putExtra("Widget_button_click", data.get(data.keySet().toArray()[0].toString()));
                    actionIntent1.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent1.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent1.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button1, actionIntent1);

                    Intent actionIntent2 = new Intent();
                    actionIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent2.putExtra("Widget_button_click", data.get(data.keySet().toArray()[1].toString()));
                    actionIntent2.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent2.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent2.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button2, actionIntent2);

                    Intent actionIntent3 = new Intent();
                    actionIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent3.putExtra("Widget_button_click", data.get(data.keySet().toArray()[2].toString()));
                    actionIntent3.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent3.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent3.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button3, actionIntent3);

                    Intent actionIntent4 = new Intent();
                    actionIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent4.putExtra("Widget_button_click", data.get(data.keySet().toArray()[3].toString()));
                    actionIntent4.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent4.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent4.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button4, actionIntent4);

                    Intent actionIntent5 = new Intent();
                    actionIntent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    actionIntent5.putExtra("Widget_button_click", data.get(data.keySet().toArray()[4].toString()));
                    actionIntent5.putExtra("fromWidget","yes");
                    if ((listDataModelArrayList.get(position).getDistance() * 1000) <= 100)
                        actionIntent5.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                    else
                        actionIntent5.putExtra("arrival_time", "");
                    rv.setOnClickFillInIntent(R.id.button5, actionIntent5);

                }

            }

            // Tapping the message label opens with "fromWidget" set to "yes" and, when actions
            // exist, the first action's value under "widget_list_clicks".
            Intent listClicks =new Intent();
            listClicks.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            listClicks.putExtra("fromWidget", "yes");
            if (!data.isEmpty()) {
                listClicks.putExtra("widget_list_clicks", data.get(data.keySet().toArray()[0].toString()));
            }
            rv.setOnClickFillInIntent(R.id.widgetItemTaskNameLabel, listClicks);

        }


        return rv;

    }


    /**
     * Decodes a Base64 string into a bitmap scaled to 120 by 120. If decoding throws, the byte
     * array stays empty, BitmapFactory yields null, and the method returns null.
     */
    public Bitmap getBitmapImageFromString(String strImg) {
        Log.d("MyTag", "getBitmapImageFromString: ");
        byte[] imageByteArray = new byte[0];

        try {
            imageByteArray = Base64.decode(strImg.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);


        // The target size is fixed, so the aspect ratio is not preserved.
        return getResizedBitmap(bitmap, 120, 120);
    }

    /**
     * Scales each axis independently to the requested size. For example, a 240 by 120 source gets
     * scale factors 0.5 and 1.0 and comes out 120 by 120. The source bitmap is recycled, so
     * callers must not use it afterwards; a null input returns null.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Log.d("MyTag", "getResizedBitmap: ");
        if(bm != null){
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, width, height, matrix, false);
            bm.recycle();
            return resizedBitmap;
        }else {
            return null;
        }

    }

    /**
     * Returning null lets the host show its default loading view.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * All rows use one layout, so only one view type exists.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Item ids are simply the positions.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Decodes a Base64 image string on a background thread and passes the bitmap to the listener
     * on the main thread. Unlike getBitmapImageFromString, it neither catches decode errors nor
     * resizes the result.
     */
    public static class StrToImg extends AsyncTask<String, Void, Bitmap> {

        public interface onImgTaskCompleted {
            void onImageImageTaskCompleted(Bitmap bitmap);
        }

        public MyWidgetRemoteViewsFactory.StrToImg.onImgTaskCompleted onImgTaskCompletedListener;

        public StrToImg(MyWidgetRemoteViewsFactory.StrToImg.onImgTaskCompleted listener) {
            this.onImgTaskCompletedListener = listener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            // Only the first argument is read, so execute must be given at least one string.
            byte[] imageArray = Base64.decode(strings[0].getBytes(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The listener set in the constructor is called with the result, which is null when
            // the bytes do not form an image.
            onImgTaskCompletedListener.onImageImageTaskCompleted(bitmap);

        }
    }


}
