package dagger.a;

import javax.inject.Provider;

/**
 * 生成クラスの型
 */
public interface b_2<T> extends Provider<T> {
}
