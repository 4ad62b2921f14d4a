/*
 * Shows the watch's start screen with three buttons and opens the matching feature screen when one
 * is tapped. onCreate wires all three buttons to this activity as their click listener, and
 * onClick tells them apart by view id, logs the choice and starts WorkFlowActivity,
 * RemoteMainActivity or WearScreenSlideActivity.
 */
package ibase.android.Proteus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ibase.android.Proteus.remote.RemoteMainActivity;
import ibase.android.Proteus.wearPresentationPlayer.WearScreenSlideActivity;
import ibase.android.Proteus.workflow.WorkFlowActivity;

import timber.log.Timber;

public class MainActivity extends Activity implements View.OnClickListener {

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BoxInsetLayout boxInsetLayout =
                findViewById(R.id.insetlayout);
        Button button1 = findViewById(R.id.workflow);
        Button button2 = findViewById(R.id.ble_remote);
        Button button3 = findViewById(R.id.ble_presentation);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the three wired buttons match no case and do nothing.
        switch (v.getId()) {
            case R.id.workflow:
                Timber.d("Workflow");
                Intent intent = new Intent(MainActivity.this, WorkFlowActivity.class);
                // Only the workflow screen gets an extra, the string "sync" under the key "sync";
                // the other two screens start with plain intents.
                intent.putExtra("sync", "sync");
                startActivity(intent);
                break;
            case R.id.ble_remote:
                Timber.d("Remote");
                startActivity(new Intent(MainActivity.this, RemoteMainActivity.class));
                break;
            case R.id.ble_presentation:
                Timber.d("Presentation");
                startActivity(new Intent(MainActivity.this, WearScreenSlideActivity.class));
                break;
        }
    }// onclick
}//class
