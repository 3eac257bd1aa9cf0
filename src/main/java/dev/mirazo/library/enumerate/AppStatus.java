package dev.mirazo.library.enumerate;

/**
 * 定数を定義する
 */
@SuppressWarnings("unused")
public class AppStatus {

    /* アプリごとの独自定義定数はapp側で定義する */

    // バックグランド
    public static final byte BACKGROUND = 0;
    // フォアグランド
    public static final byte FOREGROUND = 1;
    // その他のコールバックからフォアグランドに戻ったときのロジックを記述するための定数
    public static final byte RETURNED_TO_FOREGROUND = 99;

}
