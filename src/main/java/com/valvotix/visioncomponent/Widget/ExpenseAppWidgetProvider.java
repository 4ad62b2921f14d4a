/*
 * Runs a home-screen expense widget with two screens that swap in place: a grid of items, and an
 * amount entry screen with a numeric keypad. Every tap comes back to onReceive as a broadcast
 * whose action names the source. Picking a grid item (TOAST_ACTION) switches to the entry screen.
 * Keypad actions edit the static builder one character at a time. The Done action (CLICK_ACTION)
 * appends the item's name, description and typed amount to a JSON list in the default
 * SharedPreferences under "localdata", then restores the grid.
 */
package com.valvotix.visioncomponent.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotix.location.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpenseAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ExpenseAppWidgetProvide";
    /**
     * Custom broadcast actions that route taps back to onReceive. Each keypad key has its own
     * action so that its PendingIntent stays distinct from the others.
     */
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String CLICK_ACTION = "com.example.android.stackwidget.CLICK_ACTION";
    public static final String CALC_ACTION_ONE = "com.example.android.stackwidget.CALC_ACTION_ONE";
    public static final String CALC_ACTION_TWO = "com.example.android.stackwidget.CALC_ACTION_TWO";
    public static final String CALC_ACTION_THREE = "com.example.android.stackwidget.CALC_ACTION_THREE";
    public static final String CALC_ACTION_FOUR = "com.example.android.stackwidget.CALC_ACTION_FOUR";
    public static final String CALC_ACTION_FIVE = "com.example.android.stackwidget.CALC_ACTION_FIVE";
    public static final String CALC_ACTION_SIX = "com.example.android.stackwidget.CALC_ACTION_SIX";
    public static final String CALC_ACTION_SEVEN = "com.example.android.stackwidget.CALC_ACTION_SEVEN";
    public static final String CALC_ACTION_EIGHT = "com.example.android.stackwidget.CALC_ACTION_EIGHT";
    public static final String CALC_ACTION_NINE = "com.example.android.stackwidget.CALC_ACTION_NINE";
    public static final String CALC_ACTION_ZERO = "com.example.android.stackwidget.CALC_ACTION_ZERO";
    public static final String CALC_ACTION_DOT = "com.example.android.stackwidget.CALC_ACTION_DOT";
    public static final String CALC_ACTION_BACKSAPCE = "com.example.android.stackwidget.CALC_ACTION_BACKSAPCE";
    /**
     * Extra keys carried on those broadcasts. EXTRA_ITEM_NAME and EXTRA_ITEM_DESC move from a grid
     * tap to the Done intent, and EXTRA_ITEM_ID carries a keypad button's view id.
     */
    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";
    public static final String EXTRA_ITEM_NAME = "com.example.android.stackwidget.EXTRA_ITEM_NAME";
    public static final String EXTRA_ITEM_DESC = "com.example.android.stackwidget.EXTRA_ITEM_DESC";
    public static final String EXTRA_ITEM_POSITION = "com.example.android.stackwidget.EXTRA_ITEM_DESC";
    public static final String EXTRA_ITEM_ID = "com.example.android.stackwidget.EXTRA_ITEM_ID";
   /**
    * Amount text typed on the keypad. It is static, so every widget id and every broadcast in the
    * process shares one buffer. It is reset when a grid item is picked and read when Done is
    * pressed.
    */
   static StringBuilder builder;
    /**
     * Drawables for the entry screen's symbol view, chosen by index; an index outside 0 to 2
     * leaves the symbol as the layout defines it.
     */
    public Integer[] mThumbIds = {
            R.drawable.ic_gray, R.drawable.ic_gray,
            R.drawable.ic_gray};

    /**
     * Grid layout most recently built by onUpdate or by the CLICK_ACTION branch of onReceive.
     */
    RemoteViews views;


    /**
     * Replaces widget `index` with the entry screen for the item in `intent`, then binds the Done
     * button and all twelve keypad buttons to broadcasts back to this provider. The views are
     * pushed after each binding, so the last push carries every handler.
     */
    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int index, Intent intent) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.enter_expense);
        // Starts each newly chosen item with an empty amount.
        builder = new StringBuilder();

        Intent intent1 = new Intent(context, GridWidgetService.class);
        intent1.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        // The data URI encodes the whole intent, widget id included, so adapter intents for
        // different widgets do not compare equal; intent equality ignores extras.
        intent1.setData(Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME)));
        // This overload takes the widget id first and binds gvExpWidget to GridWidgetService.
        views.setRemoteAdapter(index, R.id.gvExpWidget, intent1);

            // Click Action
            Intent clickIntent = new Intent(context, ExpenseAppWidgetProvider.class);
            // The Done intent copies the chosen item's name and description, so the CLICK_ACTION
            // branch can save them next to the typed amount.
            clickIntent.setAction(CLICK_ACTION);
            clickIntent.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
            clickIntent.putExtra(EXTRA_ITEM_NAME, intent.getStringExtra(EXTRA_ITEM_NAME));
            clickIntent.putExtra(EXTRA_ITEM_DESC, intent.getStringExtra(EXTRA_ITEM_DESC));
            clickIntent.putExtra(EXTRA_ITEM_ID, 24552);
            // Every PendingIntent in this method uses request code 1. The data URI built from each
            // intent's action and extras keeps them separate, so FLAG_UPDATE_CURRENT does not
            // replace one button's intent with another's.
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 1,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Done button.
            views.setOnClickPendingIntent(R.id.tvEnterExpenseDone, clickPendingIntent);
            appWidgetManager.updateAppWidget(index, views);

            // The label shows the item's description text.
            views.setTextViewText(R.id.tvEnterExpenseLabel, intent.getStringExtra(EXTRA_ITEM_DESC));
            int thumbIndex = intent.getIntExtra(EXTRA_ITEM_DESC, 0);
            if (thumbIndex >= 0 && thumbIndex < mThumbIds.length) {
                views.setImageViewResource(R.id.ivEnterExpenseSymbol, mThumbIds[thumbIndex]);
            }
            appWidgetManager.updateAppWidget(index, views);
            // Builds initials from the first letter of each space-separated word. For example,
            // "Fuel  Car" splits into "Fuel", "", "Car"; the empty token is skipped, giving "FC".
            // A null description gives "".
            String text = intent.getStringExtra(EXTRA_ITEM_DESC);
            String result = "";
            if (text != null) {
                String[] words = text.split(" ");
                for (String str : words) {
                    if (!str.isEmpty()) {
                        result += str.charAt(0);
                    }
                }
            }
            // Only reaches the screen through the later updateAppWidget calls in this method,
            // which push these same views.
            views.setTextViewText(R.id.initials, result);

        // Calc Action
        Intent calcIntent = new Intent(context, ExpenseAppWidgetProvider.class);
        // Each keypad wiring puts the button's own view id in EXTRA_ITEM_ID; updateCalcWidget maps
        // that id, not the action, to the character entered.
        calcIntent.setAction(CALC_ACTION_ONE);
        calcIntent.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseOne);
        calcIntent.setData(Uri.parse(calcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent = PendingIntent.getBroadcast(context, 1,
                calcIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseOne, calcPendingIntent);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent1 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent1.setAction(CALC_ACTION_TWO);
        calcIntent1.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent1.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseTwo);
        calcIntent1.setData(Uri.parse(calcIntent1.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent1 = PendingIntent.getBroadcast(context, 1,
                calcIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseTwo, calcPendingIntent1);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent2 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent2.setAction(CALC_ACTION_THREE);
        calcIntent2.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent2.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseThree);
        calcIntent2.setData(Uri.parse(calcIntent2.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent2 = PendingIntent.getBroadcast(context, 1,
                calcIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseThree, calcPendingIntent2);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent3 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent3.setAction(CALC_ACTION_FOUR);
        calcIntent3.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent3.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseFour);
        calcIntent3.setData(Uri.parse(calcIntent3.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent3 = PendingIntent.getBroadcast(context, 1,
                calcIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseFour, calcPendingIntent3);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent4 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent4.setAction(CALC_ACTION_FIVE);
        calcIntent4.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent4.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseFive);
        calcIntent4.setData(Uri.parse(calcIntent4.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent4 = PendingIntent.getBroadcast(context, 1,
                calcIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseFive, calcPendingIntent4);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent5 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent5.setAction(CALC_ACTION_SIX);
        calcIntent5.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent5.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseSix);
        calcIntent5.setData(Uri.parse(calcIntent5.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent5 = PendingIntent.getBroadcast(context, 1,
                calcIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseSix, calcPendingIntent5);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent6 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent6.setAction(CALC_ACTION_SEVEN);
        calcIntent6.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent6.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseSeven);
        calcIntent6.setData(Uri.parse(calcIntent6.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent6 = PendingIntent.getBroadcast(context, 1,
                calcIntent6, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseSeven, calcPendingIntent6);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent7 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent7.setAction(CALC_ACTION_EIGHT);
        calcIntent7.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent7.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseEight);
        calcIntent7.setData(Uri.parse(calcIntent7.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent7 = PendingIntent.getBroadcast(context, 1,
                calcIntent7, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseEight, calcPendingIntent7);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent8 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent8.setAction(CALC_ACTION_NINE);
        calcIntent8.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent8.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseNine);
        calcIntent8.setData(Uri.parse(calcIntent8.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent8 = PendingIntent.getBroadcast(context, 1,
                calcIntent8, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseNine, calcPendingIntent8);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent9 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent9.setAction(CALC_ACTION_ZERO);
        calcIntent9.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent9.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseZero);
        calcIntent9.setData(Uri.parse(calcIntent9.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent9 = PendingIntent.getBroadcast(context, 1,
                calcIntent9, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseZero, calcPendingIntent9);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent10 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent10.setAction(CALC_ACTION_DOT);
        calcIntent10.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent10.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseDot);
        calcIntent10.setData(Uri.parse(calcIntent10.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent10 = PendingIntent.getBroadcast(context, 1,
                calcIntent10, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseDot, calcPendingIntent10);
        appWidgetManager.updateAppWidget(index, views);

        Intent calcIntent11 = new Intent(context, ExpenseAppWidgetProvider.class);
        calcIntent11.setAction(CALC_ACTION_BACKSAPCE);
        calcIntent11.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, index);
        calcIntent11.putExtra(EXTRA_ITEM_ID, R.id.btnEnterExpenseBackSpace);
        calcIntent11.setData(Uri.parse(calcIntent11.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent calcPendingIntent11 = PendingIntent.getBroadcast(context, 1,
                calcIntent11, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnEnterExpenseBackSpace, calcPendingIntent11);
        // This final full update is the one that holds all twelve keypad handlers together with
        // the Done handler.
        appWidgetManager.updateAppWidget(index, views);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds the grid screen for each widget id the system asks to refresh.
        final int N = appWidgetIds.length;
        // update each of the widgets with the remote adapter
        for (int i = 0; i < appWidgetIds.length; ++i) {
            // Per-widget adapter intent for ExpenseWidgetRemoteViewsService. The data URI keeps
            // the widgets' adapters apart.
            Intent intent = new Intent(context, ExpenseWidgetRemoteViewsService.class);
            intent.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));


            // Stored in the field and reused below for the second update.
            views = new RemoteViews(context.getPackageName(), R.layout.expense_app_widget_provider);
            views.setRemoteAdapter(R.id.gvExpWidget, intent);
            Intent toastIntent = new Intent(context, ExpenseAppWidgetProvider.class);
            toastIntent.setAction(ExpenseAppWidgetProvider.TOAST_ACTION);
            toastIntent.putExtra(appWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Template for taps on grid items. A tapped item's fill-in intent is merged into it,
            // and the result arrives in onReceive as TOAST_ACTION.
            PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.gvExpWidget, toastPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            Intent Updateintent = new Intent(context, ExpenseAppWidgetProvider.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, Updateintent, 0);

            RemoteViews views = this.views; // the layout set up above, with its adapter and template
            // Makes the grid visible in the pushed layout.
            views.setViewVisibility(R.id.gvExpWidget, View.VISIBLE);
            this.views.setOnClickPendingIntent(R.id.textView, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds[i], views);
        }



        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Toast.makeText(context, "onEnabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch below reads the widget id with a default of 0 when the extra is absent.
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        if (intent.getAction().equals(TOAST_ACTION)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            int viewIndex = intent.getIntExtra(EXTRA_ITEM, 0);
            String data = intent.getStringExtra(EXTRA_ITEM_NAME);
            String item = intent.getStringExtra(EXTRA_ITEM_DESC);
            // Clears the amount before the entry screen opens for the newly picked item.
            builder = new StringBuilder();
            updateAppWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CLICK_ACTION)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            // Saves only when an amount was typed; with an empty builder, Done just returns to the
            // grid.
            if (builder != null && builder.length() > 0) {
                Log.d(TAG, "onReceive: " + builder.toString());
                // Read-modify-write of the stored list. The contains check comes first because
                // getArrayList yields null when the key is absent, and adding to null would throw.
                if (PreferenceManager.getDefaultSharedPreferences(context).contains("localdata")) {
                    List<KeyValuePair> list = getArrayList("localdata", context);
                    // Pairs the item's name and description, copied onto the Done intent by
                    // updateAppWidget, with the typed amount string.
                    list.add(new KeyValuePair(intent.getStringExtra(EXTRA_ITEM_NAME), intent.getStringExtra(EXTRA_ITEM_DESC), builder.toString()));
                    saveArrayList(list, "localdata", context);
                    Log.d(TAG, "onReceive: ARRAY EXIST");
                } else {
                    // First entry ever: starts a new one-element list.
                    List<KeyValuePair> list = new ArrayList<KeyValuePair>();
                    list.add(new KeyValuePair(intent.getStringExtra(EXTRA_ITEM_NAME), intent.getStringExtra(EXTRA_ITEM_DESC), builder.toString()));
                    saveArrayList(list, "localdata", context);
                    Log.d(TAG, "onReceive: ARRAY NOT EXIST");

                }


            }
            Intent intent1 = new Intent(context, ExpenseWidgetRemoteViewsService.class);
            intent1.putExtra(mgr.EXTRA_APPWIDGET_ID, appWidgetId);
            intent1.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));


            // Rebuilds the same grid layout and template as onUpdate, so that Done swaps the entry
            // screen back to the item list.
            views = new RemoteViews(context.getPackageName(), R.layout.expense_app_widget_provider);
            views.setRemoteAdapter(R.id.gvExpWidget, intent1);
            Intent toastIntent = new Intent(context, ExpenseAppWidgetProvider.class);
            toastIntent.setAction(ExpenseAppWidgetProvider.TOAST_ACTION);
            toastIntent.putExtra(mgr.EXTRA_APPWIDGET_ID, appWidgetId);
            toastIntent.setData(Uri.parse(toastIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, toastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.gvExpWidget, toastPendingIntent);
            mgr.updateAppWidget(appWidgetId, views);
        } else if (intent.getAction().equals(CALC_ACTION_ONE)) {
            // Every CALC branch does the same thing; updateCalcWidget decides from EXTRA_ITEM_ID
            // which key was pressed.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_TWO)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_THREE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_FOUR)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_FIVE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_SIX)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_SEVEN)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_EIGHT)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_NINE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_ZERO)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_DOT)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        } else if (intent.getAction().equals(CALC_ACTION_BACKSAPCE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d(TAG, "onReceive: " + intent.getIntExtra(EXTRA_ITEM_ID, 0));
            updateCalcWidget(context, mgr, appWidgetId, intent);

        }

        // Lets the base class dispatch the standard widget broadcasts, such as the update
        // broadcast that reaches onUpdate; the custom actions above match none of them.
        super.onReceive(context, intent);
    }

    /**
     * Applies one keypad press to builder and shows the new amount on the entry screen.
     */
    private void updateCalcWidget(Context context, AppWidgetManager mgr, int appWidgetId, Intent intent) {

        // Fresh views holding only the text change; the callees send them with a partial update.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.enter_expense);
        if (builder == null)
            builder = new StringBuilder(); // the process was started again since the amount was opened
        // Reads the pressed button's view id; a missing extra gives 0, which matches no branch, so
        // nothing changes.
        int id = intent.getIntExtra(EXTRA_ITEM_ID, 0);
        Log.d(TAG, "updateCalcWidget: " + id);

        if (id == R.id.edtEnterExpense || id == R.id.ivEnterExpenseSymbol || id == R.id.tvEnterExpenseLabel || id == R.id.tvEnterExpenseDone) {
            // non-keypad views: nothing to enter
        } else if (id == R.id.btnEnterExpenseOne) {
            enterInEditText("1", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseTwo) {
            enterInEditText("2", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseThree) {
            enterInEditText("3", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseFour) {
            enterInEditText("4", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseFive) {
            enterInEditText("5", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseSix) {
            enterInEditText("6", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseSeven) {
            enterInEditText("7", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseEight) {
            enterInEditText("8", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseNine) {
            enterInEditText("9", mgr, appWidgetId, views);
        }else if (id == R.id.btnEnterExpenseZero) {
            enterInEditText("0", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseDot) {
            // A dot is accepted only after at least one character and only once. For example, ""
            // ignores it, "12" becomes "12.", and "12.5" ignores a second dot.
            if (builder.length() != 0 && !builder.toString().contains("."))
                enterInEditText(".", mgr, appWidgetId, views);
        } else if (id == R.id.btnEnterExpenseBackSpace) {
            // Backspace deletes one character; it does nothing when the amount is empty.
            removeFromEditText(mgr, appWidgetId, views);

        }

    }

    /**
     * Appends one character while the amount is shorter than 7 characters, the dot included. For
     * example, "1234.56" is already 7 long, so further presses are dropped without updating the
     * view.
     */
    private void enterInEditText(String x, AppWidgetManager mgr, int appWidgetId, RemoteViews views) {
        if (builder.length() < 7) {
            builder.append(x);
            Log.d(TAG, "enterInEditText: " + x);
            views.setTextViewText(R.id.edtEnterExpense, builder.toString());
            mgr.partiallyUpdateAppWidget(appWidgetId, views); // the keypad's click actions stay
        }
    }

    /**
     * Deletes the last character, for example turning "12." into "12", and shows the result.
     */
    private void removeFromEditText(AppWidgetManager mgr, int appWidgetId, RemoteViews views) {
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
            views.setTextViewText(R.id.edtEnterExpense, builder.toString());
            mgr.partiallyUpdateAppWidget(appWidgetId, views); // the keypad's click actions stay
        }
    }

    /**
     * Serialises the whole list to JSON with Gson and overwrites the value under `key`. apply()
     * writes to disk in the background but updates the in-memory preferences at once, so a
     * following getArrayList sees the new list.
     */
    public void saveArrayList(List<KeyValuePair> list, String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Reads the JSON under `key` and turns it back into a list of KeyValuePair through a
     * TypeToken, which keeps the generic element type. With no stored value the JSON string is
     * null and Gson returns null.
     */
    public List<KeyValuePair> getArrayList(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<List<KeyValuePair>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
