/*
 * OkHttp callback for one image download. It drops the response if the call was cancelled or if
 * the ImageView now carries a different tag; otherwise it decodes the bytes into a Drawable.
 * Display work is posted to the main looper as an ImageSetRunnable or, on failure, a
 * PlaceholderRunnable; both read this object's fields. Bytes that decode are then written to
 * fileName in ImageLoader's cache directory, where fetchImage looks for them on later loads.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 画像を非同期で取得し、コールバックで受け取ります。
 */
class ImageCallback implements Callback {


    final String tag;
    final ImageView view;
    final int placeholderRes;
    /**
     * May be null when this object only carries data for a PlaceholderRunnable, as on fetchImage's
     * no-file-name path.
     */
    final Call call;
    final Context context;
    final String fileName;

    /**
     * コンストラクタ
     *
     * @param tag              タグ
     * @param view             ImageViewのインスタンス
     * @param placeholderResId プレースホルダRsID
     * @param call             画像取得の呼び出し
     * @param context          コンテキスト
     * @param fileName         キャッシュ保存ファイル
     */
    ImageCallback(final String tag, final ImageView view, final int placeholderResId, final Call call, final Context context, final String fileName) {
        this.tag = tag;
        this.view = view;
        this.placeholderRes = placeholderResId;
        this.call = call;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {
        Logger.logError(exception);
        // プレースホルダーをセットします。
        new Handler(Looper.getMainLooper()).post(new PlaceholderRunnable(this));
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        if (this.call.isCanceled()) {
            // 呼び出しがキャンセルされている場合は終了します。
            response.close();
            return;
        }

        final ImageView imageView = view;   // 画面配置されているImageView。
        // ImageViewが再利用された場合に別の画像が表示されないようにする
        final String tagString = tag;
        final Object viewTag = imageView.getTag();
        // A null tag means the view had no tag when the fetch started, so the result is shown
        // whatever the view's current tag is.
        if (tagString != null && (viewTag == null || !tagString.equals(viewTag.toString()))) {
            // tagが存在する場合は比較。非同期に取得開始した方のtagが切替後のItemと違う場合は、表示・非表示を触らない。
            response.close();
            return;
        }

        final byte[] imageResource;
        try {
            imageResource = response.body().bytes();
        } catch (IOException e) {
            // A failure while reading the body goes through onFailure, so it gets the same
            // placeholder handling as a network failure.
            onFailure(call, e);
            return;
        }
        // createFromStream returns null for bytes it can't decode; ImageSetRunnable then shows the
        // placeholder or hides the view, and nothing is cached.
        final Drawable resource = Drawable.createFromStream(new ByteArrayInputStream(imageResource), "");

        // ImageViewに設定します。
        new Handler(Looper.getMainLooper()).post(new ImageSetRunnable(this, resource));

        // キャッシュ保存
        if (resource != null) {

            // The raw response bytes are cached, not the Drawable, so fetchImage can decode the
            // file again with createFromPath.
            final File cacheFile = new File(ImageLoader.getImageCacheDir(context), fileName);

            BufferedOutputStream os = null;
            try {
                // This runs on OkHttp's callback thread, so the file write stays off the main
                // thread; write errors are only printed.
                os = new BufferedOutputStream(new FileOutputStream(cacheFile), 1024);
                os.write(imageResource, 0, imageResource.length);
                os.flush();

                Log.d("gokoichi-cache", "save cache.");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
