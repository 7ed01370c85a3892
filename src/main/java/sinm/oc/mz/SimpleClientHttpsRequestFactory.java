/*
 * Prepares connections for Spring's simple HTTP request factory. In debug mode it first gives
 * HTTPS connections their own SSL socket factory and host name verifier. After that, the standard
 * Spring preparation runs on every connection.
 */
package sinm.oc.mz;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

final class SimpleClientHttpsRequestFactory extends SimpleClientHttpRequestFactory {

    public SimpleClientHttpsRequestFactory() {
    }

    // Certificate and host name checks are skipped only in debug mode.
    private boolean shouldNotCheckSSL(final HttpURLConnection connection) {
        return MbaasEnvironment.isDebugMode() && connection instanceof HttpsURLConnection;
    }

    @Override
    protected void prepareConnection(final HttpURLConnection connection, final String httpMethod) throws IOException {
        // Plain HTTP connections and non-debug runs skip this block and keep the platform
        // defaults.
        if (shouldNotCheckSSL(connection)) {
            try {
                // A new SSLContext is built for each connection, so no socket factory state
                // carries over between requests.
                final SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(null, new X509TrustManager[] { new LooseTrustManager() }, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(new LooseHostnameVerifier());
            } catch (final NoSuchAlgorithmException e) {
                // If the context cannot be built, the error is only printed and the connection
                // keeps its default SSL settings.
                e.printStackTrace();
            } catch (final KeyManagementException e) {
                e.printStackTrace();
            }
        }
        // This call runs in every case, so timeouts, the request method and the other standard
        // settings are always applied.
        super.prepareConnection(connection, httpMethod);
    }

}
