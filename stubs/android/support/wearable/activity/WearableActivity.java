/*
 * Stand-in for android.support.wearable.activity.WearableActivity of the old Wear support library, which
 * no registry serves. The watch's WorkFlowActivity uses none of its ambient-mode API: a plain Activity.
 */
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
