// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): there is no sign-in service, so a login reports its failure and no terms are found.
package jp.tordatra.brarilix;

import android.content.Context;

import sinm.oc.mz.exception.MbaasException;

public class BrariLixLoginClient extends BrariLixWrapper {

    public interface LoginListener {
        void onLoginResult(BrariLixWrapper wrapper, String errorMessage, MbaasException e);
    }

    public BrariLixLoginClient(Context context) {
        super(context);
    }

    public void login(String oneTimeToken, LoginListener listener) {
        listener.onLoginResult(this, "Sign-in service unavailable", null);
    }

    public void requestTerms(String termsDivision, ResultCallback callback) {
        callback.onResult(this, -1, "Sign-in service unavailable");
    }

    public String getTermsVersion() {
        return null;
    }

    public String getTermsUrl() {
        return null;
    }
}
