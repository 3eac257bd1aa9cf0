package dagger.a;

import dagger.Lazy;

/**
 * instance拡張クラス
 */
public final class c_2<T> implements b_2<T>, Lazy<T> {

    private final T a;

    private c_2(T instance) {
        this.a = instance;
    }

    public static <T> b_2<T> a(T instance) {
        return new c_2(e_2.c(instance, "instance cannot be null"));
    }

    public T get() {
        return this.a;
    }
}
