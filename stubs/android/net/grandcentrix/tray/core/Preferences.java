/*
 * Replacement for Tray's Preferences (net.grandcentrix.tray), which no registry serves: a module of
 * preferences, here kept in one SharedPreferences file per module name.
 */
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every read and write goes straight to the module's SharedPreferences file, and each write
 * commits at once, returning whether the commit succeeded.
 */
public abstract class Preferences<T> implements PreferenceAccessor<T> {

    private final SharedPreferences mStore;

    protected Preferences(Context context, String module) {
        mStore = context.getApplicationContext().getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mStore.getString(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mStore.getLong(key, defaultValue);
    }

    @Override
    public boolean put(String key, String value) {
        return mStore.edit().putString(key, value).commit();
    }

    @Override
    public boolean put(String key, long value) {
        return mStore.edit().putLong(key, value).commit();
    }

    @Override
    public boolean remove(String key) {
        return mStore.edit().remove(key).commit();
    }
}
