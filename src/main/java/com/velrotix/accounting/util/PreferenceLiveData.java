/*
 * Exposes one SharedPreferences key as LiveData, with the subclass supplying readValue. The value
 * is reloaded when the LiveData becomes active and again whenever that key changes while it is
 * observed.
 */
package com.velrotix.accounting.util;

import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import java.util.Objects;

/**
 * An abstract class that provides shared pref value as livedata field
 */
public abstract class PreferenceLiveData<T> extends LiveData<T> {
    /**
     * Kept in a field so the same instance can be registered and later unregistered.
     * SharedPreferences holds listeners weakly, so this reference also keeps the listener alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;
    private final SharedPreferences sharedPrefs;
    private final String key;
    private final T defaultValue;

    public abstract T readValue(String key, T defaultValue);

    
    @Override
    protected void onActive() {
        super.onActive();
        // The listener is detached while inactive, so changes made in the meantime are picked up
        // by reading again here.
        setValue(this.readValue(this.key, this.defaultValue));
        this.sharedPrefs.registerOnSharedPreferenceChangeListener(this.listener);
    }

    
    @Override
    protected void onInactive() {
        this.sharedPrefs.unregisterOnSharedPreferenceChangeListener(this.listener);
        super.onInactive();
    }

    public final SharedPreferences getPrefs() {
        return this.sharedPrefs;
    }

    public final String getKey() {
        return this.key;
    }

    public final T getDefaultValue() {
        return this.defaultValue;
    }

    public PreferenceLiveData(SharedPreferences sharedPrefs, String key, T defaultValue) {
        super();
        Objects.requireNonNull(sharedPrefs, "sharedPrefs");
        Objects.requireNonNull(key, "key");
        this.sharedPrefs = sharedPrefs;
        this.key = key;
        this.defaultValue = defaultValue;
        // Changes to other keys are ignored, and a null changed key never matches because the key
        // is required non-null. SharedPreferences calls listeners on the main thread, which
        // setValue requires.
        this.listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences preferences, String changedKey) {
                if (Objects.equals(changedKey, PreferenceLiveData.this.getKey())) {
                    PreferenceLiveData.this.setValue(PreferenceLiveData.this.readValue(changedKey, PreferenceLiveData.this.getDefaultValue()));
                }
            }
        };
    }
}
