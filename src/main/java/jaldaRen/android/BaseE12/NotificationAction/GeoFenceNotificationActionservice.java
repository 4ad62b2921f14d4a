/*
 * Turns every extra of a received broadcast into URL-encoded JSON, stores it in the "url"
 * preferences under the notification id, and opens BaseE12 with the extras and that id, also
 * keeping the intent in BaseE12.intentResume.
 */
package jaldaRen.android.BaseE12.NotificationAction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import jaldaRen.android.BaseE12.BaseE12;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceNotificationActionservice extends BroadcastReceiver
{
    /**
     * Read from the "notID" extra. When it is absent the payload is stored under key "0".
     */
    int NOTIFICATION_ID; // notification ID
    Context mContext;
    public static final String PREFS = "url";
    SharedPreferences notification;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("From Broadcast","Receiver");
        mContext = context;
        NOTIFICATION_ID = intent.getIntExtra("notID", 0);// get the notification id
        Bundle bundle = intent.getExtras();
        getJsondata(bundle);
    }

    public void getJsondata(Bundle bundle)
    {
        String jsonPayload;
        String encodedJsonPayload;
        JSONObject mPayloadJson = new JSONObject();
        for (String key : bundle.keySet())
        {
            try
            {
                // Values that JSONObject.wrap cannot convert become null, which drops the key.
                mPayloadJson.put(key, JSONObject.wrap(bundle.get(key)));
            }
            catch (JSONException e)
            {
                Log.e("Receiver","Error while creating json object");
            }
        }

        jsonPayload = mPayloadJson.toString();// to store the payload data

        // toString returns at least "{}", so this block always runs.
        if (jsonPayload != null && jsonPayload.length() > 0)
        {
            encodedJsonPayload = URLEncoder.encode(jsonPayload);

            try
            {
                Log.e("in","getJsondata");

                notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                /*--Store the payload with NotificationID as key--*/
                editor.putString(String.valueOf(NOTIFICATION_ID), encodedJsonPayload);
                // commit writes synchronously, so the entry is saved before the activity starts
                // and can read it.
                editor.commit();

                Intent mNotificationIntent = new Intent(mContext, BaseE12.class);
                mNotificationIntent.putExtras(bundle);
                mNotificationIntent.putExtra("notificationId", NOTIFICATION_ID);
                // NEW_TASK is required when starting an activity from a receiver's non-activity
                // context.
                mNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Kept in a static field of BaseE12 in addition to being delivered.
                BaseE12.intentResume= mNotificationIntent;
                mContext.startActivity(mNotificationIntent);// starts the activity
            }
            catch (Exception e)
            {
                // Only the message is logged, and the activity is not started.
                Log.e("Proteus","Exception : onResume ::" + e.getMessage());
            }
        }
    }
}
