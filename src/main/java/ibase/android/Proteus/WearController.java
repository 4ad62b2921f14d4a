/*
 * Application class whose onCreate adds nothing to the platform default.
 */
package ibase.android.Proteus;

import android.app.Application;

public class WearController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }// onCreate
}
