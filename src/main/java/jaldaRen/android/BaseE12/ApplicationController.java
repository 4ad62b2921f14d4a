/*
 * Plants a crash-reporting Timber tree when the application process starts, so later Timber calls
 * reach it.
 */
package jaldaRen.android.BaseE12;

import android.app.Application;

import timber.log.Timber;

public class ApplicationController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //Crash Reporting
        Timber.plant(new CrashReportingTree(this));
    }


}
