/*
 * Handles a broadcast carrying a message, a notification id, a UUID and an XML payload. It reads
 * the payload's tag values into fields, builds a status-update XML document with status S, and
 * posts it on a background thread to an address taken from the payload. When there is no
 * connection or the server reply lacks "success", it shows a "Transaction Failed" notification
 * that reopens BaseE12 with the original extras, which are also stored as URL-encoded JSON in the
 * "url" preferences. The fields that onReceive sets are read later by the parser, the notification
 * builder and the task, so onReceive must run first.
 */
package jaldaRen.android.BaseE12.NotificationAction;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.HTTPURLConnection;
import jaldaRen.android.BaseE12.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class AcceptNotification extends BroadcastReceiver {
    String noti_msg;
    int notiID;
    /**
     * Static, so it is shared by every receiver instance in the process and survives between
     * broadcasts; it holds the last message that was sent.
     */
    private static String mLastnoti_msg;
    Context mContext;

    String UUID;
    Bundle extras;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Set to false once the parse loop reaches the end of the document.
     */
    public volatile boolean parsingComplete = true;
    String payload;
    private SendAcceptedTrans mAcceptedTask = null;
    /**
     * Each default equals its tag name and stays if the payload lacks that tag, so a payload with
     * no REF_SER tag sends the literal text REF_SER.
     */
    private String objname="OBJ_NAME";
    private String ref_ser="REF_SER";
    private String ref_id="REF_ID";
    private String line_no="LINE_NO";
    private String user_id="USER_ID";
    String failure_msg;
    private String server_url="SERVER_URL";
    private String site_code="SITE_CODE";
    private String status="status";
    String appName;
    /**
     * A new instance is made on each broadcast, and SendAcceptedTrans.doInBackground uses it to do
     * the post.
     */
    private HTTPURLConnection service;



    private static String getAppName(Context ctx) {
        return (String) ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());
    }

    public static final String PREFS = "url";
    @Override
    public void onReceive(Context context, Intent intent) {

        service = new HTTPURLConnection();
        mContext = context;
        noti_msg = intent.getStringExtra("msg");
        Log.e("AcceptNotification", "Msg = "+noti_msg);

        Log.e("Accept", "mLastnoti_msg = "+mLastnoti_msg);
        // Defaults to 0 when the extra is absent; together with appName as the tag, it identifies
        // the notification that is cancelled later.
        notiID = intent.getIntExtra("notID", 0);
        appName = getAppName(mContext);

        try{
            extras = intent.getExtras();
            payload = intent.getStringExtra("XMLData");
            UUID = intent.getStringExtra("UUID");

            /*********************** XML Parse *************************/
            Log.e("Accept", "UUID= "+UUID);
            Log.e("Accept", "data= "+payload);

            Log.e("AcceptNotification", "transaction = "+payload);
            Log.e("AcceptNotification", "Msg = "+noti_msg);
            // With no payload, nothing is parsed, sent or shown.
            if (payload!=null){
                InputStream stream = new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8));

                xmlFactoryObject = XmlPullParserFactory.newInstance();

                XmlPullParser myparser = xmlFactoryObject.newPullParser();

                // With namespaces off, getName returns raw names such as "OBJ_NAME", which the
                // switch below matches.
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                // A null encoding lets the parser detect the encoding from the stream itself.
                myparser.setInput(stream, null);

                parseXMLAndStoreIt(myparser);
            }

        } catch (XmlPullParserException e) {
            Timber.e(e);
        }


    }
    /********************* XML PARSE ********************/
    public void parseXMLAndStoreIt(XmlPullParser myParser) {

        // Walks the pull-parser events, copying each known tag's text into its field, then builds
        // the request XML and either starts the upload or shows the offline failure notification.
        try {
            int event;
            // Holds the most recent TEXT event and is read at the next END_TAG, so for
            // <REF_ID>42</REF_ID> the TEXT event gives "42" and the closing REF_ID tag stores it
            // in ref_id.
            String text = null;

            event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // This is null for TEXT events, but it is only used in the END_TAG branch.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Unknown tags are ignored. A tag that appears twice keeps the last value.
                        switch (name){
                            case "OBJ_NAME":
                                objname = text;
                                Log.e("OBJ_NAME", "data= "+ objname);
                                break;
                            case "REF_SER":
                                ref_ser = text;
                                Log.e("REF_SER", "data= "+ ref_ser);
                                break;
                            case "REF_ID":
                                ref_id = text;
                                Log.e("REF_ID", "data= "+ ref_id);
                                break;
                            case "LINE_NO":
                                line_no = text;
                                Log.e("LINE_NO", "data= "+ line_no);
                                break;
                            case "USER_ID":
                                user_id = text;
                                Log.e("USER_ID", "data= "+ user_id);
                                break;
                            case "SERVER_URL":
                                server_url = text;
                                Log.e("SERVER_URL", "data= "+ server_url);
                                break;
                            case "SITE_CODE":
                                site_code = text;
                                Log.e("SITE_CODE", "data= "+ site_code);
                                break;
                            case "status":
                                status = text;
                                Log.e("status", "data= "+ status);
                                break;
                        }
                        break;

                }
                event = myParser.next();
            }
            parsingComplete = false;
            // The parsed values are concatenated into fixed lowercase element names. Remarks and
            // status (S) are constants.
            String xml = "<Root><Detail><obj_name>"+ objname +"</obj_name><ref_ser>"+ ref_ser +"</ref_ser><ref_id>"+ ref_id +"</ref_id><line_no>"+ line_no +
                    "</line_no><user_id>"+ user_id +"</user_id><Remarks><![CDATA[update status - approve]]></Remarks><status>S</status><site_code>" +
                    site_code +"</site_code></Detail></Root>";



            if (isInterneton()) {

                // Sends nothing when this message equals the last one sent, so a second broadcast
                // with the same message does nothing while the process lives.
                if (!noti_msg.equals(mLastnoti_msg)) {

                    mLastnoti_msg = noti_msg;
                    Log.e("Accept_condition", "mLastnoti_msg = "+mLastnoti_msg);


                    /*      Accepted task        */
                    mAcceptedTask = new SendAcceptedTrans(xml, UUID);
                    // The thread-pool executor lets this task run beside other AsyncTasks rather
                    // than waiting behind them.
                    mAcceptedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,null, null);
                }


            }else{
                failure_msg = "No internet connection";
                // Shows a local failure notification in place of the upload.
                CreateNotification(failure_msg);

            }


        } catch (Exception e) {
            Timber.e(e);
        }
    }
    SharedPreferences notification;
    SharedPreferences.Editor editor ;
    String encodedJsonPayload;
    /**
     * Cancels the original notification, stores the extras under a new random id and posts a
     * failure notification whose tap opens BaseE12.
     */
    private void CreateNotification(String msg) {

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(appName, notiID);

        Random r = new Random();
        // The id is in 0..199999 and serves as both the preferences key and the PendingIntent
        // request code, so separate failures get separate pending intents.
        int notificationId = r.nextInt(200000);

        notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = notification.edit();
        editor.putString(String.valueOf(notificationId), getencodedJsonPayload(extras));
        // commit writes synchronously, so the entry exists before the notification can be tapped.
        editor.commit();

        Intent activityIntent = new Intent(mContext, BaseE12.class);
        activityIntent.putExtra("notificationId", notificationId);
        activityIntent.putExtras(extras);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Carries the same encoded JSON that was just stored.
        activityIntent.putExtra("pushBundle", getencodedJsonPayload(extras));
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentTitle("Transaction Failed:" + msg)
                .setContentText(noti_msg)
                .setContentIntent(pendingIntent);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setContentText(noti_msg);
        // Replaces the earlier setAutoCancel(true), so the notification stays after it is tapped.
        builder.setAutoCancel(false);

        // Android O and later require a channel. Creating the same channel id again on each call
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "10011";
            CharSequence channelName = "Information Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400,});
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Non-static inner class: it reads the outer mContext, appName, notiID, server_url and
     * service.
     */
    @SuppressLint("StaticFieldLeak")
    public class SendAcceptedTrans extends AsyncTask<Void, Void, String> {
        String response = null;
        private final String mXMLSTRING;
        private final String mUUID;
        HashMap<String, String> postcredentials;
        public SendAcceptedTrans(String xml, String UUID) {
            mXMLSTRING = xml;
            mUUID = UUID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on the main thread before the post and removes the notification that triggered
            // the broadcast.
            notificationManager.cancel(appName, notiID);
        }

        @Override
        protected String doInBackground(Void... params) {

            // This local hides the outer status field. It is sent as ACTION_CODE.
            String status = "1";


            postcredentials = new HashMap<>();
            postcredentials.put("ACTION_CODE", status);
            postcredentials.put("XML_STRING", mXMLSTRING);
            postcredentials.put("UUID", mUUID);
            postcredentials.put("DATA_FORMAT", "XML");

            String url = server_url + "/ibase/rest/E12ExtService/updateSignStatus";
            response= service.ServerData(url, postcredentials);


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mAcceptedTask = null;

            Log.e("XML_STRING", ""+result);

            // Success is a plain substring check on the raw response.
            if (result.contains("success")) {
                InputStream stream = null;

                try {

                    stream = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));
                    xmlFactoryObject = XmlPullParserFactory.newInstance();



                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

                    myparser.setInput(stream, null);

                    // The response goes back through the same parse method, and its matching tags
                    // overwrite the fields. Because noti_msg now equals mLastnoti_msg, nothing is
                    // resent, but if the connection has dropped, the "No internet connection"
                    // notification is shown.
                    parseXMLAndStoreIt(myparser);
                } catch (XmlPullParserException e) {
                    Timber.e(e);
                }

            }else {

                // The whole response text becomes part of the notification title.
                failure_msg =result;
                CreateNotification(failure_msg);

            }

        }
    }

    public boolean isInterneton() {
        ConnectivityManager cm= (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when no network is active or the active one is not connected.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Converts the bundle to JSON and URL-encodes the result.
     */
    public String getencodedJsonPayload(Bundle bundle){
        // Each extra is wrapped into JSON. A value that JSONObject.wrap cannot convert becomes
        // null, and putting null removes the key.
        JSONObject mPayloadJson = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // Below KitKat no keys are added, so the result encodes "{}".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mPayloadJson.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                Log.e(AcceptNotification.class.getSimpleName(), "Error while creating json object");
            }
        }

        String jsonPayload = mPayloadJson.toString();

        // toString gives at least "{}", so this branch runs and the field is always updated.
        if (jsonPayload != null && jsonPayload.length() > 0) {
            // The single-argument encode uses the platform default charset.
            encodedJsonPayload = URLEncoder.encode(jsonPayload);
            Log.e(AcceptNotification.class.getSimpleName(), "encodedJsonPayload: " + encodedJsonPayload);

        }
        // The result is also kept in the encodedJsonPayload field.
        return encodedJsonPayload;
    }

}
