/*
 * Base for responses that carry the user's point balance; stays 0 if "point" is absent.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>ユーザーのポイントを格納するためのPOJO
 */
@SuppressWarnings({"unused", "ClassNamePrefixedWithPackageName"})
public class UserPointCallPojo extends AbstractCallPojo {

    @JsonProperty("point")
    public int point;

}
