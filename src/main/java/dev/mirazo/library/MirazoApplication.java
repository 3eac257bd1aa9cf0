/*
 * Holds process-wide services for an Android app: a static context, log helper, Picasso image
 * loader, a Socket.IO client and URLs read from manifest metadata. onCreate stores the context,
 * registers the activity lifecycle tracker and, once per process, reads the URLs, then builds the
 * logger, Picasso and the socket. Both network clients share one TLS setup and, when isDebug is
 * true, the trust settings from setSelfSignedCertificate. isDebug and the version getters read the
 * map given to setBuildConfig. The lifecycle tracker counts started MirazoActivity instances to
 * set mAppStatus and broadcast foreground and background changes.
 */
package dev.mirazo.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.Picasso;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import dev.mirazo.library.activity.MirazoActivity;
import dev.mirazo.library.enumerate.AppStatus;
import dev.mirazo.library.util.MirazoLogUtil;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Chappli共通Applicationクラス.<br>
 * アプリケーション全体で使用する機能を保持できる.
 */
public final class MirazoApplication extends MultiDexApplication {

  /**
   * {@code sContext}
   */
  @SuppressLint("StaticFieldLeak")
  private static Context sContext;

  /**
   * {@code sApiUrl}
   */
  private static String sApiUrl = null;

  /**
   * {@code sBuildConfig}
   */
  private static Map<String, String> sBuildConfig;


  /**
   * {@code sDeviceId}
   */
  private static String sDeviceId = null;

  /**
   * {@code sFirstFlag}
   */
  private static boolean sFirstFlag = true;

  /**
   * {@code sLog}
   */
  private static MirazoLogUtil sLog;

  /**
   * {@code sPicasso}
   */
  @SuppressLint("StaticFieldLeak")
  private static Picasso sPicasso;

  /**
   * {@code sWebSocket}
   */
  private static Socket sWebSocket;

  /**
   * {@code sWebSocketUrl}
   */
  private static String sWebSocketUrl = null;

  /**
   * {@code mAppStatus}
   */
  private byte mAppStatus = 0;

  /**
   * Removes the listeners for the five events that setupWebSocket registers, then closes the
   * socket; does nothing when no socket was ever created.
   */
  private void destroyWebSocket() {
    Socket socket = sWebSocket;
    if (socket == null) {
      return;
    }
    socket.off("connect");
    socket.off("disconnect");
    socket.off("connect_error");
    socket.off("connect_timeout");
    socket.off("App\\Events\\NotificationCreated");
    socket.close();
  }

  public static Context getContext() {
    return sContext;
  }

  /**
   * Only in debug builds, swaps in an SSL context built from the platform's default X509 trust
   * manager and OkHttp's hostname verifier; release builds get the builder back unchanged. Any
   * exception here, including the one thrown when the first trust manager is not X509, is caught
   * and the builder is returned with whatever settings were applied before the failure.
   */
  private OkHttpClient.Builder setSelfSignedCertificate(OkHttpClient.Builder builder) {

    if (!isDebug()) {
      return builder;
    }

    try {
      TrustManagerFactory trustManagerFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory use the system's default trusted certificates.
      trustManagerFactory.init((KeyStore) null);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

      if (trustManagers[0] instanceof X509TrustManager) {
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        builder.hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        SSLSocketFactory factory = sslContext.getSocketFactory();
        builder.sslSocketFactory(factory, trustManager);
      } else {
        throw new IllegalStateException("Unexpected default trust managers:"
            + Arrays.toString(trustManagers));
      }
    } catch (Exception e) {
    }
    return builder;
  }

