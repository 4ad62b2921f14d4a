/*
 * Measures download bandwidth by fetching a test image while the connection-class sampler records
 * throughput, and reports [quality, kbps] to JavaScript. initialize builds the image URL from the
 * bundled privateInfo.json asset. The action "checkBandwidth" starts sampling, a 5-second timer
 * and a DownloadImage task in that order. The timer and the task share the flags downloadFailed
 * and checkTimeUp. The timer reports POOR 0.0 if the download is still pending when it fires.
 * onPostExecute reports the failure or the measured value, or retries while the window is still
 * open. "setNetworkOptionVal" only stores an integer preference.
 */
package com.renvovia.plugins.appNetworkBandwith;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AppNetworkBandwidth extends CordovaPlugin {
	/**
	 * Set only in initialize. It stays null when the asset is absent or empty, or when its JSON
	 * fails to parse.
	 */
	private String completeServerImage;
    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionChangedListener mListener;
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
	private String serverUrl = "http://bandwidth.example:9090";
    private String imagePath = "/ibase/speedtest/testimage.png";
	/**
	 * False when the last download threw. onPostExecute then sends a three-element failure result.
	 */
	boolean networkStatus = true;

    /**
     * True while a download is pending. The timer reports POOR only while this is still true.
     */
    boolean downloadFailed = true;
    /**
     * Cleared when the 5-second timer fires. After that, onPostExecute no longer retries.
     */
    boolean checkTimeUp = true;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        StringBuffer strBuf = getDataFromPrivateInfoFile();
        if (strBuf != null && strBuf.length() != 0) {
            try {
                JSONObject json = new JSONObject(strBuf.toString());
                // The DETAILS value is parsed again as an array, and its first element as an
                // object holding "url".
                JSONArray jsonArr = new JSONArray(json.getString("DETAILS"));
                JSONObject jsondata = new JSONObject(jsonArr.getString(0));
                if (jsondata.getString("url").length() != 0) {
                    serverUrl = jsondata.getString("url");
                    completeServerImage = "http://" + serverUrl + imagePath;
                } else {
                    completeServerImage = serverUrl + imagePath;
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.e("checkBandwidth", "@ " + action);
        // Reset on every call, including setNetworkOptionVal, before the action is checked.
        networkStatus = true;
        downloadFailed = true;
        checkTimeUp = true;
        if (action.equals("setNetworkOptionVal")) {
            try {
                SharedPreferanceManagement sessionObj = new SharedPreferanceManagement(cordova.getActivity());
                // args[0] arrives as a string and is parsed to an int. Non-numeric text throws,
                // the catch sends ERROR, and the method then returns false.
                sessionObj.SessionStoreInt("checkDataConnection", Integer.parseInt(args.getString(0)));
                callbackContext.success();
                return true;
            } catch (Exception e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
            }
        }
		if (action.equals("checkBandwidth")) {
			try {
                Log.e("checkBandwidth", "@ "  + "inside checkBandwidth");

				mConnectionClassManager = ConnectionClassManager.getInstance();
                mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
                mListener = new ConnectionChangedListener();
                // Each checkBandwidth call registers one more listener on the singleton manager.
                mConnectionClassManager.register(mListener);
                mDeviceBandwidthSampler.startSampling();
                // The timer is started before the download, so the 5-second window covers the
                // whole request.
                timerStart(callbackContext);
                new DownloadImage(callbackContext).execute(completeServerImage);
			} catch (Exception e) {
				Log.e("IOException", e.toString());
				callbackContext.error(e.getMessage());
			}
			return true;
		}
		return false;
	}

    public void timerStart(final CallbackContext callbackContext) {
        final Timer timer = new Timer();
        // Delay and period are both 5000 ms, but run cancels the timer on its first tick, so it
        // fires once.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkTimeUp = false;
                if (downloadFailed == true) {
                        ArrayList<String> stringArrList = new ArrayList<String>();
                        stringArrList.add(ConnectionQuality.POOR.toString());
                        // Fallback result shape: ["POOR", "0.0"].
                        stringArrList.add(String.valueOf(0.0));
                        JSONArray resultArray = new JSONArray(stringArrList);
                    Log.e("TimerResult",":Timer " + resultArray);
                        callbackContext.success(resultArray);
                }
                timer.cancel();
            }
        }, 5 * 1000, 5 * 1000);
    }

	private class DownloadImage extends AsyncTask<String, Void, Void> {
        CallbackContext callbackContext;
		public DownloadImage(CallbackContext callbackContext){
            this.callbackContext = callbackContext;
        }
		
		@Override
		protected void onPreExecute() {
			// Sampling was already started in execute. The call is repeated here for each retry
			// task.
			mDeviceBandwidthSampler.startSampling();
		}

		@Override
		protected Void doInBackground(String... url) {
            // Set again so that a retry counts as pending for the timer.
            downloadFailed = true;
			String imageURL = url[0];
            try {
				Log.e("ImageUrl",imageURL);
				// Open a stream to download the image from our URL.
                URLConnection conn = new URL(imageURL).openConnection();
                conn.setUseCaches(false);
                // The 15-second connect timeout is longer than the 5-second timer, so a slow
                // connect lets the timer's POOR result go out first.
                conn.setConnectTimeout(15000);
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					byte[] buffer = new byte[1024];
					// Read the whole stream so the sampler can measure the throughput.
					while (is.read(buffer) != -1) {
					}
				} finally {
					if (is != null) {
						is.close();
					}
				}
                networkStatus = true;
			} catch (Exception e) {
				Timber.e(e);
                Log.e("IoExp","@ " + e.getMessage());
                // Any exception, including one from a null image URL, marks the network as failed.
                networkStatus = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
            // Cleared first, so a timer tick that comes later sends nothing.
            downloadFailed = false;
            if(!networkStatus){
                ArrayList<String> stringArrList = new ArrayList<String>();
                stringArrList.add(ConnectionQuality.POOR.toString());
                stringArrList.add(String.valueOf(0.0));
                // The failure result has a third element, "false", unlike the two-element results.
                stringArrList.add(String.valueOf(networkStatus));
                JSONArray resultArray = new JSONArray(stringArrList);
                Timber.d(String.valueOf(resultArray));
                callbackContext.success(resultArray);
            }else{
                Log.e("Bandwidth","Average Bandwith per second." + (mConnectionClassManager.getDownloadKBitsPerSecond()/ 1024));
                mDeviceBandwidthSampler.stopSampling();

                Log.e("checkTimeUp",":" + checkTimeUp);
                // A negative reading while the window is still open starts another full download,
                // reusing the same callback.
                if(mConnectionClassManager.getDownloadKBitsPerSecond() < 0 && checkTimeUp){
                    downloadFailed = true;
                    new DownloadImage(callbackContext).execute(completeServerImage);
                }else {
                    Log.e("Final","Average Bandwith per second."
                            + (mConnectionClassManager.getDownloadKBitsPerSecond()));
                    // A positive reading of, say, 850.0 gives [current quality, "850.0"].
                    if(mConnectionClassManager.getDownloadKBitsPerSecond() > 0) {
                        ArrayList<String> stringArrList = new ArrayList<String>();
                        stringArrList.add(mConnectionClassManager.getCurrentBandwidthQuality().toString());
                        stringArrList.add(String.valueOf(mConnectionClassManager.getDownloadKBitsPerSecond()));
                        JSONArray resultArray = new JSONArray(stringArrList);
                        Log.e("Result", ":" + resultArray);
                        callbackContext.success(resultArray);
                    }else if(!checkTimeUp){
                        ArrayList<String> stringArrList = new ArrayList<String>();
                        stringArrList.add(ConnectionQuality.POOR.toString());
                        stringArrList.add(String.valueOf(0.0));
                        JSONArray resultArray = new JSONArray(stringArrList);
                        Log.e("ResultTimeUp", ":" + resultArray);
                        callbackContext.success(resultArray);
                    }
                }
            }

		}
	}
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // Updated by the manager whenever its quality class changes.
            mConnectionClass = bandwidthState;
        }
    }
	/**
	 * Returns an empty buffer, never null, when the asset cannot be read, and initialize then
	 * skips parsing. Lines are joined without newlines.
	 */
	private StringBuffer getDataFromPrivateInfoFile() {
		StringBuffer totalData = new StringBuffer();
		// Read data from the bundled asset file.
		String line;
		BufferedReader bufferReaderObj = null;
		try {
			bufferReaderObj = new BufferedReader(new InputStreamReader(cordova.getActivity().getAssets().open("privateInfo.json")));
			while ((line = bufferReaderObj.readLine()) != null) {
				totalData.append(line);
			}
		} catch (IOException e) {
			Log.e("Exception", ":" + e.getMessage());
		} finally {
			if (bufferReaderObj != null) {
				try {
					bufferReaderObj.close();
				} catch (IOException e) {
					Log.e("Exception", ":Exception while closing bufferreader" + e.getMessage());
				}
			}
		}
		return totalData;
	}

}
