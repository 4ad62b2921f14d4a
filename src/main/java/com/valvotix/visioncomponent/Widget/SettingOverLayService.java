/*
 * Shows a floating numeric keypad over other apps through WindowManager, kept in the foreground on
 * Android O and later by a low-importance notification. onCreate checks the overlay permission
 * first: if it is missing, it opens the settings page and stops. Otherwise it inflates the layout,
 * adds it as an overlay window and wires the key listeners. Each onStartCommand then fills the
 * label and icon from the intent extras. Key presses edit one shared StringBuilder that is capped
 * at seven characters and copied into the amount view after each change. Done shows a toast with a
 * non-empty amount and stops the service, and onDestroy takes the window down.
 */
package com.valvotix.visioncomponent.Widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valvotix.location.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SettingOverLayService extends Service implements View.OnClickListener {

    private WindowManager mWindowManager;
    /**
     * Stays null when onCreate stopped early for lack of permission; onStartCommand and onDestroy
     * both test it to tell whether the overlay exists.
     */
    private View mChatHeadView;
    private ImageView ivEnterExpenseSymbol, ivEnterExpenseBackSpace;
    private TextView tvEnterExpenseLabel, edtEnterExpense, tv_enter_expense_done;
    private Button btnEnterExpenseOne, btnEnterExpenseTwo, btnEnterExpenseThree, btnEnterExpenseFour, btnEnterExpenseFive, btnEnterExpenseSix, btnEnterExpenseSeven,
            btnEnterExpenseEight, btnEnterExpenseNine, btnEnterExpenseZero, btnEnterExpenseDot, btnEnterExpenseBackSpace;
    /**
     * Holds the typed amount; the amount view only mirrors it and is rewritten in full after every
     * edit.
     */
    private StringBuilder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || mChatHeadView == null)
            return START_STICKY; // restarted without its item, or stopping for want of the overlay permission
        String txt = intent.getStringExtra("WidgetItem");
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(SettingOverLayService.this)) {
                tvEnterExpenseLabel.setText(txt);
                // The icon extra is a drawable resource id, and ic_gray is used when the extra is
                // absent.
                ivEnterExpenseSymbol.setImageDrawable(getDrawable(intent.getIntExtra("WidgetImage",R.drawable.ic_gray)));
            } else {
                tvEnterExpenseLabel.setText(txt);
                ivEnterExpenseSymbol.setImageDrawable(getDrawable(intent.getIntExtra("WidgetImage",R.drawable.ic_gray)));
            }
        } else {
            tvEnterExpenseLabel.setText(txt);
            ivEnterExpenseSymbol.setImageDrawable(getDrawable(intent.getIntExtra("WidgetImage",R.drawable.ic_gray)));
        }

        // Runs again on each start; posting with the same id 1 replaces the existing notification
        // rather than adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the permission check, so the foreground requirement of a service started
        // with startForegroundService is also met on the early-stop path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService();
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(SettingOverLayService.this)) {
                Toast.makeText(SettingOverLayService.this, "Please enable setting overlay permissions to continue.", Toast.LENGTH_LONG).show();
                // The package: URI opens the overlay settings page for this app instead of the
                // general list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from a service
                startActivity(intent);
                stopSelf();
                return;
            }
        }
        mChatHeadView = LayoutInflater.from(this).inflate(R.layout.enter_expense, null);

        WindowManager.LayoutParams params;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // FLAG_NOT_FOCUSABLE keeps keyboard focus with the app underneath, and
            // FLAG_NOT_TOUCH_MODAL lets touches outside the keypad reach the windows behind it.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            // Before O, TYPE_PHONE serves as the overlay type; only NOT_TOUCH_MODAL is set, so
            // this window can take focus.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
        }
        //Specify the ChatHead position
        params.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        // With TOP and CENTER_HORIZONTAL gravity, x and y are offsets from that anchor, so the
        // keypad sits centred and 200 pixels below the top edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.x = 0;
        params.y = 200;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mChatHeadView, params);

        ivEnterExpenseSymbol = mChatHeadView.findViewById(R.id.ivEnterExpenseSymbol);
        tv_enter_expense_done = mChatHeadView.findViewById(R.id.tvEnterExpenseDone);
        tvEnterExpenseLabel = mChatHeadView.findViewById(R.id.tvEnterExpenseLabel);
        edtEnterExpense = mChatHeadView.findViewById(R.id.edtEnterExpense);
        btnEnterExpenseOne = mChatHeadView.findViewById(R.id.btnEnterExpenseOne);
        btnEnterExpenseTwo = mChatHeadView.findViewById(R.id.btnEnterExpenseTwo);
        btnEnterExpenseThree = mChatHeadView.findViewById(R.id.btnEnterExpenseThree);
        btnEnterExpenseFour = mChatHeadView.findViewById(R.id.btnEnterExpenseFour);
        btnEnterExpenseFive = mChatHeadView.findViewById(R.id.btnEnterExpenseFive);
        btnEnterExpenseSix = mChatHeadView.findViewById(R.id.btnEnterExpenseSix);
        btnEnterExpenseSeven = mChatHeadView.findViewById(R.id.btnEnterExpenseSeven);
        btnEnterExpenseEight = mChatHeadView.findViewById(R.id.btnEnterExpenseEight);
        btnEnterExpenseNine = mChatHeadView.findViewById(R.id.btnEnterExpenseNine);
        btnEnterExpenseZero = mChatHeadView.findViewById(R.id.btnEnterExpenseZero);
        btnEnterExpenseDot = mChatHeadView.findViewById(R.id.btnEnterExpenseDot);
        btnEnterExpenseBackSpace = mChatHeadView.findViewById(R.id.btnEnterExpenseBackSpace);
        ivEnterExpenseBackSpace = mChatHeadView.findViewById(R.id.ivEnterExpenseBackSpace);

        tv_enter_expense_done.setOnClickListener(this);
        btnEnterExpenseOne.setOnClickListener(this);
        btnEnterExpenseTwo.setOnClickListener(this);
        btnEnterExpenseThree.setOnClickListener(this);
        btnEnterExpenseFour.setOnClickListener(this);
        btnEnterExpenseFive.setOnClickListener(this);
        btnEnterExpenseSix.setOnClickListener(this);
        btnEnterExpenseSeven.setOnClickListener(this);
        btnEnterExpenseEight.setOnClickListener(this);
        btnEnterExpenseNine.setOnClickListener(this);
        btnEnterExpenseZero.setOnClickListener(this);
        btnEnterExpenseDot.setOnClickListener(this);
        btnEnterExpenseBackSpace.setOnClickListener(this);
        ivEnterExpenseBackSpace.setOnClickListener(this);

        // Returning false leaves the long press unconsumed, so the click handler may also run on
        // release; backspace on the cleared builder then does nothing.
        btnEnterExpenseBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the whole amount at once, while a short press removes a
                // single character.
                builder.setLength(0);
                edtEnterExpense.setText(builder.toString());
                return false;
            }
        });


        ivEnterExpenseBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                builder.setLength(0);
                edtEnterExpense.setText(builder.toString());
                return false;
            }
        });

        // Created after the listeners are set; clicks are only dispatched once onCreate has
        // returned, so the builder exists by then.
        builder = new StringBuilder();

    }

    private void startForegroundService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does no harm, so the repeated calls from
            // onCreate and onStartCommand are fine.
            String channelId = "my_channel_01";
            String channelName = "Expense Widget";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, importance);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            Notification notification =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_stat)
                            .setContentTitle("")
                            .setContentText("")
                            .build();

            // startForeground needs a non-zero notification id; the same id 1 is reused on every
            // call.
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped when the permission check stopped onCreate early, because no view was ever added
        // to the window.
        if (mChatHeadView != null) mWindowManager.removeView(mChatHeadView);
    }


    /**
     * Joins every line of the asset privateInfo.json with no separators, so line breaks are lost.
     */
    private StringBuffer getDataFromPrivateInfoFile() {
        StringBuffer output = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("privateInfo.json")));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                output.append(line);
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned, so an unreadable file gives
            // an empty buffer rather than null.
            Log.e("Exception", ":" + e.getMessage());

        } finally {
            // Closed in finally so the asset stream is released whether or not reading failed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("Exception", ":Exception while closing bufferreader" + e.getMessage());
                }
            }
        }
        return output;
    }


    @Override
    public void onClick(View v) {
        // All keys share this one listener and are told apart by view id.
        int id = v.getId();

        if (id == R.id.edtEnterExpense || id == R.id.ivEnterExpenseSymbol || id == R.id.tvEnterExpenseLabel) {
            // Nothing to do for these views
        } else if (id == R.id.tvEnterExpenseDone) {
            String amountTxt = edtEnterExpense.getText().toString();
            // An empty amount shows no toast, but the service still stops, so Done always closes
            // the keypad.
            if (!TextUtils.isEmpty(edtEnterExpense.getText().toString())) {
                Toast.makeText(SettingOverLayService.this, "Entered amount: " + amountTxt, Toast.LENGTH_SHORT).show();
            }
            stopSelf();
        } else if (id == R.id.btnEnterExpenseOne) {
            // Each digit key appends its own label text, so the text shown on the button is
            // exactly what gets entered.
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseTwo) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseThree) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseFour) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseFive) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseSix) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseSeven) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseEight) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseNine) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseZero) {
            enterInEditText(((Button) v).getText().toString());
        } else if (id == R.id.btnEnterExpenseDot) {
            String dot = ((Button) v).getText().toString();
            // Only one dot, and not as the first character
            if (builder.length() != 0 && !builder.toString().contains(".")) {
                enterInEditText(dot);
            }
        } else if (id == R.id.btnEnterExpenseBackSpace) {
            removeFromEditText();
        }
    }

    private void removeFromEditText() {
        // Backspace on an empty amount does nothing.
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
            edtEnterExpense.setText(builder.toString());
        }
    }

    private void enterInEditText(String txt) {
        // Appends only while fewer than seven characters are held; "123.45" has six, so one more
        // key fits, and after "1234567" every further key is ignored.
        if (builder.length() < 7) {
            builder.append(txt);
            edtEnterExpense.setText(builder.toString());
        }
    }

}
