/*
 * Fetches a genre list from a caller-supplied URL with an asynchronous OkHttp GET, validates every
 * entry, and reports the outcome through LoadCallback on the thread behind mainHandler. Both load
 * methods take the same path: an offline check, a request on a copy of the shared network client
 * with a 30-second read timeout stored in activeCall, then a status check, body read, Gson parse,
 * per-genre validation and one posted callback. They differ only in the response class they parse.
 * HttpClients must be initialized before either load runs.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.sellalix.app.model.api.response.product.ProductGenre;
import jp.co.sellalix.app.model.api.response.product.ProductGenreResponse;
import jp.co.sellalix.app.model.api.response.product.RankingGenreResponse;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class ProductGenreLoader
{
    /** フォーマットエラーメッセージ（末尾にエラーコードと閉じ括弧を付与する） */
    private static final String FORMAT_ERROR_MESSAGE =
            "リクエストパラメータのフォーマットエラーです。カスタマーセンターにお問い合わせください。\n(エラーコード：";

    /**
     * The no-argument Handler binds to the Looper of the constructing thread and throws if that
     * thread has none, so callbacks arrive on whichever thread created the loader, normally the
     * main thread.
     */
    private Handler mainHandler = new Handler();
    private Context context;
    /**
     * Both load methods share this field, and each load overwrites it; onResponse reads this field
     * rather than its own call argument, so its cancel check reflects the most recently started
     * request.
     */
    private Call activeCall;

    /**
     * The context is used only to reach the connectivity service.
     */
    public ProductGenreLoader(Context context) { this.context = context; }

    /**
     * リクエストパラメタ判定 数字のみかを判定する
     * @param s String
     * @return boolean 数字のみの場合はtrue
     */
    public static boolean isAllDigits(String s) {
        // An empty string returns true because the loop never runs, and a null string throws
        // NullPointerException. Character.isDigit also accepts non-ASCII digits such as full-width
        // ones, which is why validation checks hasMultibyteChars first. Example: "012345" gives
        // true and "12a45" gives false.
        boolean allDigits = true;

        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) allDigits = false;
        }

        return allDigits;
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return (info != null) && (info.isConnected());
    }

    /**
     * リクエストパラメタ判定 全角があるかを判定する
     * @param s String
     * @return boolean 半角のみの場合はfalse 1文字でも全角がある場合はtrue
     */
    public static boolean hasMultibyteChars(String s) {

        boolean multibyte = false;

        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {

            // getBytes uses the platform default charset, UTF-8 on Android, so an ASCII character
            // encodes to one byte and a character such as '３' to three. "12a" stays false, while
            // "12３" turns true at its last character.
            if (String.valueOf(chars[i]).getBytes().length >= 2) multibyte = true;
        }

        return multibyte;
    }

    /**
     * 商品ジャンル情報呼び出し
     */
    public void loadProductGenres(String url, final LoadCallback callback) {

        // オフライン判定
        if (!isNetworkAvailable()) {
            // オフライン表示
            callback.onOffline();
            // onOffline is called directly on the caller's thread, not posted, and no request is
            // built, so activeCall keeps whatever call it held before.
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        // getInstance returns null until HttpClients.initialize has run, and this line depends on
        // it. newBuilder keeps the network client's connection pool and dispatcher and changes
        // only the read timeout.
        OkHttpClient.Builder clientBuilder = HttpClients.getInstance().getNetworkClient()
                .newBuilder();
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);

        // The call is stored before enqueue, so onResponse can read it through the field.
        activeCall = clientBuilder.build().newCall(builder.build());

        // 非同期で通信の実行
        activeCall.enqueue(new okhttp3.Callback() {
            // OkHttp reports connection errors, timeouts and cancellation here; all of them become
            // onError(null), the common error message.
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs these callbacks on its own worker thread, so every result is posted
                // to mainHandler before callback is touched.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 共通エラーメッセージ
                        callback.onError(null);
                    }
                });
            }

            // When the stored call has been cancelled, onResponse returns without posting
            // anything, so the caller gets no callback for that request.
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                // キャンセルされていたら何もしない
                if (activeCall.isCanceled()) return;

                // 結果取り出し
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    // The body is never read on this path, so close releases the connection. Every
                    // status other than 200, including other 2xx codes such as 204, becomes the
                    // common error.
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 共通エラーメッセージ
                            callback.onError(null);
                        }
                    });
                    return;
                }

                ResponseBody responseBody = response.body();

                if (null != responseBody) {
                    // レスポンス本文の取り出し
                    String responseStringData;
                    try {
                        // string() reads the whole body into memory and closes it, so the paths
                        // after this need no separate close.
                        responseStringData = responseBody.string();
                    } catch (IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    }

                    // JSONオブジェクト化
                    Gson gson = new Gson();
                    try {
                        // Gson returns null for an empty body, so the getProductGenres call below
                        // throws NullPointerException, and the generic catch turns that into
                        // onError(null).
                        final ProductGenreResponse genreResponse = gson.fromJson(
                                responseStringData, ProductGenreResponse.class);

                        // 商品ジャンル情報のバリデーション（ジャンルが無い場合はnullとなり共通エラー）
                        String validMessage;
                        // A null or empty list sets validMessage to null; because !"".equals(null)
                        // is true, that case reaches onError(null), the common error.
                        if (genreResponse.getProductGenres() != null && genreResponse.getProductGenres().size() > 0) {
                            validMessage = "";
                            // Every item is checked, and a later failing item overwrites an
                            // earlier message, so the reported code is that of the last failing
                            // item. Each item is tested in order: empty fields, multibyte,
                            // non-digit, then length. Example genre IDs: "１２３４５６" gives 000065,
                            // "12a456" gives 000066, "12345" gives 000070, and "123456" passes.
                            Iterator<ProductGenre> iterator = genreResponse.getProductGenres().iterator();
                            while (iterator.hasNext()) {
                                ProductGenre item = iterator.next();
                                if (item.getName() == null || ("").equals(item.getName())
                                        || item.getGenreId() == null || ("").equals(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000064)";
                                } else if (hasMultibyteChars(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000065)";
                                } else if (!isAllDigits(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000066)";
                                } else if (item.getGenreId().length() != 6) {
                                    //半角数字のみで桁数が不正な場合
                                    validMessage = FORMAT_ERROR_MESSAGE + "000070)";
                                }
                            }
                        } else {
                            validMessage = null;
                        }

                        // Success requires validMessage to still be exactly "", which means the
                        // list was non-empty and no item failed.
                        if (!"".equals(validMessage)) {

                            // Copied into a final local so the Runnable can capture it.
                            final String errorMessage = validMessage;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(errorMessage);
                                }
                            });

                        } else {
                            // ジャンル一覧取得成功
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The list from the parsed response is passed to the callback
                                    // as it is.
                                    callback.onGenresLoaded(genreResponse.getProductGenres());
                                }
                            });
                        }

                    } catch (JsonSyntaxException ex) {
                        // Json変換失敗
                        Logger.logError(ex);
                        // Malformed JSON, or JSON whose types do not match the response class, is
                        // logged through Logger and to stderr before the common error is posted.
                        ex.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    } catch (Exception ex) {
                        // その他の失敗
                        Logger.logError(ex);
                        // Covers anything else thrown during parsing or validation, such as the
                        // NullPointerException from a null parse result.
                        ex.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    }

                } else {
                    // A null body is also treated as the common error.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 共通エラーメッセージ
                            callback.onError(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 商品ランキングジャンル情報呼び出し
     */
    public void loadRankingGenres(String url, final LoadCallback callback) {

        // オフライン判定
        if (!isNetworkAvailable()) {
            // オフライン表示
            callback.onOffline();
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        OkHttpClient.Builder clientBuilder = HttpClients.getInstance().getNetworkClient()
                .newBuilder();
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);

        // Overwrites activeCall, so if a ranking load starts while a product load is in flight,
        // the earlier request's onResponse checks this newer call's cancel state.
        activeCall = clientBuilder.build().newCall(builder.build());

        // 非同期で通信の実行
        activeCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 共通エラーメッセージ
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                // キャンセルされていたら何もしない
                if (activeCall.isCanceled()) return;

                // 結果取り出し
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 共通エラーメッセージ
                            callback.onError(null);
                        }
                    });
                    return;
                }

                ResponseBody responseBody = response.body();

                if (null != responseBody) {
                    // レスポンス本文の取り出し
                    String responseStringData;
                    try {
                        responseStringData = responseBody.string();
                    } catch (IOException e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    }

                    // JSONオブジェクト化
                    Gson gson = new Gson();
                    try {
                        // The response is parsed as RankingGenreResponse, but its entries are
                        // still ProductGenre items, validated with the same rules and error codes
                        // as loadProductGenres.
                        final RankingGenreResponse genreResponse = gson.fromJson(
                                responseStringData, RankingGenreResponse.class);

                        // ランキングジャンル情報のバリデーション（ジャンルが無い場合はnullとなり共通エラー）
                        String validMessage;
                        // As in loadProductGenres, a null or empty list leaves validMessage null,
                        // which ends in onError(null).
                        if (genreResponse.getProductGenres() != null && genreResponse.getProductGenres().size() > 0) {
                            validMessage = "";
                            Iterator<ProductGenre> iterator = genreResponse.getProductGenres().iterator();
                            while (iterator.hasNext()) {
                                ProductGenre item = iterator.next();
                                if (item.getName() == null || ("").equals(item.getName())
                                        || item.getGenreId() == null || ("").equals(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000064)";
                                } else if (hasMultibyteChars(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000065)";
                                } else if (!isAllDigits(item.getGenreId())) {
                                    validMessage = FORMAT_ERROR_MESSAGE + "000066)";
                                } else if (item.getGenreId().length() != 6) {
                                    //半角数字のみで桁数が不正な場合
                                    validMessage = FORMAT_ERROR_MESSAGE + "000070)";
                                }
                            }
                        } else {
                            validMessage = null;
                        }

                        if (!"".equals(validMessage)) {

                            final String errorMessage = validMessage;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(errorMessage);
                                }
                            });

                        } else {
                            // ジャンル一覧取得成功
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onGenresLoaded(genreResponse.getProductGenres());
                                }
                            });
                        }

                    } catch (JsonSyntaxException ex) {
                        // Json変換失敗
                        Logger.logError(ex);
                        ex.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    } catch (Exception ex) {
                        // その他の失敗
                        Logger.logError(ex);
                        ex.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 共通エラーメッセージ
                                callback.onError(null);
                            }
                        });
                        return;
                    }

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 共通エラーメッセージ
                            callback.onError(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * コールバック
     */
    public interface LoadCallback {

        /**
         * オフライン表示の通知
         */
        void onOffline();
        /**
         * 商品ジャンル情報呼び出し成功時の通知
         * @param productGenreList 商品ジャンルリスト
         */
        void onGenresLoaded(List<ProductGenre> productGenreList);
        /**
         * 商品ジャンル情報呼び出し失敗時の通知
         * @param errorMessage エラーメッセージ
         */
        void onError(String errorMessage);
    }
}
