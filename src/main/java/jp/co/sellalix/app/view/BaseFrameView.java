/*
 * Abstract FrameLayout base: every constructor chains to the three-argument one, which calls
 * setupView right after the superclass is built, so subclasses inflate their content there.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 共通ベースビュー
 */
public abstract class BaseFrameView extends FrameLayout {
    public BaseFrameView(Context context) {
        this(context, null);
    }

    public BaseFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Runs before any subclass constructor body or field initializer, so it must not rely on
     * subclass state.
     */
    protected abstract void setupView(Context context);
}
