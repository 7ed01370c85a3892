/*
 * Provides a button view that, when tapped with no click listener set, launches the app named by
 * R.string.package_nanaco_mobile. If that app has no launch intent, it opens the URL built from
 * R.string.url_play and the package name instead. openNanacoApp is static and can be called with
 * any context.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import jp.co.sellalix.app.R;

public class NanacoMobileButton extends BaseFrameView{
    public NanacoMobileButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NanacoMobileButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_nanaco_mobile_button, this);
    }

    public static void openNanacoApp(Context context) {
        if (context == null) {
            return;
        }
        String packageName = context.getString(R.string.package_nanaco_mobile);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the fallback view intent.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getString(R.string.url_play, packageName)));
        }
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!hasOnClickListeners()) {
                openNanacoApp(getContext());
            } else if (!isClickable()) {
                performClick();
            }
        }
        // The event is still passed down, so normal touch handling continues after the launch or
        // click; on a clickable view, that handling runs the click listener.
        return super.dispatchTouchEvent(ev);
    }

    public void setTitle(String text) {
        ((TextView)findViewById(R.id.nanacoMobileButtonTextView)).setText(text);
    }
}
