/*
 * The current user's response: inherits the point balance and adds the user and support profiles.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>Meのレスポンスを格納するためのPOJO
 */
@SuppressWarnings("unused")
public final class MeCallPojo extends UserPointCallPojo {

    @JsonProperty("support")
    public UserCallPojo support;

    @JsonProperty("user")
    public UserCallPojo user;
}
