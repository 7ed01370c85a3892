/*
 * Inflates view_induce_modal into itself and adds no state or behavior of its own.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.sellalix.app.R;

public class InduceModalView extends BaseFrameView {
    public InduceModalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InduceModalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        FrameLayout.inflate(context, R.layout.view_induce_modal, this);
    }
}
