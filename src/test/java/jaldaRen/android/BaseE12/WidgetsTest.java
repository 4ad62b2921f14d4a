package jaldaRen.android.BaseE12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.baseutils.AppStaticVariables;
import com.valvotix.visioncomponent.Widget.ExpenseAppWidgetProvider;
import com.valvotix.visioncomponent.Widget.ExpenseWidgetRemoteViewsService;
import com.valvotix.visioncomponent.Widget.KeyValuePair;

import jaldaRen.android.BaseE12.AppWidget.CollectionAppWidgetProvider;
import jaldaRen.android.BaseE12.AppWidget.MyWidgetRemoteViewsFactory;
import jaldaRen.android.BaseE12.AppWidget.SettingOverLayService;
import jaldaRen.android.BaseE12.AppWidget.WidgetRefreshBroadcast;
import jaldaRen.android.BaseE12.callplanningappwidget.CallPlanningAppWidgetProvider;
import jaldaRen.android.BaseE12.callplanningappwidget.CallPlanningRemoteViewsFactory;
import jaldaRen.android.BaseE12.facedetect.FaceDetectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** The home-screen widgets, driven as the launcher drives them, and their overlay. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferanceManagement session = new SharedPreferanceManagement(app);

    @After
    public void homeScreen() {
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(false);
    }

    @Before
    public void workManager() {
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
    }

    private View row(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the fill-in intent a row sets on one of its views, which the launcher merges into the widget's template */
    private static Intent fillIn(RemoteViews views, int id) throws Exception {
        for (Object action : (List<?>) AppTestSupport.field(RemoteViews.class, views, "mActions")) {
            Class<?> type = Class.forName("android.widget.RemoteViews$Action");
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && (int) AppTestSupport.field(type, action, "mViewId") == id) {
                Object response = AppTestSupport.field(action.getClass(), action, "mResponse");
                return (Intent) AppTestSupport.field(response.getClass(), response, "mFillIntent");
            }
        }
        return null;
    }

    private static String task(String message, double lat, double lon, String image, String... buttons) {
        StringBuilder data = new StringBuilder();
        for (String button : new java.util.LinkedHashSet<>(Arrays.asList(buttons)))
            data.append(data.length() == 0 ? "" : ",").append("\"").append(button).append("\":\"<ACTION><BUTTON_NAME>")
                    .append(button).append("</BUTTON_NAME></ACTION>\"");
        return "{\"message\":\"" + message + "\",\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"StartTime\":\"10:00\","
                + "\"EndTime\":\"11:00\",\"size\":" + buttons.length + ",\"data\":{" + data + "}"
                + (image == null ? "" : ",\"imgUrl\":\"" + image + "\"") + ",\"distance\":" + lat + "}";
    }

    @Test
    public void nearbyTasksWidgetListsTheTasksWithinReach() throws Exception {
        MyWidgetRemoteViewsFactory empty = new MyWidgetRemoteViewsFactory(app, null);
        empty.onDataSetChanged();
        assertEquals("No Record Found", text(row(empty.getViewAt(0)), R.id.widgetItemTaskNameLabel));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // "distance" is the km the refresh computed: here the latitude
        app.getSharedPreferences("widgetdata", 0).edit().putString("widgetlist", "[" + task("Far", 0.8, 77, null, "Go")
                + "," + task("Near", 0.1, 77, image, "Check in", "Skip") + "," + task("Mid", 0.3, 77, null, "Visit", "Visit") + "]").commit();
        session.SessionStore("defaultDistance", 0.5);
        MyWidgetRemoteViewsFactory factory = new MyWidgetRemoteViewsFactory(app, null);
        factory.onDataSetChanged();

        assertEquals("within 0.5 km, nearest first", 2, factory.getCount());
        RemoteViews nearViews = factory.getViewAt(0);
        View near = row(nearViews);
        assertEquals("Near", text(near, R.id.widgetItemTaskNameLabel));
        assertEquals("0.1 km away", text(near, R.id.widgetItemDistance));
        assertEquals("Skip", text(near, R.id.button2));
        assertEquals("<ACTION><BUTTON_NAME>Skip</BUTTON_NAME></ACTION>", fillIn(nearViews, R.id.button2).getStringExtra("Widget_button_click"));
        assertEquals("yes", fillIn(nearViews, R.id.widgetItemTaskNameLabel).getStringExtra("fromWidget"));
        assertNotNull(((ImageView) near.findViewById(R.id.iv_widget)).getDrawable());

        View mid = row(factory.getViewAt(1));
        assertEquals("Mid", text(mid, R.id.widgetItemTaskNameLabel));
        assertNull("the row shows its own image, none", ((ImageView) mid.findViewById(R.id.iv_widget)).getDrawable());
        assertEquals("one label for two actions", View.VISIBLE, mid.findViewById(R.id.button1).getVisibility());

        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CollectionAppWidgetProvider.class, R.layout.collection_widget);
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widgetListView));

        app.getSharedPreferences("widgetdata", 0).edit().remove("widgetlist").commit();
        factory.onDataSetChanged();
        assertEquals("the tasks cleared: none shown", "No Record Found", text(row(factory.getViewAt(0)), R.id.widgetItemTaskNameLabel));
    }

    @Test
    public void refreshRecomputesDistancesOrRestartsTracking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("widgetdata", 0).edit().putString("widgetlist", "[" + task("Zen", 13.10, 77.70, null, "Go")
                + "," + task("Acme", 12.98, 77.60, null, "Go") + "]").commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GpsService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

        AppStaticVariables.blockSyncing = true;
        WidgetRefreshBroadcast refresh = new WidgetRefreshBroadcast();
        refresh.onReceive(app, new Intent(app, WidgetRefreshBroadcast.class));
        assertFalse("a refresh is under way", AppStaticVariables.blockSyncing);
        refresh.onResult(new LocationSettingsResult(Status.RESULT_SUCCESS, null));
        Location fix = new Location("gps");
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        AppTestSupport.inGerman(() -> ((LocationCallback) AppTestSupport.field(WidgetRefreshBroadcast.class, refresh, "locationResultRegister"))
                .onLocationResult(LocationResult.create(Arrays.asList(fix))));
        String list = app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "");
        assertTrue(list, list.contains("\"distance\":1.6") && list.indexOf("Acme") < list.indexOf("Zen"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue("refreshes may start again", AppStaticVariables.blockSyncing);

        // no tracking service: the tracking of the user is started again
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList());
        session.SessionStore("userIdGps", "u1");
        session.SessionStore("connectionIdGps", "c1");
        session.SessionStore("isOnGPServiceGps", "true");
        WidgetRefreshBroadcast restart = new WidgetRefreshBroadcast();
        restart.onReceive(app, new Intent(app, WidgetRefreshBroadcast.class));
        restart.onResult(new LocationSettingsResult(Status.RESULT_SUCCESS, null));
        assertEquals("c1", app.getSharedPreferences("BaseMobilePref", 0).getString("connectionId", null));
        assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TEST_TAG").get().size());
    }

    @Test
    public void distanceOverlayKeepsTheChosenReach() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.setupService(SettingOverLayService.class);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        SettingOverLayService overlay = Robolectric.setupService(SettingOverLayService.class);
        View view = (View) AppTestSupport.field(SettingOverLayService.class, overlay, "mChatHeadView");
        ((EditText) view.findViewById(R.id.inputMeter)).setText("800");
        ((Button) view.findViewById(R.id.submitWithDistance)).performClick();
        assertEquals(0.8, session.PickDoubleValueShare("defaultDistance"), 1e-9);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        overlay = Robolectric.setupService(SettingOverLayService.class);
        view = (View) AppTestSupport.field(SettingOverLayService.class, overlay, "mChatHeadView");
        ((CheckBox) view.findViewById(R.id.selectInMeters)).setChecked(true);
        ((EditText) view.findViewById(R.id.inputMeter)).setText("2");
        ((Button) view.findViewById(R.id.submitWithDistance)).performClick();
        assertEquals("KM box: kept as km", 2.0, session.PickDoubleValueShare("defaultDistance"), 1e-9);

        // the field emptied: the KM box unticked, then submitted
        view = (View) AppTestSupport.field(SettingOverLayService.class, Robolectric.setupService(SettingOverLayService.class), "mChatHeadView");
        ((CheckBox) view.findViewById(R.id.selectInMeters)).setChecked(true);
        ((EditText) view.findViewById(R.id.inputMeter)).setText("");
        ((CheckBox) view.findViewById(R.id.selectInMeters)).setChecked(false);
        ((EditText) view.findViewById(R.id.inputMeter)).setText("");
        ((Button) view.findViewById(R.id.submitWithDistance)).performClick();
        assertEquals("nothing entered: the reach stays", 2.0, session.PickDoubleValueShare("defaultDistance"), 1e-9);
    }

    @Test
    public void expenseOverlayTakesTheAmount() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Intent food = new Intent().putExtra("WidgetItem", "Food");
        Robolectric.buildService(com.valvotix.visioncomponent.Widget.SettingOverLayService.class, food).create().startCommand(0, 1);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ServiceController<com.valvotix.visioncomponent.Widget.SettingOverLayService> overlay =
                Robolectric.buildService(com.valvotix.visioncomponent.Widget.SettingOverLayService.class, food).create().startCommand(0, 1);
        assertNotNull("shown in the foreground, with its icon", shadowOf(overlay.get()).getLastForegroundNotification().getSmallIcon());
        View view = (View) AppTestSupport.field(com.valvotix.visioncomponent.Widget.SettingOverLayService.class, overlay.get(), "mChatHeadView");
        assertEquals("Food", text(view, R.id.tvEnterExpenseLabel));
        for (int key : new int[]{R.id.btnEnterExpenseFour, R.id.btnEnterExpenseTwo, R.id.btnEnterExpenseDot, R.id.btnEnterExpenseFive})
            view.findViewById(key).performClick();
        view.findViewById(R.id.ivEnterExpenseBackSpace).performLongClick();
        view.findViewById(R.id.btnEnterExpenseNine).performClick();
        assertEquals("9", text(view, R.id.edtEnterExpense));
        overlay.get().onStartCommand(null, 0, 2); // started again by the system, without its intent
        view.findViewById(R.id.tvEnterExpenseDone).performClick();
        assertEquals("Entered amount: 9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceDetectionReportsTheFacesInThePicture() {
        FaceDetectActivity camera = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(41, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("face(s) detected"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void callPlanningWidgetShowsMoreDaysOnViewMore() throws Exception {
        long day = 24L * 3600 * 1000, today = System.currentTimeMillis();
        String calls = "[" + call("Visit Acme", today) + "," + call("Visit Zen", today + 60000) + "," + call("Visit Orb", today + day) + "]";
        String dayOne = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(new java.util.Date(today));
        String dayTwo = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(new java.util.Date(today + day));
        app.getSharedPreferences("callPlanningWidgetData", 0).edit().putString("callPlanningWidgetList", calls)
                .putString("callPlanningWidgetListStartTimeKey", "[\"" + dayOne + "\",\"" + dayTwo + "\"]").commit();
        session.SessionStoreInt("cp_view_more_intial_click_counter", 0);
        session.SessionStoreInt("TotalListItems", 2);

        new CallPlanningAppWidgetProvider().onEnabled(app);
        CallPlanningRemoteViewsFactory factory = new CallPlanningRemoteViewsFactory(app);
        factory.onDataSetChanged();
        assertEquals("today's calls", 2, factory.getCount());
        RemoteViews first = factory.getViewAt(0);
        assertEquals("Visit Acme", text(row(first), R.id.widgetItemTaskNameLabel));
        assertEquals("yes", fillIn(first, R.id.button1).getStringExtra("fromWidget"));

        Intent viewMore = new Intent(app, CallPlanningAppWidgetProvider.class).setAction(CallPlanningAppWidgetProvider.VIEW_MORE_ACTION);
        new CallPlanningAppWidgetProvider().onReceive(app, viewMore);
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        new CallPlanningAppWidgetProvider().onReceive(app, viewMore);
        new CallPlanningAppWidgetProvider().onReceive(app, viewMore);
        assertEquals("no more than the days there are", 2, (int) session.PickIntValue("ViewMoreClickCounter"));

    }

    private static String call(String message, long start) {
        return "{\"message\":\"" + message + "\",\"startTime\":\"" + start + "\",\"endTime\":\"" + (start + 3600000)
                + "\",\"size\":1,\"data\":{\"Start\":\"<ACTION><BUTTON_NAME>Start</BUTTON_NAME></ACTION>\"}}";
    }

    @Test
    public void expenseWidgetKeepsTheAmountsEnteredOnItsKeypad() throws Exception {
        RemoteViewsServiceFactory grid = new RemoteViewsServiceFactory();
        assertEquals(3, grid.factory.getCount());
        Intent food = fillIn(grid.factory.getViewAt(1), R.id.expenseWidgetItem);
        Intent other = fillIn(grid.factory.getViewAt(2), R.id.expenseWidgetItem);

        // two widgets on the home screen, each update replacing a widget's views as launchers do
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int[] ids = shadowOf(manager).createWidgets(ExpenseAppWidgetProvider.class, R.layout.expense_app_widget_provider, 2);
        assertNotNull("the categories answer taps", ((android.widget.AdapterView<?>) shadowOf(manager).getViewFor(ids[0])
                .findViewById(R.id.gvExpWidget)).getOnItemClickListener());
        ExpenseAppWidgetProvider provider = new ExpenseAppWidgetProvider();
        provider.onReceive(app, opened(food, ids[0]));
        click(ids[0], R.id.tvEnterExpenseDone);
        assertFalse("no amount, nothing kept", PreferenceManager.getDefaultSharedPreferences(app).contains("localdata"));

        provider.onReceive(app, opened(food, ids[0]));
        provider.onReceive(app, opened(other, ids[1]));
        for (int key : new int[]{R.id.btnEnterExpenseOne, R.id.btnEnterExpenseTwo, R.id.btnEnterExpenseDot,
                R.id.btnEnterExpenseDot, R.id.btnEnterExpenseFive, R.id.btnEnterExpenseNine, R.id.btnEnterExpenseBackSpace})
            click(ids[0], key);
        click(ids[0], R.id.tvEnterExpenseDone);
        List<KeyValuePair> kept = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app).getString("localdata", ""),
                new TypeToken<List<KeyValuePair>>() {}.getType());
        assertEquals(1, kept.size());
        assertEquals("FOOD", kept.get(0).getCategory_code());
        assertEquals("Food", kept.get(0).getExp_category_descr());
        assertEquals("12.5", kept.get(0).getAmount());

        // a key tapped after the app's process was started again
        java.lang.reflect.Field amount = ExpenseAppWidgetProvider.class.getDeclaredField("builder");
        amount.setAccessible(true);
        amount.set(null, null);
        provider.onReceive(app, opened(other, ids[1]));
        amount.set(null, null);
        click(ids[1], R.id.btnEnterExpenseSeven);
        assertEquals("7", amount.get(null).toString());
    }

    private Intent opened(Intent cell, int widget) {
        return new Intent(app, ExpenseAppWidgetProvider.class).setAction(ExpenseAppWidgetProvider.TOAST_ACTION)
                .putExtras(cell).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
    }

    /** a tap on a view of the widget, as the home screen shows it */
    private void click(int widget, int view) {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the grid's factory, as the launcher gets it from the service the widget names */
    private class RemoteViewsServiceFactory {
        final android.widget.RemoteViewsService.RemoteViewsFactory factory;

        RemoteViewsServiceFactory() throws Exception {
            ExpenseWidgetRemoteViewsService service = Robolectric.setupService(ExpenseWidgetRemoteViewsService.class);
            factory = service.onGetViewFactory(new Intent());
            factory.onCreate();
            factory.onDataSetChanged();
        }
    }
}
