/*
 * Reads a boolean preference for the LiveData base class. The constructor takes a primitive
 * default, so the default the base passes to getBoolean is never null.
 */
package com.velrotix.accounting.util;

import android.content.SharedPreferences;

/**
 * Live data for boolean shared preference keys
 */
public final class BooleanPreference extends PreferenceLiveData<Boolean> {
    public BooleanPreference(SharedPreferences sharedPrefs, String key, boolean defaultValue) {
        super(sharedPrefs, key, defaultValue);
    }

    @Override
    public Boolean readValue(String key, Boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}
