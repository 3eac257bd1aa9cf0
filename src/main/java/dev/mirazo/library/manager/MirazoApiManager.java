/*
 * Wraps a remote REST API for the app: the public methods issue endpoint requests through Retrofit
 * and report back through the ApiResponse callbacks onSuccess, onError, onFailure and onComplete.
 * Requests go through one of three providers held in static fields: one sends no Authorization
 * header, one sends a global token and one sends a per-user access token, so all instances share
 * them and the application reference that the last constructor stored. Before a user-level call,
 * callAccessTokenApi checks the stored access-token expiry. If it has lapsed, it first obtains a
 * global token through callGlobalTokenApi, then exchanges the device identifier for an access
 * token, persisting both in Tray preferences before it runs the deferred request. A failure
 * anywhere in that chain ends in onFailure and onComplete, and the request itself is never sent.
 */
package dev.mirazo.library.manager;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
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
import dev.mirazo.library.pojo.request.BulksPurchaseRequestPojo;
import dev.mirazo.library.pojo.request.CancelRequestPojo;
import dev.mirazo.library.pojo.request.CheckoutRequestPojo;
import dev.mirazo.library.pojo.request.CreateChatRequestPojo;
import dev.mirazo.library.pojo.request.CreateUserRequestPojo;
import dev.mirazo.library.pojo.request.EditMeRequestPojo;
import dev.mirazo.library.pojo.request.PurchaseRequestPojo;
import dev.mirazo.library.pojo.request.RegisterPushIdRequestPojo;
import dev.mirazo.library.pojo.request.SearchChatMessagesRequestPojo;
import dev.mirazo.library.pojo.request.SearchChatsRequestPojo;
import dev.mirazo.library.pojo.request.SearchLikesRequestPojo;
import dev.mirazo.library.pojo.request.SearchUsersRequestPojo;
import dev.mirazo.library.pojo.request.SendLogsRequestPojo;
import dev.mirazo.library.pojo.request.SendMessageRequestPojo;
import dev.mirazo.library.provider.MirazoApiProvider;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Declares no instance fields of its own; everything the methods share lives in the static fields
 * below, so two instances behave as one.
 */
public final class MirazoApiManager extends MirazoProviderManager {
  /**
   * Held statically so the token helpers and the anonymous callbacks can reach it. Log output,
   * preferences, the base URL, the debug flag and the device identifier all come from it.
   */
  @SuppressLint("StaticFieldLeak")
  private static MirazoApplication sApp;
  /**
   * Sends the global token. It is rebuilt from the stored or freshly fetched token on every
   * callGlobalTokenApi pass, and the access-token request, createUser and sendLogs go through it.
   */
  private static MirazoApiProvider sGlobalApi;
  /**
   * Sends no Authorization header. getUnAuthApi builds it once and then reuses it for the
   * global-token request and the existence check.
   */
  private static MirazoApiProvider sUnAuthApi;
  /**
   * Sends the access token. callAccessTokenApi replaces it on every pass and a successful
   * createUser replaces it too, so it carries whichever of those two last set a token.
   */
  private static MirazoApiProvider sUserApi;

  /**
   * The superclass constructor runs first. Because sApp is static, constructing a second manager
   * with another application redirects every existing instance to that application.
   */
  public MirazoApiManager(@NonNull final MirazoApplication pApp) {
    super();
    sApp = pApp;
  }

