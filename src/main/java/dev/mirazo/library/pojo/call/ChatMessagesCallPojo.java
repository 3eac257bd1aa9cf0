/*
 * A list of chat messages under "records", the room they belong to and a result key.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class ChatMessagesCallPojo extends AbstractCallPojo {

    @JsonProperty("result_key")
    public String rquestKey;

    @JsonProperty("records")
    public ArrayList<ChatMessageCallPojo> messages;

    @JsonProperty("room")
    public RoomCallPojo room;
}
