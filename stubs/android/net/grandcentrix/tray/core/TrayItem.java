/*
 * Replacement for Tray's TrayItem (net.grandcentrix.tray), which no registry serves: the type of
 * the items the app preferences hold; the app reads none of its members.
 */
package net.grandcentrix.tray.core;

public class TrayItem {
}
