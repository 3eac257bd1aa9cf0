package dagger.a;

/**
 * 生成中を示す目印クラス
 */
public final class d_2 {
}
