package com.velrotix.accounting.util;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Live data for boolean shared preference keys
 */
public final class BooleanPreference extends PreferenceLiveData<Boolean> {
    public BooleanPreference(SharedPreferences sharedPrefs, String key, boolean defaultValue) {
        super(sharedPrefs, key, defaultValue);
        Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
        Intrinsics.checkParameterIsNotNull(key, "key");
    }

    @Override
    public Boolean readValue(String key, Boolean defaultValue) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // defaultValue must not be null, because it is unboxed for getBoolean.
        return getPrefs().getBoolean(key, defaultValue);
    }
}
