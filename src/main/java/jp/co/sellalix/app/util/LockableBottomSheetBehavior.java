/*
 * Bottom-sheet behavior whose touch dragging and nested scrolling can be switched off. While
 * locked, each overridden callback returns false or skips the superclass call, so the sheet
 * ignores gestures. When unlocked, every callback defers to BottomSheetBehavior. Methods not
 * overridden here, such as setState, still move the sheet.
 */
package jp.co.sellalix.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * スクロールを無効にするBottomSheetBehavior
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Starts locked, so a new behavior ignores gestures until setLocked(false) is called.
     */
    private boolean locked = true;

    public LockableBottomSheetBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout's
     * layout_behavior attribute.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return locked ? false : super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child,
                                    View target, float velocityX, float velocityY) {
        return locked ? false
                : super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                  @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (!locked) {
            // When this call is skipped, consumed stays untouched, so the scrolling child keeps
            // the whole dy instead of the sheet moving.
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target,
                                       int nestedScrollAxes, int type) {
        // Declining here means CoordinatorLayout does not route the rest of that nested scroll to
        // this behavior. The guards in onNestedPreScroll and onStopNestedScroll matter when the
        // lock is set after a scroll was already accepted.
        return locked ? false
                : super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull V child,
                                   @NonNull View target, int type) {
        if (!locked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return locked ? false : super.onTouchEvent(parent, child, event);
    }
}
