/*
 * Shows an exit confirmation dialog whose buttons close it, finish the calling activity, open the
 * app's store page, or open a survey dialog. The survey dialog collects three star ratings and a
 * feedback text. It posts them, with the user id and package name, to a survey endpoint under the
 * given server address. It then shows a success or failure alert based on the JSON reply. Both
 * dialogs span the screen width, size to their content and sit at the top of the screen. The
 * survey dialog opens over the exit dialog, which stays open underneath.
 */
package com.valvotix.baseExitApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.valvotix.basealert.AlertLogToast;
import com.valvotix.basealert.onCallBackAlert;
import com.valvotix.basenetwork.HTTPURLConnection;
import com.valvotix.basenetwork.onBaseServerResponse;
import com.valvotix.location.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseExitApplicationControl {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static BaseExitApplicationControl baseExitControl;

	private BaseExitApplicationControl() {
	}

	public static BaseExitApplicationControl getInstance() {
		if (baseExitControl == null)
			baseExitControl = new BaseExitApplicationControl();
		return baseExitControl;
	}

	/**
	 * Showing applicaion exit confirmation dialog based upon confirmation
	 * continuing a application
	 * 
	 * @param mActivity
	 *            - is activity name from where exit application is called.
	 */
	public void showDialog(final Activity mActivity,final String packageName,final String userId,final String ipAddress) {
		final Dialog dialog = new Dialog(mActivity,
				R.style.MyDialog);
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View layout = factory.inflate(R.layout.layout_dialog, null);
		// Width and height are set on the window's attribute object, so MATCH_PARENT makes the
		// dialog span the full screen width.
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.TOP);

		dialog.show();
		// The buttons live in the inflated layout, so they can only be found after setContentView;
		// an id missing from that layout would yield null here.
		final Button btnRateApp = dialog.findViewById(R.id.rateApp);
		final Button btnCancel = dialog.findViewById(R.id.cancel);
		final Button btnSurvey = dialog.findViewById(R.id.servey);
		final Button btnyes = dialog.findViewById(R.id.yes);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnyes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				dialog.dismiss();
				
				// Dismissing before finishing detaches the dialog from the activity's window
				// before that window goes away.
				mActivity.finish();
			}
		});

		btnRateApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rateUs(mActivity);
			}
		});
		btnSurvey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The exit dialog is left open, so closing the survey returns the user to it.
				showServeyDialog(mActivity,packageName,userId,ipAddress);
			}
		});
	}

	/**
	 * Rating an application.
	 */
	private void rateUs(Activity mActivity) {
		Uri uri = Uri.parse("market://details?id="
				+ mActivity.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// Open the store page as a separate task that keeps no history.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			mActivity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles market: links; the same package id is sent to
			// the store's web page instead.
			mActivity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ mActivity.getPackageName())));
		}
	}

	/**
	 * Displaying serve dialog with options here and sending values to server
	 * via HTTP.
	 */
	public void showServeyDialog(final Activity mActivity,
			final String packageName, final String userId,
			final String ipAddress) {

		final Dialog dialog = new Dialog(mActivity,
				R.style.MyDialog);
		LayoutInflater factory = LayoutInflater.from(mActivity);
		View layout = factory.inflate(R.layout.servey_dialog, null);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.setContentView(layout);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.show();

		final RelativeLayout surveyLL = dialog
				.findViewById(R.id.rootLayout);

		surveyLL.requestFocus();
		final Button btnSubmit = dialog.findViewById(R.id.submitServey);
		final Button btnCancel = dialog.findViewById(R.id.cancelServey);
		final RatingBar easeRating = dialog.findViewById(R.id.easeRating);
		final RatingBar funtionalityRating = dialog.findViewById(R.id.funtionalityRating);
		final RatingBar performanceRating = dialog .findViewById(R.id.performanceRating);
		final EditText feedbackText = dialog .findViewById(R.id.feedbackText);

			
		btnSubmit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					// Ratings are sent as float strings, so a bar set to 3.5 stars sends "3.5" and
					// one set to 4 stars sends "4.0".
					HashMap	<String, String> params = new HashMap<String, String>();
						params.put("USER_ID", userId);
						params.put("APP_ID", packageName);
						params.put("EASE_USE",	String.valueOf(easeRating.getRating()));
						params.put("FUNC_COVERED", String.valueOf(funtionalityRating.getRating()));
						params.put("PERFORMANCE", String.valueOf(performanceRating.getRating()));
						params.put("FEEDBACK", feedbackText.getText().toString());
						String URL = ipAddress+"/ibase/rest/E12ExtService/getAppSurvey";
								HTTPURLConnection connection = new HTTPURLConnection(mActivity, true,"Please Wait", true, URL, params,
								new onBaseServerResponse() {
									@Override
									public void onResponse(String response) {
										Log.e("ServerData", ":" + response);
											try {
												final JSONObject jsonObject = new JSONObject(	response);
												// A reply that is not JSON, or lacks "result" (or
												// "message" on failure), throws into the catch
												// below. In that case the error is only logged, no
												// alert appears and the survey dialog stays open.
												if (jsonObject.getString("result").equalsIgnoreCase("success")) {
													AlertLogToast.getInstance().callbackAlertMessageForPositive(new onCallBackAlert() {
														@Override
														public void onAlertResult(
																boolean result,
																DialogInterface alertDialog) {	
															// Closes the survey dialog as well as the alert,
															// returning the user to the exit dialog.
															dialog.dismiss();
															alertDialog.cancel();
														}
													},mActivity,"Success","Thanks for your feedback", false, "Ok");
												} else {
													AlertLogToast
													.getInstance().callbackAlertMessageForPositive(
															new onCallBackAlert() {
																	@Override
																public void onAlertResult(
																	boolean result,
																	DialogInterface dialog) {
																		// This parameter shadows the survey dialog, so on
																		// failure only the alert closes and the user can
																		// still edit and resubmit the survey.
																		dialog.cancel();
																	}
																},mActivity,"Failed",jsonObject.getString("message"), false, "Ok");
												}
											} catch (Exception e) {
												Log.e("Json Parsing Exception",":" + e.getMessage());
											}
										}
									});
								Log.e("Parameters", ":" + params);
								connection.execute();
							}
				});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}}
