/*
 * Base manager that points an OkHttp builder's TLS setup at the platform's default trust store. On
 * any failure the builder comes back untouched.
 */
package dev.mirazo.library.manager;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provider系のManager。
 */
@SuppressWarnings("WeakerAccess")
abstract class MirazoProviderManager {

    /**
     * 端末標準のトラストマネージャによる証明書検証の設定
     *
     * @param builder Okhttpのビルダ
     * @return 設定を行ったOkhttpのビルダ
     */
    OkHttpClient.Builder setSelfSignedCertificate(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);

            TrustManager[] trustManagers = factory.getTrustManagers();

            // If the first manager is not an X509TrustManager, or the array is empty, the
            // exception raised here is swallowed by the catch below.
            if (!(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            // Create an ssl socket factory with the default trust manager
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // The two-argument overload hands OkHttp both the socket factory and the trust manager
            // it was built with.
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception ignored) {
            // 例外発生した場合は処理なし。
        }
        return builder;

    }

}
