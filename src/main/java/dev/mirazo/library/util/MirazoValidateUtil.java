/*
 * A display name is valid only if text remains after trimming whitespace; null throws
 * NullPointerException.
 */
package dev.mirazo.library.util;

/**
 * Chappliに関するバリデーションをまとめたもの
 */
public class MirazoValidateUtil {

    public static boolean isDisplayName(String displayName) { return !displayName.trim().isEmpty(); }

}
