/*
 * Holds the app's shared constant values in one place: Android permission names and the request
 * codes paired with them, integer codes for token, authorisation, API and other results, byte type
 * tags for messages, chats, genders, actions and tokens, string keys for extras and service
 * payloads, page sizes for list requests, job identifiers and two log format strings. Nothing here
 * is computed. Every member is a public static final value that callers read directly, and within
 * each group the codes are distinct numbers.
 */
package dev.mirazo.library.system;

import android.Manifest;

/**
 * The class is abstract and has only static members, so it is not instantiated directly. The
 * suppressed inspection concerns members whose access could be narrowed.
 */
@SuppressWarnings("WeakerAccess")
public abstract class Constants {

    // パーミッション
    public final static String PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;                                     // 電話情報
    public final static String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;                         // ストレージ読み込み
    public final static String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;                       // ストレージ書き込み
    public final static String PERMISSION_CAMERA = Manifest.permission.CAMERA;                                              // カメラ
    public final static String PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;                         // GPS情報

    // パーミッション要求時のコード
    public final static int REQUEST_CODE_PERMISSION_PHONE = 1;                                                              // 電話情報
    /**
     * Permission request codes are the small values 1 to 6, in the same order as the permission
     * names above.
     */
    public final static int REQUEST_CODE_PERMISSION_READ_STORAGE = 2;                                                       // ストレージ読み込み
    public final static int REQUEST_CODE_PERMISSION_WRITE_STORAGE = 3;                                                      // ストレージ書き込み
    public final static int REQUEST_CODE_PERMISSION_CAMERA = 4;                                                             // カメラ
    public final static int REQUEST_CODE_PERMISSION_FINE_LOCATION = 5;                                                      // GPS情報
    /**
     * Unlike codes 1 to 5, this code has no PERMISSION_ name defined beside it.
     */
    public final static int REQUEST_CODE_PERMISSION_PRIVILEGED_PHONE = 6;

    // 端末情報
    public final static String EXTRA_DEVICE_ID = "DeviceId";

    // 権限取得系
    public final static int REQUEST_CODE_AUTH_ERROR_EMULATOR = 2000;                                                        // エミュレーターエラー
    /**
     * Authorisation error codes sit in the 2000 range, one step apart. This keeps them clear of
     * the token codes in the 1000 range and the API codes in the 3000 range.
     */
    public final static int REQUEST_CODE_AUTH_ERROR_INIT_APPLICATION = 2001;                                                // アプリケーション初期化エラー
    public final static int REQUEST_CODE_AUTH_ERROR_EXISTENCE = 2002;                                                       // リソースが存在しないエラー

    // トークン　系
    public final static int REQUEST_CODE_TOKEN_GLOBAL = 1000;                                                               // グローバルトークン取得エラー
    public final static int REQUEST_CODE_TOKEN_ACCESS = 1002;                                                               // アクセストークン取得エラー
    public final static int REQUEST_CODE_TOKEN_ACCESS_GLOBAL = 1003;                                                        // グローバル、アクセストークン両方取得エラー

    // 認証系
    public final static int REQUEST_CODE_ACTION_AUTH_SUCCESS = 4000;                                                        // 既存・新規ログイン成功
    /**
     * Authorisation outcomes use 4000 to 4002 and profile editing uses 5000, apart from every
     * other code group in this class.
     */
    public final static int REQUEST_CODE_ACTION_AUTH_NEW = 4001;                                                            // 新規アカウント作成
    public final static int REQUEST_CODE_ACTION_AUTH_OLD = 4002;                                                            // 既存ユーザーとして認証
    public final static int REQUEST_CODE_ACTION_EDIT_ME = 5000;                                                             // プロフィール編集

    // APIリクエスト処理
    public final static int REQUEST_CODE_API_CHECK = 3000;                                                                  // API疎通チェック結果
    /**
     * API request codes are 3000 plus the HTTP status they name: status 200 gives 3200, 400 gives
     * 3400 and 503 gives 3503. 3000 itself marks the connectivity check rather than a status.
     */
    public final static int REQUEST_CODE_API_HTTP_OK = 3200;                                                                // リクエスト処理完了
    public final static int REQUEST_CODE_API_HTTP_BAD_REQUEST = 3400;                                                       // リクエスト処理エラー

    public final static int REQUEST_CODE_API_HTTP_UNAUTHORIZED = 3401;                                                      // 認証エラー
    public final static int REQUEST_CODE_API_HTTP_NOT_FOUND = 3404;                                                         // 見つかりません
    public final static int REQUEST_CODE_API_HTTP_INTERNAL_ERROR = 3500;                                                    // （APIサーバー）内部エラー
    public final static int REQUEST_CODE_API_HTTP_UNAVAILABLE = 3503;                                                       // （APIサーバー）利用不可

    // その他のアクション系
    public final static int REQUEST_CODE_ACTION_RESULT_OK = 9001;                                                            // 結果。処理成功

    // アクション系
    public final static int REQUEST_CODE_ANDROID_ACTION_GET_CONTENT = 100;                                                  // フォトライブラリーより選択

