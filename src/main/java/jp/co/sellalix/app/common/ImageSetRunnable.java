/*
 * Main-thread step that puts a downloaded Drawable into the ImageCallback's view, but only if the
 * view still carries the tag captured when the fetch began. A null Drawable, meaning the bytes did
 * not decode, is handled like a failure: the placeholder is shown, or the view is hidden,
 * depending on ImageLoader.showPlaceholder when this runs.
 */
package jp.co.sellalix.app.common;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ImageViewに画像をセットします。
 */
class ImageSetRunnable implements Runnable {

    final ImageCallback callback;
    final Drawable image;

    ImageSetRunnable(final ImageCallback callback, final Drawable image) {
        this.callback = callback;
        this.image = image;
    }

    @Override
    public void run() {
        final String tagString = callback.tag;
        final Object viewTag = callback.view.getTag();
        if (tagString != null && (viewTag == null || !tagString.equals(viewTag.toString()))) {
            // tagが存在する場合は比較。非同期に取得開始した方のtagが切替後のItemと違う場合は、表示・非表示を触らない。
            return;
        }

        // 表示
        callback.view.setVisibility(View.VISIBLE);
        if (image == null) {
            if (ImageLoader.showPlaceholder) {
                // プレースホルダーをセット
                callback.view.setImageResource(callback.placeholderRes);
            } else {
                // 非表示
                callback.view.setVisibility(View.GONE);
            }
        } else {
            // 画像をセット
            callback.view.setImageDrawable(image);
        }
    }
}
