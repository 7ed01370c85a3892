/*
 * Shows the device clock as text, refreshed every 100 ms while the view is attached to a window.
 * The constructor reads a date pattern from the view's XML attributes, falls back to HH:mm:ss, and
 * builds a Japanese-locale formatter from it. Attaching posts tickRunnable to the handler; the
 * runnable formats the current time and reposts itself. Detaching removes the runnable so updates
 * stop.
 */
package jp.co.sellalix.app.view.coupon;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.attr.AttrIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本体の時刻を表示するクラス
 *
 */
public class DeviceTimeView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Handler for the thread that constructs the view, used both to run the tick and to cancel it.
     */
    private final Handler handler = new Handler();
    private SimpleDateFormat dateFormat;
    public DeviceTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DeviceTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 of AttrIds.deviceTimeViewAttrs is read as the pattern, and the array is recycled
        // once the formatter is built.
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, AttrIds.deviceTimeViewAttrs);

        // XMLで指定したpattern属性を取得する
        String pattern = typedAttrs.getString(0);
        if (pattern == null) {
            // "HH:mm:ss" is default format.
            pattern = "HH:mm:ss";
        }
        dateFormat = new SimpleDateFormat(pattern, Locale.JAPAN);
        typedAttrs.recycle();
    }

    /**
     * Managing the life-cycle.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(tickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this removal the runnable would keep reposting itself after the view leaves the
        // window.
        handler.removeCallbacks(tickRunnable);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            final Date now = new Date();
            // The formatted text is cut to the pattern's length. Example: the pattern HH:mm:ss has
            // 8 characters and 12:34:56 has 8, so the text is unchanged.
            final String text = dateFormat.format(now).substring(0, dateFormat.toPattern().length());
            setText(text);
            // 100ms後に再度更新する
            handler.postDelayed(this, 100);
        }
    };
}
