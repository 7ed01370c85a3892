/*
 * Receives a login token on success, or an error notice with no details.
 */
package app.pay.signin;

import jp.dalronex.android.ext.sdk.network.entity.LoginToken;

public interface LoginCallback {
    void onTokenReceived(LoginToken loginToken);

    void onError();
}
