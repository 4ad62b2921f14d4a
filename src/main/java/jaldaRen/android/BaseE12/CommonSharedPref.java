package jaldaRen.android.BaseE12;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import timber.log.Timber;

public class CommonSharedPref {

    /**
     * function to set value for a key
     * and key will be private for individual application
     * @param context context
     * @param key key
     * @param value Value
     */
    public static void setSharedPrefrenceValue(Object context, String key, String value) {

        Timber.d("");
        // context must be a ContextWrapper, such as an Activity or Application, or this cast
        // throws.
        SharedPreferences.Editor editor = ((ContextWrapper) context).getSharedPreferences(
                "BaseMobilePref", Context.MODE_PRIVATE)
                .edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Fetching value stored in Shared Preference against a key
     *
     * @param context context
     * @param key     key
     * @return value
     */
    public static String getSharedPrefrenceValue(Object context, String key) {

        // Reads the same private BaseMobilePref file the setter writes.
        SharedPreferences preferences = ((ContextWrapper) context)
                .getSharedPreferences("BaseMobilePref", Context.MODE_PRIVATE);
        // Returns null when the key was never set.
        return preferences.getString(key, null);
    }
}
