/*
 * Chat creation response carrying the chat id as a string.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public final class CreateChatCallPojo extends AbstractCallPojo {

    @JsonProperty("chat_id")
    public String chatId;
}
