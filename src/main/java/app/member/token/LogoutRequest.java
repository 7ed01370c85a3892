/*
 * Starts an asynchronous logout through MbaasMember with this instance as the SDK callback. It
 * needs no input, and because it does not override logRequestNone, the request log shows only the
 * title followed by none.
 */
package app.member.token;

import sinm.oc.mz.MbaasMember;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

/**
 * MAPI_OMZ0005_003 ログアウト
 */
public class LogoutRequest extends OmniRequest<MbaasMember> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    public static LogoutRequest create() {
        return new LogoutRequest();
    }

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * ログアウトAPI 呼び出し
     * @param callback コールバック
     */
    public void logout(OmniResultCallback<MbaasMember> callback) {
        // The callback is stored before the call starts so the base class can deliver the result
        // to it.
        logRequestNone();
        setCallback(callback);
        MbaasMember.asyncLogout(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() { 
        return "MAPI_OMZ0005_003 ログアウト";
    }

}
