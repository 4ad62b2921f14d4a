/*
 * Stand-in for Fabric (io.fabric.sdk.android), the shut-down SDK that started Crashlytics; no registry
 * serves it. with() only records which kits were started, so that the Crashlytics stand-in reports
 * once it has been started, as the real kit does.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Object> kits = Arrays.asList();

    public static Fabric with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
        return new Fabric();
    }

    public static boolean isInitialized(Class<?> kit) {
        for (Object started : kits) {
            if (kit.isInstance(started)) {
                return true;
            }
        }
        return false;
    }
}