    // メッセージ種別
    public final static byte MESSAGE_TYPE_TEXT = 1;                                                                         // テキスト
    /**
     * Message types are distinct powers of two (1, 2 and 4), so each one occupies its own bit.
     */
    public final static byte MESSAGE_TYPE_IMAGE = 2;                                                                        // 画像
    public final static byte MESSAGE_TYPE_LOCATION = 4;                                                                     // 位置情報

    // チャットの種別
    public final static byte CHAT_TYPE_PERSON = 1;                                                                          // 1対1のチャット
    public final static byte CHAT_TYPE_GROUP = 2;                                                                           // グループチャット

    // 性別種別
    public final static byte GENDER_TYPE_MALE = 1;
    public final static byte GENDER_TYPE_FEMALE = 2;

    // アクションで実行
    public final static byte ACTION_TYPE_PROFILE = 1;
    /**
     * Action types are byte values that run 1 to 5 and then 8 and 9, so a new action type needs a
     * value not already taken.
     */
    public final static byte ACTION_TYPE_MESSAGE_SEND = 2;
    public final static byte ACTION_TYPE_MESSAGE_OPEN = 3;
    public final static byte ACTION_TYPE_IMAGE_SEND = 4;
    public final static byte ACTION_TYPE_IMAGE_OPEN = 5;
    public final static byte ACTION_TYPE_LOCATION_SEND = 8;
    public final static byte ACTION_TYPE_LOCATION_OPEN = 9;

    // トークンの種別
    public final static byte TOKEN_TYPE_GLOBAL = 1;                                                                         // グローバルトークン
    public final static byte TOKEN_TYPE_ACCESS = 2;                                                                         // アクセストークン

    // トークンの参照
    public final static String EXTRA_ACCESS_TOKEN = "AccessToken";
    /**
     * These are key strings, not values. Whatever writes an entry and whatever reads it must use
     * the same constant, or the lookup by key finds nothing.
     */
    public final static String EXTRA_ACCESS_TOKEN_EXPIRATIONED = "AccessTokenExpirationed";
    public final static String EXTRA_GLOBAL_TOKEN = "GlobalToken";
    public final static String EXTRA_GLOBAL_TOKEN_EXPIRATIONED = "GlobalTokenExpirationed";

    // ユーザー認証系
    public final static String EXTRA_PUSH_ID = "PushId";
    public final static String EXTRA_USER_ID = "UserId";

    // リソース定義
    public final static String EXTRA_PAYLOAD = "Payload_";

    // リクエスト系
    public final static byte REQUEST_LIMIT_LIKES = 30;                                                                      // お気に入りの取得数
    /**
     * Page sizes are declared as byte, so each limit must stay within 127. A larger literal will
     * not compile without a cast.
     */
    public final static byte REQUEST_LIMIT_USERS = 30;                                                                      // ユーザーのリスト取得数
    public final static byte REQUEST_LIMIT_CHAT = 30;                                                                       // チャットのリスト取得数
    public final static byte REQUEST_LIMIT_MESSAGE = 50;                                                                    // メッセージのリスト取得数

    // サービス系
    public final static String BROADCAST_ACTION_PURCHASES = "PURCHASES_ACTION";
    public final static String SEND_LOG_SERVICE_LOG = "SendLogServiceLog";
    public final static String SEND_LOG_SERVICE_EXTRA_LOG_ID = "SendLogServiceLogId";
    public static final String PURCHASES_SERVICE_EXTRA_PAYLOAD = "PurchasesServicesPayload";
    public static final String PURCHASES_SERVICE_EXTRA_RESULT_POINT = "PurchasesServicesResultPoint";
    public static final String PURCHASES_SERVICE_EXTRA_ORDER_ID = "PurchasesServicesOrderId";
    public static final String PURCHASES_SERVICE_EXTRA_ORDER_TOKEN = "PurchasesServicesOrderToken";
    public static final String BULKS_PURCHASES_SERVICE_EXTRA_PURCHASES_LIST = "BulksPurchasesServicePurchasesList";

    // ジョブサービス
    public final static int JOB_ID_BADGE = 1;
    /**
     * The badge job id is 1, the same number as REQUEST_CODE_PERMISSION_PHONE. The two belong to
     * different groups and are not interchangeable.
     */
    public final static int JOB_PERIODIC_BADGE = 1000;
    public final static String JOB_ACTION_BADGE = "BADGE_ACTION";
    public final static String JOB_ACTION_STATUS = "STATUS_ACTION";

    // 文字列フォーマット
    public final static String STRING_FORMAT_API_CALL_FAILURE = "[ Status Code - %s : Message - %s ]";
    /**
     * STRING_FORMAT_API_CALL_FAILURE takes the status code, then the message: 404 and "Not Found"
     * give "[ Status Code - 404 : Message - Not Found ]". This format takes only the message, so
     * "Timeout" gives "[ Message - Timeout ]".
     */
    public final static String STRING_FORMAT_CALL_FAILURE = "[ Message - %s ]";
}
