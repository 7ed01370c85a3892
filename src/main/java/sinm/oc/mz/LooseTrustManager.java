/*
 * X509TrustManager whose client and server checks return without throwing for any chain, and whose
 * list of accepted issuers is empty.
 */
package sinm.oc.mz;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * デバッグモード用：全ての証明書を信頼するTrustManager。
 */
final class LooseTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
