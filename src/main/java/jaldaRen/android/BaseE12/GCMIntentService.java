/*
 * Receives Firebase data messages and turns each one into an Android notification, a stored silent
 * record, or an in-app broadcast. onMessageReceived copies the data map into a Bundle and records
 * the message text in the static previousMsg list. It then calls createNotification and finally
 * stores and broadcasts an intent carrying the same extras. createNotification picks a
 * notification id, parses the XMLData payload into jsonData, and saves the encoded payload under
 * that id. It then prepares the tap intent and the approve/reject broadcasts and branches on
 * category and open target. Fields such as mContext, randomId, jsonData and editor are set during
 * one message and read by the helper methods, so the helpers depend on onMessageReceived and
 * createNotification having run first.
 */
package jaldaRen.android.BaseE12;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.visioncomponent.Document_Sacanner.DocumentSacannerActivity;

import jaldaRen.android.BaseE12.NotificationAction.AcceptNotification;
import jaldaRen.android.BaseE12.NotificationAction.RejectNotification;
import jaldaRen.android.BaseE12.utils.AppStaticMethods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GCMIntentService extends FirebaseMessagingService {

    /**
     * Intent extra keys for copying fields from the payload's Root object into the scanner launch
     * intent. Each constant's value equals its name, which is also the JSON key that is read.
     */
    public static final String USER_ID = "USER_ID";
    public static final String REF_SER = "REF_SER";
    public static final String OBJ_NAME = "OBJ_NAME";
    public static final String REF_ID = "REF_ID";
    public static final String USER_INFO = "USER_INFO";
    public static final String PASSWORD = "PASSWORD";
    public static final String SERVER_URL = "SERVER_URL";
    public static final String DOC_TYPE_ATTACH = "DOC_TYPE_ATTACH";
    public static final String HEADER_COOKIE = "HEADER_COOKIE";
    /**
     * Name of the private SharedPreferences file where getJsondata keeps each encoded payload,
     * keyed by its notification id.
     */
    public static final String PREFS = "url";

    /**
     * Reads the app's display label through the package manager. The result is used as the
     * notification tag, so a posted notification is identified by the pair (label, id).
     */
    private static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }

    private static final String TAG = "GCMIntentService";
    /**
     * Preferences handle and its editor, reopened on every createNotification call. getJsondata
     * writes through editor, so it must only run after createNotification has set it.
     */
    SharedPreferences notification;
    SharedPreferences.Editor editor;
    /**
     * Static and shared by every instance of this service. It gains one entry per received
     * message, and that entry can be null when the message has no "message" key.
     */
    public static ArrayList<String> previousMsg = new ArrayList<>();
    public float GEOFENCE_RADIUS;
    Context mContext;
    /**
     * Bundle of the latest message's data. It is reused as the extras of every
     * "refreshDatamodelViaNotificationAction" broadcast.
     */
    private Bundle extrasNotificationData;
    /**
     * Raw value of the message's top-level "openTarget" key. It is distinct from the openTarget
     * field, which comes from OPEN_TARGET inside the parsed XML Root.
     */
    String target;
    /**
     * Id of the current notification, also used as the PendingIntent request code and the
     * preferences key. On the transpush path it is only reassigned when the geofence id is read
     * successfully; otherwise it keeps whatever value the field already held.
     */
    int randomId;
    double lat;
    double lon;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Steps run in a fixed order: extrasNotificationData, mContext and
        // silentNotificationOperation are all set before createNotification, whose branches read
        // them.
        Timber.d("" + message);
        Map<String, String> data = message.getData();
        String messgeValue= data.get("message");
        extrasNotificationData = getExtraData(data);

        Timber.d("extrasNotificationData: " + extrasNotificationData);

        // Intent with no action or component, carrying every data entry as a string extra.
        Intent intent = new Intent();
        intent.putExtras(extrasNotificationData);

        mContext = getApplicationContext();
        silentNotificationOperation = new ConstantClassCrossPlatForm(
                getApplicationContext());

        // Recorded before createNotification, so the text is stored even if building the
        // notification throws.
        previousMsg.add(messgeValue);

        createNotification(extrasNotificationData);

        // Runs for every category, including silent "S" messages, because the return in that
        // branch only leaves createNotification.
        sendGCMIntent(intent);
    }

    private void sendGCMIntent(Intent intentResume) {
        // Leaves the latest message intent in a static field on BaseE12 before broadcasting it.
        BaseE12.intentResume = intentResume;
        sendBroadcast(intentResume);
    }

    /**
     * Starts as "GEOFENCE_ID" and is overwritten by each transpush payload that carries
     * GEOFENCE_REQUEST_ID, so it holds the most recent one.
     */
    public String GEOFENCE_REQUEST_ID = "GEOFENCE_ID";
    Bundle bundledata;
    ConstantClassCrossPlatForm silentNotificationOperation;
    Intent notificationIntent;
    PendingIntent contentIntent;
    /**
     * These three are filled only from the XML Root on the non-transpush path and are reset to
     * null at the start of each createNotification call.
     */
    String scopeParameters = null;
    String openTarget = null;
    String syncDataModel = null;

    /**
     * Chooses the id and parses the payload first, then builds the shared intents, and only then
     * dispatches on category. The trailing block touches the builder only when a branch left one
     * assigned.
     */
    public void createNotification(Bundle extras) {
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = notification.edit();

        bundledata = extras;

        String appName = getAppName(GCMIntentService.this);
        String uuid = extras.getString("UUID");
        String xmlData = extras.getString("XMLData");
        String category = extras.getString("category");


        // Holds the message body. It is shown as content text and big text, while the title always
        // comes from the app_name resource.
        String tittle = extras.getString("message");

        target = extras.getString("openTarget");
        // Chained assignment clears all three parsed values so nothing from an earlier message
        // carries over.
        scopeParameters = openTarget = syncDataModel = null;
        Log.e("GCM", "UUID= " + uuid);
        // Logs only whether XMLData exists, not its content.
        Log.e("GCM", "XMLData present= " + (xmlData != null && !xmlData.isEmpty()));
        Log.e("GCM", "category= " + category);
        Log.e("GCM", "openTarget= " + target);


        Random random = new Random();

        if (category != null && category.length() > 0
                && category.equalsIgnoreCase("transpush")) {
            try {

                if (xmlData != null && !xmlData.isEmpty()) {
                    JSONObject data = new JSONObject(xmlData);
                    // getString throws JSONException when the key is absent. The catch below then
                    // logs it, and randomId is not reassigned.
                    GEOFENCE_REQUEST_ID = data.getString("GEOFENCE_REQUEST_ID");
                    Log.e("GCM", "GEOFENCE_REQUEST_ID " + GEOFENCE_REQUEST_ID);
                    // an id that is not a number gets one of its own, not the previous message's
                    randomId = AppStaticMethods.geofenceNotificationId(GEOFENCE_REQUEST_ID);
                } else {
                    Timber.d("XMLData is empty or null");
                }
            } catch (JSONException | NumberFormatException e) {
                Timber.e(e);
            }
        } else {

            // nextInt(100000) yields an id from 0 to 99999.
            randomId = random.nextInt(100000);
            // If the conversion yields null or has no "Root", the lookups below throw. The
            // catch-all then logs the error, and all three values stay null.
            jsonData = AppStaticMethods.convertXmltoJson(xmlData);
            Log.e("JsonDataNotification", ":" + (jsonData != null));


            try {
                // Each Root key is read only when present. For example, Root
                // {"OPEN_TARGET":"D","SYNC_DATA_MODEL":"0"} sets openTarget "D" and syncDataModel
                // "0", and leaves scopeParameters null.
                if (jsonData.getJSONObject("Root").has("SCOPE_PARAMETERS")) {
                    scopeParameters = jsonData.getJSONObject("Root").getString("SCOPE_PARAMETERS");
                }
                if (jsonData.getJSONObject("Root").has("OPEN_TARGET")) {
                    openTarget = jsonData.getJSONObject("Root").getString("OPEN_TARGET");
                }
                if (jsonData.getJSONObject("Root").has("SYNC_DATA_MODEL")) {
                    syncDataModel = jsonData.getJSONObject("Root").getString("SYNC_DATA_MODEL");
                }
                Log.e("DataModelData", ":" + scopeParameters + " : " + openTarget + " :: " + syncDataModel);

            } catch (Exception e) {
                Timber.e(e);
            }

            // Persists the whole data bundle, not just the XML, under randomId. This happens only
            // for non-transpush messages and before anything is posted.
            getJsondata(bundledata);
        }

        String remark = getString(R.string.remark);
        // Text-input field keyed "remark", attached only to the Reject action. The user's typed
        // text arrives in the reject broadcast's RemoteInput results under that key.
        RemoteInput remoteInput = new RemoteInput.Builder("remark").setLabel(remark).build();

        // Tapping opens BaseE12 with the id under two keys and the raw XML under "data". The
        // message extras are added afterwards, so a data key named "data" or "notificationId"
        // would overwrite these values.
        notificationIntent = new Intent(getApplicationContext(), BaseE12.class);
        notificationIntent.putExtra("notificationId", randomId);
        notificationIntent.putExtra("NOTIFICATION_ID", randomId);
        notificationIntent.putExtra("data", xmlData);
        notificationIntent.putExtras(bundledata);
        // Using randomId as the request code keeps tap intents for different notifications apart.
        // FLAG_ONE_SHOT lets each one fire only once.
        contentIntent =
                PendingIntent.getActivity(getApplicationContext(), randomId,
                        notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // approve action broadcast
        Intent acceptIntent = new Intent(this, AcceptNotification.class);
        acceptIntent.putExtra("notID", randomId);
        acceptIntent.putExtra("msg", tittle);
        acceptIntent.putExtras(bundledata);
        // Accept and reject share the request code but target different receiver classes, so they
        // stay separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing
        // match.
        PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(this,
                randomId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // reject action broadcast
        Intent rejectIntent = new Intent(this, RejectNotification.class);
        rejectIntent.putExtra("notID", randomId);
        rejectIntent.putExtra("msg", tittle);
        rejectIntent.putExtras(bundledata);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(this,
                randomId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;

        Log.e("GCMIntentService", "==== message : " + tittle);

        // Built once here and added only in the approvals branch.
        NotificationCompat.Action actionReject = new NotificationCompat.Action.Builder(R.drawable.ic_stat_content_clear, "Reject", rejectPendingIntent).addRemoteInput(remoteInput).build();

        // Dispatch rules: "approvals" adds Approve and Reject actions; "transpush" posts a plain
        // notification; "S" stores the XML silently; a raw openTarget of "C" shows the scanner
        // notification; any other category takes the default path; a null category goes to the
        // final else.
        if (category != null) {
            if (category.equalsIgnoreCase("approvals")) {

                // On API levels below 16 the notification is built without the big-text style.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder = new NotificationCompat.Builder(mContext)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setSmallIcon(R.drawable.icon).setAutoCancel(false)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon))
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentText(tittle)
                            .addAction(R.drawable.ic_stat_navigation_check, "Approve", acceptPendingIntent)
                            .addAction(actionReject)
                            .setContentIntent(contentIntent);
                    Notification notification = mBuilder.build();
                    // Flags OR-ed in after build add vibration and sound. FLAG_AUTO_CANCEL makes a
                    // tap dismiss the notification even though the builder set auto-cancel to
                    // false.
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The tag plus randomId identify the notification, so a later message with the
                    // same id replaces it.
                    notificationManager.notify(appName, randomId, notification);

                } else {

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(tittle);

                    mBuilder = new NotificationCompat.Builder(mContext)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setSmallIcon(R.drawable.icon)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon))
                            .setAutoCancel(false)
                            .setTicker(tittle)
                            .addAction(R.drawable.ic_stat_navigation_check, "Approve", acceptPendingIntent)
                            .addAction(actionReject)
                            .setContentText(tittle)
                            .setContentIntent(contentIntent)
                            .setStyle(bigTextStyle);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Creating a channel whose id already exists only updates its name and
                        // description. The lights, vibration and importance set here take effect
                        // only when channel "10011" is first created.
                        NotificationChannel notificationChannel = new NotificationChannel("10011", "Information Notification", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.enableVibration(true);
                        // The pattern alternates off and on durations in milliseconds, starting
                        // with a 100 ms delay.
                        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                        mBuilder.setChannelId("10011");
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    Notification notification = mBuilder.build();
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notificationManager.notify(appName, randomId, notification);
                }
            }
            else if(category != null && category.length() > 0
                    && category.equalsIgnoreCase("transpush")) {

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(tittle);
                // The builder starts on channel "M_CH_ID", but on API 26 and above setChannelId
                // below switches it to "10011".
                mBuilder = new NotificationCompat.Builder(mContext,"M_CH_ID")
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(false)
                        .setContentText(tittle)
                        .setContentIntent(contentIntent)
                        .setStyle(bigTextStyle);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel("10011", "Information Notification", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    mBuilder.setChannelId("10011");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Notification notification = mBuilder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notificationManager.notify(appName, randomId, notification);
            }else if (category.equalsIgnoreCase("S")) {
                Timber.d("inside category silent");
                silentNotificationOperation.insertSilentNotificationData(xmlData);

                Timber.d(category);
                return;

            }else if (target != null && target.equalsIgnoreCase("C")) {
                Timber.d("OPEN DOCUMENT SCASNNER");
                showNotification(tittle, "", appName);
                mBuilder = null;
            }
            else {
                // Fallback for API levels below 16: no actions, no big-text style, and no large
                // icon.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                    mBuilder = new NotificationCompat.Builder(mContext)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setSmallIcon(R.drawable.icon)
                            .setAutoCancel(false)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentText(tittle)
                            .setContentIntent(contentIntent);
                    Notification notification = mBuilder.build();
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(appName, randomId, notification);
                } else {
                    if(target!=null && target.equalsIgnoreCase("C")) {
                        Timber.d("OPEN DOCUMENT SCASNNER");
                        showNotification(tittle,"",appName);
                        mBuilder = null;
                    } else {
                        Timber.d("inside else");

                        // Default notification for other categories. It is built first and then
                        // posted or replaced by a broadcast, depending on the target rules below.
                        mBuilder = new NotificationCompat.Builder(mContext);
                        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
                        mBuilder.setSmallIcon(R.drawable.icon);
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
                        mBuilder.setPriority(Notification.PRIORITY_MAX);
                        mBuilder.setAutoCancel(false);
                        mBuilder.setTicker(tittle);
                        mBuilder.setContentText(tittle);
                        mBuilder.setContentIntent(contentIntent);

                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(tittle);
                        mBuilder.setStyle(bigTextStyle);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Timber.d("device oreo and above");
                            NotificationChannel notificationChannel = new NotificationChannel("10011", "Information Notification",
                                    NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            mBuilder.setChannelId("10011");
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        Notification notification = mBuilder.build();
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.defaults |= Notification.DEFAULT_SOUND;

                        // Raw openTarget "V": the notification is posted when BaseE12.appStatus is
                        // false. When appStatus is true, a refresh broadcast carrying the message
                        // extras is sent instead, and nothing is shown.
                        if (target != null && target.equalsIgnoreCase("V")) {

                            Timber.d("openTarget != null && openTarget.equalsIgnoreCase(V)");


                            if (target != null && target.equalsIgnoreCase("V")) {
                                if (!BaseE12.appStatus) {
                                    Timber.d("Notification received and  showing to user");
                                    notificationManager.notify(appName, randomId, notification);
                                } else if (BaseE12.appStatus) {
                                    Timber.d("Notification received but not showing to user");
                                    Intent intent1 = new Intent("refreshDatamodelViaNotificationAction");
                                    intent1.putExtras(extrasNotificationData);
                                    sendBroadcast(intent1);
                                }
                            }
                            // Returns so the trailing builder block does not run for "V" messages.
                            return;
                        } else {
                            // Routing from the parsed XML applies only when OPEN_TARGET is "D".
                            // With "0", the notification is posted if appStatus is false and
                            // broadcast if it is true; with "1", it is always broadcast. Any other
                            // combination posts and broadcasts nothing. For example, "D" with "0"
                            // and appStatus true sends only the broadcast.
                            if (syncDataModel != null) {
                                if (openTarget != null && openTarget.equalsIgnoreCase("D")) {
                                    if (!BaseE12.appStatus && syncDataModel.equalsIgnoreCase("0")) {
                                        notificationManager.notify(appName, randomId, notification);
                                    } else if (BaseE12.appStatus && syncDataModel.equalsIgnoreCase("0")) {
                                        Intent intent1 = new Intent("refreshDatamodelViaNotificationAction");
                                        intent1.putExtras(extrasNotificationData);
                                        sendBroadcast(intent1);

                                    } else if (syncDataModel.equalsIgnoreCase("1")) {
                                        Intent intent1 = new Intent("refreshDatamodelViaNotificationAction");
                                        intent1.putExtras(extrasNotificationData);
                                        sendBroadcast(intent1);
                                    }
                                }
                            } else {
                                // With no SYNC_DATA_MODEL in the payload, the notification is
                                // always posted.
                                Timber.d("last else showing notification");
                                notificationManager.notify(appName, randomId, notification);
                            }
                        }
                    }
                }
            }

        } else {
            // Null category: a plain notification without actions or large icon, but with the same
            // sound, vibration and auto-cancel flags.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                mBuilder = new NotificationCompat.Builder(mContext)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.icon).setAutoCancel(false)
                        .setTicker(tittle)
                        .setContentText(tittle)
                        .setContentIntent(contentIntent);
                Notification notification = mBuilder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(appName, randomId, notification);

            } else {

                mBuilder = new NotificationCompat.Builder(mContext);
                mBuilder.setContentTitle(getResources().getString(R.string.app_name));
                mBuilder.setSmallIcon(R.drawable.icon);
                mBuilder.setAutoCancel(false);
                mBuilder.setTicker(tittle);
                mBuilder.setContentText(tittle);
                mBuilder.setContentIntent(contentIntent);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(tittle);
                mBuilder.setStyle(bigTextStyle);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel("10011", "Information Notification", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    mBuilder.setChannelId("10011");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Notification notification = mBuilder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;

                notificationManager.notify(appName, randomId, notification);
            }
        }

        // Runs only when the branch taken left mBuilder assigned: approvals, transpush, the
        // below-16 fallback, and the default paths that did not return.
        if (mBuilder != null) {
            if (tittle != null)
                mBuilder.setContentText(tittle);
            else
                mBuilder.setContentText("<missing message content>");

            String msgcnt = extras.getString("msgcnt");
            if (msgcnt != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric msgcnt, and
                // nothing here catches it. For example, "3" sets the number shown on the
                // notification to 3.
                mBuilder.setNumber(Integer.parseInt(msgcnt));
            }
        }
    }
    /**
     * Parsed XML payload, assigned only on the non-transpush path. Both scanner helpers read its
     * "Root" object.
     */
    JSONObject jsonData;

    // Stores the URL-encoded payload in preferences, keyed by the notification id
    public void getJsondata(Bundle extras) {

        // Every Bundle value here is a String from getExtraData, so JSONObject.wrap returns it
        // unchanged and each key maps to its string.
        JSONObject jsonObj = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                jsonObj.put(key, JSONObject.wrap(extras.get(key)));
            } catch (JSONException e) {
                Log.e("GCMIntentService", "Error while creating json object");
            }
        }
        String bulkPayLoad = jsonObj.toString();
        if (bulkPayLoad != null && bulkPayLoad.length() > 0) {
            // For example, a bundle holding only message "Hi there" becomes {"message":"Hi
            // there"}, which encodes to %7B%22message%22%3A%22Hi+there%22%7D; spaces become "+".
            String encodedJsonPayload = URLEncoder.encode(bulkPayLoad);
            try {
                Log.e("encodedJsonPayload", ":" + encodedJsonPayload.length());

                // The key is randomId as decimal text, for example "4821". A later payload with
                // the same id overwrites it, and commit writes synchronously.
                editor.putString(String.valueOf(randomId), encodedJsonPayload);
                editor.commit();

            } catch (Exception e) {
                Log.e("Proteus", "Exception : onResume ::" + e.getMessage());
            }
        }
    }

    /**
     * Copies each map entry into a Bundle as a String extra. An empty map yields an empty Bundle.
     */
    private Bundle getExtraData(Map<String,String> extras) {

        Bundle bundleData = new Bundle();

        for(Map.Entry<String,String> entry: extras.entrySet()){
            bundleData.putString(entry.getKey(),entry.getValue());
        }

        Timber.d(bundleData.toString());
        return bundleData;
    }

    /**
     * Builds a DocumentSacannerActivity intent from the Root fields and posts a notification
     * tagged with the given title under the field randomId.
     */
    private void sendNotification(String title, String msg) throws JSONException {
        Intent intent = new Intent(getApplicationContext(), DocumentSacannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Without a "Root" object the scanner still opens, but with no "pushnotification" flag or
        // credential extras.
        if (jsonData.has("Root")) {
            JSONObject dataPayload = jsonData.getJSONObject("Root");

            intent.putExtra("pushnotification", "yes");

            // Each Root key is copied only when present, under the constant with the same name.
            // Absent keys leave the matching extra unset.
            if (dataPayload.has("PASSWORD")) {
                intent.putExtra(PASSWORD, dataPayload.getString("PASSWORD"));
            }
            if (dataPayload.has("HEADER_COOKIE")) {
                intent.putExtra(HEADER_COOKIE, dataPayload.getString("HEADER_COOKIE"));
            }
            if (dataPayload.has("DOC_TYPE_ATTACH")) {
                intent.putExtra(DOC_TYPE_ATTACH, dataPayload.getString("DOC_TYPE_ATTACH"));
            }
            if (dataPayload.has("SERVER_URL")) {
                intent.putExtra(SERVER_URL, dataPayload.getString("SERVER_URL"));
            }
            if (dataPayload.has("USER_ID")) {
                intent.putExtra(USER_ID, dataPayload.getString("USER_ID"));
            }
            if (dataPayload.has("REF_SER")) {
                intent.putExtra(REF_SER, dataPayload.getString("REF_SER"));
            }
            if (dataPayload.has("OBJ_NAME")) {
                intent.putExtra(OBJ_NAME, dataPayload.getString("OBJ_NAME"));
            }
            if (dataPayload.has("REF_ID")) {
                intent.putExtra(REF_ID, dataPayload.getString("REF_ID"));
            }
            if (dataPayload.has("USER_INFO")) {
                intent.putExtra(USER_INFO, dataPayload.getString("USER_INFO"));
            }
        }
        // Request code randomId with FLAG_ONE_SHOT, so this launch intent can fire once.
        PendingIntent scannerPendingIntent = PendingIntent.getActivity(this, randomId, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            Notification notification;

            notification = new NotificationCompat.Builder(mContext)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat)
                    .setAutoCancel(false)
                    .setTicker(msg)
                    .setContentText(msg).setContentIntent(contentIntent).build();

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The tag here is the title argument rather than the app label, so this notification
            // is keyed separately from those posted in createNotification.
            mNotificationManager.notify(title, randomId, notification);

        } else {

            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon))
                    .setAutoCancel(false)
                    .setTicker(msg)
                    .setContentText(msg)
                    .setContentIntent(scannerPendingIntent);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(msg);
            mBuilder.setStyle(bigTextStyle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel notificationChannel = new NotificationChannel("10011", "Information Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mBuilder.setChannelId("10011");
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = mBuilder.build();
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;

            mNotificationManager.notify(title, randomId, notification);
        }
    }

    /**
     * Posts a notification that opens DocumentSacannerActivity, carrying the Root fields from
     * jsonData as extras.
     */
    public void showNotification(String msg, String path, String title)
    {
        Random random = new Random();
        // This local id shadows the field. nextInt(8999) gives 0 to 8998, so the id ranges from
        // 1000 to 9998, independent of the field randomId.
        int randomId = random.nextInt(8999) + 1000;
        Intent intent = new Intent(getApplicationContext(), DocumentSacannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Fields are copied one by one inside a single try. If a read throws, the extras copied
        // before it stay on the intent and the notification is still posted.
        if (jsonData.has("Root")) {
        try {
            JSONObject dataPayload = jsonData.getJSONObject("Root");
            intent.putExtra("pushnotification","yes");
            if (dataPayload.has("PASSWORD")) {
                intent.putExtra(PASSWORD, dataPayload.getString("PASSWORD"));
            }
            if (dataPayload.has("HEADER_COOKIE")) {
                intent.putExtra(HEADER_COOKIE, dataPayload.getString("HEADER_COOKIE"));
            }
                if (dataPayload.has("DOC_TYPE_ATTACH")) {
                    intent.putExtra(DOC_TYPE_ATTACH, dataPayload.getString("DOC_TYPE_ATTACH"));
                }
            if (dataPayload.has("SERVER_URL")) {
                intent.putExtra(SERVER_URL, dataPayload.getString("SERVER_URL"));
            }
            if (dataPayload.has("USER_ID")) {
                intent.putExtra(USER_ID, dataPayload.getString("USER_ID"));
            }
            if (dataPayload.has("REF_SER")) {
                intent.putExtra(REF_SER, dataPayload.getString("REF_SER"));
            }
            if (dataPayload.has("OBJ_NAME")) {
                intent.putExtra(OBJ_NAME, dataPayload.getString("OBJ_NAME"));
            }
            if (dataPayload.has("REF_ID")) {
                intent.putExtra(REF_ID, dataPayload.getString("REF_ID"));
            }
            if (dataPayload.has("USER_INFO")) {
                intent.putExtra(USER_INFO, dataPayload.getString("USER_INFO"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
        // Same channel id as the other paths. Creating it here with the name "10011" renames the
        // shared channel, while its importance stays whatever was set at first creation.
        String channelId = "10011"; // The id of the channel.

        NotificationManager notificationManager =
                (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Uses the default notification sound. On API 26 and above, the channel's sound setting
        // governs instead.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getBaseContext(), channelId)
                        .setSmallIcon(R.drawable.ic_stat)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon))
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
        stackBuilder.addNextIntent(intent);
        // Uses the local 1000 to 9998 id as the request code, with FLAG_ONE_SHOT.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, randomId, intent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // Posted without a tag, so it can only collide with other untagged notifications that use
        // the same id.
        notificationManager.notify(randomId, notificationBuilder.build());
    }
}
