package com.valvotix.basealert;

import android.content.DialogInterface;

/**
 *<h>onCallBackAlert</h> is the interface to display the alert message 
 *from other activities. Or displaying the message with two options buttons and 
 *honoring the results in the implemented activity.
 *.
 */
public interface onCallBackAlert {
	/**
	 * result is true for the positive button and false for the negative; dialog is the one that
	 * was clicked.
	 */
	public void onAlertResult(boolean result,DialogInterface dialog);
}
