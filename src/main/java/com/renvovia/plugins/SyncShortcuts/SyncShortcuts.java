/*
 * Keeps Android dynamic app shortcuts (API 25 and up) in step with favourites sent from
 * JavaScript, and lets JavaScript remove a shortcut or ask whether one exists, by ID. For
 * syncFavourite, execute passes the arguments to a pool thread, which copies them and starts
 * BckgrndTask. Its background step unpacks each entry's XMLData JSON, parses every XML snippet in
 * that entry's actions array for the text of BUTTON_NAME, and adds one WidgetListDataModel per
 * entry to the shared list field. onPostExecute then builds up to four shortcuts per model in
 * CreateShortcut, writes them to ShortcutManager, empties the list and reports success.
 * shortcutManager is fetched again on each execute call and is used only behind API 25 checks.
 */
package com.renvovia.plugins.SyncShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.AppWidget.WidgetListDataModel;
import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.utils.AppStaticMethods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class SyncShortcuts extends CordovaPlugin {

    private static final String TAG = "SyncShortcuts";
    /**
     * Rebuilt from the activity on each CreateShortcut call; it supplies the stored
     * startDateTimeGeoFence value used for arrival_time.
     */
    SharedPreferanceManagement sessionObj;
    /**
     * Filled by parseXmldata on the background thread and drained by onPostExecute, which clears
     * it after creating shortcuts; every BckgrndTask of this plugin instance shares it.
     */
    List<WidgetListDataModel> list = new ArrayList<>();
    /**
     * Stays null below API 25; isExist, removeFavourite and CreateShortcut all skip their work
     * there, so they never touch it.
     */
    ShortcutManager shortcutManager;
    /**
     * Holds the most recently built shortcut; CreateShortcut reuses it as scratch while filling
     * its local list.
     */
    ShortcutInfo shortcut;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    /**
     * Refreshes shortcutManager, then dispatches on the action name; every action returns true,
     * including names that match no branch.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        Timber.d("Working");


        // ShortcutManager exists from API 25 (N_MR1), which is above M (API 23), so the manager is
        // fetched only on API 25 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                shortcutManager = cordova.getActivity().getSystemService(ShortcutManager.class);
            }
        }


        // Only syncFavourite is moved to a pool thread; removeFavourite and isExist run inside
        // execute itself and reply before it returns.
        if (action.equals("syncFavourite")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    syncFavourite(args, callbackContext);
                }
            });
        } else if (action.equals("removeFavourite")) {
            Log.d(TAG, "execute: " + args.toString());
            removeFavourite(args, callbackContext);
        } else if (action.equals("isExistfavorite")) {
            Log.d(TAG, "execute: " + args.toString());
            isExist(args, callbackContext);
        }

        return true;
    }

    /**
     * Replies with the strings "true" or "false", not JSON booleans, depending on whether any
     * dynamic shortcut's ID equals args[0]; an ID "Home" that is present gives "true". Only
     * dynamic shortcuts are checked. Below API 25, or when args has no string at index 0, no reply
     * is sent.
     */
    private void isExist(JSONArray args, CallbackContext callbackContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {

                Log.d(TAG, "isExist: " + args.getString(0));
                List<ShortcutInfo> shortcutList = shortcutManager.getDynamicShortcuts();

                boolean exists = false;
                // Linear scan that stops at the first matching ID.
                for (int i = 0; i < shortcutList.size(); i++) {
                    if (shortcutList.get(i).getId().equals(args.getString(0))) {
                        exists = true;
                        break;
                    }
                }
                if (exists) {
                    Log.d(TAG, "isExist: TRUE");
                    PluginResult activityResult = new PluginResult(PluginResult.Status.OK, "true");
                    callbackContext.sendPluginResult(activityResult);
                } else {
                    Log.d(TAG, "isExist: False");
                    PluginResult activityResult = new PluginResult(PluginResult.Status.OK, "false");
                    callbackContext.sendPluginResult(activityResult);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Removes the dynamic shortcut whose ID is args[0] and answers "success" without checking that
     * such a shortcut existed; below API 25, or if args[0] cannot be read, nothing is sent.
     */
    private void removeFavourite(JSONArray args, CallbackContext callbackContext) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //for remove specific shortcuts
            try {
                Log.d(TAG, "removeFavourite: " + args.getString(0));
                shortcutManager.removeDynamicShortcuts(Arrays.asList(args.getString(0)));
                PluginResult activityResult = new PluginResult(PluginResult.Status.OK, "success");
                callbackContext.sendPluginResult(activityResult);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on a Cordova pool thread and only starts the parse task; the reply is sent later from
     * onPostExecute.
     */
    private void syncFavourite(JSONArray args, CallbackContext callbackContext) {
        try {

            //Update Deep copy
            JSONArray deepCopy = new JSONArray(args.toString());
            // The round trip through toString gives the task its own array, so later changes to
            // args cannot reach the parse. THREAD_POOL_EXECUTOR lets it run alongside other
            // AsyncTasks, and the three nulls fill the Void varargs, which doInBackground ignores.
            new BckgrndTask(deepCopy, callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } catch (JSONException e) {
            // A copy failure answers with the JSON_EXCEPTION status, and no task is started.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(pluginResult);
        }

    }

    /**
     * Does the JSON and XML parsing in doInBackground and touches ShortcutManager only in
     * onPostExecute, which AsyncTask runs on the UI thread.
     */
    private class BckgrndTask extends AsyncTask<Void, Void, Void> {
        public JSONArray geoSyncdata;
        CallbackContext callbackContext;

        public BckgrndTask(JSONArray data, CallbackContext callbackContext) {
            this.geoSyncdata = data;
            this.callbackContext = callbackContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("Json Length", ":" + geoSyncdata.length());
            // Every exception is only logged, so onPostExecute still runs and still reports
            // success even when nothing was parsed.
            try {
                retriveDataFromJson(geoSyncdata);
            } catch (Exception e) {
                Log.e("Exception in Parsing", ":" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            for (int i = 0; i < list.size(); i++)  // each parsed item, none when nothing parsed
                CreateShortcut(list.subList(i, i + 1));
            // Emptying the list here means the next sync starts with no leftover models.
            list.clear();  //Clear Array list
            // success is sent whatever number of shortcuts was actually made, zero included.
            callbackContext.success("success");

        }
    }

    /**
     * Reads only the first model in listData, which is the one-element view passed by
     * onPostExecute, and turns its first actionSize map entries into shortcuts. Each key becomes
     * the shortcut ID and both labels, and its value becomes the Widget_button_click extra of an
     * intent that opens BaseE12. LinkedHashMap insertion order decides which entry is index 0. An
     * actionSize outside 1 to 4 creates nothing, and the map must hold at least actionSize entries
     * for toArray()[i] to be in range.
     */
    private void CreateShortcut(List<WidgetListDataModel> listData) {
        LinkedHashMap<String, String> shortcutNameAndAction = listData.get(0).getActionData();
        final Activity act = cordova.getActivity();
        int actionSize = listData.get(0).getActionSize();
        sessionObj = new SharedPreferanceManagement(act);
        // initialize details of first shortcut.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            // The four branches repeat the same per-entry steps for keys 0 to actionSize-1, then
            // do the same merge.
            if (actionSize == 1) {
                List<ShortcutInfo> shortcutList = new ArrayList<>();

                Intent intent = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);
                // CLEAR_TOP closes any activities above an existing BaseE12 in the task before the
                // intent is delivered.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[0].toString()));
                intent.putExtra("fromWidget", "yes");

                // The distance is scaled by 1000 and compared with 100: 0.05 gives 50 and attaches
                // the stored startDateTimeGeoFence, while 0.2 gives 200 and sends an empty
                // arrival_time. Each intent below repeats the same test.
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intent.putExtra("arrival_time", "");
                }
                Timber.d(shortcutNameAndAction.keySet().toArray()[0].toString());
                // The ID equals the label, so the same label in a later sync yields the same
                // shortcut ID. The builder is given a copy of the intent.
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(new Intent(intent))
                        .build();
                shortcutList.add(shortcut);  //Add in list

                // setDynamicShortcuts replaces the whole dynamic set, so the shortcuts already
                // present are read first. With none present the new list is written as is;
                // otherwise old and new go to mergeShortcuts and its result is written.
                List<ShortcutInfo> removeShortcut = shortcutManager.getDynamicShortcuts();

                if (removeShortcut.size() == 0) {
                    shortcutManager.setDynamicShortcuts(shortcutList);
                } else {
                    // getMaxShortcutCountPerActivity passes the system's per-activity shortcut
                    // limit to mergeShortcuts.
                    removeShortcut = AppStaticMethods.mergeShortcuts(removeShortcut, shortcutList, shortcutManager.getMaxShortcutCountPerActivity()); //added list
                    Timber.d("After :" + String.valueOf(removeShortcut.size()));
                    shortcutManager.setDynamicShortcuts(removeShortcut);
                }
            } else if (actionSize == 2) {
                List<ShortcutInfo> shortcutList = new ArrayList<>();
                Intent intent = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[0].toString()));
                intent.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intent.putExtra("arrival_time", "");
                }

                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intent)
                        .build();
                shortcutList.add(shortcut);  //Add in list

                // initialize details of second shortcut.

                Intent intentTwo = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentTwo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Index 1 of the keySet array is the second key inserted into the map.
                intentTwo.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[1].toString()));
                intentTwo.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentTwo.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentTwo.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentTwo)
                        .build();
                shortcutList.add(shortcut);  //Add in list

                List<ShortcutInfo> removeShortcut = shortcutManager.getDynamicShortcuts();

                if (removeShortcut.size() == 0) {
                    shortcutManager.setDynamicShortcuts(shortcutList);
                } else {
                    removeShortcut = AppStaticMethods.mergeShortcuts(removeShortcut, shortcutList, shortcutManager.getMaxShortcutCountPerActivity()); //added list
                    Timber.d("After :" + String.valueOf(removeShortcut.size()));
                    shortcutManager.setDynamicShortcuts(removeShortcut);
                }
            } else if (actionSize == 3) {
                List<ShortcutInfo> shortcutList = new ArrayList<>();
                Intent intent = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[0].toString()));
                intent.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intent.putExtra("arrival_time", "");
                }

                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intent)
                        .build();
                shortcutList.add(shortcut);  //Add in list

                // initialize details of second shortcut.

                Intent intentTwo = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentTwo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentTwo.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[1].toString()));
                intentTwo.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentTwo.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentTwo.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentTwo)
                        .build();
                shortcutList.add(shortcut);  //Add in list


                // initialize details of three shortcut.
                Intent intentThree = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentThree.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentThree.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[2].toString()));
                intentThree.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentThree.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentThree.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentThree)
                        .build();

                shortcutList.add(shortcut);  //Add in list

                List<ShortcutInfo> removeShortcut = shortcutManager.getDynamicShortcuts();

                if (removeShortcut.size() == 0) {
                    shortcutManager.setDynamicShortcuts(shortcutList);
                } else {
                    removeShortcut = AppStaticMethods.mergeShortcuts(removeShortcut, shortcutList, shortcutManager.getMaxShortcutCountPerActivity()); //added list
                    Timber.d("After :" + String.valueOf(removeShortcut.size()));
                    shortcutManager.setDynamicShortcuts(removeShortcut);
                }
            } else if (actionSize == 4) {
                List<ShortcutInfo> shortcutList = new ArrayList<>();
                Intent intent = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[0].toString()));
                intent.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intent.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intent.putExtra("arrival_time", "");
                }

                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[0].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intent)
                        .build();
                shortcutList.add(shortcut);  //Add in list

                // initialize details of second shortcut.

                Intent intentTwo = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentTwo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentTwo.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[1].toString()));
                intentTwo.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentTwo.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentTwo.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[1].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentTwo)
                        .build();
                shortcutList.add(shortcut);  //Add in list


                // initialize details of three shortcut.
                Intent intentThree = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentThree.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentThree.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[2].toString()));
                intentThree.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentThree.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentThree.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[2].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentThree)
                        .build();

                shortcutList.add(shortcut);  //Add in list

                // initialize details of fourth shortcut.
                Intent intentFour = new Intent(Intent.ACTION_VIEW, null, act, BaseE12.class);

                intentFour.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentFour.putExtra("Widget_button_click", shortcutNameAndAction.get(shortcutNameAndAction.keySet().toArray()[3].toString()));
                intentFour.putExtra("fromWidget", "yes");
                if ((listData.get(0).getDistance() * 1000) <= 100) {
                    intentFour.putExtra("arrival_time", sessionObj.PickStringValue("startDateTimeGeoFence"));
                } else {
                    intentFour.putExtra("arrival_time", "");
                }
                shortcut = new ShortcutInfo.Builder(act, shortcutNameAndAction.keySet().toArray()[3].toString())
                        .setShortLabel(shortcutNameAndAction.keySet().toArray()[3].toString())
                        .setLongLabel(shortcutNameAndAction.keySet().toArray()[3].toString())
                        .setIcon(Icon.createWithResource(act, R.drawable.icon))
                        .setIntent(intentFour)
                        .build();
                shortcutList.add(shortcut);  //Add in list

                List<ShortcutInfo> removeShortcut = shortcutManager.getDynamicShortcuts();

                if (removeShortcut.size() == 0) {
                    shortcutManager.setDynamicShortcuts(shortcutList);
                } else {
                    removeShortcut = AppStaticMethods.mergeShortcuts(removeShortcut, shortcutList, shortcutManager.getMaxShortcutCountPerActivity()); //added list
                    Timber.d("After :" + String.valueOf(removeShortcut.size()));
                    shortcutManager.setDynamicShortcuts(removeShortcut);
                }
            }

            }
        }

    /**
     * Walks the XML events, remembering the latest TEXT, and on each closing BUTTON_NAME tag takes
     * that text as the label; "<BUTTON_NAME>Home</BUTTON_NAME>" yields "Home". With several
     * BUTTON_NAME elements the last one wins, and with none the result is null. An empty element
     * takes whatever text came before it. A parse error is logged, and the label found so far is
     * returned.
     */
    public String parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        String text = null;
        String buttonlabel = null;
        try {
            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, but name is only switched on for END_TAG, where
                // it is set.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        switch (name) {
                            case "BUTTON_NAME":
                                buttonlabel = text;
                                Log.e("BUTTON_NAME", "button_label= " + buttonlabel);
                                break;
                        }

                        break;
                }
                // next() advances one event; the loop ends at END_DOCUMENT or when an exception
                // jumps to the catch.
                event = myParser.next();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return buttonlabel;
    }

    /**
     * Each element is read as a string and parsed again, so it may be a JSON object or a string
     * holding one; it must carry an XMLData string. A bad element is logged and skipped while the
     * loop goes on, so it drops only its own model.
     */
    private void retriveDataFromJson(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsonObjectF = new JSONObject(data.getString(i));
                Bundle bundleF = new Bundle();
                bundleF.putString("XMLData", jsonObjectF.getString("XMLData"));

                addGeofence(bundleF);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Checks that the XMLData text parses as a JSON object before handing it to parseXmldata; text
     * that is not JSON is logged and adds no model.
     */
    public void addGeofence(Bundle extras) {

        String xml_data = extras.getString("XMLData");
        JSONObject xmlDataJson;
        try {
            xmlDataJson = new JSONObject(xml_data);
            parseXmldata(xml_data);

        } catch (JSONException e) {
            Timber.e(e);
        }

    }

    /**
     * XMLData must be a JSON object whose actions entry is a JSON array of XML strings. actionSize
     * is set from the array length before any snippet is parsed. A snippet that fails to parse is
     * logged and skipped, and the model is still added. Any other exception, such as a missing
     * actions entry, drops the whole model.
     */
    private void parseXmldata(String xml_data) {
        try {
            WidgetListDataModel objModel = new WidgetListDataModel();
            JSONObject jsonObject = new JSONObject(xml_data);
            String actions = jsonObject.getString("actions"); //Main button Tags
            JSONArray jsonArray = new JSONArray(actions);
            objModel.setActionSize(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                String buttonName = jsonArray.getString(i);
                if (buttonName != null) {
                    // The snippet is fed to the parser as UTF-8 bytes; a null encoding in setInput
                    // leaves the parser to detect it.
                    InputStream stream = new ByteArrayInputStream(buttonName.getBytes(Charset.forName("UTF-8")));
                    XmlPullParserFactory parserFactory;

                    try {
                        {
                            parserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser myParser = parserFactory.newPullParser();
                            // A fresh parser is built for each snippet, with namespace processing
                            // off, so tag names are matched as they are written.
                            myParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                            myParser.setInput(stream, null);
                            String data = parseXMLAndStoreIt(myParser);
                            // The label found, or null if the snippet had no BUTTON_NAME, is
                            // stored together with the raw XML snippet.
                            objModel.setActionData(data, buttonName);
                        }
                    } catch (XmlPullParserException e) {
                        Timber.e(e);
                    }
                }
            }
            //Add in list
            list.add(objModel);
        } catch (Exception e) {
            Log.e("Exception Xmldata", ":" + e.getMessage());
        }
    }
}
