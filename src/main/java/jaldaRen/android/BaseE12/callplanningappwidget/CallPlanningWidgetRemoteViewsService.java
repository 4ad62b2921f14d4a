package jaldaRen.android.BaseE12.callplanningappwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CallPlanningWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory for every request, built on the application context.
        return new CallPlanningRemoteViewsFactory(this.getApplicationContext());
    }
}
