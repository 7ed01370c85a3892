/*
 * Builds one process-wide set of OkHttp clients from a Context and hands them out through getters.
 * The app's version name is formatted into a string resource to make a user agent. Two clients
 * send "Android " plus that text as their User-Agent, and one of them backs a Picasso image
 * downloader. Two more clients keep OkHttp defaults. initialize must run before getInstance
 * returns anything but null.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import jp.co.sellalix.app.R;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP通信用のHTTPクライアントを管理します。
 */
public class HttpClients {

    /**
     * Static, and set only by initialize; a second initialize call replaces the whole set, and
     * getInstance then returns the new one.
     */
    private static HttpClients instance;

    /**
     * インスタンスを返します。
     * {@link #initialize(Context)} で初期化されていない場合は、null を返します。
     *
     * @return {@link HttpClients} のインスタンス
     */
    public static HttpClients getInstance() {
        return instance;
    }

    /**
     * インスタンスを構築します。
     *
     * @param context コンテキスト
     */
    static void initialize(Context context) {
        // Package-private, so only code in this package can create the instance.
        instance = new HttpClients(context);
    }

    private com.squareup.picasso.OkHttp3Downloader imageDownloader;
    private OkHttpClient userAgentClient;
    private OkHttpClient spareClient;
    private OkHttpClient networkClient;

    /**
     * インスタンスを構築します。
     *
     * @param context コンテキスト
     */
    private HttpClients(Context context) {

        // バージョン名を取得
        String version;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and the version becomes an empty string, so construction
            // still finishes with a user agent formatted from "".
            Logger.logError(e);
            version = "";
        }

        // カスタムUserAgentを作成
        String userAgent = context.getString(R.string.user_agent, version);

        // User-Agentがアプリバージョンとなるカスタムクライアントを作成
        OkHttpClient.Builder userAgentClientBuilder = new OkHttpClient.Builder();
        // Added with addInterceptor, so it runs once per call on the request as the caller built
        // it, before OkHttp's own retry and redirect handling.
        userAgentClientBuilder.addInterceptor(new UserAgentInterceptor(userAgent));
        userAgentClient = userAgentClientBuilder.build();

        // 結果を使用しないクライアント生成
        new OkHttpClient.Builder().build();

        // User-Agentを付与しないクライアントを作成
        OkHttpClient.Builder spareClientBuilder = new OkHttpClient.Builder();
        spareClient = spareClientBuilder.build();
        // spareClient and networkClient come from separate default builders, so neither shares a
        // connection pool or dispatcher with the other or with the User-Agent clients.
        OkHttpClient.Builder networkClientBuilder = new OkHttpClient.Builder();
        networkClient = networkClientBuilder.build();

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new UserAgentInterceptor(userAgent));
        // imageDownloader gets its own client from a fresh builder, so it shares no connection pool
        // with userAgentClient even though both add the same header.
        OkHttpClient authenticatedClient = client.build();

        imageDownloader = new com.squareup.picasso.OkHttp3Downloader(authenticatedClient);
    }

    /**
     * User-Agentを付与する {@link Interceptor} を表します。
     */
    public final class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            // Android固定の特殊User-Agentを作成
            Request.Builder requestBuilder = chain.request().newBuilder();
            // The header is removed before it is added, so each request leaves with a single
            // User-Agent value; a request built with "User-Agent: foo" is sent with only "Android
            // " plus the built text.
            requestBuilder.removeHeader("User-Agent");
            String specifiedUserAgent = "Android " + this.userAgent;

            // User-Agentを付与したリクエストで処理を続行
            requestBuilder.addHeader("User-Agent", specifiedUserAgent);
            return chain.proceed(requestBuilder.build());
        }
    }

    /**
     * User-Agentを付加したHttpClientで構築したインスタンスを返します。
     *
     * @return インスタンス
     */
    public com.squareup.picasso.OkHttp3Downloader getImageDownloader() {
        return imageDownloader;
    }

    /**
     * UserAgentを付加したHttpClientのインスタンスを取得
     * @return UserAgentを付加したHttpClient
     */
    public OkHttpClient getUserAgentClient() {
        return userAgentClient;
    }

    /**
     * UserAgentを付加しないHttpClientのインスタンスを取得
     * @return UserAgentを付加しないHttpClient
     */
    public OkHttpClient getNetworkClient()  {
        return networkClient;
    }

    /**
     * UserAgentを付加しない予備のHttpClientのインスタンスを取得
     * @return UserAgentを付加しない予備のHttpClient
     */
    public OkHttpClient getSpareClient()  {
        return spareClient;
    }
}
