/*
 * Receives a sign-in session on success, or an error notice with no details.
 */
package app.pay.signin;

import jp.dalronex.android.ext.sdk.network.entity.PayPaySignInSession;

public interface SignInCallback {
    void onSuccess(PayPaySignInSession paySignInSession);

    void onError();
}
