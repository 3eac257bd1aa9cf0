package d.a.k;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 基数64のID生成クラス
 */
public final class a_2 {

  /**
   * {@code a}
   */
  private static char[] a = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
  /**
   * {@code b}
   */
  private static int b = a.length;
  /**
   * {@code d}
   */
  private static String d;
  /**
   * {@code c}
   */
  private static int c = 0;
  /**
   * {@code e}
   */
  private static Map<Character, Integer> e = new HashMap<>(b);

  static {
    for (int i = 0; i < b; i++) {
      e.put(a[i], i);
    }
  }

  /**
   * constructor.
   */
  private a_2() {
  }

  /**
   * make encode string.
   *
   * @param input {@code input}
   * @return エンコード文字列
   */
  public static String a(long input) {
    StringBuilder result = new StringBuilder();
    do {
      result.insert(0, a[(int) (input % b)]);
      input /= b;
    } while (input > 0);
    return result.toString();
  }

  /**
   * make id string.
   *
   * @return ID文字列
   */
  public static String b() {
    String timestamp = a(new Date().getTime());
    if (!timestamp.equals(d)) {
      c = 0;
      d = timestamp;
      return timestamp;
    }
    return timestamp + "." + a(c++);
  }
}
