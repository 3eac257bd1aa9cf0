/*
 * Check response carrying a version string and an integer result code.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"unused"})
public class CheckCallPojo extends AbstractCallPojo {

    @JsonProperty("version")
    public String version;

    @JsonProperty("result")
    public int result;

}
