/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash-report service that no registry serves and
 * that cannot be reached here. Once started through Fabric.with, what it is given goes to the device
 * log under the tag "Crashlytics" instead of to the service.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        if (Fabric.isInitialized(Crashlytics.class)) {
            Log.println(priority, "Crashlytics", tag + ": " + msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (Fabric.isInitialized(Crashlytics.class)) {
            Log.e("Crashlytics", "non-fatal", throwable);
        }
    }
}
