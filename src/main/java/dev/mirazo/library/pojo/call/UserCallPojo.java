/*
 * A user profile as returned in lists and chat rooms: identity, image, profile details, like state
 * and last access.
 */
package dev.mirazo.library.pojo.call;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO
 *
 * <p>Userのレスポンスを格納するためのPOJO
 */
@SuppressWarnings({"unused", "ClassNamePrefixedWithPackageName"})
public final class UserCallPojo extends AbstractCallPojo {

    @JsonProperty("chat_id")
    public String chatId;

    @JsonProperty("birthday")
    public String birthday;

    @JsonProperty("work")
    public String work;

    @JsonProperty("living_pref")
    public String livingPref;

    @JsonProperty("age")
    public int age;

    // like_flag and liked_flag are booleans here, while the message POJOs use int flags.
    @JsonProperty("like_flag")
    public boolean likeFlag;

    @JsonProperty("liked_flag")
    public boolean likedFlag;

    @JsonProperty("gender")
    public byte gender;

    // A string here, while TokenCallPojo holds its user id as a long.
    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("image_path")
    public String imagePath;

    @JsonProperty("display_name")
    public String displayName;

    @JsonProperty("blood_type")
    public String bloodType;

    // Hides AbstractCallPojo.message, as in the chat POJOs.
    @JsonProperty("message")
    public String message;

    @JsonProperty("accessed_at")
    public String accessedAt;

    @JsonProperty("open_flag")
    public boolean openFlag;
}
