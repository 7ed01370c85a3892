/*
 * Handles member login and hotspot Internet-access linkage for the SDK. Each public entry point
 * does its network work in an AsyncTask background step and reports through
 * IMbaasCallback.onComplete with either the shared singleton or the MbaasException it caught. The
 * login paths post credentials or tokens through MbaasMemberResource; parseAuthInfo or
 * parseAppAuthInfo then copy token, memberId and memberIdHash into MbaasEnvironment and set the
 * login type that later calls read. The linkage path needs such a login and a Wi-Fi connection
 * whose SSID has the expected prefix, then chains ID-token auth, auth-state check, credential
 * fetch, connect request, URL lookup and a form post through the nested resource class. That class
 * resolves relative paths against a base URL read once from manifest meta-data, fills the
 * {accessPoint} template variable and turns RestTemplate failures into MbaasException subtypes.
 */
package sinm.oc.mz;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;
import sinm.oc.mz.exception.MbaasInitializeException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasBrariLixException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * 7SPOT連携・ログイン機能を提供する.<br>
 */
public final class MbaasBrariLix {

    /**
     * Shared member resource used by the three login flows; its post methods return the raw JSON
     * response text that parseAuthInfo or parseAppAuthInfo then read.
     */
    private static MbaasMemberResource mbaasMemberResource = MbaasMemberResource.getInstance();

    /**
     * Message pattern for missing required arguments; formatting it with "password" yields
     * "password is required.".
     */
    private static final String BLANK_FMT = "%s is required.";

    /**
     * Log tag, the simple class name.
     */
    private static final String TAG = MbaasBrariLix.class.getSimpleName();

    /**
     * Put into every templated request's params under the key accessPoint, which fills the
     * {accessPoint} segment of the resource paths below.
     */
    private static final String ACCESS_POINT = "k4rrm"; // 7SPOTアクセスポイント

    /**
     * Sent as service_id in the query of every linkage request built in this class.
     */
    private static final String SERVICE_ID = "YOUR_SERVICE_ID"; // 7SPOTサービス利用ID

    /**
     * Sent as device_type, and only by the ID-token auth request.
     */
    private static final String DEVICE_TYPE = "OmniAndroid"; // デバイス種別

    /**
     * Unlike the other templates, getInternetUrlRequest sends this one with POST, yet all its
     * values still travel as query parameters expanded from the params map, not in a body.
     */
    private static final String RESOURCE_GET_INTERNET_URL = "/api/{accessPoint}/ario_members/logon_url.json"
            + "?service_id={service_id}&ip_addr={ip_addr}"; // インターネット登録URI取得API

    /**
     * Queried by GET with the session token returned from ID-token auth.
     */
    private static final String RESOURCE_CHECK_INTERNET_AUTH =
            "/api/{accessPoint}/tops/internet_auth_check.json" + "?token={token}&service_id={service_id}"; // インターネット認証状態確認API

    /**
     * Its SUCCESS response carries login_identity and password, which are later posted to the URL
     * obtained through RESOURCE_GET_INTERNET_URL.
     */
    private static final String RESOURCE_GET_INTERNET_AUTH =
            "/api/{accessPoint}/tops/internet_auth_info.json" + "?token={token}&service_id={service_id}"; // インターネット認証情報取得API

    /**
     * Requested after the credentials are fetched and before the device IP address is read.
     */
    private static final String RESOURCE_CONNECT_INTERNET =
            "/api/{accessPoint}/tops/internet_connect.json" + "?token={token}&service_id={service_id}"; // インターネット接続要求API

    /**
     * Posted with no body; the stored auth token travels as the id_token_7ns query value, and the
     * response supplies the session token used by the other templates.
     */
    private static final String RESOURCE_ID_TOKEN_AUTH =
            "/api/{accessPoint}/members/login7ns_idtoken_auth.json"
                    + "?id_token_7ns={id_token_7ns}&service_id={service_id}&device_type={device_type}"
                    + "&app_id={app_id}"; // 7SPOTIDトークン認証API

    /**
     * Single instance handed to callbacks on success; the class has no instance fields, so it
     * signals completion rather than carrying data.
     */
    private static MbaasBrariLix mbaasBrariLix = new MbaasBrariLix(); // MbaasSevenSpotインスタンス

    /**
     * private コンストラクタ
     */
    private MbaasBrariLix() {
    }

