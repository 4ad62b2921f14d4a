/*
 * Turns a geofence entry broadcast into a system notification whose text and action buttons come
 * from JSON stored in the "geo_data" preferences under the geofence's request id. onReceive reads
 * the event and calls getGeofenceTransitionDetails, which sets geofenceid to the last triggering
 * request id. It then calls sendNotification, which relies on that id and on mContext being set
 * first. Each action entry is an XML string whose BUTTON_NAME text becomes a button label, and its
 * raw XML is packed into a Bundle. getJsondata also saves that Bundle as URL-encoded JSON in the
 * "url" preferences under the notification id. Buttons broadcast to
 * GeoFenceNotificationActionservice, while tapping the notification opens BaseE12 with the default
 * data.
 */
package jaldaRen.android.BaseE12.Geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.NotificationAction.GeoFenceNotificationActionservice;
import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.utils.AppStaticMethods;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {

    public static final String TAG = GeofenceTransitionsReceiver.class.getSimpleName();
    /**
     * Preferences file holding one JSON string per geofence request id; sendNotification reads it.
     */
    public static final String GEO_PREFS = "geo_data" ;
    /**
     * Request id of the last geofence in the triggering list. getGeofenceTransitionDetails sets
     * it, and it is used for the notification id, the preference lookup and every action intent.
     */
    public  String geofenceid;
    /**
     * Derived from geofenceid in sendNotification. It serves as the notification id, the
     * PendingIntent request code and the key getJsondata writes under, so it must be set before
     * any getJsondata call.
     */
    int NOTIFICATION_ID;


    /**
     * Set at the start of onReceive; getTransitionString, sendNotification and getJsondata read it
     * instead of taking a context.
     */
    Context mContext;
    /**
     * Application label, used as the tag when posting, so the tag and NOTIFICATION_ID together
     * identify the notification.
     */
    String appname;
    /**
     * Preferences file where getJsondata stores URL-encoded payloads keyed by notification id.
     */
    public static final String PREFS = "url";


    /**
     * Reused for two preference files: "geo_data" while sendNotification reads the stored JSON,
     * then "url" once getJsondata runs. The read at the start of sendNotification happens before
     * any reassignment.
     */
    SharedPreferences notification;
    /**
     * Kept on the instance and also published through the static BaseE12.intentResume.
     */
    Intent notificationIntent;
    PendingIntent contentIntent;



    SharedPreferences.Editor editor;

    Bundle extras;

    /**
     * Labels read from each action's BUTTON_NAME element; button1 to button4 follow the order of
     * the actions array.
     */
    String button1;


    String button2;

    String button3;

    String button4;

    /**
     * Number of entries in the actions array; it picks both the parsing branch and the case that
     * adds action buttons.
     */
    int actionarray_length;


    private XmlPullParserFactory xmlFactoryObject;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored before anything else because the helpers read mContext rather than receiving a
        // context.
        mContext = context;

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        // The null check skips intents from which no geofencing event could be read.
        if (event != null) {
            // The label is fetched before the error check, so it is set even on the error path.
            appname = getAppName(context);
            // Error events are logged with a readable message and end processing before any
            // notification work.
            if (event.hasError()) {

                String errorMessage = GeofenceErrorMessages.getErrorString(context, event.getErrorCode());
                Log.e(TAG, errorMessage);
                return;
            }

            // Get the transition type.
            int geofenceTransition = event.getGeofenceTransition();


            // Test that the reported transition was of interest.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Only entry transitions get here. Exit and any other type fall to the else branch
                // and are logged as invalid.
                List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
                // Must run before sendNotification because it sets geofenceid as a side effect.
                String geofenceTransitionDetails = getGeofenceTransitionDetails(
                        geofenceTransition,
                        triggeringGeofences
                );


                boolean geofencelocation = BaseE12.isAddgeofence;
                Log.i(TAG, geofenceTransitionDetails);
                sendNotification();

            } else {
                // Log the error.
                Log.e(TAG, context.getString(
                        R.string.geofence_transition_invalid_type,
                        geofenceTransition)
                );
            }
        }

    }

    /**
     * Builds a log line and, while looping, sets geofenceid. With triggering ids [a, b],
     * geofenceid ends as b, so one notification is posted, for b only.
     */
    private String getGeofenceTransitionDetails(
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // Get the Ids of each geofence that was triggered.
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
            geofenceid = geofence.getRequestId();
            Log.e(TAG,geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList);

        // The returned text holds the transition label followed by ": Geofence"; the ids are only
        // logged one by one above.
        return geofenceTransitionString + ": " + "Geofence";
    }

    /**
     * Needs geofenceid and mContext already set. The stored JSON must hold "default", "message"
     * and "actions"; a missing entry or key raises JSONException, which the final catch logs, and
     * no notification is posted.
     */
    public void sendNotification(){

        NOTIFICATION_ID = AppStaticMethods.geofenceNotificationId(geofenceid); // as the push that added it
        notification = mContext.getSharedPreferences(GEO_PREFS, Context.MODE_PRIVATE);

        // With no stored entry the fallback fails to parse on the next step, so the method ends in
        // the catch.
        String str = notification.getString(geofenceid, "");

       String message, defaultdata= null;

        JSONObject obj;

        String Item;

        try {
            obj = new JSONObject(str);
            Item = obj.getString("default");
            // This text becomes the notification body for every action count.
            message = obj.getString("message");
            String senddef = obj.getString("default");
            defaultdata = senddef;


            Log.e("defaultdata",":"+defaultdata);


            // The value is read as text and parsed again as a JSONArray, so it may be stored
            // either as an array or as a string holding one.
            String btns = obj.getString("actions");

            JSONArray actionarray = new JSONArray(btns);

             actionarray_length = actionarray.length();

            // Each extrasN stays null unless its action is parsed; the button code checks for null
            // before merging it.
            Bundle extras1 = null,extras2 = null,extras3 = null,extras4 = null;

            // The branches for 1 to 4 actions repeat the same steps per entry. Each one parses the
            // XML string for its BUTTON_NAME label, then wraps the raw XML in a Bundle with
            // openTarget "G" and geofencetransition "yes".
            if (actionarray_length == 1){

                String actioncall1 = actionarray.getString(0);

                Log.e("buttondata",":"+actioncall1);

                if (actioncall1 != null) {

                    // The parser reads bytes; the null encoding passed to setInput lets it detect
                    // the encoding from the XML itself.
                    InputStream stream = new ByteArrayInputStream(actioncall1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    extras1 = new Bundle();
                    extras1.putString("openTarget", "G");
                    extras1.putString("XMLData", actioncall1);
                    extras1.putString("geofencetransition", "yes");
                     // Every getJsondata call writes the same preference key, so each later call
                     // replaces this value.
                     getJsondata(extras1);
                }

            } else if(actionarray_length == 2){

                String actioncall1 = actionarray.getString(0);

                String actioncall2 = actionarray.getString(1);

                if (actioncall1 != null) {

                    InputStream stream = new ByteArrayInputStream(actioncall1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    extras1 = new Bundle();
                    extras1.putString("openTarget", "G");
                    extras1.putString("XMLData", actioncall1);
                    extras1.putString("geofencetransition", "yes");
                    getJsondata(extras1);
                }

                if(actioncall2 != null){


                    InputStream stream = new ByteArrayInputStream(actioncall2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button2 = parseXMLAndStoreIt(myparser);
                    extras2= new Bundle();
                    extras2.putString("openTarget","G");
                    extras2.putString("XMLData",actioncall2);
                    extras2.putString("geofencetransition","yes");
                    getJsondata(extras2);
                }


            } else if (actionarray_length == 3){


                String actioncall1 = actionarray.getString(0);

                String actioncall2 = actionarray.getString(1);

                String actioncall3 = actionarray.getString(2);

                if (actioncall1 != null) {

                    InputStream stream = new ByteArrayInputStream(actioncall1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    extras1 = new Bundle();
                    extras1.putString("openTarget", "G");
                    extras1.putString("XMLData", actioncall1);
                    extras1.putString("geofencetransition", "yes");
                    getJsondata(extras1);
                }

                if(actioncall2 != null){


                    InputStream stream = new ByteArrayInputStream(actioncall2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button2 = parseXMLAndStoreIt(myparser);
                    extras2= new Bundle();
                    extras2.putString("openTarget","G");
                    extras2.putString("XMLData",actioncall2);
                    extras2.putString("geofencetransition","yes");
                    getJsondata(extras2);
                }
                if(actioncall3 != null){

                    InputStream stream = new ByteArrayInputStream(actioncall3.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button3 = parseXMLAndStoreIt(myparser);
                    extras3 = new Bundle();
                    extras3.putString("openTarget","G");
                    extras3.putString("XMLData",actioncall3);
                    extras3.putString("geofencetransition","yes");
                    getJsondata(extras3);


                }


            } else if(actionarray_length == 4){

                String actioncall1 = actionarray.getString(0);

                String actioncall2 = actionarray.getString(1);

                String actioncall3 = actionarray.getString(2);

                String actioncall4 = actionarray.getString(3);

                if (actioncall1 != null) {

                    InputStream stream = new ByteArrayInputStream(actioncall1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    extras1 = new Bundle();
                    extras1.putString("openTarget", "G");
                    extras1.putString("XMLData", actioncall1);
                    extras1.putString("geofencetransition", "yes");
                    getJsondata(extras1);
                }

                if(actioncall2 != null){


                    InputStream stream = new ByteArrayInputStream(actioncall2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button2 = parseXMLAndStoreIt(myparser);
                    extras2= new Bundle();
                    extras2.putString("openTarget","G");
                    extras2.putString("XMLData",actioncall2);
                    extras2.putString("geofencetransition","yes");
                    getJsondata(extras2);
                }
                if(actioncall3 != null){

                    InputStream stream = new ByteArrayInputStream(actioncall3.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button3 = parseXMLAndStoreIt(myparser);
                    extras3 = new Bundle();
                    extras3.putString("openTarget","G");
                    extras3.putString("XMLData",actioncall3);
                    extras3.putString("geofencetransition","yes");
                    getJsondata(extras3);


                }

                if(actioncall4 != null){


                    InputStream stream = new ByteArrayInputStream(actioncall4.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream,null);
                    button4 = parseXMLAndStoreIt(myparser);
                    extras4= new Bundle();
                    extras4.putString("openTarget","G");
                    extras4.putString("XMLData",actioncall4);
                    extras4.putString("geofencetransition","yes");
                    getJsondata(extras4);
                }

            }




             // The default data is written last, so it is what remains under the notification id
             // in the "url" preferences. With two actions the writes go button1, button2, then
             // this bundle.
             extras = new Bundle();
            extras.putString("openTarget", "G");
            extras.putString("XMLData", defaultdata);
            extras.putString("geofencetransition", "yes");
            getJsondata(extras);



            // Tapping the notification body opens BaseE12 with the notification id and the default
            // bundle.
            notificationIntent = new Intent(mContext.getApplicationContext(), BaseE12.class);

            notificationIntent.putExtra("notificationId", NOTIFICATION_ID);
            notificationIntent.putExtras(extras);

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);


            // Also shared with BaseE12 through its static intentResume field.
            BaseE12.intentResume = notificationIntent;


            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(mContext, "M_CH_ID");

                  // Adds one action per parsed entry. Each action broadcasts to
                  // GeoFenceNotificationActionservice with "notID", "geofenceReqid" and that
                  // action's bundle.
                  switch (actionarray_length) {




            case 1 :
                         PendingIntent pendingIntent1;
                    Intent intent1 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    intent1.putExtra("notID",NOTIFICATION_ID); intent1.putExtra("geofenceReqid",geofenceid);
                    if (extras1 != null){
                        intent1.putExtras(extras1);
                    }
                     pendingIntent1 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent1, PendingIntent.FLAG_ONE_SHOT);
                mNotificationBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.BLACK)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .addAction(0, button1, pendingIntent1);


                break;



            case 2 :
                 PendingIntent pendingIntent2,pendingIntent3;

                Intent intent2 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                intent2.putExtra("notID",NOTIFICATION_ID); intent2.putExtra("geofenceReqid",geofenceid);
                if (extras1 != null){
                    intent2.putExtras(extras1);
                }
                pendingIntent2 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent2, PendingIntent.FLAG_ONE_SHOT);



                Intent intent3 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                // All action PendingIntents use NOTIFICATION_ID as request code, and intent
                // matching ignores extras, so only the action tells them apart. The first intent
                // has none and later ones use "button2" to "button4"; without distinct actions the
                // system would hand back one PendingIntent for every button.
                intent3.putExtra("notID",NOTIFICATION_ID); intent3.putExtra("geofenceReqid",geofenceid); intent3.setAction("button2");
                if (extras2 != null){
                    intent3.putExtras(extras2);
                }
                pendingIntent3 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent3, PendingIntent.FLAG_ONE_SHOT);



                mNotificationBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.BLACK)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .addAction(0, button1, pendingIntent2)
                        .addAction(0, button2, pendingIntent3)

                        .setContentText(message);


                break;


            case 3 :
                 PendingIntent pendingIntent4,pendingIntent5,pendingIntent6;

                Intent intent4 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                intent4.putExtra("notID",NOTIFICATION_ID); intent4.putExtra("geofenceReqid",geofenceid);
                if (extras1 != null){
                    intent4.putExtras(extras1);
                }
                pendingIntent4 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent4, PendingIntent.FLAG_ONE_SHOT);



                Intent intent5 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                intent5.putExtra("notID",NOTIFICATION_ID); intent5.putExtra("geofenceReqid",geofenceid); intent5.setAction("button2");
                if (extras2 != null){
                    intent5.putExtras(extras2);
                }
                pendingIntent5 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent5, PendingIntent.FLAG_ONE_SHOT);


                Intent intent6 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                intent6.putExtra("notID",NOTIFICATION_ID); intent6.putExtra("geofenceReqid",geofenceid); intent6.setAction("button3");
                if (extras3 != null){
                    intent6.putExtras(extras3);
                }
                pendingIntent6 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent6, PendingIntent.FLAG_ONE_SHOT);

                mNotificationBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.BLACK)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .addAction(0, button1, pendingIntent4)
                        .addAction(0, button2, pendingIntent5)
                        .addAction(0, button3, pendingIntent6)
                        .setContentText(message);


                break;



            case 4 :
                 PendingIntent pendingIntent7,pendingIntent8,pendingIntent9,pendingIntent10;
                    Intent intent7 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    intent7.putExtra("notID",NOTIFICATION_ID); intent7.putExtra("geofenceReqid",geofenceid);
                    if (extras1 != null){
                        intent7.putExtras(extras1);
                    }
                    pendingIntent7 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent7, PendingIntent.FLAG_ONE_SHOT);



                    Intent intent8 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    intent8.putExtra("notID",NOTIFICATION_ID); intent8.putExtra("geofenceReqid",geofenceid); intent8.setAction("button2");
                    if (extras2 != null){
                        intent8.putExtras(extras2);
                    }
                    pendingIntent8 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent8, PendingIntent.FLAG_ONE_SHOT);


                    Intent intent9 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    intent9.putExtra("notID",NOTIFICATION_ID); intent9.putExtra("geofenceReqid",geofenceid); intent9.setAction("button3");
                    if (extras3 != null){
                        intent9.putExtras(extras3);
                    }
                    pendingIntent9 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent9, PendingIntent.FLAG_ONE_SHOT);



                    Intent intent10 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    intent10.putExtra("notID",NOTIFICATION_ID); intent10.putExtra("geofenceReqid",geofenceid); intent10.setAction("button4");
                    if (extras4 != null){
                        intent10.putExtras(extras4);
                    }
                    pendingIntent10 = PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, intent10, PendingIntent.FLAG_ONE_SHOT);


                mNotificationBuilder
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.BLACK)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .addAction(0, button1, pendingIntent7)
                        .addAction(0, button2, pendingIntent8)
                        .addAction(0, button3, pendingIntent9)
                        .addAction(0, button4, pendingIntent10);

                        break;

                    }

            mNotificationBuilder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification mNotification = mNotificationBuilder.build();

            // Vibration and sound defaults are OR-ed in after build, which keeps the bits the
            // builder already set.
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotification.defaults |= Notification.DEFAULT_SOUND;

            // Posted with the app name as tag and NOTIFICATION_ID as id, so a later post with the
            // same pair replaces this notification.
            if (notificationManager != null)
                notificationManager.notify(appname, NOTIFICATION_ID, mNotification);


        } catch (JSONException | XmlPullParserException e) {
            // Only JSON and XmlPullParser failures are caught; all of them occur before the notify
            // call, so a failure means nothing is shown.
            Timber.e(e);
        }
    }


    /**
     * Maps a transition constant to a localized label and needs mContext set. Any value other than
     * enter or exit gives the unknown label.
     */
    private String getTransitionString(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return mContext.getString(R.string.geofence_transition_entered);
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return mContext.getString(R.string.geofence_transition_exited);
            default:
                return mContext.getString(R.string.unknown_geofence_transition);
        }
    }

    private static String getAppName(Context mContext) {
        // Reads the label the package manager reports for this application and casts it to String.
        return (String) mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo());
    }


    /**
     * Flattens the bundle into a JSON object, URL-encodes the text and saves it in the "url"
     * preferences under NOTIFICATION_ID, replacing any earlier value. For a bundle holding only
     * openTarget "G", the stored text is %7B%22openTarget%22%3A%22G%22%7D. It also reassigns the
     * notification and editor fields.
     */
    public void getJsondata(Bundle extras){
        JSONObject json = new JSONObject();
        Set<String> keys = extras.keySet();


        for (String key : keys) {
            try {
                // wrap turns each value into a JSON-compatible form. A key that raises
                // JSONException is logged and skipped while the loop continues.
                json.put(key, JSONObject.wrap(extras.get(key)));
            } catch(JSONException error) {
                Log.e(TAG,"Error while creating json object");
            }
        }


        String payload=json.toString();
        if(payload!= null && payload.length()>0){
             // The one-argument URLEncoder.encode uses the platform default charset.
             payload = URLEncoder.encode(payload);

            try {
                notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

                editor = notification.edit();

                editor.putString(String.valueOf(NOTIFICATION_ID), payload);

                // commit writes synchronously, so the value is saved before sendNotification goes
                // on to post.
                editor.commit();

            } catch (Exception e) {

                Log.e("Proteus", "Exception : onResume ::" + e.getMessage());
            }

        }


    }
    /**
     * Returns null instead of throwing when the text is not a JSON object. Text saved by
     * getJsondata is URL-encoded and must be decoded before it parses here.
     */
    public static Bundle jsonStringToBundle(String jsonString){
        try {
            JSONObject json = toJsonObject(jsonString);
            return jsonToBundle(json);
        } catch (JSONException ex) {

            return null;
        }
    }
    public static JSONObject toJsonObject(String jsonStr) throws JSONException {
        return new JSONObject(jsonStr);
    }
    /**
     * Copies each top-level key as a string. {"n": 5} gives n = "5", and a nested object becomes
     * its JSON text.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException{

        Bundle extras = new Bundle();

        Iterator iter = json.keys();

        while(iter.hasNext()){
            String key = (String)iter.next();
            String value = json.getString(key);
            extras.putString(key,value);
        }

        return extras;
    }

    // Returns the text of the last BUTTON_NAME element, or null if none was found.
    public String parseXMLAndStoreIt(XmlPullParser myParser) {

        int event;
        String text=null;
        String button_label=null;

        try {


            event = myParser.getEventType();

            // Each TEXT event overwrites text, and a BUTTON_NAME end tag claims it. For
            // <A><BUTTON_NAME>Open</BUTTON_NAME></A> the result is "Open".
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();

                switch (event){

                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // The switch on name runs only for END_TAG, where getName is non-null. For
                        // TEXT events getName returns null, and a String switch on null would
                        // throw.
                        switch (name){

                            case "BUTTON_NAME":
                                button_label = text;
                                Log.e("BUTTON_NAME","button_label= "+button_label);
                                break;
                        }

                }
                event = myParser.next();
            }

        }
        catch (Exception error){

            // Any parse error is logged, and the label found so far, possibly null, is returned.
            Timber.e(error);
        }

        return button_label;

    }



}
