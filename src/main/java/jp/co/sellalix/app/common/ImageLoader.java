/*
 * Loads an image URL into an ImageView, backed by a file cache in the "gokoichi" folder of the app
 * cache directory, which is wiped at fixed hours. The public load methods set the static
 * placeholder and type fields, take the cache file name from the last URL path segment, and pass
 * through checkCacheExpiry to fetchImage. fetchImage sets the next expiry on first use, shows a
 * cached file if one decodes, and otherwise requests the URL over OkHttp with an ImageCallback.
 * showPlaceholder is read only when a result is shown, so a later load call changes it for fetches
 * still in flight.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.sellalix.app.R;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageLoader {

    // キャッシュ有効期限とする時刻(時)
    private static int cacheStartHour = 3;
    /**
     * Together with cacheStartHour, these are the two hours of the day, in Asia/Tokyo time, at
     * which the cache expires.
     */
    private static int cacheEndHour = 15;

    public enum ImageType {
        LotCampaign,
        LotTarget,
        Other
    }

    /**
     * Read on the main thread by PlaceholderRunnable and ImageSetRunnable; false makes a failed or
     * undecodable load hide the view instead of showing a placeholder.
     */
    static boolean showPlaceholder = true;
    /**
     * Chooses the placeholder drawable in fetchImage; each loadImageWithType call overwrites it.
     */
    private static ImageType imageType = ImageType.Other;

    /**
     * キャッシュの有効期限をチェック
     *
     * @param context
     */
    private static void checkCacheExpiry(final Context context, final ImageView view, final String imageUrl, final String fileName) {
        // キャッシュ有効期限を読み込み
        final long cacheAccessed = AppPreferences.getGokoichiCacheExpir(context);

        // 有効期限が未設定であれば
        if (cacheAccessed < 0) {
            // 画像取得
            fetchImage(context, view, imageUrl, fileName);
        }
        // キャッシュ有効期限を過ぎていれば
        else if (cacheAccessed < System.currentTimeMillis()) {
            // An expired time clears the whole cache folder and sets the expiry to -1, so the
            // following fetchImage computes the next expiry and downloads again. Every branch ends
            // in the same fetchImage call.
            Log.d("gokoichi-cache", "reset cache.");

            // キャッシュディレクトリ
            final File dir = getImageCacheDir(context);

            // 再帰的に削除
            deleteRecursively(dir);

            // キャッシュをリセット
            AppPreferences.setGokoichiCacheExpir(context, -1);

            // 画像取得
            fetchImage(context, view, imageUrl, fileName);
        } else {
            // 画像取得
            fetchImage(context, view, imageUrl, fileName);
        }
    }

    /**
     * キャッシュディレクトリを取得します。無ければ作成。
     *
     * @param context コンテキスト
     * @return キャッシュディレクトリ
     */
    static File getImageCacheDir(final Context context) {
        // キャッシュディレクトリ
        final File parent = context.getCacheDir();
        // Subfolder of Context.getCacheDir(), which the system may also clear when storage runs
        // low.
        final File cacheDir = new File(parent, "gokoichi");
        // 無ければ作成
        if (!cacheDir.exists()) {
            // The mkdirs result is ignored; if creation fails, the later cache write in
            // ImageCallback throws and is caught there.
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    /**
     * 再帰的にファイルを削除
     *
     * @param target 対象ディレクトリ
     */
    private static void deleteRecursively(final File target) {
        if (!target.exists()) {
            return;
        }

        if (target.isDirectory()) {
            // listFiles returns null on an I/O error, and it is called twice here: once for the
            // check, once for the loop.
            if (target.listFiles() != null) {
                for (final File f : target.listFiles()) {
                    if (f.isDirectory()) {
                        deleteRecursively(f); // 子ディレクトリを再帰的に削除
                    } else {
                        f.delete(); // ファイルを削除
                    }
                }
            }
            // The folder is deleted last, after its contents, because a non-empty directory can't
            // be deleted; getImageCacheDir recreates it on next use.
            target.delete(); // ディレクトリを削除
        }
    }

    /**
     * ImageViewに画像をセットします。
     *
     * @param context  コンテキスト
     * @param view     画像をセットするImageView
     * @param imageUrl 画像のURL
     */
    public static void loadImage(final Context context, final ImageView view, final String imageUrl) {
        // Shows a placeholder on failure and uses the Other image type.
        loadImageWithPlaceholderOption(context, view, imageUrl, true);
    }

    /**
     * ImageViewに画像をセットします。
     *
     * @param context   コンテキスト
     * @param view      画像をセットするImageView
     * @param imageUrl  画像のURL
     * @param showPlace プレースホルダを使用するかどうか
     */
    public static void loadImageWithPlaceholderOption(final Context context, final ImageView view, final String imageUrl, final boolean showPlace) {
        loadImageWithType(context, view, imageUrl, showPlace, ImageType.Other);
    }

    /**
     * ImageViewに画像をセットします。
     *
     * @param context   コンテキスト
     * @param view      画像をセットするImageView
     * @param imageUrl  画像のURL
     * @param showPlace プレースホルダを使用するかどうか
     * @param type      画像種類
     */
    public static void loadImageWithType(final Context context, final ImageView view, final String imageUrl, final boolean showPlace, final ImageType type) {
        showPlaceholder = showPlace;
        imageType = type;
        // The application context is what reaches checkCacheExpiry, fetchImage and ImageCallback.
        final Context appContext = context.getApplicationContext();
        String filename = null;

        try {
            // 画像ファイル名
            final URL url = new URL(imageUrl);
            // Only the last path segment is kept: a path of /a/b/pic.png gives pic.png, so
            // same-named images in different folders share one cache file. A null or malformed URL
            // leaves filename null.
            filename = new File(url.getPath()).getName();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        checkCacheExpiry(appContext, view, imageUrl, filename);
    }

    /**
     * 画像を取得してImageViewにセットします。
     *
     * @param context   コンテキスト
     * @param view      セットするImageView
     * @param imageUrl  ImageUrl
     * @param fileName キャッシュファイル名
     */
    private static void fetchImage(final Context context, final ImageView view, final String imageUrl, final String fileName) {
        final String imageUrlString = imageUrl;
        final ImageView imageViewURL = view;
        final String viewTag;
        // The tag at request time is captured so each display path can compare it with the view's
        // tag when the result arrives.
        if (imageViewURL.getTag() != null) {
            viewTag = imageViewURL.getTag().toString();    // タグを文字列で保持
        } else {
            viewTag = null;    // nullの場合、タグ比較はスルー
        }

        // プレースホルダーの画像ID
        final int placeholderId;
        switch (imageType) {
            case LotCampaign:
                placeholderId = R.drawable.lotcampaign_no_image;
                break;
            case LotTarget:
                placeholderId = R.drawable.lot_target_no_image;
                break;
            default:
                placeholderId = R.drawable.gokoichi_noimage;
                break;
        }

        // A URL that gave no file name can't be fetched either: it shows what a failed fetch shows.
        if (fileName == null) {
            new Handler(Looper.getMainLooper()).post(new PlaceholderRunnable(new ImageCallback(viewTag, view, placeholderId, null, context, null)));
            return;
        }

        // キャッシュ制御
        // キャッシュの有効期限をチェック
        long expiration = AppPreferences.getGokoichiCacheExpir(context);
        // 有効期限が未設定であれば
        if (expiration < 0) {
            // 現在時刻の分・秒・ミリ秒を0にする
            final Calendar cale = GregorianCalendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            cale.set(Calendar.MINUTE, 0);
            cale.set(Calendar.SECOND, 0);
            cale.set(Calendar.MILLISECOND, 0);

            int hour = cale.get(Calendar.HOUR_OF_DAY);

            // Example: a first fetch at 14:20 Tokyo time becomes 14:00, and 14 is below 15, so the
            // expiry is 15:00 today. At 16:05 the expiry is 03:00 tomorrow, and at 01:30 it is
            // 03:00 today.
            if (hour < cacheStartHour) {
                // 今日の3時を有効期限とする
                cale.set(Calendar.HOUR_OF_DAY, cacheStartHour);
            } else if (hour < cacheEndHour) {
                // 今日の15時を有効期限とする
                cale.set(Calendar.HOUR_OF_DAY, cacheEndHour);
            } else { // 15時以降
                // 明日の3時を有効期限とする
                cale.set(Calendar.HOUR_OF_DAY, cacheStartHour);
                // 「日」のカウントを一つ足す
                cale.add(Calendar.DAY_OF_YEAR, 1);
            }

            // キャッシュ有効期限を設定
            AppPreferences.setGokoichiCacheExpir(context, cale.getTime().getTime());
        }

        // キャッシュディレクトリ
        final File cacheFolder = getImageCacheDir(context);
        // ファイルが既存の場合は取得して画像を変更
        final File cacheFile = new File(cacheFolder, fileName);
        // A cached file that fails to decode is ignored and falls through to a network fetch,
        // whose callback overwrites it on success.
        if (cacheFile.exists()) {

            final Drawable drawable = Drawable.createFromPath(cacheFile.getAbsolutePath());
            if (drawable != null) {
                Log.d("gokoichi-cache", "load from cache");
                // Posted to the main looper like the network path, so the view is touched only on
                // the UI thread. The tag check is repeated because the view may be rebound before
                // this runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        final String tagStr = viewTag;
                        final Object currentTag = imageViewURL.getTag();
                        if ((tagStr != null) && (currentTag == null || !tagStr.equals(currentTag.toString()))) { // tagが存在する場合は比較。非同期に取得開始した方のtagが切替後のItemと違う場合は、表示・非表示を触らない。
                            return;
                        }
                        view.setVisibility(View.VISIBLE);
                        view.setImageDrawable(drawable);
                    }
                });
                return;
            }
        }


        // User-Agentを取得
        String userAgent = "";
        // If the package lookup fails, userAgent stays empty and the header is just "Android ".
        try {
            final String versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
            userAgent = context.getString(R.string.user_agent,
                versionName
            );
        } catch (PackageManager.NameNotFoundException e1) {
            Logger.logError(e1);
        }
        final Request.Builder builder = new Request.Builder();
        builder.url(imageUrlString);
        builder.header("User-Agent", "Android " + userAgent);
        builder.get();
        // newBuilder().build() yields a client with the shared client's configuration; no per-call
        // settings are added.
        OkHttpClient httpClient = HttpClients.getInstance().getUserAgentClient().newBuilder().build();
        final Call call = httpClient.newCall(builder.build());
        // The call is handed to its own callback so onResponse can check whether it was cancelled.
        call.enqueue(new ImageCallback(viewTag, view, placeholderId, call, context, fileName));
    }
}
