/*
 * Replacement for CrystalRangeSeekbar (com.crystal.crystalrangeseekbar), which no registry serves:
 * the listener that gets the selected minimum and maximum whenever they change.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