  /**
   * Ensures a usable access token, then runs pRunnable. With a valid stored token it rebuilds
   * sUserApi from the AccessToken preference and runs pRunnable at once on the caller's thread.
   * Otherwise it chains the global token, then the access token, and pRunnable runs later from the
   * access-token callback. A failure along the chain calls onFailure and then onComplete on
   * pApiResponse and skips pRunnable, so only the callers' own callbacks can reach onSuccess or
   * onError.
   */
  private void callAccessTokenApi(@NonNull final ApiResponse pApiResponse, @NonNull final Runnable pRunnable) {
    // check Access Token (1 = Global, 2 = Access)
    if (!isToken(2)) {
      // get Global Token first
      callGlobalTokenApi(pApiResponse, new Runnable() {
        @Override
        public void run() {
          // Runs only from callGlobalTokenApi's success branch or its valid-token branch, so
          // sGlobalApi has just been rebuilt with a current global token. The device identifier is
          // what is traded for the access token.
          final String lDeviceId = sApp.getDeviceIdentifier();
          if (lDeviceId != null) {
            // get Access Token
            sGlobalApi.getTokenAccess(lDeviceId).enqueue(new Callback<TokenCallPojo>() {
              @Override
              public void onFailure(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Throwable pThrowable) {
                // Transport failure, such as no connection or one of the one-minute timeouts,
                // stops the chain here and drops the deferred request.
                sApp.getLog().e(String.format("Failure to get Access Token : %s", pThrowable.getMessage()), true);
                pApiResponse.onFailure();
                pApiResponse.onComplete();
              }

              @Override
              public void onResponse(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Response<TokenCallPojo> pResponse) {
                // Retrofit treats any HTTP 2xx as successful; only then is the body parsed as a
                // TokenCallPojo.
                if (pResponse.isSuccessful()) {
                  final TokenCallPojo lResultPojo = pResponse.body();
                  // save Access Token
                  final net.grandcentrix.tray.core.PreferenceAccessor<net.grandcentrix.tray.core.TrayItem> lEditor = new net.grandcentrix.tray.AppPreferences(sApp);
                  // These three keys are the ones isToken(2) and the valid-token branch read back,
                  // and createUser writes the same three. isToken compares the expiry with the
                  // current time in whole seconds.
                  lEditor.put("UserId", lResultPojo.userId);
                  lEditor.put("AccessToken", lResultPojo.token);
                  lEditor.put("AccessTokenExpirationed", lResultPojo.expirationedAt);
                  // create UserAPI
                  sUserApi = createMirazoApiProvider(lResultPojo.token);
                  // run api
                  pRunnable.run();
                } else {
                  // trap Access Token error
                  final TokenCallPojo lResultPojo = (TokenCallPojo) getResultPojo(pResponse, TokenCallPojo.class);
                  // On a non-2xx reply, getResultPojo decodes the error body into a TokenCallPojo
                  // only so its message can be logged, and the chain ends.
                  sApp.getLog().e(String.format("Failure to a Response to get Access Token : %s", lResultPojo.message), true);
                  pApiResponse.onFailure();
                  pApiResponse.onComplete();
                }
              }
            });
          } else {
            // Without a device identifier the access token cannot be requested, so the caller gets
            // onFailure and onComplete even though a global token may already have been fetched.
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }
        }
      });
    } else {
      // recreate UserAPI
      sUserApi = createMirazoApiProvider(new net.grandcentrix.tray.AppPreferences(sApp).getString("AccessToken", ""));
      // run api
      pRunnable.run();
    }
  }

