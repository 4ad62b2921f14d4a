/*
 * Serves the widget's collection by returning a new MyWidgetRemoteViewsFactory, built with the
 * application context, for each factory request.
 */
package jaldaRen.android.BaseE12.AppWidget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MyWidgetRemoteViewsService extends RemoteViewsService {

  private static final String TAG = "WidgetService";

     @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
         Log.d(TAG, "onGetViewFactory: Service called");
        return new MyWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
