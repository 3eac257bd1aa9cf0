package dagger.a;

import java.util.Objects;

/**
 * 判定クラス
 */
public final class e_2 {

    private e_2() {
    }

    public static <T> void a(T object, Class<T> type) {
        if (object == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    public static <T> T b(T object) {
        return Objects.requireNonNull(object);
    }

    public static <T> T c(T object, String message) {
        return Objects.requireNonNull(object, message);
    }

}
