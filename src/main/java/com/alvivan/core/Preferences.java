/*
 * Reads and writes boolean settings in one private SharedPreferences file. Each getInstance call
 * wraps a new object around that file.
 */
package com.alvivan.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings.
 */
public class Preferences {
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("alvivan", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        // Uses the application context, so the returned object does not keep an activity alive.
        return new Preferences(context.getApplicationContext());
    }

    public void putBoolean(String key, boolean value) {
        // apply saves to disk in the background; getBoolean sees the new value straight away.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
