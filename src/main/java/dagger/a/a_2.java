package dagger.a;

import dagger.Lazy;

import javax.inject.Provider;

public final class a_2<T> implements Provider<T>, Lazy<T> {
    private static final Object c = new Object();
    private volatile Provider<T> a;
    private volatile Object b = c;

    private a_2(Provider<T> provider) {
        this.a = provider;
    }

    public static <P extends Provider<T>, T> Provider<T> a(P provider) {
        e_2.b(provider);
        return (Provider)(provider instanceof a_2 ? provider : new a_2((Provider)provider));
    }

    public static Object b(Object previous, Object current) {
        if (previous != c && !(previous instanceof d_2) && previous != current) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + previous + " & " + current + ". This is likely due to a circular dependency.");
        } else {
            return current;
        }
    }

    public T get() {
        Object result = this.b;
        if (result == c) {
            synchronized(this) {
                result = this.b;
                if (result == c) {
                    result = this.a.get();
                    Object checked = b(this.b, result);
                    this.b = checked;
                    this.a = null;
                }
            }
        }

        return (T) result;
    }

}
