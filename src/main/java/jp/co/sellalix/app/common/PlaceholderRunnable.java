/*
 * Main-thread step for a failed or skipped fetch. If the view still carries the tag captured at
 * request time, it shows the callback's placeholder resource, or hides the view when
 * ImageLoader.showPlaceholder is false.
 */
package jp.co.sellalix.app.common;

import android.view.View;

/**
 * プレースホルダ表示
 */
class PlaceholderRunnable implements Runnable {

    final ImageCallback callback;

    PlaceholderRunnable(final ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final String tagString = callback.tag;

        final Object viewTag = callback.view.getTag();
        if ((tagString != null) && (viewTag == null || !tagString.equals(viewTag.toString()))) {
            // tagが存在する場合は比較。非同期に取得開始した方のtagが切替後のItemと違う場合は、表示・非表示を触らない。
            return;
        }

        if (ImageLoader.showPlaceholder) {
            callback.view.setVisibility(View.VISIBLE);
            callback.view.setImageResource(callback.placeholderRes);
        } else {
            // 非表示
            callback.view.setVisibility(View.GONE);
        }
    }
}
