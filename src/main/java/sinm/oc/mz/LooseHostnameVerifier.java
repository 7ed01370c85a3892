/*
 * HostnameVerifier whose verify returns true for every host name and session.
 */
package sinm.oc.mz;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * デバッグモード用：全てのホスト名を許可するHostnameVerifier。
 */
final class LooseHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
