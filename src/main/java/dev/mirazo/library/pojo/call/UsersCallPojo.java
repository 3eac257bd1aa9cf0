/*
 * List of users under "records", with the result_key value kept in rquestKey.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * POJO
 *
 * <p>Usersのレスポンスを格納するためのPOJO
 */
@SuppressWarnings("unused")
public final class UsersCallPojo extends AbstractCallPojo {

    @JsonProperty("result_key")
    public String rquestKey;

    /**
     * Left null, not empty, when records is missing.
     */
    @JsonProperty("records")
    public ArrayList<UserCallPojo> users;
}
