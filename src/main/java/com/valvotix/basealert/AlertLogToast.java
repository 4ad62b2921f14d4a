/*
 * Builds and shows alert dialogs and toasts for an activity through one shared instance. The plain
 * alert has a single Ok button that only dismisses it. The two callback variants pass each button
 * click to an onCallBackAlert, with true for the positive button and false for the negative one,
 * along with the dialog itself. Both callback variants return the shown AlertDialog so callers
 * keep a handle on it.
 */
package com.valvotix.basealert;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valvotix.location.R;

/**
 *<h>AlertLogToast</h> is the class which can be used to show the alert 
 *message and toast message. 
 */
public class AlertLogToast {
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static AlertLogToast alertMessageAndToast = new AlertLogToast();
	private AlertLogToast(){}
	public static AlertLogToast getInstance(){
		return alertMessageAndToast;
	}
	public void alertMessage(Activity activity,String title,String msg,boolean status,boolean cancel){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(msg);
		// status selects the success icon when true and the error icon when false.
		builder.setIcon(status?R.mipmap.success:R.mipmap.error);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	
	public AlertDialog callbackAlertMessage(final onCallBackAlert onAlert,Activity activity,String title,String msg,boolean cancel,String positiveButtonName,String negativeButtonName){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(title);
		// cancel decides whether the back key can close the dialog without either button's
		// callback running.
		builder.setCancelable(cancel);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(positiveButtonName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onAlert.onAlertResult(true,dialog);
					}
				});
		builder.setNegativeButton(negativeButtonName,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onAlert.onAlertResult(false,dialog);
			}
		});
		return builder.show();
	}
	
	public AlertDialog callbackAlertMessageForPositive(final onCallBackAlert onAlert,Activity activity,String title,String msg,boolean cancel,String positiveButtonName){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog);
		builder.setTitle(title);
		builder.setCancelable(cancel);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(positiveButtonName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listener receives the dialog so it can close it itself, as the
						// survey code does with cancel().
						onAlert.onAlertResult(true,dialog);
					}
				});
	
		return builder.show();
	}

	
	
	
	public void customErrorLog(String TAG,String MESSAGE)
	{
	}
	
	public void customVerboseLog(String TAG,String MESSAGE)
	{
	}
	public void customInfoLog(String TAG,String MESSAGE)
	{
	}
	public void customWtfLog(String TAG,String MESSAGE)
	{
	}
	public void customWarnLog(String TAG,String MESSAGE)
	{
	}
	public void customToastMessage(Activity activity,String toastMessage)
	{
		Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
	}
	
}
