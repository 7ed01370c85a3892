/*
 * Base for product API calls, structured like the app-center base but with no envelope validation,
 * token retry or per-subclass special cases. execute builds either a GET with query parameters
 * taken from the request model or a POST carrying its JSON, and sends it asynchronously through
 * the spare client with a per-request read timeout. The reply is sorted by status: 200, as well as
 * 400 or 500 with a non-empty body, is parsed and delivered as success; 503 may become a
 * maintenance notice; anything else is an error. Outcomes are posted through the Handler to an
 * ApiResponseListener if there is one, otherwise to the onSuccess and onError hooks.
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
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

import sinm.oc.mz.exception.MbaasException;

public abstract class ProductApiRequest<Req extends RequestModel, Res extends ResponseModel> {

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
     * Any value other than exactly "GET" sends a POST, e.g. setHttpMethod("PUT") still POSTs the
     * JSON body.
     */
    private String httpMethod = "GET";

    public void setHttpMethod(String httpMethod) {
        // Must be set before execute, because both resolveUrl and execute read this field to
        // choose the URL form and the request method.
        this.httpMethod = httpMethod;
    }

    /**
     * コンストラクタ
     * @param context context
     * @param listener リスナー
     */
    protected ProductApiRequest(@NonNull Context context, BaseApiListener listener) {
        this.context = context;
        this.listener = listener;
        // With a null context no package lookup happens and userAgent stays null.
        if (context == null) return;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Formats the user-agent string resource with the installed versionName; a failed
            // lookup only logs the exception.
            this.userAgent = context.getString(R.string.user_agent, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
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

    /**
     * メンテナンス遷移
     * @param callId コールバック用id
     */
    private void dispatchMaintenance(final int callId) {
        // Posted so the maintenance callback runs on the handler's thread rather than on OkHttp's
        // callback thread.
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
        Logger.logWithTag(describeRequest() + " successfulResponse", responseModel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An ApiResponseListener takes precedence over the subclass's own onSuccess hook.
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
                // The same ApiResponseListener test as for success decides between the listener
                // and the onError hook.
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
     * ネットワークエラーの通知
     * @param callId コールバック用id
     */
    private void dispatchNetworkError(final int callId) {
        // Posted from the OkHttp callback, whereas the offline check in execute calls
        // notifyNetworkError directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyNetworkError(callId);
            }
        });
    }

    private boolean hasResponseListener() {
        return listener != null && listener instanceof ApiResponseListener;
    }

    private boolean hasErrorListener() {
        return listener != null && listener instanceof ApiResponseListener;
    }

    /**
     * ステータスコードが規定の値かチェックする
     * @return サーバ接続ステータスがOKの場合true
     */
    private boolean isStatusOk() {
        // Reads the shared field set in onResponse; it is 0 until a reply arrives.
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    protected abstract Req getRequestModel();

    protected abstract Res parseResponse(String responseString);

    /** APIのURLリソースID */
    protected abstract int getUrlResId();

    /**
     * -1 means no custom URL; a resource id whose string is non-empty replaces every other URL
     * rule.
     */
    public int getCustomUrlResId() {
        return -1;
    }

    protected int getTimeoutSeconds() { return 45; }

    private String getProductApiHost() {
        return  context.getString(R.string.url_product_api_host);
    }

    /**
     * URL生成
     * @return URL文字列
     */
    private String resolveUrl() {
        // Order of precedence: a non-empty custom URL, then for GET with a request model host +
        // path + getGetParams(), otherwise host + path. In the GET case getRequestModel is invoked
        // twice here, and again by every describeRequest log line.
        if ((getCustomUrlResId() > -1 && (!TextUtils.isEmpty(context.getString(getCustomUrlResId()))))) {
            return context.getString(getCustomUrlResId());
        } else if ("GET".equals(httpMethod) && getRequestModel() != null) {
            return getProductApiHost() + context.getString(getUrlResId()) + getRequestModel().getGetParams();
        } else {
            return getProductApiHost() + context.getString(getUrlResId());
        }
    }

    /**
     * ネットワークエラー通知
     * @param callId コールバック用id
     */
    protected void notifyNetworkError(int callId) {
        // Called directly when offline and through dispatchNetworkError from the callback; it is
        // protected so subclasses can override it.
        Logger.logInfo(describeRequest() + " NetworkError");
        if (listener != null) {
            listener.onNetworkError(callId);
        }
    }

    public void execute(final int callId) {
        // Reset so that failures reported before any reply carry 0 rather than an earlier status.
        statusCode = 0;
        String urlStr = resolveUrl();

        Request.Builder builder = new Request.Builder();
        builder.url(urlStr);
        // Unlike the app-center base, the header is the formatted user-agent string without an
        // "Android " prefix.
        builder.header("User-Agent", userAgent);

        if ("GET".equals(httpMethod)) {
            // A GET carries no body; its parameters are already in the URL built by resolveUrl.
            builder.get();
        } else {
            Req requestModel = getRequestModel();
            RequestBody requestBody;
            if (requestModel != null) {
                Logger.logWithTag(describeRequest() + " requestBody", requestModel.getPostParams());
                // Any non-GET sends the model's post parameters as JSON, or a zero-length body
                // without a content type when there is no model.
                requestBody = RequestBody.create(jsonMediaType, requestModel.getPostParams());
            } else {
                requestBody = RequestBody.create(null, new byte[0]);
            }
            builder.post(requestBody);
        }

        // When offline the listener's onNetworkError runs synchronously on the calling thread, and
        // nothing is sent.
        if (!isNetworkAvailable()) {
            notifyNetworkError(callId);
            return;
        }

        // Derived from the spare client, so it shares that client's pool and settings, with only
        // the read timeout replaced.
        OkHttpClient.Builder clientBuilder
                = HttpClients.getInstance().getSpareClient().newBuilder();
        clientBuilder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
        this.call = clientBuilder.build().newCall(builder.build());
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError(e);
                dispatchNetworkError(callId);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Replies to a canceled call are dropped without any callback.
                if (ProductApiRequest.this.call.isCanceled()) return;
                final String bodyStr;
                try {
                    bodyStr = (response.body() == null) ? null : response.body().string();
                } catch (IOException e) {
                    Logger.logError(e);
                    // A body that fails to read is reported as a network error, and statusCode is
                    // still 0.
                    dispatchNetworkError(callId);
                    return;
                }
                statusCode = response.code();
                Logger.logInfo(describeRequest() + " statusCode:" + statusCode);
                Logger.logInfo(describeRequest() + " pureResponseString:" + bodyStr);

                if (isStatusOk()) {
                    try {
                        Res responseModel = parseResponse(bodyStr);
                        dispatchSuccess(callId, statusCode, responseModel);
                    } catch (Exception e) {
                        Logger.logError(e);
                        // 解析失敗時は408として通知する
                        dispatchError(callId, HttpURLConnection.HTTP_CLIENT_TIMEOUT, null, null);
                    }
                } else if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                        && bodyStr != null && !"".equals(bodyStr)) {
                    // 400/500でボディがある場合もレスポンスとして解析する
                    try {
                        // Delivered through the success path with the 400 or 500 code, e.g.
                        // onResponseSuccess(id, 400, model), so receivers must check statusCode; a
                        // parse failure falls back to the 408 error.
                        Res responseModel = parseResponse(bodyStr);
                        dispatchSuccess(callId, statusCode, responseModel);
                    } catch (Exception e) {
                        Logger.logError(e);
                        // 解析失敗時は408として通知する
                        dispatchError(callId, HttpURLConnection.HTTP_CLIENT_TIMEOUT, null, null);
                    }
                } else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // A 503 whose common info matches the maintenance error becomes a maintenance
                    // notice; a null or unparsable body leaves commonInfo null because the
                    // exception is caught, giving an ordinary 503 error.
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
                    // Also covers 400 or 500 with an empty body, e.g. onResponseError(id, 500,
                    // null, null).
                    dispatchError(callId, statusCode, null, null);
                }
            }
        });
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
     * リクエスト記述を取得
     * @return リクエスト内容
     */
    public String describeRequest() {
        // Rebuilds the URL on every call, including the query parameters for GET.
        return "AppCenterAPI requestURL : " + resolveUrl();
    }

    /**
     * Uses the connected state of the active network; no ConnectivityManager or no active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager == null
                ? null : connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
