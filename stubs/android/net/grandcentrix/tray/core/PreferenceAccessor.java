/*
 * Replacement for Tray's PreferenceAccessor (net.grandcentrix.tray), which no registry serves:
 * only the members the app calls.
 */
package net.grandcentrix.tray.core;

public interface PreferenceAccessor<T> {

    String getString(String key, String defaultValue);

    long getLong(String key, long defaultValue);

    boolean put(String key, String value);

    boolean put(String key, long value);

    boolean remove(String key);
}
