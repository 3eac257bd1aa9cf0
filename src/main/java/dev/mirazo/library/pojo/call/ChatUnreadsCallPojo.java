/*
 * Unread chat counts, split into general and support; each stays 0 when its key is absent.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class ChatUnreadsCallPojo extends AbstractCallPojo {

    @JsonProperty("general")
    public int generalCount;

    @JsonProperty("support")
    public int supportCount;
}