    /**
     * mBaaS 7SPOT認証処理<br>
     * アプリ会員ログインをした状態で実施。<br>
     * omniTokenで7SPOT認証を行い、認証情報がMbaasEnvironmentに保存される。
     * 
     * @param omniToken omni7Token
     * @param callback コールバック
     */
    public static void appMember7SpotLogin(final String omniToken, final IMbaasCallback<MbaasBrariLix> callback) {
        // Links an app-member login by posting omniToken; on success the login type becomes
        // APP_SEVEN_SPOT, and if it already is, no request is sent and the callback still reports
        // success. Registration is checked before the token, so an unregistered app reports
        // APPLICATION_NOT_AUTHENTICATED even when omniToken is blank.
        MbaasLog.d(TAG, "asyncAutoLogin");
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step, so the error crosses from the worker thread to the main thread
            // through this field.
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs on the worker thread, so a registration failure reaches the callback
                    // instead of being thrown to the caller.
                    MbaasBrariLix.checkUserRegister();
                    if (StringUtil.isNullOrBlank(omniToken)) {
                        throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(BLANK_FMT,
                                "omniToken"), "omniToken");
                    }

                    // アプリ会員ログイン状態にある
                    // アプリ会員としてログインしされていること
                    switch (MbaasEnvironment.getLoginType()) {
                        // Already linked: nothing is sent and success is reported.
                        case APP_SEVEN_SPOT:
                            break;

                        case APP_MEMBER:
                            // A JSONException from building this body is caught below and reported
                            // as SDK_ERROR.
                            JSONObject reqObj = createAppMember7SpotReqBody(omniToken);

                            String responseStr = mbaasMemberResource.postAppMemberBrariLixLoginRequest(reqObj);

                            // 認証情報パース
                            parseAppAuthInfo(responseStr);
                            break;

                        default:
                            // Any other login type, such as NORMAL or SEVEN_SPOT, is stored as the
                            // error rather than thrown, so it skips the catch blocks but still
                            // reaches the callback.
                            this.exceptionToBeThrown = new MbaasAuthException(MbaasAuthException.Code.APP_MEMBER_LOGIN_REQUIRED,
                                    "appMember login required.");
                            break;
                    }
                } catch (MbaasException e) {
                    this.exceptionToBeThrown = e;

                } catch (JSONException e) {
                    this.exceptionToBeThrown = new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // With a null callback the work still runs and its changes to MbaasEnvironment
                // still happen; only the report is dropped.
                if (callback != null) {
                    if (this.exceptionToBeThrown != null) {
                        callback.onComplete(null, this.exceptionToBeThrown);
                    } else {
                        callback.onComplete(mbaasBrariLix, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * mBaaS 7SPOT連携処理非同期実行.<br>
     * 7SPOT WIFIでのインターネット接続認証を行う。
     * 
     * @param callback コールバック
     */
    public static void async7SpotLinkage(final IMbaasCallback<MbaasBrariLix> callback) {
        // Chains the linkage steps in a fixed order; each step throws MbaasException on failure,
        // which skips every later step and hands that exception to the callback. The session token
        // from ID-token auth feeds the check, credential and connect calls, and the fetched
        // credentials are posted only after the URL lookup succeeds.
        new AsyncTask<Void, Void, Void>() {
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MbaasBrariLix.checkUserRegister();

                    // アプリケーション会員が7SPOTでログイン済みか?
                    if (!isAlreadyBrariLixLogin()) {
                        // Login comes first because authIdTokenRequest sends the token stored by a
                        // login; isAlreadyBrariLixLogin accepts only SEVEN_SPOT or APP_SEVEN_SPOT.
                        throw new MbaasBrariLixException(MbaasBrariLixException.Code.SEVEN_SPOT_LOGIN_REQUIRED);
                    }

                    // 接続先WIFIがSevenSpotか?
                    if (!isConnectBrariLixWifi()) {
                        // Checked before any request is sent; the same SSID test runs again when
                        // the IP address is read further on.
                        throw new MbaasBrariLixException(MbaasBrariLixException.Code.SEVEN_SPOT_WIFI_CONNECTION_REQUIRED);
                    }

                    // 認証する
                    String token = authIdTokenRequest();

                    // インターネット認証できるか確認する
                    checkInternetAuthRequest(token);

                    // インターネット認証情報取得する
                    List<String> result = getInternetAuthRequest(token);
                    // Index 0 is login_identity and index 1 is password, the order in which
                    // getInternetAuthRequest adds them.
                    String loginIdentity = result.get(0);
                    String password = result.get(1);

                    // インターネット接続要求する
                    connectInternetRequest(token);

                    // IPアドレスを取得する
                    int ipAddose = getBrariLixWifiIpAddress();
                    // -1 means the device is no longer on a 7SPOT network, even though the earlier
                    // check passed. That value stops the flow before the URL request.
                    if (ipAddose == -1) {
                        throw new MbaasBrariLixException(MbaasBrariLixException.Code.SERVICE_EXEC_ERROR);
                    }

                    // インターネットURL取得する
                    String internetUrl = getInternetUrlRequest(ipAddose);

                    // インターネット追加認証をする
                    authUrlRequest(internetUrl, loginIdentity, password);

                } catch (MbaasException e) {
                    // Only MbaasException is caught here, because each helper already turns its
                    // JSON failures into MbaasSystemException.
                    MbaasLog.d(TAG, e.toString());
                    this.exceptionToBeThrown = e;

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    if (this.exceptionToBeThrown != null) {
                        callback.onComplete(null, this.exceptionToBeThrown);
                    } else {
                        callback.onComplete(mbaasBrariLix, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * 自動ログイン認証処理AP.<br>
     * 
     * @param callback コールバック
     */
    public static void asyncAutoLogin(final IMbaasCallback<MbaasBrariLix> callback) {
        // Sends the auto-login request only when the login type is NORMAL, after which
        // parseAuthInfo switches it to SEVEN_SPOT; a type that is already SEVEN_SPOT returns
        // success without a request. This class passes no arguments to the auto-login post.
        MbaasLog.d(TAG, "asyncAutoLogin");
        new AsyncTask<Void, Void, Void>() {
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MbaasBrariLix.checkUserRegister();

                    // セブンアンドアイログイン状態にある
                    // セブンアンドアイ会員としてログインしされていること
                    switch (MbaasEnvironment.getLoginType()) {
                        case SEVEN_SPOT:

                            break;

                        case NORMAL:

                            // 自動ログイン認証を行う
                            String responseStr = mbaasMemberResource.postLoginBrariLixAutoLoginRequest();

                            // 認証情報パース
                            parseAuthInfo(responseStr);

                            break;

                        default:
                            // Stored rather than thrown, so the callback receives
                            // SEVEN_AND_ID_LOGIN_REQUIRED for APP_MEMBER, APP_SEVEN_SPOT or any
                            // other type not handled above.
                            this.exceptionToBeThrown = new MbaasAuthException(MbaasAuthException.Code.SEVEN_AND_ID_LOGIN_REQUIRED,
                                    "sevenAndId login required.");
                            break;
                    }

                } catch (MbaasException e) {
                    this.exceptionToBeThrown = e;

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    if (this.exceptionToBeThrown != null) {
                        callback.onComplete(null, this.exceptionToBeThrown);
                    } else {
                        callback.onComplete(mbaasBrariLix, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * ログイン処理.<br>
     * ログインをした時に返却されたtokenを内部保持する。
     * 
     * @param sevenAndId 七アンドiID
     * @param password パスワード
     * @param callback コールバック
     */
    public static void asyncLogin(String sevenAndId, String password, IMbaasCallback<MbaasBrariLix> callback) {
        // Delegates with null fingerprintKey and agreement versions, which the full overload
        // leaves out of the request body.
        asyncLogin(sevenAndId, password, null, null, null, callback);
    }

    /**
     * ログイン処理.<br>
     * ログインをした時に返却されたtokenを内部保持する。
     * 
     * @param sevenAndId 七アンドiID
     * @param password パスワード
     * @param fingerprintKey fingerprintKey
     * @param sevenidMmbrAgreementVer sevenidMmbrAgreementVer
     * @param omni7ServiceAgreementVer omni7ServiceAgreementVer
     * @param callback コールバック
     */
    public static void asyncLogin(final String sevenAndId, final String password, final String fingerprintKey,
            final String sevenidMmbrAgreementVer, final String omni7ServiceAgreementVer,
            final IMbaasCallback<MbaasBrariLix> callback) {
        // Validates and posts the credentials, then stores the returned auth data and sets the
        // login type to SEVEN_SPOT through parseAuthInfo. Unlike the other login flows, it runs
        // whatever the current login type is.
        MbaasLog.d(TAG, "asyncLogin");
        new AsyncTask<Void, Void, Void>() {
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    MbaasBrariLix.checkUserRegister();
                    // sevenAndId is checked before password, so when both are blank only the
                    // sevenAndId error is reported.
                    if (StringUtil.isNullOrBlank(sevenAndId)) {
                        throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(BLANK_FMT,
                                "sevenAndId"), "sevenAndid");
                    }
                    if (StringUtil.isNullOrBlank(password)) {
                        throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(BLANK_FMT, "password"),
                                "password");
                    }

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // ログイン用パラメータ生成
                        jsonObject.put("id", sevenAndId);
                        jsonObject.put("password", password);
                        // Every login body built here carries this flag set to true.
                        jsonObject.put("is7Spot", true);

                        // ログイン用パラメータ生成
                        if (!StringUtil.isNullOrBlank(fingerprintKey)) {
                            jsonObject.put("fingerprintKey", fingerprintKey);
                        }

                        if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)) {
                            jsonObject.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
                        }
                        if (!StringUtil.isNullOrBlank(omni7ServiceAgreementVer)) {
                            jsonObject.put("omni7ServiceAgreementVer", omni7ServiceAgreementVer);
                        }
                    } catch (JSONException e) {
                        // Rethrown as an MbaasException so the outer catch stores it for the
                        // callback.
                        throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
                    }

                    // ログイン認証
                    String responseStr = mbaasMemberResource.postLoginRequest(jsonObject);

                    // 認証情報パース
                    parseAuthInfo(responseStr);

                } catch (MbaasException e) {
                    this.exceptionToBeThrown = e;

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    if (this.exceptionToBeThrown != null) {
                        callback.onComplete(null, this.exceptionToBeThrown);
                    } else {
                        callback.onComplete(mbaasBrariLix, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * IDトークン認証処理（7SPOT連携）.<br>
     * 
     * @return api result: token
     * 
     * @throws MbaasSystemException
     */
    private static String authIdTokenRequest() throws MbaasException {
        // リクエストデータを作成する
        Map<String, String> params = new HashMap<String, String>();

        // Exchanges the auth token stored by the last login for a session token. SUCCESS returns
        // result.token, LOGIN_FAILED gives AUTHENTICATION_FAILED, and SYSTEM_ERROR or any other
        // status gives SERVICE_EXEC_ERROR; a missing result, a missing or null status, or a
        // missing token gives SDK_ERROR.
        String idToken = MbaasEnvironment.getAuthToken();

        params.put("service_id", SERVICE_ID);
        params.put("id_token_7ns", idToken);
        params.put("device_type", DEVICE_TYPE);
        params.put("app_id", MbaasEnvironment.getAppId());

        // APIを実行する
        String response = mbaasBrariLixResource.post(RESOURCE_ID_TOKEN_AUTH, null, params);
        try {
            // リザルトが取得できない場合は異常発生
            JSONObject resultJsonObj = new JSONObject(response).getJSONObject("result");

            // isNull is true both when status is absent and when it is JSON null, so both cases
            // end as SDK_ERROR.
            if (resultJsonObj.isNull("status")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "authIdToken response's status is null."));
            }

            String status = resultJsonObj.getString("status");

            // 成功
            if ("SUCCESS".equals(status)) {
                return resultJsonObj.getString("token");
            }

            // システムエラーの場合は異常発生
            if ("SYSTEM_ERROR".equals(status)) {
                // MbaasBrariLixException is not a JSONException, so it passes through the catch
                // below unchanged.
                throw new MbaasBrariLixException(MbaasBrariLixException.Code.SERVICE_EXEC_ERROR);
            }

            // 失敗
            if ("LOGIN_FAILED".equals(status)) {
                throw new MbaasBrariLixException(MbaasBrariLixException.Code.AUTHENTICATION_FAILED);
            }

            throw new MbaasBrariLixException(MbaasBrariLixException.Code.SERVICE_EXEC_ERROR);

        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * 追加認証処理<br>
     * 
     * @param brariLixAuthUrl brariLixAuthUrl
     * @param loginIdentity loginIdentity
     * @param password password
     * @throws MbaasSystemException
     */
    private static void authUrlRequest(final String brariLixAuthUrl,
            final String loginIdentity, final String password)
            throws MbaasException {

        // Posts the fetched credentials as the form fields user and passwd to the URL from
        // getInternetUrlRequest. postForm uses that URL as is when it starts with http and
        // otherwise appends it to the base URL. The response body is not inspected, so only an
        // HTTP or I/O failure surfaces as an exception.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("user", loginIdentity);
        form.add("passwd", password);

        mbaasBrariLixResource.postForm(brariLixAuthUrl, form);
    }

    /**
     * インターネット認証状態確認処理.<br>
     * 
     * @param token token
     * 
     * @throws MbaasSystemException
     */
    private static void checkInternetAuthRequest(final String token) throws MbaasException {
        // リクエストデータを作成する
        Map<String, String> params = new HashMap<String, String>();
        // Passes only when status is SUCCESS; any other status throws
        // CONNECTION_SERVICE_UNAVAILABLE, and a missing result or status gives SDK_ERROR.
        params.put("service_id", SERVICE_ID);
        params.put("token", token);

        // APIを実行する
        String response = mbaasBrariLixResource.get(RESOURCE_CHECK_INTERNET_AUTH, params);
        // 結果確認
        try {
            JSONObject resultJsonObj = new JSONObject(response).getJSONObject("result");

            // リザルトが取得できない場合はシステムエラー発生
            if (resultJsonObj.isNull("status")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "checkInternetAuth response's status is null."));
            }

            String status = resultJsonObj.getString("status");
            if ("SUCCESS".equals(status)) {
                return;
            }

            throw new MbaasBrariLixException(MbaasBrariLixException.Code.CONNECTION_SERVICE_UNAVAILABLE);
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * application の登録チェック.<br>
     * 
     * @throws MbaasAuthException
     */
    private static void checkUserRegister() throws MbaasException {
        // deviceIdが存在する場合はregisterが完了しているという前提
        if (StringUtil.isNullOrBlank(MbaasEnvironment.getDeviceId())) {
            // Every public entry point calls this first, so no request is sent until a device id
            // is stored.
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }
    }

    /**
     * インターネット接続要求処理.<br>
     * 
     * @param token token
     * 
     * @throws MbaasSystemException
     */
    private static void connectInternetRequest(final String token) throws MbaasException {

        // リクエストデータを作成する
        Map<String, String> params = new HashMap<String, String>();

        // Handles status like checkInternetAuthRequest: SUCCESS returns, and any other status
        // throws CONNECTION_SERVICE_UNAVAILABLE.
        params.put("service_id", SERVICE_ID);
        params.put("token", token);

        // APIを実行する
        String response = mbaasBrariLixResource.get(RESOURCE_CONNECT_INTERNET, params);

        // 結果確認
        try {
            JSONObject resultJsonObj = new JSONObject(response).getJSONObject("result");

            // リザルトが取得できない場合は異常発生
            if (resultJsonObj.isNull("status")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "connectInternet response's status is null."));
            }

            String status = resultJsonObj.getString("status");
            if ("SUCCESS".equals(status)) {
                return;
            }
            throw new MbaasBrariLixException(MbaasBrariLixException.Code.CONNECTION_SERVICE_UNAVAILABLE);
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

    }

    /**
     * 7SPOT認証後リクエストボディ作成.<br>
     * 
     * @param omniToken omniToken
     * @return JSONObject keyがomniToken
     * @throws JSONException
     */
    private static JSONObject createAppMember7SpotReqBody(final String omniToken) throws JSONException {
        // The body holds the single key omniToken; the caller has already rejected a blank token.
        JSONObject requestBodyJsonObj = new JSONObject();
        requestBodyJsonObj.put("omniToken", omniToken);
        return requestBodyJsonObj;
    }

    /**
     * 接続中の7SPOT WIFI情報を取得する.<br>
     * 
     * @return WifiInfo WIFI情報。7SPOTに接続していない場合はnull
     */
    private static WifiInfo getConnectingBrariLixWifiInfo() {
        // Returns the current connection only when its SSID, with double quotes removed, starts
        // with the fixed prefix. getSSID can report the name wrapped in quotes, so the quotes are
        // stripped before the prefix test. A null info or null SSID yields null, which callers
        // treat as not connected.
        Context context = MbaasEnvironment.getContext();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wiffiInfo = wm.getConnectionInfo();
        if (wiffiInfo == null || wiffiInfo.getSSID() == null || !wiffiInfo.getSSID().replace("\"", "").startsWith("7SPOT")) {
            return null;
        }

        return wiffiInfo;
    }

    /**
     * インターネット認証情報取得処理.<br>
     * 
     * @param token token
     * 
     * @return login_identity と password のリスト
     * 
     * @throws MbaasSystemException
     */
    private static List<String> getInternetAuthRequest(final String token) throws MbaasException {

        // Returns a two-element list in the order login_identity, password. Any status but SUCCESS
        // throws CONNECTION_SERVICE_UNAVAILABLE, and a SUCCESS response that lacks either key
        // fails with SDK_ERROR through the JSONException catch.
        List<String> retList = new ArrayList<String>();

        // リクエストデータを作成する
        Map<String, String> params = new HashMap<String, String>();

        params.put("service_id", SERVICE_ID);
        params.put("token", token);

        // APIを実行する
        String response = mbaasBrariLixResource.get(RESOURCE_GET_INTERNET_AUTH, params);

        // 結果確認
        try {
            JSONObject resultJsonObj = new JSONObject(response).getJSONObject("result");

            // リザルトが取得できない場合は異常発生
            if (resultJsonObj.isNull("status")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "getInternetAuth response's status is null."));
            }

            String status = resultJsonObj.getString("status");

            if ("SUCCESS".equals(status)) {
                retList.add(resultJsonObj.getString("login_identity"));
                retList.add(resultJsonObj.getString("password"));
                return retList;
            }

            throw new MbaasBrariLixException(MbaasBrariLixException.Code.CONNECTION_SERVICE_UNAVAILABLE);
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * インターネットURL取得処理.<br>
     * 
     * @param ipAddose IPアドレス
     * 
     * @return 認証URL
     * 
     * @throws MbaasSystemException
     */
    private static String getInternetUrlRequest(final int ipAddose) throws MbaasException {

        // リクエストデータを作成する
        Map<String, String> params = new HashMap<String, String>();
        // Looks up the address the credentials are posted to, keyed by the device IP. A status
        // other than SUCCESS leaves the try block without returning and reaches the
        // SERVICE_EXEC_ERROR throw at the end; a missing result, status or url gives SDK_ERROR.
        params.put("service_id", SERVICE_ID);
        // The address is sent as the unsigned decimal form of the packed int, for example
        // "167772165" for 10.0.0.5.
        params.put("ip_addr", String.valueOf(ipAddose & 0xffffffffL));

        // APIを実行する
        String response = mbaasBrariLixResource.post(RESOURCE_GET_INTERNET_URL, null, params);

        // 結果確認
        try {
            JSONObject resultJsonObj = new JSONObject(response).getJSONObject("result");

            // リザルトが取得できない場合は異常発生
            if (resultJsonObj.isNull("status")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "getInternetUrl response's status is null."));
            }

            String status = resultJsonObj.getString("status");
            if ("SUCCESS".equals(status)) {
                return resultJsonObj.getString("url");
            }

        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

        throw new MbaasBrariLixException(MbaasBrariLixException.Code.SERVICE_EXEC_ERROR);
    }

    /**
     * 7SPOT WIFIのIPADDRESSを取得する.<br>
     * 
     * @return 第1オクテットを上位とした整数値。7SPOTに接続していない場合は-1
     */
    private static int getBrariLixWifiIpAddress() {

        // Returns -1 when the SSID check fails, which async7SpotLinkage treats as an error.
        WifiInfo wifiInfo = getConnectingBrariLixWifiInfo();
        if (wifiInfo == null) {
            return -1;
        }

        int ipAddress = wifiInfo.getIpAddress();
        int ip = ((ipAddress >> 0) & 0xff) * 256;
        ip = (((ipAddress >> 8) & 0xff) + ip) * 256;
        ip = (((ipAddress >> 16) & 0xff) + ip) * 256;
        ip = (((ipAddress >> 24) & 0xff) + ip);

        return ip;
    }

    /**
     * 7SPOTログイン済みチェック.<br>
     * 
     * @return 7Spotですでにログイン済みの場合はtrueを返す。
     */
    private static boolean isAlreadyBrariLixLogin() {
        // True only for an active member login whose type was set by parseAuthInfo (SEVEN_SPOT) or
        // by parseAppAuthInfo (APP_SEVEN_SPOT); NORMAL and APP_MEMBER logins return false.
        if (MbaasMember.isLogin() && MbaasEnvironment.getLoginType() == MbaasLoginType.SEVEN_SPOT) {
            return true;
        }

        if (MbaasMember.isLogin() && MbaasEnvironment.getLoginType() == MbaasLoginType.APP_SEVEN_SPOT) {
            return true;
        }

        return false;
    }

    /**
     * 7SPOTWIFI接続チェック.<br>
     * 
     * @return 7SPOTWIFIに接続されている場合はtrueを返す。
     */
    private static boolean isConnectBrariLixWifi() {

        // Uses the same SSID test as getBrariLixWifiIpAddress, so a connection change between the
        // two calls is caught by the -1 result there.
        if (getConnectingBrariLixWifiInfo() != null) {
            return true;
        }

        return false;
    }

    /**
     * レスポンスから認証情報を取得してMbaasEnvironmentに保存する.<br>
     * token,memberId,memberIdHashは存在する場合のみMbaasEnvironmentに保存する.<br>
     * 
     * @param loginApiResponse loginApiResponse
     * @throws MbaasSystemException
     */
    private static void parseAppAuthInfo(final String loginApiResponse) throws MbaasException {
        // The result object is read first, so a response without it fails before anything is
        // stored. token, memberId and memberIdHash are each stored only when present, which keeps
        // earlier values otherwise, and the login type becomes APP_SEVEN_SPOT even when none of
        // them is present.
        JSONObject resultJsonObject;
        try {
            resultJsonObject = new JSONObject(loginApiResponse).getJSONObject("result");
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

        try {
            // 認証情報を保持
            if (resultJsonObject.has("token")) {
                MbaasEnvironment.setAuthToken(resultJsonObject.getString("token"));
            }
            if (resultJsonObject.has("memberId")) {
                MbaasEnvironment.setMemberId(resultJsonObject.getString("memberId"));
            }
            if (resultJsonObject.has("memberIdHash")) {
                MbaasEnvironment.setMemberIdHash(resultJsonObject.getString("memberIdHash"));
            }

            // ログインタイプをAPPSEVENSPOTとして設定
            MbaasEnvironment.setLoginType(MbaasLoginType.APP_SEVEN_SPOT);

        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * レスポンスから認証情報を取得してMbaasEnvironmentに保存する.<br>
     * token,memberId,memberIdHashは存在する場合のみMbaasEnvironmentに保存する.<br>
     * 
     * @param loginApiResponse loginApiResponse
     * @throws MbaasSystemException exception
     */
    private static void parseAuthInfo(final String loginApiResponse) throws MbaasException {
        // Same steps as parseAppAuthInfo, except that the login type becomes SEVEN_SPOT, the type
        // that asyncAutoLogin and isAlreadyBrariLixLogin treat as already logged in.
        JSONObject resultJsonObject;
        try {
            resultJsonObject = new JSONObject(loginApiResponse).getJSONObject("result");
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

        try {
            // 認証情報を保持
            if (resultJsonObject.has("token")) {
                MbaasEnvironment.setAuthToken(resultJsonObject.getString("token"));
            }
            if (resultJsonObject.has("memberId")) {
                MbaasEnvironment.setMemberId(resultJsonObject.getString("memberId"));
            }
            if (resultJsonObject.has("memberIdHash")) {
                MbaasEnvironment.setMemberIdHash(resultJsonObject.getString("memberIdHash"));
            }

            // ログインタイプをSEVENSPOTとして設定
            MbaasEnvironment.setLoginType(MbaasLoginType.SEVEN_SPOT);
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * 7SPOT認証用外部リソースクラス.<br>
     * 
     */
    private static class MbaasBrariLixResouce {

        /**
         * リクエストヘッダー.<br>
         */
        private HttpHeaders headers = new HttpHeaders();

        /**
         * Base URL cached by getBrariLixURL after its first successful read; it stays null until
         * then, so a failed read is retried on the next request.
         */
        private String brariLixURL;

        /**
         * Paths that start with http are used as is, and the base URL is prefixed to all others.
         * Then a GET is issued with the shared headers, whose Content-Type is whatever an earlier
         * post or postForm on this instance last set. With params, RestTemplate expands the {name}
         * placeholders from the map.
         */
        private String get(String resource, Map<String, String> params) throws MbaasException {

            String accessUrl;

            if (!resource.startsWith("http")) {
                accessUrl = this.getBrariLixURL() + resource;
            } else {
                accessUrl = resource;
            }

            // リクエストファクトリの設定
            final RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
            restTemplate.setRequestFactory(new SimpleClientHttpsRequestFactory());

            HttpEntity<String> requestEntity = new HttpEntity<String>(this.headers);

            try {
                HttpEntity<String> responseEntity;
                if (params == null) {
                    responseEntity = restTemplate
                            .exchange(accessUrl, HttpMethod.GET, requestEntity,
                                    String.class);

                } else {
                    // Writes into the map the caller built, so the key is still there after the
                    // call.
                    params.put("accessPoint", ACCESS_POINT);
                    responseEntity = restTemplate.exchange(accessUrl,
                            HttpMethod.GET, requestEntity, String.class, params);

                }

                // An empty string comes back when no entity is returned; the callers' JSON parsing
                // of it then fails and reports SDK_ERROR.
                if (responseEntity != null) {
                    return responseEntity.getBody();
                }
            } catch (Throwable tr) {
                // handleException always throws, so a failed request never reaches the
                // empty-string return.
                this.handleException(tr);
            }

            // 戻りがない場合は、空文字の戻り値をセットする
            return "";
        }

        /**
         * 7SPOT URL取得(マニフェストのmeta-data "brariLixURL")
         * 
         * @return brariLixURL
         * @throws MbaasInitializeException MbaasInitializeException
         * @throws MbaasSystemException MbaasSystemException
         */
        private String getBrariLixURL() throws MbaasException {
            // The meta-data value is read only while the cache is null. A missing meta-data bundle
            // or key throws MbaasInitializeException with code BLANK, and a failed package lookup
            // becomes SDK_ERROR.
            if (this.brariLixURL == null) {
                ApplicationInfo appinfo;
                try {
                    Context context = MbaasEnvironment.getContext();
                    appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
                }
                if (appinfo.metaData != null && appinfo.metaData.containsKey("brariLixURL")) {
                    this.brariLixURL = appinfo.metaData.getString("brariLixURL");
                } else {
                    throw new MbaasInitializeException(MbaasInitializeException.Code.BLANK, "brariLixURL");
                }
            }
            return this.brariLixURL;
        }

        /**
         * HTTP 4xx client errors become CONNECTION_FAILED, 5xx server errors become SERVER_ERROR,
         * connection or I/O failures reported as ResourceAccessException become MbaasIOException,
         * and anything else, including Errors caught as Throwable, becomes SDK_ERROR. It never
         * returns normally.
         */
        private void handleException(Throwable tr) throws MbaasException {
            // 例外の種類に応じて、例外をラップして、対応するmBaaSEceptionに変換する。
            if (tr instanceof HttpClientErrorException) {
                throw new MbaasBrariLixException(tr, MbaasBrariLixException.Code.CONNECTION_FAILED);
            } else if (tr instanceof HttpServerErrorException) {
                throw new MbaasSystemException(MbaasSystemException.Code.SERVER_ERROR, tr);
            } else if (tr instanceof ResourceAccessException) {
                throw new MbaasIOException(tr);
            } else {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, tr);
            }
        }

        /**
         * Handles the URL and accessPoint like get, but sends POST through postForObject. A
         * non-null body sets Content-Type to JSON on the shared headers, and that setting stays on
         * the object for later calls from this instance.
         */
        private String post(String resource, JSONObject bodyJsonObj, Map<String, String> params) throws MbaasException {
            String accessUrl;
            if (!resource.startsWith("http")) {
                accessUrl = this.getBrariLixURL() + resource;
            } else {
                accessUrl = resource;
            }

            // リクエストファクトリの設定
            final RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
            restTemplate.setRequestFactory(new SimpleClientHttpsRequestFactory());

            // ボディがある場合はContent-Typeを設定してボディ付きで送信する
            HttpEntity<String> requestEntity;
            if (bodyJsonObj != null) {
                this.headers.setContentType(MediaType.APPLICATION_JSON);
                requestEntity = new HttpEntity<String>(bodyJsonObj.toString(), this.headers);
            } else {
                requestEntity = new HttpEntity<String>(this.headers);
            }
            // The entity is logged with its body when one is present; both callers in this class
            // pass no body.
            MbaasLog.d(TAG, requestEntity.toString());

            String ret = "";
            try {

                if (params == null) {
                    ret = restTemplate.postForObject(accessUrl, requestEntity, String.class);

                } else {
                    params.put("accessPoint", ACCESS_POINT);

                    ret = restTemplate.postForObject(accessUrl, requestEntity, String.class, params);

                }

            } catch (Throwable tr) {
                this.handleException(tr);
            }

            return ret;
        }

        /**
         * Posts the map as a URL-encoded form through exchange; no template variables are
         * expanded, so accessPoint is not added. Setting FORM_URLENCODED changes the shared
         * headers, which later get and post calls on this instance then also carry.
         */
        private String postForm(String resource, MultiValueMap<String, String> form) throws MbaasException {

            String accessUrl;

            if (!resource.startsWith("http")) {
                accessUrl = this.getBrariLixURL() + resource;
            } else {
                accessUrl = resource;
            }

            // リクエストファクトリの設定
            final RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
            restTemplate.setRequestFactory(new SimpleClientHttpsRequestFactory());

            String ret = "";

            this.headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(form,
                    this.headers);
            // フォームには認証情報が含まれるため、ヘッダーのみ出力する
            MbaasLog.d(TAG, this.headers.toString());

            try {
                HttpEntity<String> response = restTemplate
                        .exchange(accessUrl, HttpMethod.POST,
                                requestEntity, String.class);
                // The body goes back to authUrlRequest, which ignores it.
                ret = response.getBody();

            } catch (Throwable tr) {
                this.handleException(tr);
            }

            return ret;
        }
    }

    /**
     * Initialized during class initialization after mbaasBrariLix above; the static methods use it
     * only when called, by which time it is set.
     */
    private static MbaasBrariLixResouce mbaasBrariLixResource = new MbaasBrariLixResouce();
}
