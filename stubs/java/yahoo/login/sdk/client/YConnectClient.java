// Stand-in for the Yahoo sign-in client (sign-in is not rebuilt here): requestAuthorization opens
// no browser, a redirect is parsed for its error or code parameters, and no token is issued for a code.
package yahoo.login.sdk.client;

import android.app.Activity;
import android.net.Uri;

import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.core.oauth2.TokenException;

public class YConnectClient {

    private static final YConnectClient instance = new YConnectClient();

    private String clientId;
    private String redirectUri;
    private String nonce;
    private String state;
    private String error;
    private String errorCode;
    private String authorizationCode;

    public static YConnectClient getInstance() {
        return instance;
    }

    public void init(String clientId, String redirectUri, String nonce, String display, String[] bailScopes,
                     String[] scopes, String state, String prompt, String maxAge) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.nonce = nonce;
        this.state = state;
    }

    public void requestAuthorization(Activity activity) {
    }

    public void parseAuthorizationResponse(Uri uri, String redirectUri, String nonce) throws AuthorizationException {
        if (uri == null) {
            throw new AuthorizationException();
        }
        error = uri.getQueryParameter("error");
        errorCode = uri.getQueryParameter("error_code");
        authorizationCode = uri.getQueryParameter("code");
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * The sign-in service is not rebuilt here, so the exchange is always refused.
     */
    public void fetchAccessToken(String authorizationCode, String clientId, String redirectUri) throws TokenException {
        throw new TokenException();
    }

    public String getAccessToken() {
        return null;
    }
}
