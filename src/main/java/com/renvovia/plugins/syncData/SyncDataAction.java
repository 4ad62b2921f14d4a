/*
 * Cordova plugin that, for the "autoDownloadData" action, hands a ScheduleSyncLogic runnable to
 * the thread pool and returns at once. The runnable later answers through the same callback
 * context.
 */
package com.renvovia.plugins.syncData;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class SyncDataAction extends CordovaPlugin {

	private boolean result = false;
	private String resultSuccess = "";

	private Context getApplicationContext() {
		return this.cordova.getActivity().getApplicationContext();
	}

	@Override
	public boolean execute(String action, final JSONArray data,
			final CallbackContext callbackContext) {
		System.out.println("MORWEN action[" + action + "]");
		if ("autoDownloadData".equals(action)) {
			System.out.println("autoDownloadData ======1111===");

			// Running on Cordova's thread pool keeps execute from blocking the WebView thread.
			// Success or error reaches JavaScript later through callbackContext.
			this.cordova.getThreadPool().execute(
					new ScheduleSyncLogic(getApplicationContext(), action,
							data, callbackContext));

			System.out.println("autoDownloadData ======1111===");
			result = true;
			resultSuccess = "true";
		}
		// This method only ever sets result to true, and the field persists across calls.
		return result;
	}
}
