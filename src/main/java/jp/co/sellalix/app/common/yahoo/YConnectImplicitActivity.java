package jp.co.sellalix.app.common.yahoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import yahoo.login.sdk.client.YConnectClient;

public class YConnectImplicitActivity extends Activity implements AccessTokenTask.LoginCallback {

	/**
	 * Creates a random UUID only on the first call and stores it, so later calls return the same
	 * value until the stored state is cleared.
	 */
	public static String getState(Context context) {
		if (!AppPrefs.hasState(context)) {
			AppPrefs.saveState(context, UUID.randomUUID().toString());
		}
		return AppPrefs.loadState(context);
	}

	/**
	 * Same lifetime as getState: one stored random nonce, reused across calls so the redirect
	 * branch can check the response against it.
	 */
	public static String getNonce(Context context) {
		if (!AppPrefs.hasNonce(context)) {
			AppPrefs.saveNonce(context, UUID.randomUUID().toString());
		}
		return AppPrefs.loadNonce(context);
	}

	@Override
	public void onLoginComplete(MemberInfo memberInfo) {
		((SEJApplication)getApplication()).setMemberInfo(memberInfo);
		// Closes this screen once the member info is stored, returning to the caller.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		YConnectClient manager = YConnectClient.getInstance();

		Intent intent = getIntent();
		// A VIEW intent means the browser came back through the redirect URI. Any other launch
		// starts a fresh authorization request.
		if ("android.intent.action.VIEW".equals(intent.getAction())) {
			// リダイレクトURIで戻ってきた応答を処理
			try {
				// Redirect URIパラメータ
				final String redirectUri = getString(R.string.yahoo_redirect_url);
				// Reads the nonce saved when the request was built. It must be the same value that
				// was sent to init.
				String nonce = AppPrefs.loadNonce(this);

				manager.parseAuthorizationResponse(intent.getData(),
									   redirectUri,
									   nonce);

				String error = manager.getError();
				manager.getErrorCode();
				// 認証コード
				String authorizationCode = manager.getAuthorizationCode();

				// Client IDパラメータ
				final String clientId = getString(R.string.yahoo_app_id);

				// The error and the code are handed over together; the task gets both even when
				// the response carried an error.
				new AccessTokenTask(this,
							clientId,
							redirectUri,
							error,
							authorizationCode,
							this)
					.execute();

			} catch (Exception e) {
				Logger.logError(e);
				// Ends the screen so a failed response does not leave an empty activity open.
				finish();
			}
		} else {
			// Generate Nonce
			String nonce = getNonce(this);
			// Generate State
			String state = getState(this);

			final String clientId = getString(R.string.yahoo_app_id);
			final String redirectUri = getString(R.string.yahoo_redirect_url);
			String[] bail_scopes = {""};
			String[] scopes = {"openid", "profile", "email", "address"};
			String display = "touch";
			String prompt = "1";
			// OpenID Connect max_age is in seconds, so 3600 asks for a login within the last hour.
			String max_age = "3600";

			AppPrefs.saveNonce(this, nonce);
			AppPrefs.saveState(this, state);

			manager.init(clientId, redirectUri, nonce, display, bail_scopes, scopes, state, prompt, max_age);

			// 認可リクエストを開始
			manager.requestAuthorization(this);
		}
	}

}
