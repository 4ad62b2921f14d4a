/*
 * Stores and reads key-value settings in one private SharedPreferences file named
 * BaseSharedPreference, opened once in the constructor. Each setter writes a single key through
 * commitSharedPreference. Each getter returns a fixed default when the key is absent.
 */
package com.valvotix.SharedPreferenceSession;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferanceManagement {

    private Context mSessionActivity;

    private SharedPreferences sharedpreferences;
    private static final String basePreference = "BaseSharedPreference";


    public SharedPreferanceManagement(Context mSessionActivity) {

        this.mSessionActivity = mSessionActivity;
        sharedpreferences = mSessionActivity.getSharedPreferences(basePreference, Context.MODE_PRIVATE);

    }

    public void SessionStore(String key, String value) {

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);

        commitSharedPreference(editor);
    }

    public void SessionStore(String key, double value) {

        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Doubles are saved as their raw 64-bit pattern, so no precision is lost; they can be read
        // back only through PickDoubleValue or PickDoubleValueShare.
        editor.putLong(key, Double.doubleToRawLongBits(value));

        commitSharedPreference(editor);
    }

    public void SessionStoreInt(String key, int value) {

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);

        commitSharedPreference(editor);
    }



    public boolean SessionStoreBoolean(String key, boolean value) {

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);

        return commitSharedPreference(editor);
    }


    public int PickIntValue(String key) {

        int value = sharedpreferences.getInt(key, 0);

        return value;
    }
    public double PickDoubleValue(String Key) {

        // A missing key gives 0L, whose bits decode to 0.0.
        return Double.longBitsToDouble(sharedpreferences.getLong(Key, 0L));
    }
    public double PickDoubleValueShare(String Key) {

        return Double.longBitsToDouble(sharedpreferences.getLong(Key, 0L));
    }



    public String PickStringValue(String key) {

        // An absent key returns null, unlike PickIntValue, which returns 0.
        String value = sharedpreferences.getString(key, null);

        return value;
    }

    public boolean PickBooleanValue(String key, boolean DefaultValue) {

        boolean value = sharedpreferences.getBoolean(key, DefaultValue);

        return value;
    }




    /**
     * commit writes synchronously on the calling thread and returns true on success; only
     * SessionStoreBoolean passes that result back.
     */
    private boolean commitSharedPreference(SharedPreferences.Editor editor){

       return  editor.commit();
    }

}
