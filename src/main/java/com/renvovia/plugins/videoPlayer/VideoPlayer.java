/*
 * Plays video, HTML or zip content and runs a Bluetooth LE link that sends launch parameters to a
 * connected device. The "connect" action records the screen height and a slash-joined
 * linkParameters string. It then makes sure Bluetooth and location are on, using request codes 2
 * and REQUEST_ENABLE_GPS, before advertise starts GattService. When device receives a
 * BluetoothDevice, a background thread waits five seconds and chunk_split sends linkParameters in
 * small pieces. "playVideo" chooses a player from the URL, and "disconnect" stops the service.
 * Much of the state is static, so every instance shares it and other classes can reach it through
 * the public members.
 */
package com.renvovia.plugins.videoPlayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.valvotix.BLEAdvertise.GattService;
import jaldaRen.android.BaseE12.Ble.WearHtmlPlayerActivity;
import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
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

public class VideoPlayer extends CordovaPlugin {
    private static final String YOU_TUBE = "youtube.com";
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Static so that CallBackFunction, itself static, can answer the JavaScript caller saved by
     * the last "connect".
     */
    static CallbackContext callbackContext;
    /**
     * The device that chunk_split sends to; nothing is sent while it is null. It persists across
     * "connect" calls, so a later connect resends to it at once.
     */
    public static BluetoothDevice mDevicePlayer;
    static String[] urlarray;
    static Activity mActivity;
    /**
     * Built by "connect" as "IDs=" followed by the first four arguments and the peripheral name,
     * joined with slashes.
     */
    static String linkParameters = "";
    public static int peripheral_hght;
    /**
     * Reset to false on each "connect" and set to true once device() begins a transfer.
     */
    public static boolean transferId;
    String fileurl;
    String content_id;
    String functionname;
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code for the location settings screen; 2 is the code for the Bluetooth enable
     * request.
     */
    private static final int REQUEST_ENABLE_GPS = 3;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        if (action.equals("connect")) {
            try {
                // store the display height
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = cordova.getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                display.getMetrics(metrics);
                peripheral_hght = metrics.heightPixels;
                Log.e("Display", String.valueOf(peripheral_hght));
                transferId = false;
                VideoPlayer.callbackContext = callbackContext;
                mActivity = cordova.getActivity();
                // Argument 4 names the peripheral. If it contains slashes, the third segment is
                // used, so "a/b/c/d" gives "c"; a value without slashes is used whole.
                String streampars = data.getString(4);
                fileurl = data.getString(0);
                content_id = data.getString(1);
                String periheralName = null;
                if (streampars.contains("/")) {
                    String[] videopars = streampars.split("/");
                    periheralName = videopars[2];
                } else {
                    periheralName = streampars;
                }
                //Initial Procedure of connection with other device stars here;;;;;;;;;
                linkParameters = "IDs=" + data.getString(0) + "/" + data.getString(1) + "/" + data.getString(2) + "/" + data.getString(3) + "/" + periheralName;
                Log.e("Parameters", ":" + linkParameters);
                try {

                    // Initializes Bluetooth adapter.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // With Bluetooth off, the flow continues in onActivityResult under code 2.
                    // Otherwise a device that is already known is served again and advertising
                    // starts.
                    if (!mBluetoothAdapter.isEnabled()) {
                        // Ask the user to enable Bluetooth
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                        cordova.startActivityForResult(this, enableBtIntent, 2);
                    } else {
                        if (mDevicePlayer != null) {
                            Log.e("mDevicePlayer ", ": is Not Null");
                            device(mDevicePlayer);
                        } else {
                            Log.e("mDevicePlayer ", ": is Null");
                        }
                        advertise();

                    }
                } catch (Exception e) {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    // Any exception from the Bluetooth steps is reported as IO_EXCEPTION, and the
                    // method still returns true.
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                // A missing or mistyped argument is answered with JSON_EXCEPTION and returns
                // false.
                return false;
            }
        } else if (action.equals("playVideo")) {
            try {
                Log.v("VideoPlayer", "In VideoPlayer plugin");
                Log.v("Args Data", ":" + data);
                try {
                    mActivity = cordova.getActivity();
                    fileurl = data.getString(0);
                    content_id = data.getString(1);
                    // Argument 2 is optional and defaults to an empty function name. Argument 3
                    // must be an array whose items 0, 3 and 4 are the document id, file name and
                    // download URL.
                    if (data.length() > 2) {
                        functionname = data.getString(2);
                    } else {
                        functionname = "";
                    }
                    JSONArray array = data.getJSONArray(3);
                    String docid = array.getString(0);
                    String filename = array.getString(3);
                    String downurl = array.getString(4);
                    callbackContext.sendPluginResult(playVideo(fileurl, content_id, docid, filename, downurl, functionname));
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        } else if (action.equals("disconnect")) {
            try {
                Log.v("VideoPlayer", "In disconnect plugin");
                try {
                    mActivity = cordova.getActivity();
                    callbackContext.sendPluginResult(disconnect(data.getString(0)));
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    Timber.e(e);
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            return false;
        }
    }

    private PluginResult playVideo(String videoUrl, String content_id, String docid, String filename, String downurl, String functionname) throws IOException, JSONException {
        Log.i("Video play url", videoUrl);
        Log.d("content_id", "Video " + content_id);
        Uri uri = Uri.parse(videoUrl);
        Intent intent;
        // The first matching test picks the player, in this order: a YOU_TUBE link, a bundled
        // asset, an .html or .zip file, and then anything else, which goes to
        // BTLEVideoPlayerActivity.
        if (videoUrl.contains(YOU_TUBE)) {
            // The "v" query parameter becomes a vnd.youtube: URI, so "...watch?v=abc" opens
            // "vnd.youtube:abc" in whatever app handles that scheme.
            String id = uri.getQueryParameter("v");
            Uri youtube = Uri.parse("vnd.youtube:" + id);
            intent = new Intent(Intent.ACTION_VIEW, youtube);
        } else if (videoUrl.contains(ASSETS)) {
            String file = videoUrl.replace(ASSETS, "");
            String filenames = file.substring(file.lastIndexOf("/") + 1, file.length());
            File files = new File(cordova.getActivity().getFilesDir() + "/" + filenames);
            if (!files.exists()) {
                copy(file, filenames);
            }
            // a private file reaches the player app through the FileProvider, with a read grant
            Uri newFile = FileProvider.getUriForFile(cordova.getActivity(), "jaldaRen.android.BaseE12.fileprovider", files);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(newFile, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (videoUrl.contains(".html") || videoUrl.contains(".zip")) {
            Log.d("VideoPlayerPlugin", "Reading HTML file");
            intent = new Intent(cordova.getActivity(), WearHtmlPlayerActivity.class);
            intent.putExtra("zipFileName", uri.toString());
            intent.putExtra("content_id", content_id);
            intent.putExtra("docid", docid);
            intent.putExtra("fileName", filename);
            intent.putExtra("downloadUrl", downurl);
            intent.putExtra("functionname", functionname);
            intent.setDataAndType(uri, "text/*");
        } else {
            Log.d("VideoPlayerPlugin", "Reading avi file");
            intent = new Intent(cordova.getActivity(), BTLEVideoPlayerActivity.class);
            intent.putExtra("uripath", uri.toString());
            intent.putExtra("content_id", content_id);
            intent.putExtra("docid", docid);
            intent.putExtra("fileName", filename);
            intent.putExtra("downloadUrl", downurl);
            intent.putExtra("functionname", functionname);
            intent.setDataAndType(uri, "video/*");
        }
        cordova.getActivity().startActivity(intent);

        // status is true only when the activity is already finishing at this point; it does not
        // report whether the player opened.
        boolean isOpen = cordova.getActivity().isFinishing();

        // status
        JSONObject status = new JSONObject();
        status.put("status", isOpen);
        return new PluginResult(PluginResult.Status.OK, status);
    }

    private PluginResult disconnect(String videoUrl) throws IOException, JSONException {
        Log.e("Plugin", videoUrl);
        // GattService is stopped on a pool thread, and the result is returned without waiting for
        // that to finish.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                VideoPlayer.stop();
                if (GattService.start) {
                    BluetoothAdapter adapter = mBluetoothAdapter;
                    VideoPlayer.stop();
                }
            }
        });

        boolean isOpen = cordova.getActivity().isFinishing();

        // status
        JSONObject status = new JSONObject();
        status.put("status", isOpen);
        return new PluginResult(PluginResult.Status.OK, status);
    }

    /**
     * Copies the asset into a private file in reads of up to 1024 bytes, replacing any file with
     * that name. The loop stops when read returns 0 or -1.
     */
    private void copy(String file, String filename) throws IOException {
        AssetManager assetManager = cordova.getActivity().getAssets();

        InputStream in = assetManager.open(file);
        FileOutputStream out = cordova.getActivity().openFileOutput(filename, Context.MODE_PRIVATE);

        byte[] buff = new byte[1024];
         int read = 0;

        while ((read = in.read(buff)) > 0) {
            out.write(buff, 0, read);
        }

        in.close();
        out.close();
    }
    //start BLE advertising
    public void advertise() {
        //bluetooth must be present yet or enabled

        if (!mBluetoothAdapter.isEnabled()) {
            // advertise is also reached after the location settings screen, so Bluetooth is
            // checked again. If it is still off, the code asks again under code 2, and the cycle
            // repeats until Bluetooth is on.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            cordova.startActivityForResult(this, enableBtIntent, 2);
        } else if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
            builder.setTitle("Bluetooth Adevertising");
            builder.setMessage("This device is not supported BLE advertisement").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Without support for multiple advertisements, pressing Ok closes the host
                    // activity.
                    mActivity.finish();
                }
            });
            builder.show();
        } else {
            // multiple advertising
            start();
        }
    }

    //call the service to get and set device
    private void start() {
        // Starting GattService is the final step of the connect flow. It runs only when Bluetooth
        // is on and advertisements are supported.
        mActivity.startService(new Intent(mActivity, GattService.class));
    }

    //stop service
    private static void stop() {
        // Relies on mActivity, which an earlier action must have set.
        mActivity.stopService(new Intent(mActivity, GattService.class));
    }

    //this has been called when a device is connected....
    public void device(BluetoothDevice device) {
        mDevicePlayer = device;
        transferId = true;
        Log.e("startCommand", ":" + GattService.start);
        try {
            // The five-second wait runs on its own thread so the caller is not blocked.
            // linkParameters is read only after the wait, so a newer "connect" during the wait
            // changes what is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5 * 1000);
                        Log.e("thread", "5000");
                        chunk_split(linkParameters, 15, ",");
                    } catch (InterruptedException e) {
                        Timber.e(e);

                    } catch (IOException e) {
                        Timber.e(e);
                    }
                }
            }).start();
        }catch (Exception e){
            Timber.e(e);

        }


    }

    /**
     * Cuts body into pieces of at most chunklen bytes, appends end after each, splits the joined
     * text on commas, and sends the pieces 200 ms apart. Example: a 20-byte body with chunklen 15
     * and end "," becomes 15 characters, a comma, 5 characters and a comma. That splits into two
     * pieces, because String.split drops the trailing empty string. A comma already in body also
     * splits a piece.
     */
    public static void chunk_split(String body, int chunklen, String end) throws IOException {
        Log.e("ParametersInSideChunk", ":" + body);
        byte[] intBytes;
        intBytes = body.getBytes();
        final InputStream bais = new ByteArrayInputStream(intBytes);
        final byte[] buffer = new byte[chunklen];
        String chunkedBody = "";

        int bytesRead = 0;
        while ((bytesRead = bais.read(buffer)) > 0) {
            for (int x = 0; x < bytesRead; x++) {
                chunkedBody += (char) (buffer[x]);
            }
            Arrays.fill(buffer, (byte) 0); // clear buffer
            chunkedBody += end;
        }

        int x = chunkedBody.getBytes().length;
        System.out.println("size" + x);
        final String delimiter = ",";
        urlarray = chunkedBody.split(Pattern.quote(delimiter));
        for (String sUrl : urlarray) {
            Log.e("webview", sUrl);
            try {
                Log.e("DataSending", ":" + sUrl);
                // With no device set, nothing is sent, but each piece still waits 200 ms.
                if (mDevicePlayer != null) {
                    GattService.rx_characteristic.setValue(sUrl.toString().getBytes());
                    GattService.server.notifyCharacteristicChanged(mDevicePlayer, GattService.rx_characteristic, false);

                }

                Thread.sleep(200);
            } catch (Exception ex) {
                Log.e("Error", ":" + ex.getMessage());
                Timber.e(ex);

            }

        }
        // After the last piece, "AEOM" is sent as a separate value, but only when a device is set.
        if(mDevicePlayer != null) {
            GattService.rx_characteristic.setValue("AEOM".getBytes());
            GattService.server.notifyCharacteristicChanged(mDevicePlayer, GattService.rx_characteristic, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Result oNActivty", "Data" + requestCode);
        // Code 2 goes on to the location check only if the user accepted. REQUEST_ENABLE_GPS
        // returns to advertise whatever the result, and advertise asks for Bluetooth again if
        // needed.
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK)
                    statusCheck();
                break;
            case REQUEST_ENABLE_GPS:
                advertise();
                break;
        }

    }
    // Device setting if the Gps is on here......
    public void statusCheck() {
        LocationManager manager = (LocationManager) cordova.getActivity().getSystemService( Context.LOCATION_SERVICE );
        // Advertising waits for the GPS provider to be enabled; until then a dialog offers the
        // location settings screen.
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            buildAlertMessageNoGps();
        } else {
            advertise();
        }
    }

    private void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(cordova.getActivity());
        builder.setMessage("Enable Location to allow \"E12 Remote \" to connect to Accessories")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Coming back from settings lands in onActivityResult under
                        // REQUEST_ENABLE_GPS, which calls advertise without checking GPS again.
                        cordova.startActivityForResult(VideoPlayer.this, new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ), REQUEST_ENABLE_GPS);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // Declining closes the host activity.
                        mActivity.finish();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }
    public void callIntent(){
        // Opens the location settings with REQUEST_ENABLE_GPS through the activity itself, not
        // through cordova.startActivityForResult as buildAlertMessageNoGps does.
        cordova.getActivity().startActivityForResult(new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ), REQUEST_ENABLE_GPS);
    }
    public void finishDialogue(){
        cordova.getActivity().finish();
    }
    public static void CallBackFunction(){
        Log.e("CallPlugin", "CallPlugin");
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(true); // Keep callback
        // Answers the callback saved by the last "connect" with "OpenFile", then sends an OK
        // result that keeps the callback. It needs a prior "connect", because only that action
        // sets callbackContext.
        callbackContext.success("OpenFile");
        callbackContext.sendPluginResult(pluginResult);
    }
}
