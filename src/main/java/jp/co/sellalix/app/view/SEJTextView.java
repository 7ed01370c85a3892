/*
 * Provides a text view that can underline its text, or color it with R.color.lightblue01 and
 * underline it. With auto-fit on, it resizes its text after each layout to the largest whole pixel
 * size that fits its padded bounds.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;

public class SEJTextView extends AppCompatTextView {

    private boolean autoFit;

    public SEJTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SEJTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads from AttrIds.sejTextViewAttrs by index: 0 underline, 1 blue underline, 2 auto-fit.
        TypedArray arr = context.obtainStyledAttributes(attrs, AttrIds.sejTextViewAttrs);
        boolean underlined = arr.getBoolean(0, false);
        setHasUnderLine(underlined);

        boolean blue = arr.getBoolean(1, false);
        // Independent of the plain underline flag; either flag alone adds the underline.
        setHasUnderLineBlue(blue);
        autoFit = arr.getBoolean(2, false);
        arr.recycle();
    }

    private void setHasUnderLine(boolean underline) {
        if(underline) {
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private void setHasUnderLineBlue(boolean underline) {
        if(underline) {
            Paint paint = new Paint();
            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.lightblue01, null));
            setTextColor(paint.getColor());
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (autoFit) {
            fitTextToBounds();
        }
    }

    /**
     * The comparison is strict, so text exactly as wide or as tall as the space counts as not
     * fitting.
     */
    private boolean fitsWithin(float textWidth, float textHeight) {
        int maxWidth = getWidth() - getPaddingStart() - getPaddingEnd();
        int maxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return textWidth < (float)maxWidth && textHeight < (float)maxHeight;
    }

    /**
     * Grows the size 1 px at a time from 1 px until the widest line or the line height stops
     * fitting, then backs off by the feather. Example: if 14 px fits but 15 px does not, the loop
     * stops at 15, and 15 - 1 gives 14; on API 19 and below, 15 - 5 gives 10.
     */
    private void fitTextToBounds() {
        Paint paint = new Paint();
        paint.setTypeface(getTypeface());
        float textSize = 1.0f;
        float step = 1.0f;
        float feather = 1.0f;
        float textWidth = 0.0f;
        do {
            paint.setTextSize(textSize);
            // For multi-line text only the widest line's width is compared, while the height is
            // still one line's spacing.
            if (getText().toString().contains("\n")) {
                String[] texts = getText().toString().split("\n");
                for (String text : texts) {
                    if (textWidth < paint.measureText(text)) {
                        textWidth = paint.measureText(text);

                    }
                }
            } else {
                textWidth = paint.measureText(getText().toString());
            }

            // getFontMetrics(null) returns the recommended line spacing for the current size.
            float textHeight = paint.getFontMetrics(null);
            if (fitsWithin(textWidth, textHeight)) {
                textSize = textSize + step;
            } else {
                break;
            }
        } while (true);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            feather = 5.0f;
        }
        textSize = textSize - feather;
        // Bounds with no room fail at 1 px, giving 1 - 1 = 0, so the size is clamped back to 1.
        if (textSize < 1.0f) {
            textSize = 1.0f;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

}
