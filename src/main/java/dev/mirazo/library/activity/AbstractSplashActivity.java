/*
 * Runs the start-up authorization flow for a splash screen: onCreate calls initApplication, which
 * leads through checkAuth to checkAttack. checkAttack needs READ_PHONE_STATE, and when it is
 * missing the base class requests it and the flow resumes from callbackPermissionsSuccess. Outside
 * debug builds it then runs the device checks in order, and if all pass, checkExistence asks the
 * server through mApiManager. CheckResponse turns the reply into one call of the abstract
 * callbackAuthSuccess or callbackAuthFailure with a Constants code, and subclasses decide what the
 * screen does next.
 */
package dev.mirazo.library.activity;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import dev.mirazo.library.interfaces.ApiResponse;
import dev.mirazo.library.pojo.call.AbstractCallPojo;
import dev.mirazo.library.pojo.call.CheckCallPojo;
import dev.mirazo.library.pojo.request.RegisterPushIdRequestPojo;
import dev.mirazo.library.system.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractSplashActivity extends MirazoActivity {
  /** エミュレータ解析項目 */
  private int[] mSensorList = new int[] {
    Sensor.TYPE_ACCELEROMETER,
  };

  /** リリースエミュレータ解析項目 */
  private String[] mEmulatorList = new String[] {
    "Genymotion", "Nox",
  };

  /**
   * バージョン確認
   *
   */
  private boolean checkVersion(String pServer) {
    // The app's own version, in dot-separated numeric parts like the server value.
    String myself = getMyselfVersion();

    // A missing server version counts as up to date, so the flow reports a plain success rather
    // than an old version.
    if (pServer == null) {
      return true;
    }
    // Only the first three parts are compared, and any further parts are ignored. Parts missing
    // from either value are not compared; a non-numeric part throws here.
    String[] server = pServer.split("\\.");
    String[] myselfs = myself.split("\\.");

    // 上位の桁から順に比較し、最初に異なる桁で新旧を判定
    for (int i = 0; i < 3 && i < server.length && i < myselfs.length; i++) {
      int serverPart = Integer.parseInt(server[i]);
      int myselfPart = Integer.parseInt(myselfs[i]);
      // Example: server "1.0.9" against "1.0.10" agrees on 1 and 0, then 9 < 10 returns true;
      // server "1.1.0" stops at 1 > 0 and returns false.
      if (serverPart != myselfPart) { return serverPart < myselfPart; }
    }
    // Equal first three parts, or too few parts to compare, count as up to date.
    return true;
  }

  private boolean isDeviceId() {
    String deviceId = sApp.getDeviceIdentifier();
    // Fails when the identifier consists only of '0' characters. A null identifier throws here,
    // and checkAttack catches that like any failed check.
    return !deviceId.matches("0*");
  }

  /**
   * Returns false, meaning a failed check, when Build.MANUFACTURER or Build.MODEL contains any
   * entry of mEmulatorList, ignoring case. The same list serves both fields.
   */
  private boolean isEmulator() {
    Pattern filter;
    Matcher matcher;

    String MANUFACTURER = android.os.Build.MANUFACTURER;
    for (String _manufacturer : mEmulatorList) {
      // Each entry is inserted into the pattern as-is, so it is read as a regular expression, and
      // wrapped in .* it matches anywhere in the string.
      filter = Pattern.compile(String.format("(?i).*%s.*", _manufacturer));
      matcher = filter.matcher(MANUFACTURER);
      if (matcher.find()) { return false; }
    }

    String MODEL = android.os.Build.MODEL;
    for (String _model : mEmulatorList) {
      filter = Pattern.compile(String.format("(?i).*%s.*", _model));
      matcher = filter.matcher(MODEL);
      if (matcher.find()) { return false; }
    }

    return true;
  }

  private boolean isSafetyNet() {
    // TODO : SafetyNet検知
    return true;
  }

  /**
   * センサー確認
   * 物理デバイスならセンサーが存在するが、エミュレータならセンサーが軒並ニュール
   *
   */
  private boolean isSensor() {
    // Fails as soon as any sensor type in mSensorList has no default sensor. With the current
    // list, a device without an accelerometer is rejected.
    SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

    for (int checkType : mSensorList) {
      Sensor _sensor = sensorManager.getDefaultSensor(checkType);
      if (_sensor == null) { return false; }
    }

    return true;
  }

  /**
   * ＜＜サブクラス用＞＞ 認証中に失敗した場合処理が継承されます
   *
   */
  protected abstract void callbackAuthFailure(int pCallbackStatus);

  /**
   * ＜＜サブクラス用＞＞ 認証中に成功した場合処理が継承されます
   *
   */
  protected abstract void callbackAuthSuccess(int pCallbackStatus);

  /**
   * A refused permission only reaches this empty override, so neither auth callback is called and
   * the flow stops there.
   */
  @Override
  protected void callbackPermissionsFailure(int pRequestCode) {

  }

  @Override
  protected void callbackPermissionsSuccess(int pRequestCode) {
    // Both phone request codes restart checkAttack from the top, which re-checks the now granted
    // permission and continues with the device checks.
    switch (pRequestCode) {
      // 電話情報
      case Constants.REQUEST_CODE_PERMISSION_PHONE:
      case Constants.REQUEST_CODE_PERMISSION_PRIVILEGED_PHONE:
        checkAttack();
        break;

      default:
        break;
    }
  }

  /**
   * 端末への攻撃(エミュレータ等)を確認し、問題なければ存在確認を実行します
   *
   */
  protected void checkAttack() {
    sApp.getLog().i("check Attack", true);
    // Until READ_PHONE_STATE is granted, this returns after isPermission has requested it. The
    // result comes back through callbackPermissionsSuccess, which calls this method again.
    if (!isPermission(Manifest.permission.READ_PHONE_STATE, Constants.REQUEST_CODE_PERMISSION_PHONE)) { return; }

    String exception = null;

    //  android 10 以上の場合
    if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
      if (!isPermission(Manifest.permission.READ_PHONE_STATE, Constants.REQUEST_CODE_PERMISSION_PRIVILEGED_PHONE)) { return; }

      // 端末IDの取得
      sApp.getDeviceIdentifier();

      // Debug builds skip all device checks and go straight to the server lookup.
      if (sApp.isDebug()) {
        checkExistence();
        return;
      }

      // Checks run in a fixed order, and the first failure throws an Exception named after it.
      // That name is logged below, and the remaining checks are not run.
      try {
        if (!isSafetyNet())  {
          throw new Exception("SafetyNet");
        }
        if (!isSensor())  {
          throw new Exception("Sensor");
        }
        if (!isEmulator())  {
          throw new Exception("Emulator");
        }
        if (!isDeviceId())  {
          throw new Exception("DeviceId");
        }

        // 攻撃がなければ既存ユーザかチェック
        checkExistence();
        return;

      } catch (Throwable e) {
        // Any Throwable, not only the check failures, ends the flow the same way, and its message
        // may be null.
        exception = e.getMessage();
      }

    // android 10未満の場合
    } else {
      // 端末IDの取得
      sApp.getDeviceIdentifier();

      if (sApp.isDebug()) {
        checkExistence();
        return;
      }

      try {
        if (!isSafetyNet())  {
          throw new Exception("SafetyNet");
        }
        if (!isSensor())  {
          throw new Exception("Sensor");
        }
        if (!isEmulator())  {
          throw new Exception("Emulator");
        }
        if (!isDeviceId())  {
          throw new Exception("DeviceId");
        }

        // 攻撃がなければ既存ユーザかチェック
        checkExistence();
        return;

      } catch (Throwable e) {
        exception = e.getMessage();
      }
    }

    // Reached only when something in either branch threw. Every such case is reported with the
    // same emulator error code, whichever check raised it.
    sApp.getLog().e(String.format("Failure to check Attack by %s", exception), true);
    callbackAuthFailure(Constants.REQUEST_CODE_AUTH_ERROR_EMULATOR);
    return;
  }

  /**
   * 以降の処理条件を判定・解析します
   *
   */
  protected void checkAuth() {
    // Authorization begins with the device checks. Subclasses may override this protected method
    // to change the first step.
    checkAttack();
  }

  /**
   * 連携端末の存在確認を実行
   *
   */
  protected void checkExistence() {
    sApp.getLog().i("check Existence", true);
    if (!isPermission(Manifest.permission.READ_PHONE_STATE, Constants.REQUEST_CODE_PERMISSION_PHONE)) { return; }

    // The reply arrives asynchronously through CheckResponse, which decides which auth callback
    // runs.
    mApiManager.check(new CheckResponse());
  }

  /**
   * チェック結果の分類
   *
   */
  private class CheckResponse implements ApiResponse {
    @Override
    public void onSuccess(AbstractCallPojo pPojo) {
      CheckCallPojo pojo = (CheckCallPojo)pPojo;

      // true covers an equal or newer app version and a missing server version; false means the
      // server reports a newer one.
      if (checkVersion(pojo.version)) {
        callbackAuthSuccess(Constants.REQUEST_CODE_ACTION_AUTH_SUCCESS);

      // サーバ側のバージョンが新しい場合
      } else {
        callbackAuthSuccess(Constants.REQUEST_CODE_ACTION_AUTH_OLD);
      }
    }

    @Override
    public void onError(AbstractCallPojo pPojo) {
      // A 404 is a normal result for a new user, so it goes to callbackAuthSuccess. Any other
      // status goes to callbackAuthFailure with the status itself.
      switch (pPojo.statusCode) {
        // 既存ユーザDBにない場合
        case 404:
          sApp.getLog().i("Success to check Existence : not Found", true);
          callbackAuthSuccess(Constants.REQUEST_CODE_ACTION_AUTH_NEW);
          break;

        // メンテ中
        case 503:
          callbackAuthFailure(Constants.REQUEST_CODE_API_HTTP_UNAVAILABLE);
          break;

        default:
          sApp.getLog().e(String.format("Failure to check Existence : %s", pPojo.message), true);
          // The HTTP status itself is passed on as the failure code, so subclasses receive raw
          // values such as 500 alongside the Constants codes.
          callbackAuthFailure(pPojo.statusCode);
          break;
      }
    }

    /**
     * A failure with no HTTP reply calls neither auth callback.
     */
    @Override
    public void onFailure() { }

    @Override
    public void onComplete() { }
  }

  /**
   * 自分自身のバージョン取得
   *
   */
  protected String getMyselfVersion() {
    // Fixed version compared against the server's in checkVersion. Subclasses override this to
    // report their own version.
    return "1.0.10";
  }

  /**
   * アプリケーション初期動作
   *
   */
  protected void initApplication() {
    sApp.getLog().i("init Application", true);
    checkAuth();
  }

  @Override
  protected void onCreate(Bundle pSavedInstanceState) {
    super.onCreate(pSavedInstanceState);
    // Runs after super.onCreate so the base class has already set sApp, mApiManager and the
    // permission set that the checks use.
    initApplication();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  protected void sendPushId() {
    // Reads the push identifier stored under "PushId". When none is stored, no request is sent.
    net.grandcentrix.tray.AppPreferences gcm = new net.grandcentrix.tray.AppPreferences(sApp);
    String id = gcm.getString("PushId", null);

    if (id != null) {
      RegisterPushIdRequestPojo pojo= new RegisterPushIdRequestPojo();
      pojo.setId(id);
      mApiManager.registerPushId(pojo, new RegisterPushIdResponse());
    }
  }

  /**
   * Every callback is empty, so the outcome of the registration is ignored.
   */
  private class RegisterPushIdResponse implements ApiResponse {
    @Override
    public void onSuccess(AbstractCallPojo pPojo) { }

    @Override
    public void onError(AbstractCallPojo pPojo) { }

    @Override
    public void onFailure() { }

    @Override
    public void onComplete() { }
  }
}
