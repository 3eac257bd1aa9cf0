/*
 * List of users under "records" plus result_key in rquestKey, the same shape as UsersCallPojo.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class LikesCallPojo extends AbstractCallPojo {
    @JsonProperty("result_key")
    public String rquestKey;

    @JsonProperty("records")
    public ArrayList<UserCallPojo> users;
}
