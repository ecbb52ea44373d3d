/*
 * Adds a Boolean preference to SharedPreferences that can be observed as PreferenceLiveData and is
 * backed by BooleanPreference.
 */
package com.velrotix.accounting.util

import android.content.SharedPreferences

/**
 * Each call returns a new BooleanPreference with its own listener.
 */
fun SharedPreferences.booleanPreference(key: String, defaultValue: Boolean): PreferenceLiveData<Boolean> {
    return BooleanPreference(this, key, defaultValue)
}
