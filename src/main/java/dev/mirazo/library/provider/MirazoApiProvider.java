package dev.mirazo.library.provider;

import dev.mirazo.library.pojo.call.BulksPurchaseCallPojo;
import dev.mirazo.library.pojo.call.CancelCallPojo;
import dev.mirazo.library.pojo.call.ChatMessageCallPojo;
import dev.mirazo.library.pojo.call.ChatMessagesCallPojo;
import dev.mirazo.library.pojo.call.ChatUnreadsCallPojo;
import dev.mirazo.library.pojo.call.ChatsCallPojo;
import dev.mirazo.library.pojo.call.CheckCallPojo;
import dev.mirazo.library.pojo.call.CheckoutCallPojo;
import dev.mirazo.library.pojo.call.CreateChatCallPojo;
import dev.mirazo.library.pojo.call.DoCallPojo;
import dev.mirazo.library.pojo.call.EditMeCallPojo;
import dev.mirazo.library.pojo.call.LikesCallPojo;
import dev.mirazo.library.pojo.call.LoginCallPojo;
import dev.mirazo.library.pojo.call.LogoutCallPojo;
import dev.mirazo.library.pojo.call.MeCallPojo;
import dev.mirazo.library.pojo.call.OpenMessageCallPojo;
import dev.mirazo.library.pojo.call.PointsCallPojo;
import dev.mirazo.library.pojo.call.PurchaseCallPojo;
import dev.mirazo.library.pojo.call.RegisterPushIdCallPojo;
import dev.mirazo.library.pojo.call.SendLikeCallPojo;
import dev.mirazo.library.pojo.call.SendLogsCallPojo;
import dev.mirazo.library.pojo.call.TokenCallPojo;
import dev.mirazo.library.pojo.call.UserCallPojo;
import dev.mirazo.library.pojo.call.UserPointCallPojo;
import dev.mirazo.library.pojo.call.UsersCallPojo;
import dev.mirazo.library.pojo.request.CreateChatRequestPojo;

import h.d0;
import h.z;

import java.util.Map;

import k.a0.a_2;
import k.a0.f_2;
import k.a0.i_2;
import k.a0.l_2;
import k.a0.o;
import k.a0.p;
import k.a0.q;
import k.a0.r;
import k.a0.s;
import k.a0.t;
import k.a0.u;
import k.d_2;

/**
 * Calls are declared against the k.a0 annotations and return k.d_2 wrappers, so every endpoint is
 * relative to a base address set where this interface is built.
 */
public interface MirazoApiProvider {

    // Me

    @f_2("v1/me")
    d_2<MeCallPojo> getMe();

    /**
     * Multipart request: text fields go in the part map and the image as a separate file part,
     * under the token header.
     */
    @l_2
    @o("v1/me")
    d_2<EditMeCallPojo> editMe(@i_2("X-MIRAZO-TOKEN") String pToken, @r Map<String, d0> pParamMap, @q z.c_2 pImage);

    // Points

    @f_2("v1/points/1")
    d_2<PointsCallPojo> getPoints();

    // Token

    @f_2("v1/token/global")
    d_2<TokenCallPojo> getTokenGlobal();

    /**
     * Takes the uuid as a query parameter, as check does below.
     */
    @f_2("v1/token/access")
    d_2<TokenCallPojo> getTokenAccess(@t("uuid") String pUuid);

    // Check

    @f_2("v1/check")
    d_2<CheckCallPojo> check(@t("uuid") String pUuid);

    // Do

    @f_2("v1/do")
    d_2<DoCallPojo> doAction(@t("at") int pAppTime);

    // Users

    @f_2("v1/users/{userId}")
    d_2<UserCallPojo> getUser(@s( "userId" ) String pUserId);

    /**
     * All query parameters come from the map, so paging and filters are set by the caller and none
     * are fixed here.
     */
    @f_2("v1/users")
    d_2<UsersCallPojo> getUsers(@u Map<String, String> pQueryParams);

    /**
     * Multipart user creation; this response is read as a TokenCallPojo and not as a user object.
     */
    @l_2
    @o("v1/users")
    d_2<TokenCallPojo> createUser(@i_2("X-MIRAZO-TOKEN") String pToken, @r Map<String, d0> pParamMap);

    // Likes

