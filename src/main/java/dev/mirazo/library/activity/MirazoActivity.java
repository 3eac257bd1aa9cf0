/*
 * Base activity shared by this library's screens. onCreate binds it to the application object,
 * builds the API manager, registers a local status receiver and binds views, and onDestroy
 * unregisters the receiver. Permission handling keeps a set of permissions with an open request,
 * so isPermission asks for each one only once while that request is open.
 * onRequestPermissionsResult clears that entry and dispatches to the overridable success and
 * failure callbacks. The remaining helpers subscribe to and listen on the application's socket,
 * with event names prefixed by "App\\Events\\".
 */
package dev.mirazo.library.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import dev.mirazo.library.MirazoApplication;
import dev.mirazo.library.manager.MirazoApiManager;
import dev.mirazo.library.pojo.ActivityResultPojo;
import dev.mirazo.library.receiver.MirazoStatusReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MirazoActivity extends AppCompatActivity {
  /**
   * Static, so every activity shares one application reference; each onCreate sets it again.
   */
  @SuppressLint("StaticFieldLeak")
  protected static MirazoApplication sApp;

  /** ユーザの権限リクエストチェックブロック */
  private HashSet<String> mRequestPermission;

  /**
   * Walks the view tree depth first and clears the drawable of every ImageView, ImageButton
   * included, so the images can be released. Other views are only descended into.
   */
  protected static final void cleanupView(View pView) {
    if (pView instanceof ImageButton) {
      ((ImageButton)pView).setImageDrawable(null);
    } else if (pView instanceof ImageView) {
      ((ImageView)pView).setImageDrawable(null);
    }

    if (pView instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup)pView;
      int num = vg.getChildCount();
      for (int i = 0; i < num; i++) {
        cleanupView(vg.getChildAt(i));
      }
    }
  }

  protected ActivityResultPojo mActivityResult;

  /** ローディング画面の表示系 */
  protected RelativeLayout mProgressbar;

  protected boolean mWebSocketFlag = false;

  /** ステータス受信用レシーバ */
  private BroadcastReceiver mReceiver;

  /** ＜＜サブクラス用＞＞端末連携をするための変数OBJ */
  protected MirazoApiManager mApiManager;

  private androidx.localbroadcastmanager.content.LocalBroadcastManager mBroadcastManager;

  protected View mRootView;

  /**
   * Static, so values set before an activity is created reach the application in that activity's
   * onCreate.
   */
  private static Map<String, String> sBuildConfig;

  /**
   * Writes the shared static map, creating it on first use. Values are stored as strings, e.g.
   * true and 12 become "true" and "12", and each call overwrites all three keys.
   */
  public void setBuildConfig(boolean pDebug, int pVersionCode,
                             String pVersionName) {
    if (sBuildConfig == null) {
      sBuildConfig = new HashMap<String, String>();
    }

    sBuildConfig.put("DEBUG", String.valueOf(pDebug));
    sBuildConfig.put("VERSION_CODE", String.valueOf(pVersionCode));
    sBuildConfig.put("VERSION_NAME", pVersionName);
  }

  /**
   * ＜＜サブクラス用＞＞権限許可をされなかった時の継承処理(権限許可申請をしてくださいなど)
   *
   */
  protected void callbackPermissionsFailure(int pRequestCode) { }

  /**
   * ＜＜サブクラス用＞＞権限許可をした時の処理継承(requestCodeに対して何をするか)
   *
   */
  protected void callbackPermissionsSuccess(int pRequestCode) { }

  protected void destroyEchoEvent(String pEvent) {
    // Removes the listeners for the event name built the same way as in setEchoEvent.
    sApp.getSocket().off("App\\Events\\" + pEvent);
  }

  public androidx.localbroadcastmanager.content.LocalBroadcastManager getBroadcastManager() {
    return mBroadcastManager;
  }

  /**
   * Permission系処理
   *
   */
  protected boolean isPermission(String pPermission, int pCode) {
    return isPermission(pPermission, pCode, true);
  }

  /**
   * ＜＜基本動作＞＞ Permission確認と解析(無ければ処理停止の後リクエスト処理が自動的に入ります)
   *
   */
  protected boolean isPermission(String pPermission, int pCode, boolean pRequest) {
    // Below API 23 permissions are granted at install, so the check always passes.
    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(this, pPermission) != PackageManager.PERMISSION_GRANTED) {
        // A permission already in the set has a request open, so the call returns false without
        // asking again. For example, two calls in a row give one dialog and two false results.
        if (!mRequestPermission.contains(pPermission)) {
          // When pRequest is false, nothing is requested and nothing is marked as pending.
          if (pRequest) {
            mRequestPermission.add(pPermission);
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[] { pPermission }, pCode);
            sApp.getLog().i(String.format("is Permission to %s Request", pPermission), true);
          }
        }
        // false tells the caller to stop; the outcome arrives later in onRequestPermissionsResult.
        return false;
      } else {
        sApp.getLog().i(String.format("is Permission to %s Allowed", pPermission), true);
        return true;
      }
    } else {
      sApp.getLog().i("is Permission to SDK Version Under 23", true);
      return true;
    }
  }

  protected void joinEcho(String pEvent, io.socket.client.Ack pListener) {
    JSONObject auth = new JSONObject();
    JSONObject headers = new JSONObject();
    JSONObject arg = new JSONObject();

    try {
      // Subscribes to the channel named "private-" plus the event.
      arg.put("channel", "private-" + pEvent);
      arg.put("name", "subscribe");

      // A new random 40-character alphanumeric value is generated for each call.
      headers.put("X-CSRF-TOKEN", org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(40));
      auth.put("headers", headers);

      arg.put("auth", auth);

    } catch (JSONException e) {
      // On a JSON error nothing is emitted and pListener is never called.
      return ;
    }

    sApp.getSocket().emit("subscribe", arg, pListener);
  }

  @Override
  @SuppressLint("MissingSuperCall")
  protected void onActivityResult(int pRequestCode, int pResultCode, Intent pResultIntent) {
    // Only the latest result is kept, each call replacing the previous one, for subclasses to
    // read.
    mActivityResult = new ActivityResultPojo(pRequestCode, pResultCode,
      pResultIntent);
  }

  @Override
  protected void onCreate(Bundle pSavedInstanceState) {
    super.onCreate(pSavedInstanceState);

    sApp = (MirazoApplication)getApplication();
    // If setBuildConfig has not run yet, the static map is still null when handed over.
    sApp.setBuildConfig(sBuildConfig);
    // Created per activity instance, so open requests are not shared between screens.
    mRequestPermission = new HashSet<>();
    mApiManager = new MirazoApiManager(sApp);

    mBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext());
    mReceiver = new MirazoStatusReceiver(sApp, mApiManager);
    IntentFilter filter = new IntentFilter();
    filter.addAction("STATUS_ACTION");
    // Only broadcasts with the "STATUS_ACTION" action reach MirazoStatusReceiver. It is
    // unregistered again in onDestroy.
    mBroadcastManager.registerReceiver(mReceiver, filter);

    // BindView変数の有効化
    ButterKnife.bind(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in onCreate; the same mReceiver instance is passed back.
    mBroadcastManager.unregisterReceiver(mReceiver);

    System.gc();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions,
                                         int[] pGrantResults) {
    // Only the first permission is examined, matching the single-permission requests that
    // isPermission makes.
    if (0 < pPermissions.length &&
        0 < pGrantResults.length && !mRequestPermission.isEmpty() &&
            mRequestPermission.contains(pPermissions[0])) {
      mRequestPermission.remove(pPermissions[0]);
    }

    // リクエストが中断された場合は結果が空になる
    if (pPermissions.length == 0 || pGrantResults.length == 0) {
      // The interrupted request is no longer pending, so it may be asked for again.
      mRequestPermission.clear();
      return;
    }

    // Only the first grant result decides which callback runs, and the original request code is
    // passed on.
    if (pGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
      sApp.getLog().i(String.format("Request Permission to %s Allowed", pPermissions[0]), true);
      callbackPermissionsSuccess(pRequestCode);
    } else {
      sApp.getLog().i(String.format("Request Permission to %s Block", pPermissions[0]), true);
      callbackPermissionsFailure(pRequestCode);
    }
  }

  protected void setEchoEvent(String pEvent, io.socket.emitter.Emitter.Listener pListener) {
    // Registers pListener under the event name with the "App\\Events\\" prefix, the same name that
    // destroyEchoEvent removes.
    sApp.getSocket().on("App\\Events\\" + pEvent, pListener);
  }
}
