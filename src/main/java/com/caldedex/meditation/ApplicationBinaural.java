/*
 * Stores the application context in Utility.CONTEXT when the process starts, before any activity
 * runs.
 */
package com.caldedex.meditation;

import android.app.Application;

import com.caldedex.meditation.utility.Utility;

public class ApplicationBinaural extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utility.CONTEXT = getApplicationContext();

    }
}
