package com.velrotix.accounting.util;

import android.content.SharedPreferences;

import e.z.d.j;

public final class PreferenceExtensionsKt {
    /**
     * Each call returns a new BooleanPreference with its own listener.
     */
    public static final PreferenceLiveData<Boolean> booleanPreference(SharedPreferences prefs, String key, boolean defaultValue) {
        j.b(prefs, "receiver$0");
        j.b(key, "key");
        return (PreferenceLiveData)(new BooleanPreference(prefs, key, defaultValue));
    }
}
