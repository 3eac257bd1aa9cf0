/*
 * Replacement for Puree's PureeOutput (com.cookpad.puree.outputs), which no registry serves: runs
 * its filters on each log it receives, in order, then emits the result.
 */
package com.cookpad.puree.outputs;

import com.cookpad.puree.PureeFilter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PureeOutput {

    private final List<PureeFilter> filters = new ArrayList<>();

    public PureeOutput withFilters(PureeFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
        return this;
    }

    public void receive(JsonObject jsonLog) {
        for (PureeFilter filter : filters) {
            jsonLog = filter.apply(jsonLog);
        }
        emit(jsonLog);
    }

    public abstract String type();

    public abstract OutputConfiguration configure(OutputConfiguration conf);

    public abstract void emit(JsonObject jsonLog);
}
