/*
 * Replacement for Puree's PureeFilter (com.cookpad.puree), which no registry serves: changes a
 * serialised log before its output emits it.
 */
package com.cookpad.puree;

import com.google.gson.JsonObject;

public interface PureeFilter {

    JsonObject apply(JsonObject jsonLog);
}
