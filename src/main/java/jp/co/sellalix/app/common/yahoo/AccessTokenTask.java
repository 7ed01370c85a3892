/*
 * Exchanges an authorization code for an access token off the main thread and gives the caller a
 * member object that carries the token. doInBackground returns at once when an error was reported
 * or the code is missing. Otherwise it asks the shared login client for the token. onPostExecute
 * then passes the result to the callback on the main thread.
 */
package jp.co.sellalix.app.common.yahoo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.weltalin.yconnect.core.oauth2.TokenException;
import yahoo.login.sdk.client.YConnectClient;

/**
 * YConnectの認可コードをアクセストークンに交換し、外部ID認証キーとして設定した会員情報を返すAsyncTask。
 * 認可エラーや交換の失敗時は認証キーのない会員情報を返す（会員登録画面がYahoo認証エラーとして扱う）。
 */
public class AccessTokenTask extends AsyncTask<Void, Void, MemberInfo> {
    private final String clientId;
    private final String redirectUri;
    private final String error;
    private final String authorizationCode;
    private final LoginCallback callback;

    /**
     * ログイン完了通知
     */
    public interface LoginCallback {
        void onLoginComplete(MemberInfo memberInfo);
    }

    public AccessTokenTask(Context context, String clientId, String redirectUri, String error,
                           String authorizationCode, LoginCallback callback) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.error = error;
        this.authorizationCode = authorizationCode;
        this.callback = callback;
    }

    @Override
    protected MemberInfo doInBackground(Void... params) {
        MemberInfo info = new MemberInfo();
        // Any error text, or a null or empty code, skips the exchange.
        if (!TextUtils.isEmpty(error) || TextUtils.isEmpty(authorizationCode)) {
            Logger.log("YConnect authorization error: " + error);
            return info;
        }
        try {
            YConnectClient client = YConnectClient.getInstance();
            client.fetchAccessToken(authorizationCode, clientId, redirectUri);
            info.outsideIdAuthKey = client.getAccessToken();
        } catch (TokenException e) {
            Logger.logError(e);
        }
        return info;
    }

    @Override
    protected void onPostExecute(MemberInfo memberInfo) {
        // memberInfo is never null, because doInBackground always returns the object it created.
        callback.onLoginComplete(memberInfo);
    }
}
