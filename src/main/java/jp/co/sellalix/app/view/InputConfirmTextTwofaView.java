/*
 * A read-only title and value row whose title, value, divider and asterisk marker come from
 * inputConfirmTextAttrs. The setters look up their child views by id on every call.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;

public class InputConfirmTextTwofaView extends BaseFrameView {
    public InputConfirmTextTwofaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputConfirmTextTwofaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated before the setters below run, since each one finds its view
        // by id.
        setupView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.inputConfirmTextAttrs);
        setTitle(a.getString(2));
        // The flag defaults to true. Only a false value writes " ※" into the asterisk view;
        // otherwise that view keeps its layout text.
        boolean isFullTitle = a.getBoolean(0, true);
        if(!isFullTitle){
            setAsteriskTitle(" ※");
        }
        setValue(a.getString(4));

        // The divider is visible by default; GONE removes its space from the row.
        boolean isShowDivider = a.getBoolean(1, true);
        setIsShowDivider(isShowDivider);

        a.recycle();
    }

    @Override
    protected void setupView(Context context) {
        FrameLayout.inflate(context, R.layout.view_input_twofa_confirm, this);
    }

    public void setAsteriskTitle(String asteriskText) {
        TextView titleTextView = findViewById(R.id.title_asterisk);
        titleTextView.setText(asteriskText);
    }
    public void setIsShowDivider(boolean isShowDivider) {
        findViewById(R.id.divider).setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setText(title);
    }

    /**
     * Resolves the color resource without a theme, so theme attributes inside the color are not
     * applied.
     */
    public void setTitleTextColor(@ColorRes int color) {
        TextView titleTextView = findViewById(R.id.title);
        titleTextView.setTextColor(ResourcesCompat.getColor(getResources(), color, null));
    }

    public void setValue(String value) {
        TextView textView = findViewById(R.id.inputValue);
        textView.setText(value);
    }
}
