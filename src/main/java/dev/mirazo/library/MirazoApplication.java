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

import b.o.b_2;

import com.squareup.picasso.Picasso;

import d.a.b.e_2;
import d.a.c.a_2;

import dev.mirazo.library.activity.MirazoActivity;
import dev.mirazo.library.util.MirazoLogUtil;

import h.a0;
import h.h0;
import h.i_2;
import h.l_2;

import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Chappli共通Applicationクラス.<br>
 * アプリケーション全体で使用する機能を保持できる.
 */
public final class MirazoApplication extends b_2 {

  /**
   * {@code mContext}
   */
  @SuppressLint("StaticFieldLeak")
  private static Context mContext;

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
  private static e_2 sWebSocket;

  /**
   * {@code sWebSocketUrl}
   */
  private static String sWebSocketUrl = null;

  /**
   * {@code mAppStatus}
   */
  private byte mAppStatus = 0;

  private void destroyWebSocket() {
    a_2 socket = sWebSocket;
    socket.d("connect", onSocketConnect());
    socket.d("disconnect", onSocketDisconnect());
    socket.d("connect_error", onSocketConnectError());
    socket.d("connect_timeout", onSocketConnectError());
    socket.d("App\\Events\\NotificationCreated", onNotificationCreated());
  }

  public static Context getContext() {
    return mContext;
  }

  private a0.a_2 setSelfSignedCertificate(a0.a_2 builder) {

    if (!isDebug()) {
      return builder;
    }

    try {
      TrustManagerFactory trustManagerFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init((KeyStore) null);
      @SuppressLint("CustomX509TrustManager")
      TrustManager[] trustManagers = new TrustManager[]{
          new X509TrustManager() {
            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @SuppressLint("TrustAllX509TrustManager")
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
              return null;
            }
          }
      };

      if (trustManagers[0] instanceof X509TrustManager) {
        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        //noinspection CustomX509TrustManager,deprecation,CustomHostnameVerifier
        builder.L(new HostnameVerifier() {
          @SuppressLint("BadHostnameVerifier")
          @Override
          public boolean verify(String hostname, SSLSession session) {
            return true;
          }
        });
        SSLSocketFactory factory = sslContext.getSocketFactory();
        builder.P(factory, trustManager);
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
      l_2.a_2 specBuilder = new l_2.a_2(l_2.h_4);
      specBuilder.f(h0.TLS_1_2, h0.TLS_1_1, h0.TLS_1_0);
      specBuilder.c(
          i_2.s,
          i_2.u,
          i_2.l,
          i_2.o,
          i_2.n,
          i_2.q,
          i_2.r,
          i_2.m,
          i_2.p,
          i_2.g,
          i_2.f_4,
          i_2.i);
      l_2 spec = specBuilder.a();
      a0.a_2 clientBuilder = new a0.a_2();
      clientBuilder.e(Collections.singletonList(spec));
      a0 client = setSelfSignedCertificate(clientBuilder).b();
      d.a.b.b_2.b(client);
      d.a.b.b_2.a(client);
      d.a.b.b_2.a_2 socketBuilder = new d.a.b.b_2.a_2();
      socketBuilder.k = client;
      socketBuilder.j = client;
      e_2 socket = d.a.b.b_2.c(sWebSocketUrl, socketBuilder);
      sWebSocket = socket;
      socket.e("connect", onSocketConnect());
      socket.e("disconnect", onSocketDisconnect());
      socket.e("connect_error", onSocketConnectError());
      socket.e("connect_timeout", onSocketConnectTimeout());
      socket.e("App\\Events\\NotificationCreated", onNotificationCreated());
    } catch (URISyntaxException e) {
    }
  }

  public String getApiUrl() {
    return sApiUrl;
  }

  public byte getAppStatus() {
    return mAppStatus;
  }

  @SuppressLint({"HardwareIds", "MissingPermission"})
  public String getDeviceId() {

    if (b.g.e.a_2.a(this, Manifest.permission.READ_PHONE_STATE) != 0) {
      return null;
    }

    g.a.a.a_2 appPrefs = new g.a.a.a_2(getContext());
    String deviceId = appPrefs.p("DeviceId", null);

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
      appPrefs.i("DeviceId", deviceId);
    }