  /**
   * Ensures a valid global token, then runs pRunnable. If the stored GlobalTokenExpirationed value
   * has not yet passed, sGlobalApi is rebuilt from the stored GlobalToken and pRunnable runs
   * synchronously. Otherwise the token is fetched through the unauthenticated provider and saved,
   * and pRunnable runs from the response callback. Failures end in onFailure then onComplete, with
   * pRunnable skipped.
   */
  private void callGlobalTokenApi(@NonNull final ApiResponse pApiResponse, @NonNull final Runnable pRunnable) {
    // check Global Token
    if (!isToken(1)) {
      // Logged only when a fresh global token has to be fetched, not when the stored one is still
      // valid.
      sApp.getLog().i("is Get Global Token", true);
      // get Global Token
      getUnAuthApi().getTokenGlobal().enqueue(new Callback<TokenCallPojo>() {
        @Override
        public void onFailure(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Throwable pThrowable) {
          sApp.getLog().e(String.format("Failure to get Global Token : %s", pThrowable.getMessage()), true);
          pApiResponse.onFailure();
          pApiResponse.onComplete();
        }

        @Override
        public void onResponse(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Response<TokenCallPojo> pResponse) {
          // A 2xx reply; the body carries the new token and its expiry in seconds.
          if (pResponse.isSuccessful()) {
            final TokenCallPojo lResultPojo = pResponse.body();
            // save Global Token
            final net.grandcentrix.tray.core.PreferenceAccessor<net.grandcentrix.tray.core.TrayItem> lEditor = new net.grandcentrix.tray.AppPreferences(sApp);
            // Stored so that later calls pass the isToken(1) check until the expiry and skip this
            // network request.
            lEditor.put("GlobalToken", lResultPojo.token);
            lEditor.put("GlobalTokenExpirationed", lResultPojo.expirationedAt);
            // create GlobalAPI
            sGlobalApi = createMirazoApiProvider(lResultPojo.token);
            // run api
            pRunnable.run();
          } else {
            // trap Global Token error
            final TokenCallPojo lResultPojo = (TokenCallPojo) getResultPojo(pResponse, TokenCallPojo.class);
            // pRunnable is skipped here, so neither the access-token step nor the caller's request
            // runs after a rejected global-token request.
            sApp.getLog().e(String.format("Failure to a Response to get Global Token : %s", lResultPojo.message), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }
        }
      });
    } else {
      // recreate GlobalAPI
      sGlobalApi = createMirazoApiProvider(new net.grandcentrix.tray.AppPreferences(sApp).getString("GlobalToken", ""));
      // run api
      pRunnable.run();
    }
  }

  /**
   * Builds a Retrofit provider whose requests carry pAuthHeader as a bearer token, or no
   * Authorization header when it is null. Each call creates a new OkHttp client with its own
   * cookie store and interceptors, so token and cookies are fixed per provider and a new token
   * needs a new provider. Returns null when the application has no API URL.
   */
  @Nullable
  private MirazoApiProvider createMirazoApiProvider(@Nullable final String pAuthHeader) {
    // check url
    if (sApp.getApiUrl() == null) {
      // Without a base URL Retrofit cannot be built. Callers then hold a null provider, and
      // because getUnAuthApi tests for null it retries the build on its next call.
      return null;
    }

    // Create Connection Specs
    final ConnectionSpec.Builder lspecBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
    // Starts from OkHttp's MODERN_TLS spec and replaces its protocol list with these three
    // versions, so the handshake offers only them.
    lspecBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
    // Replaces the spec's cipher list with these twelve suites. A server that shares none of them
    // fails the handshake, which reaches callers as onFailure.
    lspecBuilder.cipherSuites(
        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA
    );
    final ConnectionSpec lspec = lspecBuilder.build();

    // Create Http Client
    final OkHttpClient.Builder lTokenClientBuilder = new OkHttpClient.Builder();
    // The client is limited to this single spec. ConnectionSpec.CLEARTEXT is not in the list, so
    // OkHttp refuses plain http URLs and the base URL has to use https.
    lTokenClientBuilder.connectionSpecs(Collections.singletonList(lspec));
    // Timeout
    lTokenClientBuilder.connectTimeout(1, TimeUnit.MINUTES);
    // Connect, write and read each get a separate one-minute limit, so a stalled request ends in a
    // timeout exception delivered to onFailure.
    lTokenClientBuilder.writeTimeout(1, TimeUnit.MINUTES);
    lTokenClientBuilder.readTimeout(1, TimeUnit.MINUTES);
    // With retries off, OkHttp does not repeat a request after a connection failure; the error
    // goes straight to the enqueue callback's onFailure.
    lTokenClientBuilder.retryOnConnectionFailure(false);
    // With no HTTP cache, every call reaches the server, including repeated reads such as getMe or
    // getChats.
    lTokenClientBuilder.cache(null);
    // add Header Interceptor
    lTokenClientBuilder.addInterceptor(new Interceptor() {
      // Application interceptor that rewrites each outgoing request's headers. pAuthHeader is
      // captured from the enclosing call, which is why a changed token requires building a new
      // provider.
      @NonNull
      @Override
      public okhttp3.Response intercept(@NonNull final Interceptor.Chain pChain) throws IOException {
        final Request lOriginalRequest = pChain.request();

        // add header
        final Request.Builder lRequestBuilder = lOriginalRequest.newBuilder();
        // pAuthHeader is null only for the unauthenticated provider, whose requests then carry no
        // Authorization header. header() replaces any existing Authorization value rather than
        // adding a second one.
        if (pAuthHeader != null) {
          lRequestBuilder.header("Authorization", "Bearer " + pAuthHeader);
        }
        // for developer
        if (sApp.isDebug()) {
          // When the application reports debug mode, each request gets this header set to the
          // current time in milliseconds, so consecutive requests carry different values.
          lRequestBuilder.header("X-Tsumiki-Developer", String.valueOf(System.currentTimeMillis()));
        }
        // Re-applies the original method and body, so the rebuilt request differs from the
        // original only in its headers.
        lRequestBuilder.method(lOriginalRequest.method(), lOriginalRequest.body());
        final Request lRequest = lRequestBuilder.build();
        return pChain.proceed(lRequest);
      }
    });

    // add Cookie
    final CookieManager lCookieManager = new CookieManager();
    // Cookies are accepted only from the server that set them. Each provider has its own in-memory
    // CookieManager, so the three providers share no cookies and a provider's cookies are lost
    // when it is rebuilt.
    lCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    lTokenClientBuilder.cookieJar(new JavaNetCookieJar(lCookieManager));

    // create Logging Interceptor
    final HttpLoggingInterceptor lLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
      @Override
      public void log(String pMessage) {
        // HttpLoggingInterceptor emits blank separator lines; they are dropped before any other
        // test runs.
        if (pMessage.equals("")) {
          return;
        }
        // Lower-casing with Locale.ENGLISH makes the prefix tests case-insensitive, so
        // Content-Type and content-type lines are both dropped, and the result does not depend on
        // the device locale.
        final String lLowercaseMessage = pMessage.toLowerCase(Locale.ENGLISH);
        // Exclude Special Headers
        if (lLowercaseMessage.startsWith("content-")) {
          return;
        }
        // Together with the content- and cache prefixes, this removes header lines such as Server,
        // Cache-Control, Content-Length and Content-Type, leaving request lines, status lines,
        // other headers and bodies.
        if (lLowercaseMessage.startsWith("server")) {
          return;
        }
        if (lLowercaseMessage.startsWith("cache")) {
          return;
        }
        // The x- prefix also hides the debug timestamp header added by the header interceptor,
        // because logging runs after that interceptor.
        if (lLowercaseMessage.startsWith("x-")) {
          return;
        }
        // Removes Set-Cookie header lines from logged responses.
        if (lLowercaseMessage.startsWith("set-")) {
          return;
        }
        // Drops the closing markers HttpLoggingInterceptor writes after each request and each
        // response.
        if (lLowercaseMessage.startsWith("--> end")) {
          return;
        }
        if (lLowercaseMessage.startsWith("<-- end")) {
          return;
        }
        // The colon and space restrict these to header lines, so a line starting with a longer
        // word such as datetime is still logged.
        if (lLowercaseMessage.startsWith("date: ")) {
          return;
        }
        if (lLowercaseMessage.startsWith("pragma: ")) {
          return;
        }
        if (lLowercaseMessage.startsWith("expires: ")) {
          return;
        }
        // Drops the Authorization header line, so the bearer token never reaches the app log
        // through this logger.
        if (lLowercaseMessage.startsWith("authorization")) {
          return;
        }
        // At BODY level the whole request body arrives as one message. A multipart body containing
        // the part named logs is therefore skipped entirely, which keeps sendLogs uploads out of
        // the log.
        if (lLowercaseMessage.contains("form-data; name=\"logs\"")) {
          // Exclude Logs
          return;
        }
        // Matched anywhere in the lower-cased line. A request line or response status line for a
        // path such as /api/v2/echo is dropped, whatever the version number.
        if (Pattern.compile("/api/v[0-9]+/echo").matcher(lLowercaseMessage).find()) {
          // Exclude Echo
          return;
        }
        // Matches only the compact form without spaces. A body with a space after the colon in the
        // type field is still logged.
        if (Pattern.compile("\"type\":\"log\"").matcher(lLowercaseMessage).find()) {
          // Exclude Log
          return;
        }
        // trim leading and trailing whitespace, including full-width spaces
        sApp.getLog().api(pMessage.replaceAll("^[\\s\u3000]*", "").replaceAll("[\\s\u3000]*$", ""), true);
      }
    });
    // BODY level passes request and response bodies, as well as headers, through the filter above.
    lLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // Added after the header interceptor, so it sees and logs the request as rewritten, including
    // the Authorization and debug headers. That is why both are filtered above.
    lTokenClientBuilder.addInterceptor(lLoggingInterceptor);

