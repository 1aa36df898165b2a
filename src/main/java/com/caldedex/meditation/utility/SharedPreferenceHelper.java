/*
 * Gives the app one shared wrapper around a private SharedPreferences file, created on the first
 * getInstance call from Utility.CONTEXT and Utility.FILE_NAME, with typed get and set pairs for
 * int, boolean and String values.
 */
package com.caldedex.meditation.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    public static SharedPreferenceHelper sharedPreferenceHelper;
    SharedPreferences sharedPreferences;

    /**
     * Utility.CONTEXT must be set before the first getInstance call, because opening the file goes
     * through it.
     */
    public SharedPreferenceHelper(){ sharedPreferences = Utility.CONTEXT.getSharedPreferences(Utility.FILE_NAME, Context.MODE_PRIVATE); }
    public static SharedPreferenceHelper getInstance() {
        if (sharedPreferenceHelper == null) {
            sharedPreferenceHelper = new SharedPreferenceHelper();
        }
        return sharedPreferenceHelper;
    }

    public void setIntegerValue(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after returns the new value.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public int getIntegerValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }


    public void setBooleanValue(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
