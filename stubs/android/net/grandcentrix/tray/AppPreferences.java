/*
 * Replacement for Tray's AppPreferences (net.grandcentrix.tray), which no registry serves: the
 * app-wide preferences every part of the app shares.
 */
package net.grandcentrix.tray;

import android.content.Context;

import net.grandcentrix.tray.core.Preferences;
import net.grandcentrix.tray.core.TrayItem;

public class AppPreferences extends Preferences<TrayItem> {

    public AppPreferences(Context context) {
        super(context, "app");
    }
}
