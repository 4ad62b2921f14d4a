/*
 * Builds the home-screen widget for each widget id by wiring three buttons (an overlay service, a
 * refresh broadcast and the face-detection activity), backing the list with
 * MyWidgetRemoteViewsService and giving list rows a click template that opens BaseE12.
 * sendRefreshBroadcast sends an explicit ACTION_APPWIDGET_UPDATE to this provider. onReceive
 * catches that action and tells the manager the list data changed, so the list's factory reloads,
 * before super dispatches the normal widget callbacks.
 */
package jaldaRen.android.BaseE12.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import jaldaRen.android.BaseE12.BaseE12;
import jaldaRen.android.BaseE12.R;
import jaldaRen.android.BaseE12.facedetect.FaceDetectActivity;

public class CollectionAppWidgetProvider extends AppWidgetProvider {

    public static final String EXTRA_LABEL  = "widget_list_clicks";
    public static final String BUTTON_LABEL = "Widget_button_click";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int k = 0; k < appWidgetIds.length; k++) {

            RemoteViews  mView = new RemoteViews(context.getPackageName(), R.layout.collection_widget);
            Intent svcIntent=new Intent(context, SettingOverLayService.class);
            PendingIntent pendingIntent  =  PendingIntent.getService(context, 0, svcIntent, 1);
            mView.setOnClickPendingIntent(R.id.widgitDistanceLimiter,pendingIntent);

            Intent intent = new Intent();
            intent.setAction("android.custom.refresh.widget");
            PendingIntent refreshintent;
            // From Android O, manifest receivers mostly no longer get implicit broadcasts, so
            // newer devices target WidgetRefreshBroadcast explicitly, while older ones use the
            // custom action string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                refreshintent = PendingIntent.getBroadcast(context, 1001, new Intent(context, WidgetRefreshBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                refreshintent = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mView.setOnClickPendingIntent(R.id.refresh, refreshintent);
            Intent faceRecocontent =new Intent(context, FaceDetectActivity.class);
            PendingIntent facedetect = PendingIntent.getActivity(context, 0, faceRecocontent, 0);
            mView.setOnClickPendingIntent(R.id.faceDetect,facedetect);
            // Views are pushed here before the list adapter exists and again after each later
            // change, so by the end of each pass the widget holds buttons, adapter and row
            // template together.
            appWidgetManager.updateAppWidget(appWidgetIds[k], mView);

            mView.setRemoteAdapter(R.id.widgetListView,
                    new Intent(context, MyWidgetRemoteViewsService.class));


            Intent startActivityIntent = new Intent(context, BaseE12.class);
            // CLEAR_TOP makes an existing BaseE12 in the task come forward with the activities
            // above it closed, instead of stacking a second copy.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent startActivityPendingIntent = PendingIntent.
                    getActivity(context, 0,
                            startActivityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            appWidgetManager.updateAppWidget(appWidgetIds[k], mView);
            // The template is the base intent for every row; each row only adds its own fill-in
            // extras, since a collection cannot carry one PendingIntent per item.
            mView.setPendingIntentTemplate(R.id.widgetListView,
                    startActivityPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetIds[k], mView);
        }

    }

    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, CollectionAppWidgetProvider.class));
        context.sendBroadcast(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Action",":"+intent.getAction());
        final String action = intent.getAction();        
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            final  AppWidgetManager  mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, CollectionAppWidgetProvider.class);
            // Every instance of this provider is refreshed, not just one id, because the broadcast
            // carries no ids.
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.widgetListView);
        }
        // AppWidgetProvider calls onUpdate only when the intent has EXTRA_APPWIDGET_IDS, which
        // sendRefreshBroadcast does not add, so that path reloads list data only.
        super.onReceive(context, intent);
    }


}
