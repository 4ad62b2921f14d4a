package jaldaRen.android.BaseE12;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Release tree: warnings and errors go to crash reporting, the rest is dropped.
 */
public class CrashReportingTree extends Timber.Tree {

    public CrashReportingTree(Context context) {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.WARN) {
            return;
        }
        Crashlytics.log(priority, tag, message);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
