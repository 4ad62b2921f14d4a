package com.valvotix.baseutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppStaticVariables {

    /** true while a widget refresh may start: WidgetRefreshBroadcast clears it while one runs. */
    public static boolean blockSyncing = true;

    public static String getDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