    return deviceId;
  }

  public MirazoLogUtil getLog() {
    return sLog;
  }

  public Picasso getPicasso() {
    return sPicasso;
  }

  public e_2 getSocket() {
    if (sWebSocket == null) {
      setupWebSocket();
    }
    return sWebSocket;
  }

  public int getVersionCode() {
    int result;
    try {
      result = Integer.parseInt(sBuildConfig.get("VERSION_CODE"));
    } catch (Exception e) {
      result = 0;
    }
    return result;
  }

  public String getVersionName() {
    String result;
    try {
      result = sBuildConfig.get("VERSION_NAME");
    } catch (Exception e) {
      result = "0.0.0";
    }
    return result;
  }

  public boolean isDebug() {
    boolean result;
    try {
      result = Boolean.parseBoolean(sBuildConfig.get("DEBUG"));
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  public boolean isForeground() {
    return mAppStatus > 0;
  }

  public boolean isNetwork() {
    ConnectivityManager manager = (ConnectivityManager)
        mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean result = false;
    if (manager != null) {
      if (23 <= Build.VERSION.SDK_INT) {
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

    mContext = this;

    registerActivityLifecycleCallbacks(new MirazoActivityLifecycleCallbacks());

    if (sFirstFlag) {
      String tagName = "MirazoApp";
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

      MirazoApplication.this.setupPicasso();
      MirazoApplication.this.setupWebSocket();

    }

  }

  protected a_2.a_3 onNotificationCreated() {
    return new a_2.a_3() {
      @Override
      public void call(final Object... args) {
        sLog.e("Echo Notification", true);
      }
    };
  }

  protected a_2.a_3 onSocketConnect() {
    return new a_2.a_3() {
      @Override
      public void call(final Object... args) {
        sLog.d("Echo Connect", true);
      }
    };
  }

  protected a_2.a_3 onSocketConnectError() {
    return new a_2.a_3() {
      @Override
      public void call(final Object... args) {
        sLog.e(String.format("Echo Connect Error by %s", args[0].toString()), true);
      }
    };
  }

  protected a_2.a_3 onSocketConnectTimeout() {
    return new a_2.a_3() {
      @Override
      public void call(final Object... args) {
        sLog.e(String.format("Echo Connect Timeout by %s", args[0].toString()), true);
      }
    };
  }

  protected a_2.a_3 onSocketDisconnect() {
    return new a_2.a_3() {
      @Override
      public void call(final Object... args) {
        sLog.d("Echo Disconnect", true);
      }
    };
  }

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

  public void setupPicasso() {

    if (sPicasso != null) {
      return;
    }

    l_2.a_2 specBuilder = new l_2.a_2(l_2.h_4);
    specBuilder.f(h0.TLS_1_2, h0.TLS_1_1, h0.TLS_1_0);
    specBuilder.c(
        i_2.s,
        i_2.u,
        i_2.l,
        i_2.o,
        i_2.n,
        i_2.q,
        i_2.r,
        i_2.m,
        i_2.p,
        i_2.g,
        i_2.f_4,
        i_2.i);
    l_2 spec = specBuilder.a();
    a0.a_2 clientBuilder = new a0.a_2();
    clientBuilder.e(Collections.singletonList(spec));
    clientBuilder = setSelfSignedCertificate(clientBuilder);

    Picasso.Builder builder = new Picasso.Builder(mContext);
    builder.b(new c.e.a.a_2(clientBuilder.b()));
    Picasso picasso = builder.build();
    if (isDebug()) {
      picasso.m(true);
      picasso.n(true);
    }
    Picasso.setSingletonInstance(picasso);
    sPicasso = new Picasso.Builder(mContext).build();
  }


  public class MirazoActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private byte running = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
      }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
      }
    }

    @Override
    public void onActivityResumed(Activity activity) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
      }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
      }
    }

    @Override
    public void onActivityStarted(Activity activity) {

      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
        if (++running == 1) {
          mAppStatus = 99;
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("STATUS_ACTION");
          broadcastIntent.putExtra("AppStatus", mAppStatus);
          mirazoActivity.getBroadcastReceiver().d(broadcastIntent);
        } else if (running > 1) {
          mAppStatus = 1;
        }
      }
    }

    @Override
    public void onActivityStopped(Activity activity) {
      if (activity instanceof MirazoActivity) {
        MirazoActivity mirazoActivity = (MirazoActivity) activity;
        if (--running == 0) {
          mAppStatus = 0;
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("STATUS_ACTION");
          broadcastIntent.putExtra("AppStatus", mAppStatus);
          mirazoActivity.getBroadcastReceiver().d(broadcastIntent);
        }
      }
    }
  }

}
