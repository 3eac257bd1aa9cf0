/*
 * A chat list entry: room name and image, latest message data and unread count.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>ChatCallのレスポンスを格納するためのPOJO
 */
public final class ChatCallPojo extends AbstractCallPojo {

    @JsonProperty("chat_id")
    public String chatId;

    @JsonProperty("message_type")
    public int messageType;

    @JsonProperty("room_image_path")
    public String roomImagePath;

    /**
     * Redeclaring message hides AbstractCallPojo.message, so code holding the base type reads a
     * different field.
     */
    @JsonProperty("message")
    public String message;

    @JsonProperty("message_send_at")
    public String messageSendAt;

    @JsonProperty("room_name")
    public String roomName;

    @JsonProperty("unread_count")
    public int unreadCount;
}
