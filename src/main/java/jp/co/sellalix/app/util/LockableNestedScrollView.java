/*
 * NestedScrollView whose finger scrolling can be turned off with setScrollingEnabled(false);
 * scrolling is enabled by default.
 */
package jp.co.sellalix.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

/**
 * スクロールの無効化ができるようにした拡張NestedScrollView
 */
public class LockableNestedScrollView extends NestedScrollView {
    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, && skips the superclass entirely, so it never sees the gesture and
        // touches fall through to children or parents. Calls such as scrollTo still work.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    /**
     * スクロール操作を有効化
     */
    public void setScrollingEnabled(boolean isEnabled) {
        scrollingEnabled = isEnabled;
    }
}
