/*
 * Shared base for API response POJOs: server message, per-key error lists and a status code.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract public class AbstractCallPojo {

    @JsonProperty("message")
    public String message;

    @JsonProperty("errors")
    public Map<String, List<String>> errors;

    public int statusCode;

}
