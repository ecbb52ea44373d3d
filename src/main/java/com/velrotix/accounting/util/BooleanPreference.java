package com.velrotix.accounting.util;

import android.content.SharedPreferences;

import e.z.d.j;

/**
 * Live data for boolean shared preference keys
 */
public final class BooleanPreference extends PreferenceLiveData<Boolean> {
    public BooleanPreference(SharedPreferences sharedPrefs, String key, boolean defaultValue) {
        super(sharedPrefs, key, defaultValue);
        j.b(sharedPrefs, "sharedPrefs");
        j.b(key, "key");
    }

    @Override
    public Boolean readValue(String key, Boolean defaultValue) {
        j.b(key, "key");
        // defaultValue must not be null, because it is unboxed for getBoolean.
        return getPrefs().getBoolean(key, defaultValue);
    }
}
