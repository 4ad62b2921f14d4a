package jaldaRen.android.BaseE12.callplanningappwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import jaldaRen.android.BaseE12.AppWidget.MyWidgetRemoteViewsFactory;
import jaldaRen.android.BaseE12.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Rows of the call-planning widget: the planned calls of the days up to "ViewMoreClickCounter" in the
 * sorted day list "callPlanningWidgetListStartTimeKey", each day's calls by start time, with the
 * fill-in extras that BaseE12 reads.
 */
public class CallPlanningRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    static List<CallPlanningWidgetListDataModel> callPlanningWidgetListDataModelList;
    static final List<CallPlanningWidgetListDataModel> callPlanningWidgetListDataModelListCopy = new ArrayList<>();
    private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};
    private final Context mContext;

    public CallPlanningRemoteViewsFactory(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        final long identityToken = Binder.clearCallingIdentity();
        SharedPreferences prefs = mContext.getSharedPreferences(CallPlanningConstants.CALL_PLANNING_WIDGET_PREF, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        callPlanningWidgetListDataModelList = gson.fromJson(prefs.getString(CallPlanningConstants.CALL_PLANNING_WIDGET_KEY, ""),
                new TypeToken<List<CallPlanningWidgetListDataModel>>() {
                }.getType());
        List<String> days = gson.fromJson(prefs.getString(CallPlanningConstants.CALL_PLANNING_WIDGET_START_TIME_KEY, ""),
                new TypeToken<List<String>>() {
                }.getType());
        int lastDay = new SharedPreferanceManagement(mContext).PickIntValue(CallPlanningConstants.CP_VIEW_MORE_CLICK_COUNTER);
        callPlanningWidgetListDataModelListCopy.clear();
        if (callPlanningWidgetListDataModelList != null && days != null) {
            List<String> shownDays = days.subList(0, Math.min(lastDay + 1, days.size()));
            for (CallPlanningWidgetListDataModel model : callPlanningWidgetListDataModelList) {
                if (shownDays.contains(format("yyyyMMdd", model.getStartTime())))
                    callPlanningWidgetListDataModelListCopy.add(model);
            }
            Collections.sort(callPlanningWidgetListDataModelListCopy, (o1, o2) ->
                    Long.compare(Long.parseLong(o1.getStartTime()), Long.parseLong(o2.getStartTime())));
        }
        Timber.d("call planning rows: %d", callPlanningWidgetListDataModelListCopy.size());
        Binder.restoreCallingIdentity(identityToken);
    }

    private static String format(String pattern, String millis) {
        if (!millis.matches("\\d+"))
            return ""; // a time left empty, stored as "00:00"
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return Math.max(1, callPlanningWidgetListDataModelListCopy.size());
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.collection_widget_list_item);
        if (callPlanningWidgetListDataModelListCopy.isEmpty()) {
            rv.setTextViewText(R.id.widgetItemTaskNameLabel, "No Record Found");
            rv.setViewVisibility(R.id.widgetItemLayout, View.GONE);
            return rv;
        }
        CallPlanningWidgetListDataModel model = callPlanningWidgetListDataModelListCopy.get(position);
        rv.setTextViewText(R.id.widgetItemTaskNameLabel, model.getMessage());
        rv.setTextViewText(R.id.widgetItemDistance, format("dd MMM yyyy", model.getStartTime()));
        rv.setTextViewText(R.id.start_time, format("HH:mm", model.getStartTime()) + " to");
        rv.setTextViewText(R.id.end_time, format("HH:mm", model.getEndTime()));
        if (model.getImgUrl() != null)
            rv.setImageViewBitmap(R.id.iv_widget, new MyWidgetRemoteViewsFactory(mContext, null).getBitmapImageFromString(model.getImgUrl()));

        LinkedHashMap<String, String> data = model.getActionData();
        List<String> names = new ArrayList<>(data.keySet());
        Intent rowIntent = new Intent();
        rowIntent.putExtra("fromWidget", "yes");
        if (!names.isEmpty())
            rowIntent.putExtra("widget_list_clicks", data.get(names.get(0)));
        rv.setOnClickFillInIntent(R.id.widgetItemTaskNameLabel, rowIntent);

        for (int i = 0; i < BUTTONS.length; i++) {
            rv.setViewVisibility(BUTTONS[i], i < names.size() ? View.VISIBLE : View.GONE);
            if (i < names.size()) {
                rv.setTextViewText(BUTTONS[i], names.get(i));
                Intent actionIntent = new Intent();
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actionIntent.putExtra("Widget_button_click", data.get(names.get(i)));
                actionIntent.putExtra("fromWidget", "yes");
                actionIntent.putExtra("arrival_time", "");
                rv.setOnClickFillInIntent(BUTTONS[i], actionIntent);
            }
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
