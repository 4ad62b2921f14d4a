/*
 * Background listener that opens WorkFlowActivity when a Wearable message arrives on the
 * /start_activity path, matched case-insensitively; messages on any other path go to the base
 * handler.
 */
package ibase.android.Proteus.workflow;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearMessageListenerService extends WearableListenerService {

    private static final String START_ACTIVITY = "/start_activity";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        if (messageEvent.getPath().equalsIgnoreCase(START_ACTIVITY)) {
            Intent startIntent = new Intent(this, WorkFlowActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
            // activities above an existing WorkFlowActivity in that task.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }
}