    // create API Provider
    final Retrofit.Builder lApiBuilder = new Retrofit.Builder();
    // Retrofit requires a base URL with a path to end with a slash; the value comes from the
    // application.
    lApiBuilder.baseUrl(sApp.getApiUrl());
    // Jackson handles conversion both ways: it serializes request objects such as the one
    // createChat passes and parses JSON replies into the CallPojo types.
    lApiBuilder.addConverterFactory(JacksonConverterFactory.create());
    lApiBuilder.client(lTokenClientBuilder.build());
    // The returned provider is independent of earlier ones. Callers keep it in the static fields,
    // so replacing a field changes which client later requests use.
    return lApiBuilder.build().create(MirazoApiProvider.class);
  }

  /**
   * Returns the typed result for a response. On 2xx it is the parsed body. Otherwise the error
   * body is decoded with a new ObjectMapper into pTargetPojo and statusCode is set from the HTTP
   * code, so a 401 with a JSON body yields that class with statusCode 401 and the server's fields.
   * If the body cannot be read or parsed, a blank instance carries the code and HTTP reason phrase
   * instead. If even that instance cannot be created, null is returned.
   */
  @Nullable
  private AbstractCallPojo getResultPojo(@NonNull final Response<?> pResponse, @Nullable final Class<?> pTargetPojo) {
    AbstractCallPojo lResultPojo = null;
    if (pResponse.isSuccessful()) {
      lResultPojo = (AbstractCallPojo) pResponse.body();
    } else {
      try {
        // Resolve Error Body
        final ObjectMapper lMapper = new ObjectMapper();
        // errorBody().string() reads and closes the body, so it can be consumed only once.
        // Jackson's parse and mapping errors are IOExceptions and land in the catch below.
        lResultPojo = (AbstractCallPojo) lMapper.readValue(pResponse.errorBody().string(), pTargetPojo);
        // The error JSON carries no HTTP status of its own, so the code is copied onto the object
        // for onError handlers to inspect.
        lResultPojo.statusCode = pResponse.code();
      } catch (IOException pThrow) {
        sApp.getLog().e(String.format(Locale.ENGLISH, "Convert Failure to Error Body : %s", pThrow.getMessage()), true);
        // An unreadable body still hands on the status and the HTTP message.
        try {
          // Requires an accessible no-argument constructor on pTargetPojo; otherwise the
          // reflective exception is swallowed and null is returned.
          lResultPojo = (AbstractCallPojo) pTargetPojo.newInstance();
          lResultPojo.statusCode = pResponse.code();
          lResultPojo.message = pResponse.message();
        } catch (ReflectiveOperationException ignored) {
          // nothing
        }
      }
    }
    // Null only when reflection failed above, or when a 2xx response had no body.
    return lResultPojo;
  }

  /**
   * Builds the unauthenticated provider on first use and reuses it afterwards. Returns null while
   * the application has no API URL, and builds again on the next call.
   */
  @Nullable
  private MirazoApiProvider getUnAuthApi() {
    if (sUnAuthApi == null) {
      sUnAuthApi = createMirazoApiProvider(null);
    }
    return sUnAuthApi;
  }

  /**
   * Reports whether the stored token of the given type has not yet expired: 1 reads
   * GlobalTokenExpirationed and 2 reads AccessTokenExpirationed, both in seconds since the epoch.
   * A missing key yields 0, so the answer is false and the token gets fetched. Worked example: at
   * 5,000,000 ms the current time is 5,000 s, so an expiry of 5,001 is valid and 5,000 is not.
   */
  private boolean isToken(final int pAuthType) {
    final net.grandcentrix.tray.core.Preferences<net.grandcentrix.tray.core.TrayItem> prefs = new net.grandcentrix.tray.AppPreferences(sApp);
    long lExpirationed = 0;
    // Any other type leaves the expiry at 0, so the method reports false.
    switch (pAuthType) {
      case 1:
        lExpirationed = prefs.getLong("GlobalTokenExpirationed", 0L);
        break;
      case 2:
        lExpirationed = prefs.getLong("AccessTokenExpirationed", 0L);
        break;
    }
    // Integer division drops the milliseconds. The strict comparison treats a token as expired
    // from the start of its expiry second; at 5,000,999 ms with expiry 5,000 it returns false.
    return (System.currentTimeMillis()) / 1000 < lExpirationed;
  }

  /**
   * Cancels a purchase once callAccessTokenApi has a valid access token. A fresh random UUID is
   * generated per call and passed first, together with mPayload and the request's part map. The
   * callbacks follow the pattern shared by the methods below: 2xx gives onSuccess, other codes
   * give onError with the decoded error object, transport failures give onFailure, and onComplete
   * comes last.
   */
  public void cancel(@NonNull final String mPayload, @NonNull final CancelRequestPojo mRequestPojo, @NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        // sUserApi was set by callAccessTokenApi just before this runnable ran, so the request
        // uses the current access token.
        sUserApi.cancel(UUID.randomUUID().toString(), mPayload, mRequestPojo.createPartMap()).enqueue(new Callback<CancelCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<CancelCallPojo> pCall, @NonNull final Throwable pThrowable) {
            // A transport-level failure produces onFailure followed by onComplete, the same pair
            // the token chain uses.
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Cancel Purchase : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<CancelCallPojo> pCall, @NonNull final Response<CancelCallPojo> pResponse) {
            // An exception thrown while handling the response, including one from the caller's
            // onSuccess or onError, is logged and turned into onFailure. A caller can therefore
            // see onSuccess followed by onFailure.
            try {
              if (pResponse.isSuccessful()) {
                final CancelCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final CancelCallPojo lResultPojo = (CancelCallPojo) getResultPojo(pResponse, CancelCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Cancel Purchase : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            // Runs after every outcome of onResponse, including the caught-exception path, so it
            // marks the single point where the request is finished.
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Asks the server about this device through the unauthenticated provider, so no token is fetched
   * or needed. The device identifier is the only argument. Replies are handled as elsewhere:
   * onSuccess for 2xx, onError with a decoded CheckCallPojo otherwise, onFailure on transport or
   * handling errors, then onComplete.
   */
  public void check(@NonNull final ApiResponse pApiResponse) {
    final String lDeviceId = sApp.getDeviceIdentifier();
    if (lDeviceId != null) {
      // getUnAuthApi builds the header-less provider on first use; the device identifier is sent
      // unchanged.
      getUnAuthApi().check(lDeviceId).enqueue(new Callback<CheckCallPojo>() {
        @Override
        public void onFailure(@NonNull final Call<CheckCallPojo> pCall, @NonNull final Throwable pThrowable) {
          sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to check Existence : %s", pThrowable.getMessage()), true);
          pApiResponse.onFailure();
          pApiResponse.onComplete();
        }

        @Override
        public void onResponse(@NonNull final Call<CheckCallPojo> pCall, @NonNull final Response<CheckCallPojo> pResponse) {
          try {
            if (pResponse.isSuccessful()) {
              final CheckCallPojo lResultPojo = pResponse.body();
              pApiResponse.onSuccess(lResultPojo);
            } else {
              final CheckCallPojo lResultPojo = (CheckCallPojo) getResultPojo(pResponse, CheckCallPojo.class);
              pApiResponse.onError(lResultPojo);
            }
          } catch (Exception pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to check Existence : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
          }
          pApiResponse.onComplete();
        }
      });
    }
  }

  /**
   * Sends checkout parameters as URL query values built by the request object, under the access
   * token that callAccessTokenApi obtained or refreshed. No UUID is generated for this call.
   */
  public void checkout(@NonNull final CheckoutRequestPojo mRequestPojo, @NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        // createQueryMap is evaluated when the runnable runs, which may be after a token round
        // trip, so later changes to mRequestPojo can still affect what is sent.
        sUserApi.checkout(mRequestPojo.createQueryMap()).enqueue(new Callback<CheckoutCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<CheckoutCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Checkout : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<CheckoutCallPojo> pCall, @NonNull final Response<CheckoutCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final CheckoutCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final CheckoutCallPojo lResultPojo = (CheckoutCallPojo) getResultPojo(pResponse, CheckoutCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Checkout : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Creates a chat under the access token. Unlike the part-map calls, the request object is handed
   * to the provider whole, alongside a fresh random UUID.
   */
  public void createChat(@NonNull final CreateChatRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.createChat(UUID.randomUUID().toString(), pRequestPojo).enqueue(new Callback<CreateChatCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<CreateChatCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to create Chat : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<CreateChatCallPojo> pCall, @NonNull final Response<CreateChatCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final CreateChatCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final CreateChatCallPojo lResultPojo = (CreateChatCallPojo) getResultPojo(pResponse, CreateChatCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to create Chat : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Registers a user with only the global token, since no access token exists yet. On 2xx it
   * stores UserId, AccessToken and the expiry under the same keys callAccessTokenApi writes and
   * rebuilds sUserApi. The next user-level call then passes isToken(2) and skips the token
   * exchange.
   */
  public void createUser(@NonNull final CreateUserRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callGlobalTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        // sGlobalApi was rebuilt by callGlobalTokenApi just before this runnable ran.
        sGlobalApi.createUser(UUID.randomUUID().toString(), pRequestPojo.createPartMap()).enqueue(new Callback<TokenCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to create User : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<TokenCallPojo> pCall, @NonNull final Response<TokenCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final TokenCallPojo lResultPojo = pResponse.body();
                // save Access Token
                final net.grandcentrix.tray.core.PreferenceAccessor<net.grandcentrix.tray.core.TrayItem> lEditor = new net.grandcentrix.tray.AppPreferences(sApp);
                // Written before onSuccess, so a caller that starts a user-level request from
                // onSuccess already finds the new token and provider.
                lEditor.put("UserId", lResultPojo.userId);
                lEditor.put("AccessToken", lResultPojo.token);
                lEditor.put("AccessTokenExpirationed", lResultPojo.expirationedAt);
                // recreate UserAPI
                sUserApi = createMirazoApiProvider(lResultPojo.token);
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final TokenCallPojo lResultPojo = (TokenCallPojo) getResultPojo(pResponse, TokenCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to create User : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Posts the bulk purchase request's part map with a fresh UUID under the access token; the
   * result type is BulksPurchaseCallPojo.
   */
  public void delayPurchase(@NonNull final BulksPurchaseRequestPojo mRequestPojo, @NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.delayPurchase(UUID.randomUUID().toString(), mRequestPojo.createPartMap()).enqueue(new Callback<BulksPurchaseCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<BulksPurchaseCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Delay Purchase : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<BulksPurchaseCallPojo> pCall, @NonNull final Response<BulksPurchaseCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final BulksPurchaseCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final BulksPurchaseCallPojo lResultPojo = (BulksPurchaseCallPojo) getResultPojo(pResponse, BulksPurchaseCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Delay Purchase : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Passes the integer action type to the endpoint as given, with no range check and no UUID.
   */
  public void doAction(final int mActionType, @NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.doAction(mActionType).enqueue(new Callback<DoCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<DoCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to do Action : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<DoCallPojo> pCall, @NonNull final Response<DoCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final DoCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final DoCallPojo lResultPojo = (DoCallPojo) getResultPojo(pResponse, DoCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to do Action : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Sends the profile fields as a part map plus the file part from getFileDataByPart, with a fresh
   * UUID, so text fields and a file travel in one multipart request.
   */
  public void editMe(@NonNull final EditMeRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        // Both the part map and the file part are built inside the runnable, so they reflect
        // pRequestPojo as it stands once the token is ready.
        sUserApi.editMe(UUID.randomUUID().toString(), pRequestPojo.createPartMap(), pRequestPojo.getFileDataByPart()).enqueue(new Callback<EditMeCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<EditMeCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to edit Me : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<EditMeCallPojo> pCall, @NonNull final Response<EditMeCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final EditMeCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final EditMeCallPojo lResultPojo = (EditMeCallPojo) getResultPojo(pResponse, EditMeCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to edit Me : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Reads one chat's messages. chatId selects the chat and the search request object supplies the
   * query map; no UUID is sent.
   */
  public void getChatMessages(@NonNull final String chatId, @NonNull final SearchChatMessagesRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getChatMessages(chatId, pRequestPojo.createQueryMap()).enqueue(new Callback<ChatMessagesCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<ChatMessagesCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Chat Message list : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<ChatMessagesCallPojo> pCall, @NonNull final Response<ChatMessagesCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final ChatMessagesCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final ChatMessagesCallPojo lResultPojo = (ChatMessagesCallPojo) getResultPojo(pResponse, ChatMessagesCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Chat Message list : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Sends no request data beyond what the access-token provider adds to every request.
   */
  public void getChatUnreads(final @NonNull ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getChatUnreads().enqueue(new Callback<ChatUnreadsCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<ChatUnreadsCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Chat Unreads : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<ChatUnreadsCallPojo> pCall, @NonNull final Response<ChatUnreadsCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final ChatUnreadsCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final ChatUnreadsCallPojo lResultPojo = (ChatUnreadsCallPojo) getResultPojo(pResponse, ChatUnreadsCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Chat Unreads : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Lists chats using the query map built from the search request object.
   */
  public void getChats(@NonNull final SearchChatsRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getChats(pRequestPojo.createQueryMap()).enqueue(new Callback<ChatsCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<ChatsCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Chat list : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<ChatsCallPojo> pCall, @NonNull final Response<ChatsCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final ChatsCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final ChatsCallPojo lResultPojo = (ChatsCallPojo) getResultPojo(pResponse, ChatsCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Chat list : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Lists likes using the query map built from the search request object; non-2xx replies arrive
   * as a decoded LikesCallPojo with statusCode set.
   */
  public void getLikes(@NonNull final SearchLikesRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getLikes(pRequestPojo.createQueryMap()).enqueue(new Callback<LikesCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<LikesCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Likes list : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<LikesCallPojo> pCall, @NonNull final Response<LikesCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final LikesCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final LikesCallPojo lResultPojo = (LikesCallPojo) getResultPojo(pResponse, LikesCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Likes list : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Fetches the current user's record. The access token that sUserApi sends is the only input.
   */
  public void getMe(@NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getMe().enqueue(new Callback<MeCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<MeCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Me : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<MeCallPojo> pCall, @NonNull final Response<MeCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final MeCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final MeCallPojo lResultPojo = (MeCallPojo) getResultPojo(pResponse, MeCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Me : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Fetches one message by chat id and numeric message id. It is read-only and sends no UUID,
   * unlike openChatMessage, which takes the same ids.
   */
  public void getMessage(@NonNull final String chatId, final int messageId, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getChatMessage(chatId, messageId).enqueue(new Callback<ChatMessageCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<ChatMessageCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Chat Message : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<ChatMessageCallPojo> pCall, @NonNull final Response<ChatMessageCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final ChatMessageCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final ChatMessageCallPojo lResultPojo = (ChatMessageCallPojo) getResultPojo(pResponse, ChatMessageCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Chat Message : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Fetches points data with no parameters besides the callback, under the access token.
   */
  public void getPoints(@NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getPoints().enqueue(new Callback<PointsCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<PointsCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Points list : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<PointsCallPojo> pCall, @NonNull final Response<PointsCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final PointsCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final PointsCallPojo lResultPojo = (PointsCallPojo) getResultPojo(pResponse, PointsCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Points list : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Fetches one user by pUserId, passed unchanged. A non-2xx reply arrives as onError with a
   * UserCallPojo carrying the HTTP status in statusCode.
   */
  public void getUser(@NonNull final String pUserId, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getUser(pUserId).enqueue(new Callback<UserCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<UserCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get User : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<UserCallPojo> pCall, @NonNull final Response<UserCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final UserCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final UserCallPojo lResultPojo = (UserCallPojo) getResultPojo(pResponse, UserCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get User : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Lists users using the query map built from the search request object.
   */
  public void getUsers(@NonNull final SearchUsersRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.getUsers(pRequestPojo.createQueryMap()).enqueue(new Callback<UsersCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<UsersCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to get Users list : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<UsersCallPojo> pCall, @NonNull final Response<UsersCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final UsersCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final UsersCallPojo lResultPojo = (UsersCallPojo) getResultPojo(pResponse, UsersCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to get Users list : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Calls the login endpoint once an access token is in place. When both stored tokens have
   * lapsed, this first triggers the global-token and access-token requests, so a login can take
   * three round trips.
   */
  public void login(@NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.login().enqueue(new Callback<LoginCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<LoginCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Login : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<LoginCallPojo> pCall, @NonNull final Response<LoginCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final LoginCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final LoginCallPojo lResultPojo = (LoginCallPojo) getResultPojo(pResponse, LoginCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Login : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Calls the logout endpoint. The UserId and tokens in preferences are left as they are here, so
   * isToken(2) keeps reporting the stored access token as valid until its expiry.
   */
  public void logout(@NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.logout().enqueue(new Callback<LogoutCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<LogoutCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Logout : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<LogoutCallPojo> pCall, @NonNull final Response<LogoutCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final LogoutCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final LogoutCallPojo lResultPojo = (LogoutCallPojo) getResultPojo(pResponse, LogoutCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Logout : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Takes the same chat and message ids as getMessage but goes to a separate endpoint, with a
   * fresh UUID per call.
   */
  public void openChatMessage(@NonNull final String chatId, final int messageId, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.openChatMessage(UUID.randomUUID().toString(), chatId, messageId).enqueue(new Callback<OpenMessageCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<OpenMessageCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to open Chat Message : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<OpenMessageCallPojo> pCall, @NonNull final Response<OpenMessageCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final OpenMessageCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final OpenMessageCallPojo lResultPojo = (OpenMessageCallPojo) getResultPojo(pResponse, OpenMessageCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to open Chat Message : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Like cancel, sends mPayload and the part map with a new UUID generated per call, so a repeated
   * call by the caller carries a different UUID.
   */
  public void purchase(@NonNull final String mPayload, @NonNull final PurchaseRequestPojo mRequestPojo, @NonNull final ApiResponse mApiResponse) {
    callAccessTokenApi(mApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.purchase(UUID.randomUUID().toString(), mPayload, mRequestPojo.createPartMap()).enqueue(new Callback<PurchaseCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<PurchaseCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to Purchase : %s", pThrowable.getMessage()), true);
            mApiResponse.onFailure();
            mApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<PurchaseCallPojo> pCall, @NonNull final Response<PurchaseCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final PurchaseCallPojo lResultPojo = pResponse.body();
                mApiResponse.onSuccess(lResultPojo);
              } else {
                final PurchaseCallPojo lResultPojo = (PurchaseCallPojo) getResultPojo(pResponse, PurchaseCallPojo.class);
                mApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to Purchase : %s", pThrowable.getMessage()), true);
              mApiResponse.onFailure();
            }
            mApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Registers the push identifier from the request's part map with a fresh UUID, under the access
   * token.
   */
  public void registerPushId(@NonNull final RegisterPushIdRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.registerPushId(UUID.randomUUID().toString(), pRequestPojo.createPartMap()).enqueue(new Callback<RegisterPushIdCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<RegisterPushIdCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to register Push ID : %s", pThrowable.getMessage()), true);
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<RegisterPushIdCallPojo> pCall, @NonNull final Response<RegisterPushIdCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final RegisterPushIdCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final RegisterPushIdCallPojo lResultPojo = (RegisterPushIdCallPojo) getResultPojo(pResponse, RegisterPushIdCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to register Push ID : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Sends pUserId with a fresh UUID under the access token; the result type is SendLikeCallPojo.
   */
  public void sendLike(@NonNull final String pUserId, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        sUserApi.sendLike(UUID.randomUUID().toString(), pUserId).enqueue(new Callback<SendLikeCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<SendLikeCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to send Like : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<SendLikeCallPojo> pCall, @NonNull final Response<SendLikeCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final SendLikeCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final SendLikeCallPojo lResultPojo = (SendLikeCallPojo) getResultPojo(pResponse, SendLikeCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to send Like : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Needs only the global token, so it works before any access token exists. Its multipart body
   * contains the logs part, which the logging filter drops so that log uploads are not written
   * back into the log.
   */
  public void sendLogs(@NonNull final SendLogsRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callGlobalTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        // sGlobalApi was rebuilt by callGlobalTokenApi just before this runnable ran; no UUID is
        // sent with this call.
        sGlobalApi.sendLogs(pRequestPojo.createPartMap()).enqueue(new Callback<SendLogsCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<SendLogsCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to send Logs : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<SendLogsCallPojo> pCall, @NonNull final Response<SendLogsCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final SendLogsCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final SendLogsCallPojo lResultPojo = (SendLogsCallPojo) getResultPojo(pResponse, SendLogsCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to send Logs : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            pApiResponse.onComplete();
          }
        });
      }
    });
  }

  /**
   * Sends a chat message as text parts plus a file part, with chatId and a fresh UUID. The reply
   * is parsed as a UserPointCallPojo rather than a message type.
   */
  public void sendMessage(@NonNull final String chatId, @NonNull final SendMessageRequestPojo pRequestPojo, @NonNull final ApiResponse pApiResponse) {
    callAccessTokenApi(pApiResponse, new Runnable() {
      @Override
      public void run() {
        // The part map and file part come from the same request object, as in editMe, and are
        // built only after the token step succeeds.
        sUserApi.sendChatMessage(UUID.randomUUID().toString(), chatId, pRequestPojo.createPartMap(), pRequestPojo.getFileDataByPart()).enqueue(new Callback<UserPointCallPojo>() {
          @Override
          public void onFailure(@NonNull final Call<UserPointCallPojo> pCall, @NonNull final Throwable pThrowable) {
            sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to send Chat Message : %s", pThrowable.getMessage()), true);
            pApiResponse.onFailure();
            pApiResponse.onComplete();
          }

          @Override
          public void onResponse(@NonNull final Call<UserPointCallPojo> pCall, @NonNull final Response<UserPointCallPojo> pResponse) {
            try {
              if (pResponse.isSuccessful()) {
                final UserPointCallPojo lResultPojo = pResponse.body();
                pApiResponse.onSuccess(lResultPojo);
              } else {
                final UserPointCallPojo lResultPojo = (UserPointCallPojo) getResultPojo(pResponse, UserPointCallPojo.class);
                pApiResponse.onError(lResultPojo);
              }
            } catch (Exception pThrowable) {
              sApp.getLog().e(String.format(Locale.ENGLISH, "Failure to a Response to send Chat Message : %s", pThrowable.getMessage()), true);
              pApiResponse.onFailure();
            }
            // As in every handler above, onComplete follows whichever of onSuccess, onError or
            // onFailure ran.
            pApiResponse.onComplete();
          }
        });
      }
    });
  }
}
