/*
 * Handles a reject action tapped on a notification. It reads the typed remark, pulls transaction
 * fields out of the XML carried in the intent, and posts a rejection with status R to the server
 * URL named in that XML. onReceive must run first, since it fills the fields (context, extras,
 * message, ids) that the parser, the SendRejectedTrans task and CreateNotification all read. A
 * static last-message value stops the same message text from being sent twice. When the device is
 * offline, or the server's reply lacks "success", a failure notification is posted that reopens
 * BaseE12 with the original extras.
 */
package jaldaRen.android.BaseE12.NotificationAction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.RemoteInput;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.HTTPURLConnection;
import jaldaRen.android.BaseE12.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class RejectNotification extends BroadcastReceiver {
    private HTTPURLConnection service;
    /**
     * Starts true and is set to false once parseXMLAndStoreIt has walked to the end of a document.
     */
    public volatile boolean parsingComplete = true;
    private XmlPullParserFactory xmlFactoryObject;
    private SendRejectedTrans mRejectedTask = null;
    /**
     * Each tag field starts out holding its own tag name and keeps it when the incoming XML lacks
     * that tag; for example, with no REF_SER element the request carries the text REF_SER.
     */
    private String objname = "OBJ_NAME";
    private String ref_ser = "REF_SER";
    private String ref_id = "REF_ID";
    private String line_no = "LINE_NO";
    /**
     * Stays null when the intent has no remote-input results.
     */
    String remarks;
    private String user_id = "USER_ID";
    String noti_msg;
    private String status = "status";
    public static final String PREFS = "url";
    String encodedJsonPayload;
    String payload;
    SharedPreferences notification;
    SharedPreferences.Editor editor;
    Context mContext;
    /**
     * Base address for the request; with no SERVER_URL element the request URL starts with the
     * literal text SERVER_URL.
     */
    private String server_url = "SERVER_URL";
    String appName;
    /**
     * Id of the notification to cancel, paired with appName as its tag.
     */
    int notiID;
    private String site_code = "SITE_CODE";
    String UUID;
    Bundle extras;
    /**
     * Static, so it outlives this object: it holds the last message text sent and blocks a repeat
     * send of identical text.
     */
    private static String mLastnoti_msg;
    private String urlString = null;
    String failure_msg;

    /**
     * Uses the app's display label, which serves as the tag when cancelling the original
     * notification.
     */
    private static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
        return appName;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        service = new HTTPURLConnection();
        mContext = context;
        noti_msg = intent.getStringExtra("msg");
        Log.e("RejectNotification", "Msg = " + noti_msg);
        Log.e("Reject", "mLastnoti_msg = " + mLastnoti_msg);
        // Defaults to 0 when the extra is absent.
        notiID = intent.getIntExtra("notID", 0);
        appName = getAppName(mContext);
        try {
            // Returns null when the intent carries no remote-input results, leaving remarks
            // unchanged.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
            if (remoteInput != null) {
                CharSequence remark = remoteInput.getCharSequence("remark");
                remarks = remark.toString();
                Log.e("Reject", "remark= " + remarks);
            }

            // Kept so a failure notification can pass the same extras back to BaseE12.
            extras = intent.getExtras();
            String data = intent.getStringExtra("XMLData");
            UUID = intent.getStringExtra("UUID");
            Log.e("Reject", "UUID= " + UUID);
            Log.e("Reject", "data= " + data);
            Log.e("RejectNotification", "transaction = " + data);

            // Without XMLData nothing is sent and no notification is shown.
            if (data != null) {
                byte[] bytevalue = data.getBytes(Charset.forName("UTF-8"));
                ByteArrayInputStream in = new ByteArrayInputStream(bytevalue);
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser parser = xmlFactoryObject.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                parseXMLAndStoreIt(parser);
            }
        } catch (
                XmlPullParserException e) {
            Timber.e(e);
        }

    }

    /**
     * Walks the pull events, remembering the last text seen and, at each end tag with a known
     * name, copying that text into the matching field; for <REF_ID>42</REF_ID> the TEXT event
     * stores 42 and the REF_ID end tag sets ref_id to 42. An element with no content produces no
     * text event, so it takes the text seen before it. After parsing it builds the rejection XML
     * and either starts the send or reports being offline.
     */
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        String text = null;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; it is only switched on at end tags.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Names match case-sensitively, so status must be lower case and the rest
                        // upper case.
                        switch (name) {
                            case "OBJ_NAME":
                                objname = text;
                                Log.e("OBJ_NAME", "data= " + objname);
                                break;
                            case "REF_SER":
                                ref_ser = text;
                                Log.e("REF_SER", "data= " + ref_ser);
                                break;
                            case "REF_ID":
                                ref_id = text;
                                Log.e("REF_ID", "data= " + ref_id);
                                break;
                            case "LINE_NO":
                                line_no = text;
                                Log.e("LINE_NO", "data= " + line_no);
                                break;
                            case "USER_ID":
                                user_id = text;
                                Log.e("USER_ID", "data= " + user_id);
                                break;
                            case "SITE_CODE":
                                site_code = text;
                                Log.e("SITE_CODE", "data= " + site_code);
                                break;
                            case "SERVER_URL":
                                server_url = text;
                                Log.e("XML", "data= " + server_url);
                                break;

                            // status is parsed, but the outgoing document always carries R.
                            case "status":
                                status = text;
                                Log.e("XML", "data= " + status);
                                break;


                            default:
                                break;
                        }
                        break;
                }
                event = myParser.next();
            }
            parsingComplete = false;

            // Only the remark is HTML-escaped; the other values go in as parsed. A null remark is
            // concatenated as the text null.
            String myXmlString = "<Root><Detail><obj_name>" + objname
                    + "</obj_name><ref_ser>" + ref_ser
                    + "</ref_ser><ref_id>" + ref_id
                    + "</ref_id><line_no>" + line_no
                    + "</line_no><user_id>" + user_id
                    + "</user_id><Remarks>" + (remarks == null ? null : TextUtils.htmlEncode(remarks))
                    + "</Remarks><status>" + "R"
                    + "</status><site_code>"
                    + site_code + "</site_code>" +
                    "</Detail></Root>";
            // Offline sends are not queued; the user only gets a failure notification.
            if (isInterneton()) {
                // Message text equal to the last send is ignored, so a second tap on the same
                // message does not post twice.
                if (!noti_msg.equals(mLastnoti_msg)) {
                    mLastnoti_msg = noti_msg;
                    Log.e("Reject_condition", "mLastnoti_msg = " + mLastnoti_msg);
                    mRejectedTask = new SendRejectedTrans(myXmlString, UUID);
                    // The thread-pool executor lets this run alongside other AsyncTasks instead of
                    // waiting in the serial queue; the three null arguments are ignored by
                    // doInBackground.
                    mRejectedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                }
            } else {
                failure_msg = "No internet connection";
                CreateNotification(failure_msg);
            }
        } catch (
                Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Non-static inner class, so it reads server_url, service and mContext from the receiver that
     * started it.
     */
    public class SendRejectedTrans extends AsyncTask<Void, Void, String> {

        String response = null;
        private final String mXMLSTRING;
        private final String mUUID;
        HashMap<String, String> postcredentials;

        public SendRejectedTrans(String myXmlString, String uuid) {
            this.mXMLSTRING = myXmlString;
            this.mUUID = uuid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the tapped notification, by its app-name tag and id, before the request
            // starts.
            notificationManager.cancel(appName, notiID);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Form fields for the request; the XML and UUID come from the constructor, while the
            // URL below reads the outer server_url.
            postcredentials = new HashMap<String, String>();
            postcredentials.put("ACTION_CODE", "2");
            postcredentials.put("XML_STRING", mXMLSTRING);
            postcredentials.put("UUID", mUUID);
            postcredentials.put("DATA_FORMAT", "XML");

            // Posts the rejection to the server and returns its response.
            String urlString = server_url + "/ibase/rest/E12ExtService/updateSignStatus";
            response = service.ServerData(urlString, postcredentials);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mRejectedTask = null;
            Log.e("Result Rejection", "" + result);

            // Any reply containing success anywhere counts as success; anything else becomes the
            // failure notification's title.
            if (result.contains("success")) {
                try {
                    byte[] bytevalue = result.getBytes(Charset.forName("UTF-8"));
                    ByteArrayInputStream in = new ByteArrayInputStream(bytevalue);

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlFactoryObject.newPullParser();

                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(in, null);
                    // Re-parsing the reply overwrites the fields for the tags it contains; since
                    // mLastnoti_msg already equals noti_msg, an online pass skips sending again.
                    parseXMLAndStoreIt(parser);
                } catch (XmlPullParserException e) {
                    Timber.e(e);
                }
            } else {
                failure_msg = result;
                CreateNotification(failure_msg);
            }
        }
    }

    /**
     * Cancels the original notification, then posts a new one whose id is a random number below
     * 300000. That number is also the SharedPreferences key for the encoded extras, the
     * notificationId extra and the PendingIntent request code, which keeps separate failures'
     * pending intents apart.
     */
    private void CreateNotification(String failure_msg) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(appName, notiID);
        Random rand = new Random();
        int randomNum = rand.nextInt(300000);
        notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = notification.edit();
        // Stores the URL-encoded JSON of the extras under that random number in the url
        // preferences file.
        editor.putString(String.valueOf(randomNum), getencodedJsonPayload(extras));
        editor.commit();
        Intent intent = new Intent(mContext, BaseE12.class);
        intent.putExtra("notificationId", randomNum);
        intent.putExtras(extras);
        // CLEAR_TOP with SINGLE_TOP delivers to an existing BaseE12 instance, when one is present,
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushBundle", getencodedJsonPayload(extras));
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, randomNum, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder mBuilder =
                new Notification.Builder(mContext)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setContentTitle("Transaction Failed:" + failure_msg)
                        .setContentText(noti_msg)
                        .setContentIntent(pIntent);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setContentText(noti_msg);
        // This overrides the earlier setAutoCancel(true), so tapping the notification leaves it in
        // place.
        mBuilder.setAutoCancel(false);
        // Android 8.0 and later require a channel; creating an existing channel id again keeps its
        // user-set importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID1 = "10011";
            CharSequence name = "Information Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID1, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate off and on times in milliseconds, starting with a delay.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(CHANNEL_ID1);

            notificationManager.createNotificationChannel(mChannel);
        }
        // Posted without a tag, unlike the cancel calls, so it is identified by randomNum alone.
        notificationManager.notify(randomNum, mBuilder.build());
    }

    /**
     * True only when there is an active network reporting itself connected; no active network
     * gives null and so false.
     */
    public boolean isInterneton() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Puts every extra into a JSON object and URL-encodes its text; for example {"msg":"a b"}
     * becomes %7B%22msg%22%3A%22a+b%22%7D. A JSONObject's text is at least {}, so the length check
     * always passes and the field is refreshed on each call.
     */
    public String getencodedJsonPayload(Bundle extras) {
        JSONObject jsonObject = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                // wrap returns null for values it cannot convert, and putting null removes the
                // key, so such extras are left out.
                jsonObject.put(key, JSONObject.wrap(extras.get(key)));
            } catch (JSONException e) {
                Log.e(RejectNotification.class.getSimpleName(), "Error while creating json object");
            }
        }
        String payload = jsonObject.toString();
        if (payload != null && payload.length() > 0) {
            // The one-argument encode uses the platform default charset and turns spaces into plus
            // signs.
            encodedJsonPayload = URLEncoder.encode(payload);
            Log.e(RejectNotification.class.getSimpleName(), "encodedJsonPayload: " + encodedJsonPayload);
        }
        return encodedJsonPayload;
    }
}