  private void setupWebSocket() {
    try {
      // The connection spec limits the client to TLS 1.2, 1.1 and 1.0 with the cipher suites
      // listed; setupPicasso builds the same spec, so both clients negotiate alike.
      ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
      specBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
      specBuilder.cipherSuites(
          CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
          CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
          CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
          CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
          CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
          CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
          CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
          CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
          CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
          CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
          CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
          CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
      ConnectionSpec spec = specBuilder.build();
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      clientBuilder.connectionSpecs(Collections.singletonList(spec));
      OkHttpClient client = setSelfSignedCertificate(clientBuilder).build();
      // Sets the client as the library-wide default and also in the options below, so this socket
      // and any socket made later through IO use it.
      io.socket.client.IO.setDefaultOkHttpWebSocketFactory(client);
      io.socket.client.IO.setDefaultOkHttpCallFactory(client);
      io.socket.client.IO.Options socketBuilder = new io.socket.client.IO.Options();
      socketBuilder.callFactory = client;
      socketBuilder.webSocketFactory = client;
      // If sWebSocketUrl cannot be parsed, URISyntaxException is caught, sWebSocket stays null and
      // getSocket retries setup on its next call.
      Socket socket = io.socket.client.IO.socket(sWebSocketUrl, socketBuilder);
      sWebSocket = socket;
      socket.on("connect", onSocketConnect());
      socket.on("disconnect", onSocketDisconnect());
      socket.on("connect_error", onSocketConnectError());
      socket.on("connect_timeout", onSocketConnectTimeout());
      socket.on("App\\Events\\NotificationCreated", onNotificationCreated());
    } catch (URISyntaxException e) {
    }
  }

  public String getApiUrl() {
    return sApiUrl;
  }

  public byte getAppStatus() {
    return mAppStatus;
  }

  /**
   * Returns null without the phone-state permission. Otherwise returns the id stored under
   * "DeviceId" in Tray preferences, or reads one and stores it: API 26 and below use getDeviceId,
   * 27 and 28 use getImei, 29 and above use Settings.Secure.ANDROID_ID. A stored null is read back
   * as missing, so the lookup repeats on the next call.
   */
  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getDeviceIdentifier() {

    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
      return null;
    }

    net.grandcentrix.tray.AppPreferences appPrefs = new net.grandcentrix.tray.AppPreferences(getContext());
    String deviceId = appPrefs.getString("DeviceId", null);

    if (deviceId == null) {
      TelephonyManager telephonyManager =
          (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
        deviceId = telephonyManager.getDeviceId();
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        deviceId = telephonyManager.getImei();
      } else {
        deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      appPrefs.put("DeviceId", deviceId);
    }

    return deviceId;
  }

  public MirazoLogUtil getLog() {
    return sLog;
  }

  public Picasso getPicasso() {
    return sPicasso;
  }

  /**
   * Builds the socket lazily when onCreate's setup left none; may still return null if setup fails
   * again.
   */
  public Socket getSocket() {
    if (sWebSocket == null) {
      setupWebSocket();
    }
    return sWebSocket;
  }

  /**
   * Falls back to 0 when the build-config map is unset or "VERSION_CODE" is absent or not a
   * number; for example, a missing key gives parseInt(null), which throws and yields 0.
   */
  public int getVersionCode() {
    int result;
    try {
      result = Integer.parseInt(sBuildConfig.get("VERSION_CODE"));
    } catch (Exception e) {
      result = 0;
    }
    return result;
  }

  /**
   * Only an unset map gives "0.0.0"; a map without "VERSION_NAME" returns null, because Map.get
   * does not throw.
   */
  public String getVersionName() {
    String result;
    try {
      result = sBuildConfig.get("VERSION_NAME");
    } catch (Exception e) {
      result = "0.0.0";
    }
    return result;
  }

  /**
   * An unset map throws inside the try and gives false; a missing key or any text other than
   * "true" (case ignored) also gives false.
   */
  public boolean isDebug() {
    boolean result;
    try {
      result = Boolean.parseBoolean(sBuildConfig.get("DEBUG"));
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  /**
   * True when mAppStatus holds a positive value.
   */
  public boolean isForeground() {
    return mAppStatus > 0;
  }

  /**
   * Reports a connection only on API 23 and above, and only when the active network has a cellular
   * or Wi-Fi transport; a network with only other transports, or no active network, gives false.
   */
  public boolean isNetwork() {
    ConnectivityManager manager = (ConnectivityManager)
        sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean result = false;
    if (manager != null) {
      if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        if (capabilities != null) {
          result = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
              || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
      }
    }
    return result;
  }

  public boolean isSocket() {
    return sWebSocket != null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Stored first, because setupPicasso and isNetwork read sContext rather than this.
    sContext = this;

    registerActivityLifecycleCallbacks(new MirazoActivityLifecycleCallbacks());

    if (sFirstFlag) {
      String tagName = "MirazoApp";
      // With a site_url value S, the API base becomes S + "/api/" and the socket URL becomes S +
      // ":6001/"; the tag falls back to "MirazoApp" only if the package lookup fails.
      try {
        ApplicationInfo applicationInfo = getPackageManager()
            .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        tagName = applicationInfo.metaData.getString("mirazo.tag_app_name");
        sApiUrl = applicationInfo.metaData.getString("mirazo.site_url") + "/api/";
        sWebSocketUrl = applicationInfo.metaData.getString("mirazo.site_url") + ":6001/";
      } catch (PackageManager.NameNotFoundException ignored) {
        // nothing
      }

      sLog = new MirazoLogUtil(this, tagName);
      sFirstFlag = false;

      // Order matters: both setups need sWebSocketUrl and the logger from above, and their debug
      // branches see whatever setBuildConfig stored before this point, or false if it was not yet
      // called.
      setupPicasso();
      setupWebSocket();

    }

  }

  protected Emitter.Listener onNotificationCreated() {
    return new Emitter.Listener() {
      @Override
      public void call(final Object... args) {
        sLog.e("Echo Notification", true);
      }
    };
  }

  protected Emitter.Listener onSocketConnect() {
    return new Emitter.Listener() {
      @Override
      public void call(final Object... args) {
        sLog.d("Echo Connect", true);
      }
    };
  }

  /**
   * The message embeds the string form of the first event argument.
   */
  protected Emitter.Listener onSocketConnectError() {
    return new Emitter.Listener() {
      @Override
      public void call(final Object... args) {
        sLog.e(String.format("Echo Connect Error by %s", args[0].toString()), true);
      }
    };
  }

  protected Emitter.Listener onSocketConnectTimeout() {
    return new Emitter.Listener() {
      @Override
      public void call(final Object... args) {
        sLog.e(String.format("Echo Connect Timeout by %s", args[0].toString()), true);
      }
    };
  }

  protected Emitter.Listener onSocketDisconnect() {
    return new Emitter.Listener() {
      @Override
      public void call(final Object... args) {
        sLog.d("Echo Disconnect", true);
      }
    };
  }

  /**
   * cancelAll stops every job this app has scheduled; the socket is then closed before the
   * framework's own teardown runs.
   */
  @Override
  public void onTerminate() {

    // ジョブスケジューラの停止
    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler != null) {
      getLog().i("mJobScheduler");
      jobScheduler.cancelAll();
    }

    // WebSocketの停止
    destroyWebSocket();

    super.onTerminate();

  }

  /**
   * {@code Set BuildConfig}
   */
  public void setBuildConfig(Map<String, String> buildConfig) {
    sBuildConfig = buildConfig;
  }

  /**
   * Returns at once if a loader was already built, which also keeps Picasso.setSingletonInstance
   * from being called a second time, since Picasso rejects a second singleton. In debug builds it
   * turns on Picasso's source indicators and logging.
   */
  public void setupPicasso() {

    if (sPicasso != null) {
      return;
    }

    ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
    specBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
    specBuilder.cipherSuites(
        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
        CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
        CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
        CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);
    ConnectionSpec spec = specBuilder.build();
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    clientBuilder.connectionSpecs(Collections.singletonList(spec));
    // Applied before build so debug trust settings reach the downloader's OkHttp client.
    clientBuilder = setSelfSignedCertificate(clientBuilder);

    Picasso.Builder builder = new Picasso.Builder(sContext);
    builder.downloader(new com.squareup.picasso.OkHttp3Downloader(clientBuilder.build()));
    Picasso picasso = builder.build();
    if (isDebug()) {
      picasso.setIndicatorsEnabled(true);
      picasso.setLoggingEnabled(true);
    }
    Picasso.setSingletonInstance(picasso);
    sPicasso = picasso;
  }


  /**
   * Counts how many MirazoActivity instances are between started and stopped; other activities are
   * ignored, and the only callbacks that act are started and stopped.
   */
  public class MirazoActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private byte running = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      if (activity instanceof MirazoActivity) {
      }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      if (activity instanceof MirazoActivity) {
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      if (activity instanceof MirazoActivity) {
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {
      if (activity instanceof MirazoActivity) {
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      if (activity instanceof MirazoActivity) {
      }
    }

    @Override
    public void onActivityStarted(Activity activity) {

      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
        // A count going from 0 to 1 means the app came back into view, so the status is set and
        // broadcast with action "STATUS_ACTION" through the activity's broadcast manager; later
        // starts only set FOREGROUND, without a broadcast.
        if (++running == 1) {
          mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("STATUS_ACTION");
          broadcastIntent.putExtra("AppStatus", mAppStatus);
          mirazoActivity.getBroadcastManager().sendBroadcast(broadcastIntent);
        } else if (running > 1) {
          mAppStatus = AppStatus.FOREGROUND;
        }
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
        // Reaching 0 means the last tracked activity left view; only then is BACKGROUND set and
        // broadcast.
        if (--running == 0) {
          mAppStatus = AppStatus.BACKGROUND;
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("STATUS_ACTION");
          broadcastIntent.putExtra("AppStatus", mAppStatus);
          mirazoActivity.getBroadcastManager().sendBroadcast(broadcastIntent);
        }
      }
    }
  }

}
