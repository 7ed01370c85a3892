/*
 * ScrollView that adds an empty spacer, as tall as a registered target view, to the end of its
 * only child, so the end of the content can scroll clear of that view. The spacer is added at most
 * once, on the first touch or the first scrollToBottom call after setTargetView has given a
 * non-null view; spacerPending stays true until then. Both scroll methods post their scrollTo, so
 * it runs from the message queue after the current call returns.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class AddScrollView extends ScrollView {
    private Context context;
    private View targetView;
    /**
     * True until the spacer has been added, so later touches and scrolls do not add another.
     */
    private boolean spacerPending;

    public AddScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.spacerPending = true;
    }

    // Appends, once, an empty view as tall as the target view to the end of the content
    private void addBottomSpacer() {
        if (!spacerPending || targetView == null) {
            return;
        }
        // The only child must be a ViewGroup, or this cast throws ClassCastException.
        final ViewGroup parent = (ViewGroup) getChildAt(0);
        final View spacer = new View(context);
        // The height is read at this moment, so if the target has not been laid out yet the spacer
        // is zero tall, and it is not sized again because the flag is cleared below.
        int height = targetView.getHeight();
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height
        ));
        parent.addView(spacer);
        spacerPending = false;
    }

    public void scrollToBottom() {
        addBottomSpacer();
        // Posted so the scroll runs after the spacer is added; ScrollView clamps the target y to
        // the scroll range, so getBottom scrolls to the end whenever it is past the maximum.
        post(new Runnable() {
            public void run() {
                scrollTo(0, getBottom());
            }
        });
    }

    public void scrollToTop() {
        post(new Runnable() {
            public void run() {
                scrollTo(0, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The spacer is added on the first touch, before the scroll gesture is handled.
        addBottomSpacer();
        return super.onTouchEvent(ev);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        if (targetView != null) {
            // Consume clicks on the target view so they do not pass through
            targetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
