/*
 * Gives the web layer a "connect" action that joins four argument strings into one framed message,
 * makes sure Bluetooth is on and starts the GATT advertising service. The message and the target
 * device live in static fields shared by every instance, so device() can later send the message in
 * small pieces to the connected device as characteristic notifications. Turning Bluetooth on goes
 * through an activity result with request code 2, after which advertise() is tried again.
 */
package com.renvovia.plugins.bleConnection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.valvotix.BLEAdvertise.GattService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BLEConnection extends CordovaPlugin {
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static target for the notifications; device() must set it before chunk_split runs.
     */
    static BluetoothDevice mDevice;
    Activity cordovaActivity;
    /**
     * Set to true on every connect; nothing shown here resets it.
     */
    public static boolean BTLEPlayerStatus;
    static String linkParameters;
    static String urlarray[];




    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) {
        if (action.equals("connect")) {
            try {
                linkParameters = null;
                // Example: the arguments "a", "b", "c", "d" give ":sa/,b|/,c|/,d:e". Each ","
                // becomes a split point in chunk_split.
                linkParameters= ":s"+data.getString(0)+"/,"+data.getString(1)+"|/,"+data.getString(2)+"|/,"+data.getString(3)+":e";
                cordovaActivity = cordova.getActivity();
                BTLEPlayerStatus = true;
                try {
                    //get local Bluetooth adapter
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // When the adapter is off, the user is asked to turn it on and advertising
                    // starts later in onActivityResult. The connect reply below is still sent
                    // straight away.
                    if(!mBluetoothAdapter.isEnabled()){
                        Intent enableadapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        cordova.startActivityForResult(this, enableadapter,2);
                    }else{
                        advertise();
                    }
                    // The reply only says whether the host activity is finishing; it does not
                    // confirm a Bluetooth link.
                    PluginResult result =connect(data.getString(0));
                    callbackContext.sendPluginResult(result);
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    PluginResult pr = new PluginResult(PluginResult.Status.IO_EXCEPTION);
                    callbackContext.sendPluginResult(pr);
                }
                return true;
            } catch (JSONException ex) {
                PluginResult pr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
                callbackContext.sendPluginResult(pr);
                return false;
            }
        } else {
            PluginResult pr = new PluginResult(PluginResult.Status.INVALID_ACTION);
            callbackContext.sendPluginResult(pr);
            return false;
        }
    }

    private PluginResult connect(String data) throws IOException, JSONException {
        Log.e("URL Data",":"+data);

        boolean status = cordova.getActivity().isFinishing();
        JSONObject retVal = new JSONObject();
        retVal.put("status",status);
        return new PluginResult(PluginResult.Status.OK, retVal);
    }

    /**
     * Checks run in this order: no adapter, adapter off, no multi-advertisement support, then
     * start. In both unsupported cases a dialog appears, and its Ok button finishes the host
     * activity.
     */
    public  void advertise(){

        //get local Bluetooth adapter
        BluetoothManager mBluetoothManager = (BluetoothManager) cordova.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        //null if Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cordovaActivity);
            alertDialog.setTitle("Bluetooth");
            alertDialog.setMessage("Bluetooth not supported")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cordovaActivity.finish();
                        }
                    });
            alertDialog.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            // Uses the same request code 2 that onActivityResult checks before retrying.
            Intent enableadapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            cordovaActivity.startActivityForResult(enableadapter, 2);
        } else if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cordovaActivity);
            alertDialog.setTitle("Bluetooth Adevertising");
            alertDialog.setMessage("Return true if the multi advertisement is supported by the chipset")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cordovaActivity.finish();
                        }
                    });
            alertDialog.show();
        } else {
            start();
        }
    }

    private void start()
    {
        Log.e("Starting Bluetooth", "Service");
        //Start the service
        Intent startBluetooth = new Intent(cordovaActivity, GattService.class);
        cordovaActivity.startService(startBluetooth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OnActivity","result");
        // Any other request code, or a refusal, leaves advertising unstarted.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
            advertise(); // Bluetooth is on now
    }

    /**
     * Stores the device for chunk_split and sends the message saved by the last connect. IO errors
     * are only logged.
     */
    public void device(BluetoothDevice mDevice)
    {
        BLEConnection.mDevice = mDevice;
        Log.e("startCommand",":"+GattService.start);
        {
            try
            {
                chunk_split(linkParameters, 15, ",");
            }
            catch (IOException e)
            {
                Timber.e(e);
            }
        }
    }

    /**
     * Copies body into a string chunklen bytes at a time, adding end after each piece, then splits
     * the result on "," and notifies each part to mDevice 200 ms apart. Example: chunklen 15 and a
     * 20-byte body with no commas build "<15 bytes>,<5 bytes>,". That gives two notifications,
     * because split drops the trailing empty part. Commas already in the body split it too, so a
     * part can be shorter than chunklen.
     */
    public static void chunk_split(String body, int chunklen, String end) throws IOException {
        InputStream in = new ByteArrayInputStream(body.getBytes());
        byte[] chunk = new byte[chunklen];
        String sum = "";
        int read;
        while ((read = in.read(chunk)) > 0) {

            for (int i = 0; i < read; i++) {
                sum = sum + (char) chunk[i];
            }

            Arrays.fill(chunk, (byte) 0);
            sum = sum + end;
        }
        int size = sum.getBytes().length;
        System.out.println("size" + size);
        // The split always uses ",", whatever end is passed.
        urlarray = sum.split(Pattern.quote(","));
        for (String anUrlarray : urlarray) {
            Log.e("webview",anUrlarray);
            GattService.rx_characteristic.setValue(anUrlarray.getBytes());
            GattService.server.notifyCharacteristicChanged(mDevice, GattService.rx_characteristic, false);
            try
            {
                // Spaces out the notifications, blocking the calling thread for 200 ms per part.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                Timber.e(e);
            }
        }
    }
}
