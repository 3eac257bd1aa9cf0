/*
 * Replacement for Puree (com.cookpad.puree), which no registry serves: a log is serialised to a
 * Gson JsonObject by its @SerializedName fields when sent, then, on the configured executor, each
 * output registered for its class runs its filters on a copy and emits it.
 */
package com.cookpad.puree;

import com.cookpad.puree.outputs.PureeOutput;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class Puree {

    private static final Gson gson = new Gson();

    private static volatile PureeConfiguration configuration;

    public static void initialize(PureeConfiguration conf) {
        configuration = conf;
    }

    public static void send(final PureeLog log) {
        PureeConfiguration conf = configuration;
        final JsonObject jsonLog = gson.toJsonTree(log).getAsJsonObject();
        final List<PureeOutput> outputs = conf.sourceOutputMap.get(log.getClass());
        if (outputs == null) {
            return;
        }
        conf.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (PureeOutput output : outputs) {
                    output.receive(jsonLog.deepCopy());
                }
            }
        });
    }
}
