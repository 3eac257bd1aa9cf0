/*
 * Replacement for Puree's PureeLog (com.cookpad.puree), which no registry serves: the mark of a log
 * class; its @SerializedName fields are what Puree sends.
 */
package com.cookpad.puree;

public interface PureeLog {
}
