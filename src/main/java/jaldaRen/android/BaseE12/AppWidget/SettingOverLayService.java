/*
 * Shows a floating overlay window where the user picks a distance, stores it in shared preferences
 * under "defaultDistance" in kilometres, and then sends the widget refresh broadcast. All setup
 * happens in onCreate. If overlay permission is missing, it opens the system permission screen and
 * stops. Otherwise it adds the inflated view to the WindowManager and wires up a seek bar, a text
 * field, a unit check box and two buttons, which all read and write the text field as their shared
 * value. Submit and cancel both call stopSelf, and onDestroy removes the view again.
 */
package jaldaRen.android.BaseE12.AppWidget;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SettingOverLayService extends Service {

    /**
     * Set only when the overlay is shown; onDestroy uses it to remove mChatHeadView.
     */
    private WindowManager mWindowManager;
    /**
     * The inflated overlay; stays null when the permission branch was taken, which onDestroy
     * checks before removing anything.
     */
    private View mChatHeadView;
    SharedPreferanceManagement sessionObj;
    private int seekbarProgress = 10;
    @Override
    public void onCreate() {
        super.onCreate();

        // Overlay permission is only checked from Android 6.0 on; without it the service opens the
        // permission screen and stops itself, so it has to be started again after the user grants
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Please enable setting overlay permissions to continue.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK because
            // there is no calling task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        } else {
            // Inflated with no parent because the view becomes the root of its own overlay window.
            mChatHeadView = LayoutInflater.from(this).inflate(R.layout.activity_set_location_distance, null);

            sessionObj = new SharedPreferanceManagement(this);
            // Stored in kilometres; a value of 0 is treated below as not yet set.
            double defaultDistance = sessionObj.PickDoubleValueShare("defaultDistance");
            WindowManager.LayoutParams params;
            // From Android 8.0 an app overlay has to use TYPE_APPLICATION_OVERLAY;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);


            } else {
                // Older releases use TYPE_PHONE with only the fullscreen flag.
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);

            }

            // Pinned to the top centre; with TOP gravity, y is an offset of 200 pixels down from
            // the top edge.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            params.y = 200;


            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(mChatHeadView, params);

            final Button submitWithDistance = mChatHeadView.findViewById(R.id.submitWithDistance);
            final Button cancelWidgit = mChatHeadView.findViewById(R.id.cancelWidgit);
            final EditText inputMeter = mChatHeadView.findViewById(R.id.inputMeter);

            final TextView distanceSelected = mChatHeadView.findViewById(R.id.distanceSelected);

            final SeekBar distanceProgressBar = mChatHeadView.findViewById(R.id.distanceProgressBar);
            // Meters mode starts with a 0 to 500 range, set to full; 500 m matches the 0.5 km that
            // is stored when no distance exists yet.
            distanceProgressBar.setMax(500);
            distanceProgressBar.setProgress(500);

            final CheckBox selectInMeters = mChatHeadView.findViewById(R.id.selectInMeters);

            StringBuffer privateinfo=getDataFromPrivateInfoFile();
            // An empty buffer, which is what comes back when the asset can't be read, skips
            // parsing; JSON errors are only logged and setup continues.
            if(privateinfo!=null&&privateinfo.length()!=0){
                try{
                    JSONObject jsonObject=new JSONObject(privateinfo.toString());
                    JSONArray details_array=new JSONArray(jsonObject.getString("DETAILS"));
                    JSONObject obj=new JSONObject(details_array.getString(0));
                    if(obj.getString("max_distance")!=null){
                        obj.getInt("max_distance");
                    }
                }catch (JSONException ex){
                    Timber.e(ex);
                }
            }


            // Zero means nothing stored yet: 0.5 km is saved, while the field stays empty and the
            // bar keeps its 500.
            if (defaultDistance == 0) {
                sessionObj.SessionStore("defaultDistance", 0.5);
            } else {
                Log.e("defaultDistance", ":" + defaultDistance);
                // Converts kilometres to whole meters for the field and bar, e.g. 0.75 becomes
                // 750; the bar clamps anything above its max of 500. These calls come before the
                // listener is attached, so they don't rewrite the field.
                int DistaceMeter=(int)(defaultDistance*1000);
                inputMeter.setText(String.valueOf(DistaceMeter));
                distanceProgressBar.setProgress(DistaceMeter);
                distanceProgressBar.setProgress(DistaceMeter);
            }


            distanceProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // Fires on drags and also on programmatic setProgress or clamping by setMax,
                    // so the field takes the bar's integer unless code sets the field again
                    // afterwards.
                    inputMeter.setText(String.valueOf(i));
                    seekbarProgress = i;

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


            submitWithDistance.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    // An empty field still falls through to the refresh and stopSelf below.
                    if (inputMeter.getText().toString().length() == 0) {
                        // nothing entered: the stored distance stays
                    } else if (selectInMeters.isChecked()) {

                        // When checked, the field already holds kilometres and is stored as is;
                        // otherwise it holds meters, so 750 is stored as 0.75.
                        sessionObj.SessionStore("defaultDistance", Double.parseDouble(inputMeter.getText().toString()));
                    } else {
                        sessionObj.SessionStore("defaultDistance", Double.parseDouble(inputMeter.getText().toString()) / 1000);

                    }

                    // The refresh runs whether or not a value was stored; then the service ends
                    // and onDestroy removes the overlay.
                    CollectionAppWidgetProvider.sendRefreshBroadcast(getApplicationContext());

                    stopSelf();

                }
            });
            cancelWidgit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without storing anything.
                    stopSelf();
                }
            });

            selectInMeters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Switching to the km display: the field is read into inMeters before setMax,
                    // because setMax(100) can clamp the bar and the listener would then overwrite
                    // the field.
                    if (isChecked) {
                        distanceSelected.setText(" KM");
                        int inMeters = 0;
                        if (inputMeter.getText().toString().length() != 0) {
                            inMeters = Integer.parseInt(inputMeter.getText().toString());
                        }
                        distanceProgressBar.setMax(100);
                        // Integer division, so 750 m puts the bar at 0 and 2500 m at 2; the field
                        // is set after the bar moves, so its decimal value (0.75 or 2.5) is what
                        // remains.
                        int inMetersKM = inMeters / 1000;
                        Log.e("inMetersKM", ":" + inMetersKM);
                        distanceProgressBar.setProgress(inMetersKM);

                        double setValueInEdittext = Double.parseDouble(inMeters + "") / 1000;

                        inputMeter.setText(String.valueOf(setValueInEdittext));
                        inputMeter.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else {
                        Log.e("DDD", ":" + inputMeter.getText().toString());
                        // Read before setMax and setProgress so the listener's rewrites don't
                        // change the value used; a field of 1.5 gives inputdistance 1.5.
                        double inputdistance = inputMeter.getText().toString().length() != 0 ? Double.parseDouble(inputMeter.getText().toString()) : 0;

                        Log.e("DD111D", ":" + inputdistance);
                        distanceSelected.setText(" Meters");
                        distanceProgressBar.setMax(100000);
                        int inMeters = 0;
                        if (inputMeter.getText().toString().length() != 0) {
                            Log.e("inMeters", ":0 : " + inputdistance + " : " + inputMeter.getText().toString());
                            // the field holds a decimal kilometre value here
                            inMeters = (int) inputdistance;
                        }
                        distanceProgressBar.setProgress(inMeters * 1000);
                        double setValueMeter = inputdistance * 1000;
                        inputMeter.setText(String.valueOf((int) setValueMeter));
                        // The number input type keeps the field to plain digits in meters mode.
                        inputMeter.setInputType(InputType.TYPE_CLASS_NUMBER);


                    }
                }
            });

        }
    }


    @Override
    public IBinder onBind(Intent intent) {

        // The service is started, not bound, so no binder is offered.
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWindowManager is assigned in the same branch as mChatHeadView, so it is set whenever
        // this removal runs.
        if (mChatHeadView != null) mWindowManager.removeView(mChatHeadView);
    }

    /**
     * Reads privateInfo.json from the app's assets into one string, joining lines without
     * separators. It never returns null: on an IOException it logs and returns whatever was read,
     * possibly nothing, and the reader is closed in finally either way.
     */
    private StringBuffer getDataFromPrivateInfoFile() {

        BufferedReader bufferedReader = null;
        StringBuffer buffer = new StringBuffer();

        try {


            bufferedReader = new BufferedReader(
                    new InputStreamReader(getAssets().open("privateInfo.json")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }


        } catch (IOException exeption) {
            Log.e("Exception", ":" + exeption.getMessage());

        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("Exception", ":Exception while closing bufferreader" + e.getMessage());
                }
            }
        }
        return buffer;
    }
}
