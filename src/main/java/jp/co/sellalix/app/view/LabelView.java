/*
 * A label row with left text, right text and a rounded "required" badge, filled from labelAttrs (0
 * left text, 2 right text, 1 badge flag). setupView inflates view_label and caches the three text
 * views that the setters write to.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.RoundedDrawables;

public class LabelView extends BaseFrameView {

    private TextView leftTextView;
    private TextView requiredTextView;
    private TextView rightTextView;

    public LabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cached fields are used by every setter, so this must have run before the constructor's
     * setters execute.
     */
    @Override
    protected void setupView(Context context) {
        FrameLayout.inflate(context, R.layout.view_label, this);
        this.leftTextView = (TextView) findViewById(R.id.leftTextView);
        this.rightTextView = (TextView) findViewById(R.id.rightTextView);
        this.requiredTextView = (TextView) findViewById(R.id.requiredTextView);
        // Replaces the badge background with the default rounded shape built in code.
        this.requiredTextView.setBackground(RoundedDrawables.getDefaultRoundRect(context.getResources()));
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.labelAttrs);
        setLeftText(a.getString(0));
        setRightText(a.getString(2));
        // Defaults to false, which hides the badge.
        boolean requiredVisibility = a.getBoolean(1, false);
        setRequiredVisibility(requiredVisibility);
        a.recycle();
    }

    public void setRightText(String rightText) {
        this.rightTextView.setText(rightText);
    }

    public void setLeftText(String leftText) {
        this.leftTextView.setText(leftText);
    }

    /**
     * GONE collapses the badge so the left and right texts lose no space to it.
     */
    public void setRequiredVisibility(boolean visible) {
        requiredTextView.setVisibility(visible ? VISIBLE : GONE);
    }
}
