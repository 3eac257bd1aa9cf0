/*
 * Log upload response holding result and type, both as strings.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public final class SendLogsCallPojo extends AbstractCallPojo {

    @JsonProperty("result")
    public String result;

    @JsonProperty("type")
    public String type;
}
