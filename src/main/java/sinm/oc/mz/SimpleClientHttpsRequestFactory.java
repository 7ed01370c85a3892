package sinm.oc.mz;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import l.b.a.l.p;

final class SimpleClientHttpsRequestFactory extends p {

    public SimpleClientHttpsRequestFactory() {
    }

    // Certificate and host name checks are skipped only in debug mode.
    private boolean shouldNotCheckSSL(final HttpURLConnection connection) {
        return MbaasEnvironment.isDebugMode() && connection instanceof HttpsURLConnection;
    }

    @Override
    protected void prepareConnection(final HttpURLConnection connection, final String httpMethod) throws ProtocolException {
        if (shouldNotCheckSSL(connection)) {
            try {
                final SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(null, new X509TrustManager[] { new LooseTrustManager() }, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new LooseHostnameVerifier());
            } catch (final NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (final KeyManagementException e) {
                e.printStackTrace();
            }
        }
        super.prepareConnection(connection, httpMethod);
    }

}
