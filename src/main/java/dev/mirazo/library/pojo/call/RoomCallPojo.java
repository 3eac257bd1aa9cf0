/*
 * Chat room details: name, chat type, support flag and the joined users.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RoomCallPojo extends AbstractCallPojo {

    @JsonProperty("room_name")
    public String roomName;

    /**
     * Stored as bytes, unlike the int or boolean flags elsewhere.
     */
    @JsonProperty("chat_type")
    public byte chatType;

    @JsonProperty("support_flag")
    public byte supportFlag;

    @JsonProperty("joins")
    public ArrayList<UserCallPojo> joins;
}
