/*
 * Base for app-center API calls: execute resolves a URL, always POSTs the subclass's request model
 * as JSON (or an empty body), and sends it asynchronously through OkHttp with a per-request read
 * timeout. The OkHttp callback sorts the reply by status code, by subclass type and, for most
 * subclasses, by a validated common-info envelope, then posts the outcome through the Handler
 * created along with the request. Results go to the listener when it is an ApiResponseListener,
 * and otherwise to the overridable onSuccess, onError and onGwError hooks; maintenance and network
 * failures go to the BaseApiListener callbacks. The statusCode field is state shared between
 * execute, which resets it, and the callback, which sets it. A 051 common-info error republishes
 * the omni token and calls execute again with the same call id.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import app.api.banner.NotificationPermissionTask;
import app.api.badge.BadgeNoticeLoader;
import app.api.campaign.CampaignNoticeTask;
import app.api.layout.LayoutDefLoader;
import app.api.layout.PropertyLoader;
import app.api.listener.LayoutLoadListener;
import app.omni.OmniResultCallback;
import app.member.token.OmniTokenRepublishTask;
import app.network.product.StockInfoCall;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.GwCommonInfo;
import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.CommonAppCenterResponse;
import jp.co.sellalix.app.model.api.response.ResponseModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * 共通アプリセンターAPIリクエスト
 */
public abstract class AppCenterApiRequest<Req extends RequestModel, Res extends ResponseModel> {

    /** メンテナンスエラー */
    private static ApiError maintenanceError = new ApiError("503", "ME_SFZ_CE0004");
    /** ステータスコード */
    private int statusCode;
    /** コンテキスト */
    private Context context;
    /** UserAgent情報 */
    private String userAgent;
    /** リクエスト通信 */
    private Call call;
    /** ハンドラ */
    private Handler handler = new Handler();
    /** JsonメディアType */
    private static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");
    /** リスナー */
    private BaseApiListener listener;
    /**
     * Token used by the republish-and-retry path; while it is null, a 051 reply is reported as a
     * plain error instead of being retried. It is set by the three-argument constructor or by
     * setOmniToken.
     */
    private String omniToken;

