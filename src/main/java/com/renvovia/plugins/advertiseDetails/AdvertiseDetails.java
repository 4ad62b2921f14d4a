/*
 * Lets JavaScript switch BLE advertising on and off through GattService, and read the current
 * advertising state together with a stored device list. For updateToggleValue, false stores the
 * setting, stops advertising and replies "false". True either starts the service and replies
 * "true", or, when Bluetooth is off, asks the user to enable it. In that case the reply is
 * deferred to onActivityResult under request code 2. getAdvertisingDetails sends back a JSON
 * string with the device model, the stored flag and rows from sqliteObj. The callbackContext field
 * is shared between execute and onActivityResult, so a deferred reply goes to whichever call
 * stored it last.
 */
package com.renvovia.plugins.advertiseDetails;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.valvotix.BLEAdvertise.GattService;
import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class AdvertiseDetails extends CordovaPlugin {

    /**
     * Fetched once in initialize. Both actions call isEnabled on it directly.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Kept so that onActivityResult can answer the toggle call that opened the enable-Bluetooth
     * prompt.
     */
    private CallbackContext callbackContext;
    JSONObject advetisedata;
    SharedPreferanceManagement sessionObj;
    ConstantClassCrossPlatForm sqliteObj;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        sessionObj = new SharedPreferanceManagement(cordova.getActivity());
        advetisedata = new JSONObject();
        sqliteObj = new ConstantClassCrossPlatForm(cordova.getActivity());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        Timber.d("action called " + action + " args " + args);
        if (action.equals("updateToggleValue")) {
            try {
                // The toggle value comes from args[0]. A missing or non-boolean value throws, and
                // the catch below reports it.
                if (!args.getBoolean(0)) {
                    //Stop Service
                    sessionObj.SessionStoreBoolean("advertisingSetting", args.getBoolean(0));
                    Timber.d("Stop advertise");
                    stopServiceAvertising();
                    callbackContext.success("false");
                    return true;
                } else {
                    if (args.getBoolean(0)) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            // No reply is sent here. The request with code 2 is finished in
                            // onActivityResult, which starts the service and answers.
                            enableBluetooth();
                            return true;
                        } else {
                            //Start Service
                            startServiceAvertising();
                            sessionObj.SessionStoreBoolean("advertisingSetting", args.getBoolean(0));
                            callbackContext.success("true");
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    // Any exception in this branch, not only an I/O error, is reported with
                    // IO_EXCEPTION status.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                    return true;
                } catch (Exception e2) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                }
            }
        }
        if (action.equals("getAdvertisingDetails")) {
            try {
                // A fresh object on each call, so no keys carry over from an earlier reply.
                advetisedata = new JSONObject();
                advetisedata.put("deviceName", getDeviceName());
                advetisedata.put("isAdvertiseOn", sessionObj.PickBooleanValue("advertisingSetting", false));
                Cursor curser = sqliteObj.getDevicesList();
                Log.e("curser.getCount()", ":" + curser.getCount());
                // "pairedDevices" is added only when the cursor has rows. With no rows, the reply
                // holds just deviceName and isAdvertiseOn.
                if (curser.getCount() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    // Columns are read by index: 1 is the name, 2 the type and 3 the status. A row
                    // with a null name is skipped, but the cursor still advances. For example, 3
                    // rows with one null name give an array of 2 entries.
                    for (int i = 0; i < curser.getCount(); i++) {
                        JSONObject json = new JSONObject();
                        if (curser.getString(1) != null) {
                            json.put("deviceName", curser.getString(1));
                            json.put("status", curser.getString(3));
                            json.put("deviceType", curser.getString(2));
                            jsonArray.put(json);
                        }
                        curser.moveToNext();
                    }
                    if (!mBluetoothAdapter.isEnabled()) {
                        // asked only to show the devices: its answer neither starts advertising nor answers again
                        cordova.startActivityForResult(this, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
                    }
                    advetisedata.put("pairedDevices", jsonArray);
                }
                Log.e("DatainJson", ":" + advetisedata);
                // The JSON is sent as a string, so the JavaScript side has to parse it itself.
                callbackContext.success(advetisedata.toString());
            } catch (Exception e) {
                try {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                } catch (Exception ex) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    private void enableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 2 is the one onActivityResult acts on.
        cordova.startActivityForResult(this, enableBtIntent, 2);
    }

    /**
     * The reported name is Build.MODEL alone, with no manufacturer prefix.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Result oNActivty", "Data" + requestCode);
        if (requestCode == 2) {
            // Any result other than RESULT_OK, including the user declining, stores false and
            // answers "false" rather than an error.
            if (resultCode == Activity.RESULT_OK) {
                //Start Service
                startServiceAvertising();
                sessionObj.SessionStoreBoolean("advertisingSetting", true);
                callbackContext.success("true");
            } else {
                sessionObj.SessionStoreBoolean("advertisingSetting", false);
                callbackContext.success("false");
            }
        }
    }

    private void startServiceAvertising() {
        Intent devicedirect = new Intent(cordova.getActivity(), GattService.class);
        cordova.getActivity().startService(devicedirect);
    }

    private void stopServiceAvertising() {
        // The stop is attempted only when ActivityManager lists GattService as running. Otherwise
        // nothing happens, and the caller still gets "false".
        if (isMyServiceRunning(GattService.class)) {
            GattService myservice = new GattService();
            myservice.stopAdvertising();
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) cordova.getActivity().getSystemService(cordova.getActivity().ACTIVITY_SERVICE);
        // Matches the fully qualified class name against every running service. Integer.MAX_VALUE
        // asks for the list without a size limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
