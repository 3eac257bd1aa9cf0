/*
 * Send-like response adding only a type string to the base fields.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>SendLikeのレスポンスを格納するためのPOJO
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class SendLikeCallPojo extends AbstractCallPojo {

    @JsonProperty("type")
    public String type;

}
