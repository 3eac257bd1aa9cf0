/*
 * One chat message: text, type, sender, optional file path and location, and read state.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Not final, since OpenMessageCallPojo extends it.
 */
public class ChatMessageCallPojo extends AbstractCallPojo {

    @JsonProperty("message_id")
    public int messageId;

    /**
     * Hides AbstractCallPojo.message; a reference typed as the base class reads the other field.
     */
    @JsonProperty("message")
    public String message;

    @JsonProperty("message_type")
    public int messageType;

    @JsonProperty("message_send_at")
    public String messageSendAt;

    @JsonProperty("sender_name")
    public String senderName;

    @JsonProperty("sender_image_path")
    public String senderImagePath;

    @JsonProperty("message_file_path")
    public String messageFilePath;

    /**
     * Primitive, so a response without coordinates leaves 0.0 here rather than null.
     */
    @JsonProperty("latitude")
    public double latitude;

    @JsonProperty("longitude")
    public double longitude;

    @JsonProperty("address")
    public String address;

    @JsonProperty("open_count")
    public int openCount;

    @JsonProperty("myself_flag")
    public int myselfFlag;

    @JsonProperty("open_flag")
    public int openFlag;

    @JsonProperty("sender_id")
    public String senderId;
}
