/*
 * Login response whose result arrives as a string, not a number.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LoginCallPojo extends AbstractCallPojo {
    @JsonProperty("result")
    public String result;
}
