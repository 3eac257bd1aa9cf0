/*
 * Declares the app's REST endpoints as a Retrofit interface. There is one method per call, and
 * each returns an unexecuted Call that yields a typed pojo. Most POST and PUT calls take the
 * session token as an explicit X-MIRAZO-TOKEN header argument, but login, logout and sendLogs
 * declare none. Form uploads use multipart bodies whose map keys become part names, and lists take
 * their filters from a query map. Several methods share one path template, so the method chosen,
 * not the URL, decides which response type is parsed.
 */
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

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.Call;

/**
 * Calls are declared against the retrofit2.http annotations and return Call wrappers, so every endpoint is
 * relative to a base address set where this interface is built.
 */
public interface MirazoApiProvider {

    // Me

    @GET("v1/me")
    Call<MeCallPojo> getMe();

    /**
     * Each map entry is sent as a form part named by its key. Retrofit skips a null pImage part,
     * so the fields can be edited without sending an image.
     */
    @Multipart
    @POST("v1/me")
    Call<EditMeCallPojo> editMe(@Header("X-MIRAZO-TOKEN") String pToken, @PartMap Map<String, RequestBody> pParamMap, @Part MultipartBody.Part pImage);

    // Points

    @GET("v1/points/1")
    Call<PointsCallPojo> getPoints();

    // Token

    @GET("v1/token/global")
    Call<TokenCallPojo> getTokenGlobal();

    /**
     * Returns the same response type as getTokenGlobal, but the token is requested for the uuid
     * passed as a query parameter.
     */
    @GET("v1/token/access")
    Call<TokenCallPojo> getTokenAccess(@Query("uuid") String pUuid);

    // Check

    @GET("v1/check")
    Call<CheckCallPojo> check(@Query("uuid") String pUuid);

    // Do

    @GET("v1/do")
    Call<DoCallPojo> doAction(@Query("at") int pAppTime);

    // Users

    @GET("v1/users/{userId}")
    Call<UserCallPojo> getUser(@Path( "userId" ) String pUserId);

    /**
     * Every map entry becomes a query parameter. Retrofit rejects a null key or value with an
     * IllegalArgumentException, so a filter must be left out rather than set to null.
     */
    @GET("v1/users")
    Call<UsersCallPojo> getUsers(@QueryMap Map<String, String> pQueryParams);

    /**
     * The reply is a TokenCallPojo rather than a user, so the token for the created user comes
     * back from this call.
     */
    @Multipart
    @POST("v1/users")
    Call<TokenCallPojo> createUser(@Header("X-MIRAZO-TOKEN") String pToken, @PartMap Map<String, RequestBody> pParamMap);

    // Likes

    @PUT("v1/likes/{uuid}")
    Call<SendLikeCallPojo> sendLike(@Header("X-MIRAZO-TOKEN") String pToken, @Path("uuid") String pUuid);

    /**
     * Filters follow the same query map rules as getUsers.
     */
    @GET("v1/likes")
    Call<LikesCallPojo> getLikes(@QueryMap Map<String, String> pQueryParams);

    // Chats

    @POST("v1/chats")
    Call<CreateChatCallPojo> createChat(@Header("X-MIRAZO-TOKEN") String pToken, @Body CreateChatRequestPojo pCreateChatRequest);

    /**
     * Lists chats under the same query map rules, and declares no token header.
     */
    @GET("v1/chats")
    Call<ChatsCallPojo> getChats(@QueryMap Map<String, String> pQueryParams);

    /**
     * Posts into the chat named by the path and expects a UserPointCallPojo reply. As with editMe,
     * a null image part is left out.
     */
    @Multipart
    @POST("v1/chats/{chatId}")
    Call<UserPointCallPojo> sendChatMessage(@Header("X-MIRAZO-TOKEN") String pToken, @Path("chatId") String pChatId, @PartMap Map<String, RequestBody> pParamMap, @Part MultipartBody.Part pImage);

    /**
     * Uses the same chatId path as sendChatMessage but with GET, and the query map adds parameters
     * to the request.
     */
    @GET("v1/chats/{chatId}")
    Call<ChatMessagesCallPojo> getChatMessages(@Path( "chatId") String pChatId, @QueryMap Map<String, String> pQueryParams);

    /**
     * The literal sits where getChatMessages puts a chat id, so getChatMessages with chatId
     * "unreads" builds the same URL as this call.
     */
    @GET("v1/chats/unreads")
    Call<ChatUnreadsCallPojo> getChatUnreads();

    /**
     * messageId is an int written in decimal into the path. For example, chat "a1" and message 7
     * give v1/chats/a1/7.
     */
    @GET("v1/chats/{chatId}/{messageId}")
    Call<ChatMessageCallPojo> getChatMessage(@Path("chatId") String pChatId, @Path("messageId") int pMessageId);

    /**
     * Builds the same URL as getChatMessage. Only the POST method, with the token header,
     * separates this call and its OpenMessageCallPojo reply.
     */
    @POST("v1/chats/{chatId}/{messageId}")
    Call<OpenMessageCallPojo> openChatMessage(@Header("X-MIRAZO-TOKEN") String pToken, @Path("chatId") String pChatId, @Path("messageId") int pMessageId);

    /**
     * cancel and purchase build identical requests. Only the declared return type differs, so the
     * method the caller picks decides whether the reply is parsed as CancelCallPojo or
     * PurchaseCallPojo.
     */
    @Multipart
    @POST("v1/payments/{payload}")
    Call<CancelCallPojo> cancel(@Header("X-MIRAZO-TOKEN") String pToken, @Path("payload") String pPayload, @PartMap Map<String, RequestBody> pParamMap);

    /**
     * Shares its URL template with cancel. A payload of "delay" gives the same URL as
     * delayPurchase.
     */
    @Multipart
    @POST("v1/payments/{payload}")
    Call<PurchaseCallPojo> purchase(@Header("X-MIRAZO-TOKEN") String pToken, @Path("payload") String pPayload, @PartMap Map<String, RequestBody> pParamMap);

    /**
     * BulksPurchaseCallPojo, the reply type here, is what BulksPurchasesService casts a successful
     * delayPurchase result to.
     */
    @Multipart
    @POST("v1/payments/delay")
    Call<BulksPurchaseCallPojo> delayPurchase(@Header("X-MIRAZO-TOKEN") String pToken, @PartMap Map<String, RequestBody> pParamMap);

    /**
     * A GET whose parameters all go in the query map, and no token header is declared.
     */
    @GET("v1/payments/checkout")
    Call<CheckoutCallPojo> checkout(@QueryMap Map<String, String> pQueryParams);

    /**
     * The map holds ordinary multipart parts sent with the token.
     */
    @Multipart
    @POST("v1/ids")
    Call<RegisterPushIdCallPojo> registerPushId(@Header("X-MIRAZO-TOKEN") String pToken, @PartMap Map<String, RequestBody> pParamMap);

    /**
     * Sends the map as multipart parts and declares no token header.
     */
    @Multipart
    @POST("v1/echo")
    Call<SendLogsCallPojo> sendLogs(@PartMap Map<String, RequestBody> pParamMap);

    // Lifecycle (Login - Logout)

    @PUT("v1/in")
    Call<LoginCallPojo> login();

    /**
     * login and logout are PUT calls with no body; MirazoStatusReceiver fires them on app state
     * changes.
     */
    @PUT("v1/out")
    Call<LogoutCallPojo> logout();
}
