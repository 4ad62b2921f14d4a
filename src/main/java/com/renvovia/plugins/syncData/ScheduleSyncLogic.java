package com.renvovia.plugins.syncData;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class ScheduleSyncLogic implements Runnable {

	private CallbackContext callback;
	private String action;
	private JSONArray data;
	private Context context;
	private boolean result = false;
	private String resultSuccess = "";
	// the one schedule: a new sync call replaces it
	private static Timer timer;

	public ScheduleSyncLogic(Context context,
			String action, JSONArray data,
			CallbackContext callback) {
		this.action = action;
		this.data = data;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		System.out.println("in run method ScheduleSyncLogic......action"
				+ this.action);
		// Other actions do nothing and never answer the callback.
		if ("autoDownloadData".equals(action)) {
			try {
				System.out.println("In run() method autoDownloadData...");
				autoDownloadData();
				result = true;
				resultSuccess = "true";
				// Success only means the schedule was set, not that any tick ran.
				callback.success(resultSuccess);
			} catch (Exception e) {
				result = false;
				callback.error(e.toString());
			}

		} 
	}

	/**
	 * Cancels any earlier schedule, since timer is shared by all instances; a cancelled Timer
	 * takes no new tasks, so a fresh one is made. Ticks start after 1000 ms, then every 5000 ms.
	 */
	public void autoDownloadData() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		int begin = 1000; // timer will start execution after 1 sec.
		int timeinterval = 5000; // timer will repeat execution in every 5 sec.

		// scheduleAtFixedRate() is used to schedule a task to be repeatedly
		// executed on a fixed interval.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				System.out.println("In autoDownloadData helloooo!!!!!!!!!!!!!!");
			}
		}, begin, timeinterval);
	}
	
}