    @p("v1/likes/{uuid}")
    d_2<SendLikeCallPojo> sendLike(@i_2("X-MIRAZO-TOKEN") String pToken, @s("uuid") String pUuid);

    /**
     * Query parameters come wholly from the caller's map.
     */
    @f_2("v1/likes")
    d_2<LikesCallPojo> getLikes(@u Map<String, String> pQueryParams);

    // Chats

    @o("v1/chats")
    d_2<CreateChatCallPojo> createChat(@i_2("X-MIRAZO-TOKEN") String pToken, @a_2 CreateChatRequestPojo pCreateChatRequest);

    /**
     * Chat listing shares its path with createChat and differs only by HTTP method.
     */
    @f_2("v1/chats")
    d_2<ChatsCallPojo> getChats(@u Map<String, String> pQueryParams);

    /**
     * Shares its path with getChatMessages; a POST sends a message, with optional image part, and
     * answers with user points.
     */
    @l_2
    @o("v1/chats/{chatId}")
    d_2<UserPointCallPojo> sendChatMessage(@i_2("X-MIRAZO-TOKEN") String pToken, @s("chatId") String pChatId, @r Map<String, d0> pParamMap, @q z.c_2 pImage);

    /**
     * The chatId path segment comes before any query map entries.
     */
    @f_2("v1/chats/{chatId}")
    d_2<ChatMessagesCallPojo> getChatMessages(@s( "chatId") String pChatId, @u Map<String, String> pQueryParams);

    /**
     * Declared on a fixed path that also fits the {chatId} pattern of getChatMessages; the two are
     * told apart only by the literal segment.
     */
    @f_2("v1/chats/unreads")
    d_2<ChatUnreadsCallPojo> getChatUnreads();

    /**
     * The messageId is an int, so it is written into the path as a plain decimal number.
     */
    @f_2("v1/chats/{chatId}/{messageId}")
    d_2<ChatMessageCallPojo> getChatMessage(@s("chatId") String pChatId, @s("messageId") int pMessageId);

    /**
     * POST on the same path as getChatMessage marks the message opened and needs the token header.
     */
    @o("v1/chats/{chatId}/{messageId}")
    d_2<OpenMessageCallPojo> openChatMessage(@i_2("X-MIRAZO-TOKEN") String pToken, @s("chatId") String pChatId, @s("messageId") int pMessageId);

    /**
     * cancel and purchase post to the same payment path and differ only in the part map and
     * response type.
     */
    @l_2
    @o("v1/payments/{payload}")
    d_2<CancelCallPojo> cancel(@i_2("X-MIRAZO-TOKEN") String pToken, @s("payload") String pPayload, @r Map<String, d0> pParamMap);

    /**
     * The payload path segment is whatever the caller passed to PurchasesService.startAction.
     */
    @l_2
    @o("v1/payments/{payload}")
    d_2<PurchaseCallPojo> purchase(@i_2("X-MIRAZO-TOKEN") String pToken, @s("payload") String pPayload, @r Map<String, d0> pParamMap);

    /**
     * Fixed "delay" path used by BulksPurchasesService for purchases reported later.
     */
    @l_2
    @o("v1/payments/delay")
    d_2<BulksPurchaseCallPojo> delayPurchase(@i_2("X-MIRAZO-TOKEN") String pToken, @r Map<String, d0> pParamMap);

    /**
     * The checkout query comes entirely from the caller's map.
     */
    @f_2("v1/payments/checkout")
    d_2<CheckoutCallPojo> checkout(@u Map<String, String> pQueryParams);

    /**
     * Despite the parameter name, the map holds ordinary multipart parts sent with the token.
     */
    @l_2
    @o("v1/ids")
    d_2<RegisterPushIdCallPojo> registerPushId(@i_2("X-MIRAZO-TOKEN") String pToken, @r Map<String, d0> pFileMap);

    /**
     * Sends logs with no token header, so it can run from SendLogService without a session.
     */
    @l_2
    @o("v1/echo")
    d_2<SendLogsCallPojo> sendLogs(@r Map<String, d0> pFileMap);

    // Lifecycle (Login - Logout)

    @p("v1/in")
    d_2<LoginCallPojo> login();

    /**
     * login and logout are PUT calls with no body; MirazoStatusReceiver fires them on app state
     * changes.
     */
    @p("v1/out")
    d_2<LogoutCallPojo> logout();
}
