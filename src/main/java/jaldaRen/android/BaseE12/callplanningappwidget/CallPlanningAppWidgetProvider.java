package jaldaRen.android.BaseE12.callplanningappwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Home-screen widget with a call-planning list, a refresh button (TOAST_ACTION) and a View More
 * button that widens the list.
 */
public class CallPlanningAppWidgetProvider extends AppWidgetProvider {
    public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
    public static final String VIEW_MORE_ACTION = "com.example.android.stackwidget.VIEW_MORE";
    public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";
    SharedPreferanceManagement management;
    private RemoteViews remoteViews;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_planning_app_widget);

        Intent intentRefresh = new Intent(context, CallPlanningAppWidgetProvider.class);
        intentRefresh.setAction(TOAST_ACTION);
        intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentRefresh.putExtra(EXTRA_ITEM, R.id.ivCallPlanningWidgetRefresh);
        // Both buttons use request code 1001, but their actions differ, so Intent matching keeps
        // two separate PendingIntents rather than one overwriting the other.
        PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 1001, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivCallPlanningWidgetRefresh, toastPendingIntent);

        Intent intentViewMore = new Intent(context, CallPlanningAppWidgetProvider.class);
        intentViewMore.setAction(VIEW_MORE_ACTION);
        intentViewMore.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentViewMore.putExtra(EXTRA_ITEM, R.id.btnCallPlanningWidgetViewMore);
        PendingIntent viewMorePendingIntent = PendingIntent.getBroadcast(context, 1001, intentViewMore, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnCallPlanningWidgetViewMore, viewMorePendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        Intent serviceIntent = new Intent(context, CallPlanningWidgetRemoteViewsService.class);
        // The list rows come from CallPlanningWidgetRemoteViewsService.
        remoteViews.setRemoteAdapter(R.id.lvCallPlanningWidget, serviceIntent);

        Intent clickIntent = new Intent(context, BaseE12.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // updateAppWidget sends the whole view each time, so the last call below is the one
        // carrying both the adapter and the click template.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // A tap on a list row goes through this template and opens BaseE12. CLEAR_TOP closes any
        // activities above an existing BaseE12.
        remoteViews.setPendingIntentTemplate(R.id.lvCallPlanningWidget, clickPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
            Timber.d("");
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        SharedPreferanceManagement management = new SharedPreferanceManagement(context);
        CallPlanningRemoteViewsFactory callPlanningRemoteViewsFactory = new CallPlanningRemoteViewsFactory(context);
        // When the first instance is placed, the View More counter is reset to the stored initial
        // value.
        management.SessionStoreInt(CallPlanningConstants.CP_VIEW_MORE_CLICK_COUNTER, management.PickIntValue(CallPlanningConstants.CP_VIEW_MORE_INITIAL_CLICK_COUNTER));
        if (callPlanningRemoteViewsFactory.callPlanningWidgetListDataModelList != null) {
            callPlanningRemoteViewsFactory.callPlanningWidgetListDataModelList.clear();
        }
        callPlanningRemoteViewsFactory.callPlanningWidgetListDataModelListCopy.clear();
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled

    }

    public static void sendRefreshBroadcast(Context context) {
        Timber.d("");
        sendBroadcastToRefreshData(context);
    }

    private static void sendBroadcastToRefreshData(Context context) {
        // This broadcast carries no widget ids, so only the switch in onReceive acts on it. The
        // base class calls onUpdate only when ids are present.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, CallPlanningAppWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("action: %s", intent.getAction());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case TOAST_ACTION:
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    int viewIndex = intent.getIntExtra(EXTRA_ITEM, 0);
                    // This action only redraws from stored data; nothing is fetched here.
                    Toast.makeText(context, "Syncing finished" , Toast.LENGTH_SHORT).show();
                        // Each getListCount call parses the stored JSON again.
                        if (getListCount(context) > 0) {
                            Timber.d("TOAST_ACTION getListCount(context): %s", getListCount(context));
                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_planning_app_widget);
                            // The button is only ever made visible here. Nothing in this class
                            // hides it again.
                            remoteViews.setViewVisibility(R.id.btnCallPlanningWidgetViewMore, View.VISIBLE);
                            Timber.d("TOAST_ACTION remoteViews.setViewVisibility(R.id.btnCallPlanningWidgetViewMore, View.VISIBLE);");
                        }
                        ComponentName cn = new ComponentName(context, CallPlanningAppWidgetProvider.class);
                        if (remoteViews != null) // only the View More button changes; the rest of the widget stays
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(cn), remoteViews);
                        // Makes the list factory reload its data on every instance of the widget.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(cn), R.id.lvCallPlanningWidget);
                    break;
                case VIEW_MORE_ACTION:
                    Timber.d("com.example.android.stackwidget.VIEW_MORE");
                    management = new SharedPreferanceManagement(context);
                    int viewMoreClickCounter = management.PickIntValue(CallPlanningConstants.CP_VIEW_MORE_CLICK_COUNTER);
                    int totalListItems = management.PickIntValue(CallPlanningConstants.CP_TOTAL_LIST_ITEMS);
                    // Each tap raises the counter by one until it reaches the total, and later
                    // taps do nothing. With a total of 3 and a counter of 1, taps give 2, then 3,
                    // then nothing changes.
                    if (viewMoreClickCounter < totalListItems) {
                        Timber.d("viewMoreClickCounter < totalListItems");
                        management.SessionStoreInt(CallPlanningConstants.CP_VIEW_MORE_CLICK_COUNTER, management.PickIntValue(CallPlanningConstants.CP_VIEW_MORE_CLICK_COUNTER) + 1);
                        Timber.d("viewMoreClickCounter: " + viewMoreClickCounter + " totalListItems: " + totalListItems);
                        //To refresh Widget data
                        sendBroadcastToRefreshData(context);
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, CallPlanningAppWidgetProvider.class)), R.id.lvCallPlanningWidget);
                    }
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    Timber.d("Inside: %s", AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    if (getListCount(context) > 0) {
                        Timber.d("ACTION_APPWIDGET_UPDATE getListCount(context): %s", getListCount(context));
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.call_planning_app_widget);
                        remoteViews.setViewVisibility(R.id.btnCallPlanningWidgetViewMore, View.VISIBLE);
                        Timber.d("ACTION_APPWIDGET_UPDATE remoteViews.setViewVisibility(R.id.btnCallPlanningWidgetViewMore, View.VISIBLE);");
                        int appWidgetId2 = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    }
                    ComponentName callPlanningAppWidget = new ComponentName(context, CallPlanningAppWidgetProvider.class);
                    if (remoteViews != null) // only the View More button changes; the rest of the widget stays
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(callPlanningAppWidget), remoteViews);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(callPlanningAppWidget), R.id.lvCallPlanningWidget);
                    break;
            }
        }
        // Runs after the switch so the base class still dispatches onUpdate, onEnabled, onDisabled
        // and onDeleted for each action.
        super.onReceive(context, intent);
    }

    private int getListCount(Context context) {
        // Gives 0 when no list has been stored.
        return ((null != getCallPlanningWidgetDataFromSharedPreference(context)) ? getCallPlanningWidgetDataFromSharedPreference(context).size() : 0);
    }

    private ArrayList<CallPlanningWidgetListDataModel> getCallPlanningWidgetDataFromSharedPreference(Context context) {
        SharedPreferences widgetPrefManager = context.getSharedPreferences(CallPlanningConstants.CALL_PLANNING_WIDGET_PREF, Context.MODE_PRIVATE);
        Gson gsonBuilder = new Gson();
        // With the "" default, Gson returns null instead of throwing when nothing was ever saved.
        return gsonBuilder.fromJson(widgetPrefManager.getString(CallPlanningConstants.CALL_PLANNING_WIDGET_KEY, ""), new TypeToken<List<CallPlanningWidgetListDataModel>>() {
        }.getType());
    }
}
