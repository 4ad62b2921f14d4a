/*
 * Stores the GPS tracking identifiers sent from the web layer, then starts or stops background
 * location work and answers the Cordova callback once. run() handles only the "enableGeoFencing"
 * action. It reads three positional values, saves them in two preference stores and passes the
 * on/off flag to enableGeoFencing. That method sets the result and resultSuccess fields, and run()
 * reads them afterwards to choose between success and error, so they must be written before the
 * final check. The private scheduling helpers enqueue WorkManager requests directly.
 */
package com.renvovia.plugins.gpstracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.CommonSharedPref;
import jaldaRen.android.BaseE12.geofenceWork.CheckGpsWorker;
import jaldaRen.android.BaseE12.geofenceWork.MyWorker;
import jaldaRen.android.BaseE12.geofenceWork.WorkerClass;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import timber.log.Timber;

public class SchedulerLogic implements Runnable {

    public static final String TAG = SchedulerLogic.class.getSimpleName();
    private String action;
    private JSONArray data;
    private Context context;
    private CallbackContext callback;
    /**
     * Stays false unless enableGeoFencing completes; any other action or any exception leaves it
     * false, and run() then reports "Invalid action".
     */
    private boolean result = false;
    private String resultSuccess = "";
    private SharedPreferanceManagement sharedPreferanceManagementObj;

    public SchedulerLogic(Context context, String action, JSONArray data, CallbackContext callback) {
        this.action = action;
        this.data = data;
        this.context = context;
        this.callback = callback;
        sharedPreferanceManagementObj = new SharedPreferanceManagement(context);

    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        Log.e("In Run Method", "True");
        System.out.println("in run method......action" + action);
        if ("enableGeoFencing".equals(action)) {
            try {
                Timber.d(data.toString());
                // Positions are fixed: index 0 is the on/off flag, 1 the user id and 2 the
                // connection id; a missing index makes getString throw, which the catch below
                // handles.
                String userId = data.getString(1);
                String connectionId = data.getString(2);
                String isOnGPService = null;
                if (data.getString(0) == null) {
                    isOnGPService = "false";
                } else {
                    isOnGPService = data.getString(0);
                }
                // The same ids are written to both SharedPreferanceManagement and
                // CommonSharedPref, under different keys, so readers of either store see them.
                sharedPreferanceManagementObj.SessionStore("userIdGps", userId);
                sharedPreferanceManagementObj.SessionStore("connectionIdGps", connectionId);
                sharedPreferanceManagementObj.SessionStore("isOnGPServiceGps", isOnGPService);
                System.out.println("isOnGPService" + "[" + isOnGPService + "]" + " " +
                        "userId" + "[" + userId + "]" + " " +
                        "connectionId" + "[" + connectionId + "]");
                Log.i("val", data.getString(0) + data.getString(1) + data.getString(2) + "helooooo");
                CommonSharedPref.setSharedPrefrenceValue(context, "userId", userId);
                CommonSharedPref.setSharedPrefrenceValue(context, "connectionId", connectionId);
                enableGeoFencing(isOnGPService);
            } catch (Exception e) {
                Log.e("Exception", ":" + e.getMessage());
                result = false;
            }

        }
        // Runs for every action, so each run sends exactly one callback.
        if (result) {
            System.out.println("result is=========" + resultSuccess);
            callback.success(resultSuccess);
        } else {
            System.out.println("error========");
            callback.error("Invalid action");
        }
    }

    @SuppressLint("NewApi")
    private void enableGeoFencing(String isOnGPService) {
        Timber.d("enableGeoFencing: ");
        WorkerClass wc = new WorkerClass();
        try {
            Intent i = new Intent(context, GpsService.class);
            // Only the exact lowercase string "true" enables tracking; "false", "TRUE" or any
            // other value stops GpsService.
            if (isOnGPService.equals("true")) {

                // From API 26 (O) the work is scheduled only through WorkerClass; on older
                // versions GpsService is also started directly as a plain service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    wc.triggerForDoWork();
                    wc.startGpsCheckWork();
                } else {

                    wc.startGpsCheckWork();
                    System.out.println(" ====== Starting GPS Service ======== ");
                    context.startService(i);
                }
            } else
                context.stopService(i);

            result = true;

            resultSuccess = "true";

        } catch (Exception e) {
            Timber.e(e);
            result = false;
        }
    }

    private void startGpsCheckWork() {
        Timber.d("startGpsCheckWork");
        PeriodicWorkRequest myWork =
                new PeriodicWorkRequest.Builder(CheckGpsWorker.class, 1, TimeUnit.HOURS)
                        .build();

        // With KEEP, if periodic work named "GPS_TAG" is already enqueued it keeps running and
        // this new request is discarded, so repeated calls do not reset the one-hour schedule.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "GPS_TAG",
                ExistingPeriodicWorkPolicy.KEEP,
                myWork
        );
    }

    private void triggerForDoWork() {
        Timber.d("triggerForDoWork: ");
        PeriodicWorkRequest myWork =
                new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.HOURS)
                        .build();

        // Follows the same unique-work rule as above under the name "TEST_TAG", running MyWorker
        // hourly.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                "TEST_TAG",
                ExistingPeriodicWorkPolicy.KEEP,
                myWork
        );
    }

    private void triggerForDoWorkOne() {
        Timber.d("triggerForDoWorkOne: ");
        // Unlike the periodic helpers, this enqueues a single run that is not unique, so each call
        // adds another MyWorker execution.
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().enqueue(myWorkRequest);
    }

}
