package sinm.oc.mz;

import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

/**
 * Each method sets headers, posts to a fixed relative auth URI, and returns the raw response
 * string.
 */
class MbaasMemberResource extends MbaasResource {

	/**
	 * Created once when the class loads; getInstance always returns this same object, so every
	 * caller shares it.
	 */
	private static MbaasMemberResource INSTANCE = new MbaasMemberResource();
	

	/**
	 * 外部サービス連携統合アプリケーションログイン
	 */
	private static final String RESOURCE_URI_APP_MEMBER_SEVEN_SPOT_LOGIN     = "auth/appMemberBrariLixLogin";
	/**
	 * ユーザ連携
	 */
	private static final String RESOURCE_URI_LINKAGE_FMT                     = "auth/linkage";
	/**
	 * 対象OP向け統合アプリケーションログイン
	 */
	private static final String RESOURCE_URI_LOGIN_AH_APP_MEMBER             = "auth/loginAhAppMember";
	/**
	 * 統合アプリケーションログイン
	 */
	private static final String RESOURCE_URI_LOGIN_APP_MEMBER = "auth/loginAppMember";
	/**
	 * SSO用対象OPログイン
	 */
	private static final String RESOURCE_URI_LOGIN_EXTERNAL_AH_APP_MEMBER    = "auth/loginExternalAhAppMember";
	/**
	 * SSO用統合アプリケーションログイン
	 */
	private static final String RESOURCE_URI_LOGIN_EXTERNAL_APP_MEMBER = "auth/loginExternalAppMember";
	/**
	 * ログイン
	 */
	private static final String RESOURCE_URI_LOGIN_FMT = "auth/login";
	/**
	 * SMS認証統合アプリケーションログイン
	 */
	private static final String RESOURCE_URI_LOGIN_SMS_APP_MEMBER = "auth/loginSmsAppMember";
	/**
	 * 外部サービス自動ログイン
	 */
	private static final String RESOURCE_URI_BRARILIX_AUTO_LOGIN_FMT = "auth/brariLixLogin";
	/**
	 * 再利用
	 */
	private static final String RESOURCE_URI_SERVICE_RESUME_USAGE_APP_MEMBER = "auth/serviceResumeUsageAppMember";
	/**
	 * SSO用再利用
	 */
	private static final String RESOURCE_URI_SERVICE_RESUME_USAGE_APP_MEMBER_EXTERNAL = "auth/serviceResumeUsageAppMemberExternal";
	/**
	 * オムニトークン再発行
	 */
	private static final String RESOURCE_URI_REPUBLISH_OMNI_TOKEN = "auth/republishOmniToken";
	/**
	 * ログアウト
	 */
	private static final String RESOURCE_URI_LOGOUT_FMT = "auth/logout";
	/**
	 * SSO用対外連携
	 */
	private static final String RESOURCE_URI_EXTERNAL_LOGIN_FMT = "auth/externalLogin";

	/**
	 * コンストラクタ
	 */
	private MbaasMemberResource() {

	}

	/**
	 * オブジェクトを取得
	 * @return オブジェクト
	 */
	static MbaasMemberResource getInstance() {
		return INSTANCE;
	}

	/**
	 * 外部サービス連携統合アプリケーションログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postAppMemberBrariLixLoginRequest(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// Every method here calls setHeader right before posting; keep that order in any new
		// endpoint. The request is sent as given, not wrapped under "input" as custom code calls
		// are.
		return super.postForJson(RESOURCE_URI_APP_MEMBER_SEVEN_SPOT_LOGIN, req);
	}

	/**
	 * ユーザ連携REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLinkage(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// Despite the _FMT suffix, this constant is passed verbatim without String.format, like
		// the other _FMT URIs here.
		return super.postForJson(RESOURCE_URI_LINKAGE_FMT, req);
	}

	/**
	 * 対象OP向け統合アプリケーションログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginAHAppMember(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_AH_APP_MEMBER, req);
	}

	/**
	 * 統合アプリケーションログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginAppMember(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_APP_MEMBER, req);
	}

	/**
	 * SSO用対象OPログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginExternalAHAppMember(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_EXTERNAL_AH_APP_MEMBER, req);
	}

	/**
	 * SSO用統合アプリケーションログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginExternalAppMember(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_EXTERNAL_APP_MEMBER, req);
	}

	/**
	 * SSO用対外連携 REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginExternalRequest(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// This login variant reuses the same relative-URI pattern; only the constant differs.
		return super.postForJson(RESOURCE_URI_EXTERNAL_LOGIN_FMT, req);
	}

	/**
	 * ログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginRequest(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_FMT, req);
	}

	/**
	 * 外部サービス連携自動ログイン REST API
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginBrariLixAutoLoginRequest() throws MbaasSystemException {

		// call REST API
		setHeader();
		// No body object is built here. The null goes straight to the base postForJson, unlike the
		// custom code subclass, which swaps in an empty object.
		return super.postForJson(RESOURCE_URI_BRARILIX_AUTO_LOGIN_FMT, null);
	}

	/**
	 * SMS用ログイン REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLoginSmsAppMember(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		return super.postForJson(RESOURCE_URI_LOGIN_SMS_APP_MEMBER, req);
	}

	/**
	 * ログアウトREST API
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postLogoutRequest() throws MbaasSystemException {

		// call REST API
		setHeader();
		// As with auto login, the call takes no request argument and passes a null body through
		// unchanged.
		return super.postForJson(RESOURCE_URI_LOGOUT_FMT, null);
	}

	/**
	 * オムニトークン再発行 REST API
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postRepublishOmniToken(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// The response comes back as an unparsed string, so the caller parses it.
		return super.postForJson(RESOURCE_URI_REPUBLISH_OMNI_TOKEN, req);
	}

	/**
	 * SSO用再ログイン
	 * @param req リクエスト
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postServiceResumeUsageAppMemberExternalRequest(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// This differs from postServiceResumeUsageAppMemberRequest only in the URI constant; the
		// request is forwarded the same way.
		return super.postForJson(RESOURCE_URI_SERVICE_RESUME_USAGE_APP_MEMBER_EXTERNAL, req);
	}

	/**
     * 再利用用ログイン REST API
     * @param req リクエスト
     * @return responseBody レスポンスボディ
     * @throws MbaasSystemException 想定外のエラー
     */
	String postServiceResumeUsageAppMemberRequest(JSONObject req) throws MbaasSystemException {

		// call REST API
		setHeader();
		// The response string is returned without checks, so the caller handles any error content.
		return super.postForJson(RESOURCE_URI_SERVICE_RESUME_USAGE_APP_MEMBER, req);
	}
}
