/*
 * Token response: the token string, its expiration value and the user id.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>TokenCallのレスポンスを格納するためのPOJO
 */
@SuppressWarnings({"unused", "ClassNamePrefixedWithPackageName"})
public class TokenCallPojo extends AbstractCallPojo {

    @JsonProperty("token")
    public String token;

    @JsonProperty("expirationed_at")
    public long expirationedAt;

    // JSON "id" lands in userId as a long.
    @JsonProperty("id")
    public long userId;

}
