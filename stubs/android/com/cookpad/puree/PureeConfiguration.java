/*
 * Replacement for Puree's PureeConfiguration (com.cookpad.puree), which no registry serves: the
 * outputs registered for each log class and the executor that runs the log work.
 */
package com.cookpad.puree;

import android.content.Context;

import com.cookpad.puree.outputs.PureeOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class PureeConfiguration {

    final Map<Class<?>, List<PureeOutput>> sourceOutputMap;

    final ScheduledExecutorService executor;

    PureeConfiguration(Map<Class<?>, List<PureeOutput>> sourceOutputMap, ScheduledExecutorService executor) {
        this.sourceOutputMap = sourceOutputMap;
        this.executor = executor;
    }

    public static class Builder {

        private final Map<Class<?>, List<PureeOutput>> sourceOutputMap = new HashMap<>();

        private ScheduledExecutorService executor;

        public Builder(Context context) {
        }

        public Builder executor(ScheduledExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public Builder register(Class<?> logClass, PureeOutput output) {
            List<PureeOutput> outputs = sourceOutputMap.get(logClass);
            if (outputs == null) {
                outputs = new ArrayList<>();
                sourceOutputMap.put(logClass, outputs);
            }
            outputs.add(output);
            return this;
        }

        /**
         * Here an executor that was never set stays null and the context is dropped, unlike Puree,
         * whose build supplies a default executor and storage.
         */
        public PureeConfiguration build() {
            return new PureeConfiguration(sourceOutputMap, executor);
        }
    }
}