    /**
     * コンストラクタ
     * @param context context
     * @param listener リスナー
     */
    protected AppCenterApiRequest(@NonNull Context context, BaseApiListener listener) {
        this.context = context;
        this.listener = listener;
        // With a null context no package lookup happens and userAgent stays null; the listener is
        // still stored.
        if (context == null) return;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The user-agent string resource is formatted with the installed versionName; if the
            // package lookup fails, the field stays null and only a log entry is made.
            this.userAgent = context.getString(R.string.user_agent, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
    }

    protected AppCenterApiRequest(@NonNull Context context, BaseApiListener listener, String omniToken) {
        this(context, listener);
        // Stored after the base constructor has run, so retryWithRefreshedToken has a token to
        // republish when the server reports a 051 error.
        this.omniToken = omniToken;
    }

    /**
     * メンテナンス遷移の通知
     * @param callId コールバック用id
     */
    private void notifyMaintenance(int callId) {
        Logger.logInfo(describeRequest() + " CheckMaintenanceStatus");
        if (listener != null) {
            listener.onMaintenance(callId);
        }
    }

    private void notifyPropertyError(final int callId, final int statusCode) {
        // Reached only for PropertyLoader and LayoutDefLoader on a reply that is neither 200 nor
        // 503. The callback is posted for a PropertyListener or a LayoutLoadListener; any other
        // listener, including null, is not notified at all.
        Logger.logInfo(describeRequest() + " GetPropertyErrorResponse statusCode : " + statusCode);
        if (listener instanceof PropertyListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((PropertyListener) listener).onPropertyError(callId, statusCode);
                }
            });
        } else if (listener instanceof LayoutLoadListener){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((LayoutLoadListener) listener).onLoadFailed(callId, statusCode);
                }
            });
        }
    }

    /**
     * メンテナンス遷移
     * @param callId コールバック用id
     */
    private void dispatchMaintenance(final int callId) {
        // Posted so the listener runs on the handler's thread rather than on OkHttp's callback
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyMaintenance(callId);
            }
        });
    }

    /**
     * 成功レスポンス受信
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param responseModel レスポンスモデル
     */
    private void dispatchSuccess(final int callId, final int statusCode,
                                final Res responseModel) {
        // Logging happens on the calling thread before the post, so the log order follows the
        // arrival order of replies.
        Logger.logWithTag(describeRequest() + " successfulResponse", responseModel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An ApiResponseListener takes precedence, and the subclass's own onSuccess hook
                // runs only when there is none. A subclass that relies on onSuccess therefore has
                // to be built without such a listener.
                if (hasResponseListener()) {
                    ((ApiResponseListener) listener).onResponseSuccess(
                            callId, statusCode, responseModel);
                } else {
                    onSuccess(callId, statusCode, responseModel);
                }
            }
        });
    }

    /**
     * 失敗レスポンス受信
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param commonInfo コモン情報
     * @param error 例外情報
     */
    private void dispatchError(final int callId, final int statusCode,
                               final CommonInfo commonInfo, final MbaasException error) {
        Logger.logInfo(describeRequest() + " errorResponse statusCode : " + statusCode);
        Logger.logWithTag(describeRequest() + " errorResponse commonInfo", commonInfo);
        if (error != null) {
            Logger.logError(error);
            Logger.logInfo(describeRequest() + " errorResponse statusCode : " + error.getRequestId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // hasErrorListener applies the same ApiResponseListener test as
                // hasResponseListener, so success and error for one request always reach the same
                // receiver.
                if (hasErrorListener()) {
                    ((ApiResponseListener) listener).onResponseError
                            (callId, statusCode, commonInfo, error);
                } else {
                    onError(callId, statusCode, commonInfo, error);
                }
            }
        });
    }

    /**
     * 失敗レスポンス受信（gw用）
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param gwCommonInfo コモン情報（gw）
     * @param error 例外情報
     */
    private void dispatchGwError(final int callId, final int statusCode,
                               final GwCommonInfo gwCommonInfo, final MbaasException error) {
        Logger.logInfo(describeRequest() + " errorResponse statusCode : " + statusCode);
        Logger.logWithTag(describeRequest() + " errorResponse gwCommonInfo", gwCommonInfo);
        if (error != null) {
            Logger.logError(error);
            Logger.logInfo(describeRequest() + " errorResponse statusCode : " + error.getRequestId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasErrorListener()) {
                    ((GwResponseListener) listener).onGwResponseError
                            (callId, statusCode, gwCommonInfo, error);
                } else {
                    onGwError(callId, statusCode, gwCommonInfo, error);
                }
            }
        });
    }

    /**
     * ネットワークエラーの通知
     * @param callId コールバック用id
     */
    private void dispatchNetworkError(final int callId) {
        // Posted, unlike the offline shortcut in execute, which calls notifyNetworkError directly
        // on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyNetworkError(callId);
            }
        });
    }

    /**
     * URLを取得する
     * @return 共通APIのURL
     */
    public String getFallbackUrl() {
        // The default empty string means no fallback; resolveUrl looks at an override only when
        // the URL resource is the layout-definition one.
        return "";
    };

    private boolean hasResponseListener() {
        return listener != null && listener instanceof ApiResponseListener;
    }

    private boolean hasErrorListener() {
        return listener != null && listener instanceof ApiResponseListener;
    }

    /**
     * omniトークンリパブリッシュ
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     */
    private void retryWithRefreshedToken(final int callId, final int statusCode) {
        // Without a token there is nothing to republish, so the 051 reply becomes an error
        // carrying the original status code, with no common info and no exception.
        if (omniToken == null) {
            dispatchError(callId, statusCode, null, null);
            return;
        }
        OmniTokenRepublishTask omniTokenRepublishTask = OmniTokenRepublishTask.create(omniToken);

        // On success the new token is saved and the whole request is rebuilt through
        // getRequestModel and sent again with the same call id, so the listener hears only about
        // the retried attempt. Each further 051 reply repeats this cycle.
        omniTokenRepublishTask.republishDefault(new OmniResultCallback<RepublishOmniTokenOVO>() {
            @Override
            public void onComplete(RepublishOmniTokenOVO result, MbaasException exception) {
                if (exception == null) {
                    Logger.logInfo(describeRequest() + ":RepublishOmniToken");
                    updateOmniToken(result.getOmniToken());
                    execute(callId);
                } else {
                    // A republish that completes with an exception is reported through
                    // dispatchError, with that exception and the status of the original reply.
                    dispatchError(callId, statusCode, null, exception);
                }
            }

            @Override
            public void onError(RepublishOmniTokenOVO result, MbaasException exception) {
                // The explicit error callback is treated the same way as a completion that carries
                // an exception.
                dispatchError(callId, statusCode, null, exception);
            }
        });
    }

    /**
     * レスポンスボディ捕捉
     * @param callId コールバック用id
     * @param bodyStr レスポンスボディ文字列
     * @return レスポンスの成否
     */
    private boolean handleResponseBody(final int callId, final String bodyStr) {
        // Gson returns null for a null or empty body; that case is reported just below as an error
        // with no common info.
        CommonAppCenterResponse appCenterResponse
                = new Gson().fromJson(bodyStr, CommonAppCenterResponse.class);

        // A validated envelope passes through, and execute then parses the same body string again
        // with parseResponse.
        if (appCenterResponse != null && appCenterResponse.validate()) return true;

        if (appCenterResponse == null) {
            dispatchError(callId, statusCode, null, null);
            return false;
        }

        final CommonInfo commonInfo = appCenterResponse.getCommonInfo();
        GwCommonInfo gwCommonInfo = appCenterResponse.getGwCommonInfo();
        // When neither envelope part is present, the error carries only the HTTP status.
        if (commonInfo == null && gwCommonInfo == null) {
            dispatchError(callId, statusCode, null, null);
            return false;
        }

        // CommonInfo情報が存在する場合
        if (commonInfo != null) {
            // A 051 result starts a token republish instead of an error. Returning false still
            // makes execute stop, because the retry's own execute call delivers the outcome.
            if (ApiError.isError051(commonInfo)) {  // omniのトークンリパブリッシュエラーのチェック
                retryWithRefreshedToken(callId, statusCode);
                return false;
            }

            // Any other invalid common info is delivered as an error. statusCode is 200 here,
            // because this method runs only on OK replies, e.g. onResponseError(id, 200,
            // commonInfo, null).
            dispatchError(callId, statusCode, appCenterResponse.getCommonInfo(), null);
            // CommonInfo情報が存在しない場合
        } else if (gwCommonInfo != null) {
            // Only the gateway part is present, so the reply is routed to the gw error path with
            // its GwCommonInfo.
            dispatchGwError(callId, statusCode, gwCommonInfo, null);
        }

        return false;
    }

    /**
     * ステータスコードが規定の値かチェックする
     * @return サーバ接続ステータスがOKの場合true
     */
    private boolean isStatusOk() {
        // Reads the shared field set in onResponse; before any reply has arrived it is 0, so this
        // returns false.
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    protected abstract Req getRequestModel();

    protected abstract Res parseResponse(String responseString);

    /** APIのURLリソースID */
    protected abstract int getUrlResId();

    /**
     * -1 means no custom URL. A subclass that returns a resource id whose string is non-empty
     * overrides every other URL rule in resolveUrl.
     */
    public int getCustomUrlResId() {
        return -1;
    }

    /**
     * Read timeout in seconds, applied per request; the other timeouts come from the shared client
     * the request is built from.
     */
    protected int getTimeoutSeconds() { return 45; }

    public static String getGokoichiImageUrl(Context context, String imageId) {
        // A null context or a null id yields an empty string; otherwise the result is host, image
        // path, id and ".png" joined, e.g. an id "abc" gives host + path + "abc.png".
        if (context == null  || imageId == null) return "";

        return context.getString(R.string.url_api_host)
                + context.getString(R.string.url_api_get_gokoichi_image) + imageId + ".png";
    }

    private String getApiHost() {
        return  context == null ? "" : context.getString(R.string.url_api_host);
    }

    /**
     * URL生成
     * @return URL文字列
     */
    private String resolveUrl() {
        // Order of precedence: a non-empty custom URL, then a non-empty fallback for the
        // layout-definition resource, then the host plus the subclass's path resource. A null
        // context gives an empty URL, which makes execute return without sending anything.
        if (context == null) {
            return "";
        } else if ((getCustomUrlResId() > -1 && (!TextUtils.isEmpty(context.getString(getCustomUrlResId()))))) {
            return context.getString(getCustomUrlResId());
            // レイアウト定義のURLはFallbackのURLがあればそちらを使う
        } else if (R.string.url_api_get_layout_def == getUrlResId() && getFallbackUrl() != null && !getFallbackUrl().isEmpty()) {
            return getFallbackUrl();
        } else {
            return getApiHost() + context.getString(getUrlResId());
        }
    }

    /**
     * ネットワークエラー通知
     * @param callId コールバック用id
     */
    protected void notifyNetworkError(int callId) {
        // Called directly by execute when offline and through dispatchNetworkError from the OkHttp
        // callback; it is protected so subclasses can override it.
        Logger.logInfo(describeRequest() + " NetworkError");
        if (listener != null) {
            listener.onNetworkError(callId);
        }
    }

    protected void updateOmniToken(String token) {
        AppPreferences.setOmniToken(context, token);
        // The stored preference is updated every time, but the field only when a token was already
        // held, so a request built without a token keeps reporting 051 as a plain error.
        if (omniToken != null) {
            omniToken = token;
        }
    }

    public void setOmniToken(String token) {
        this.omniToken = token;
    }

    /** APIリクエストを実行する */
    public void execute(final int callId) {
        // Reset before each send so the offline shortcut and transport failures report 0 rather
        // than the status of an earlier attempt.
        statusCode = 0;
        String urlStr = resolveUrl();
        // An empty URL ends the call silently, and no listener callback is made.
        if (urlStr == null || "".equals(urlStr)) {
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(urlStr);
        builder.header("User-Agent", "Android " + userAgent);

        Req requestModel = getRequestModel();
        RequestBody requestBody;
        // Every request is a POST; without a request model the body is zero bytes long and has no
        // content type.
        if (requestModel != null) {
            Logger.logWithTag(describeRequest() + " requestBody", requestModel);
            requestBody = RequestBody.create(jsonMediaType, requestModel.getPostParams());
        } else {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.post(requestBody);

        // Connectivity is checked after the request is built. When offline, CampaignNoticeTask
        // gets a success with a null model and status 0, and every other subclass gets
        // onNetworkError synchronously on the calling thread.
        if (!isNetworkAvailable()) {
            if (this instanceof CampaignNoticeTask) {
                dispatchSuccess(callId, statusCode, null);
            } else {
                notifyNetworkError(callId);
            }
            return;
        }

        // newBuilder derives a client that shares the user-agent client's pool and settings, with
        // only the read timeout replaced.
        OkHttpClient.Builder clientBuilder
                = HttpClients.getInstance().getUserAgentClient().newBuilder();
        clientBuilder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        // The call is kept in a field so onResponse can ignore replies to a canceled call.
        this.call = clientBuilder.build().newCall(builder.build());
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError(e);
                // For CampaignNoticeTask a transport failure counts as success, with a null model
                // and the status still 0 from the reset in execute.
                if (AppCenterApiRequest.this instanceof CampaignNoticeTask) {
                    dispatchSuccess(callId, statusCode, null);
                } else {
                    dispatchNetworkError(callId);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Replies to a canceled call are dropped with no callback; the field holds the
                // call most recently sent by execute.
                if (AppCenterApiRequest.this.call.isCanceled()) return;
                final String bodyStr;
                try {
                    bodyStr = (response.body() == null) ? null : response.body().string();
                } catch (IOException e) {
                    // A body that breaks off is handled as a transport failure.
                    onFailure(call, e);
                    return;
                }
                // statusCode is set only after the body has been read, so a body that fails to
                // read leaves it at 0 when onFailure runs.
                statusCode = response.code();
                Logger.logInfo(describeRequest() + " statusCode:" + statusCode);
                Logger.logInfo(describeRequest() + " pureResponseString:" + bodyStr);

                // These four subclasses always get success: a 200 body is parsed, while any other
                // status or a parse exception yields a null model, e.g. a 500 reply becomes
                // onResponseSuccess(id, 500, null). Neither the maintenance check nor token
                // handling applies to them.
                if (AppCenterApiRequest.this instanceof CampaignNoticeTask
                        || AppCenterApiRequest.this instanceof StockInfoCall
                        || AppCenterApiRequest.this instanceof BadgeNoticeLoader
                        || AppCenterApiRequest.this instanceof NotificationPermissionTask) {
                    Res responseModel = null;
                    try {
                        if (isStatusOk()) {
                            responseModel = parseResponse(bodyStr);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    dispatchSuccess(callId, statusCode, responseModel);
                } else if (isStatusOk()) {
                    // PropertyLoader and LayoutDefLoader skip envelope validation. Every other
                    // subclass must pass handleResponseBody, which has already dispatched an error
                    // or started a retry whenever it returns false.
                    if (!(AppCenterApiRequest.this instanceof PropertyLoader)
                            && !(AppCenterApiRequest.this instanceof LayoutDefLoader)
                            && !(AppCenterApiRequest.this instanceof StockInfoCall)
                            && !(AppCenterApiRequest.this instanceof BadgeNoticeLoader)
                        && !(AppCenterApiRequest.this instanceof NotificationPermissionTask)
                            && !handleResponseBody(callId, bodyStr)) {
                        return;
                    }

                    try {
                        Res responseModel = parseResponse(bodyStr);
                        dispatchSuccess(callId, statusCode, responseModel);
                    } catch (Exception e) {
                        Logger.logError(e);
                        // 解析失敗時は408として通知する
                        dispatchError(callId, HttpURLConnection.HTTP_CLIENT_TIMEOUT, null, null);
                    }
                } else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // A 503 whose common info matches the maintenance error becomes a maintenance
                    // notice. A null or unparsable body leaves commonInfo null, because the
                    // exception is caught, so the reply becomes an ordinary 503 error.
                    CommonInfo commonInfo = null;
                    try {
                        CommonAppCenterResponse appCenterResponse
                                = new Gson().fromJson(bodyStr, CommonAppCenterResponse.class);
                        commonInfo = appCenterResponse.getCommonInfo();
                    } catch(Exception e) {
                        Logger.logError(e);
                    }
                    if (commonInfo != null && maintenanceError.matchesResult(commonInfo)) {
                        dispatchMaintenance(callId);
                    } else {
                        dispatchError(callId, statusCode, commonInfo, null);
                    }
                } else {
                    // Property and layout loaders report through notifyPropertyError; every other
                    // request gets an error with the status only, e.g. 404 gives
                    // onResponseError(id, 404, null, null).
                    if (AppCenterApiRequest.this instanceof PropertyLoader || AppCenterApiRequest.this instanceof LayoutDefLoader) {
                        notifyPropertyError(callId, statusCode);
                    } else {
                        dispatchError(callId, statusCode, null, null);
                    }
                }
            }
        });
    }

    public String getOmniToken() {
        return this.omniToken;
    }

    /**
     * 成功処理
     * サブクラスはこの或は{@link ApiResponseListener#onResponseSuccess }の一方を実装する
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param responseModel レスポンスモデル
     */
    protected void onSuccess(int callId, int statusCode, Res responseModel) {

    }

    /**
     * 失敗処理
     * サブクラスはこの或は{@link ApiResponseListener#onResponseError }の一方を実装する
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param commonInfo コモン情報
     * @param error 例外情報
     */
    protected void onError(int callId, int statusCode,
                           CommonInfo commonInfo, MbaasException error) {

    }

    /**
     * 失敗処理（gw）
     * サブクラスはこの或は{@link GwResponseListener#onGwResponseError }の一方を実装する
     * @param callId コールバック用id
     * @param statusCode ステータスコード
     * @param commonInfo コモン情報
     * @param error 例外情報
     */
    protected void onGwError(int callId, int statusCode,
                             GwCommonInfo commonInfo, MbaasException error) {

    }

    /**
     * リクエスト記述を取得
     * @return リクエスト内容
     */
    public String describeRequest() {
        // Rebuilds the URL on every call, so every log line runs the resolveUrl rules again.
        return "AppCenterAPI requestURL : " + resolveUrl();
    }

    private boolean isNetworkAvailable() {
        // Uses the connected state of the active network; no ConnectivityManager or no active
        // network counts as offline.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager == null
                ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
