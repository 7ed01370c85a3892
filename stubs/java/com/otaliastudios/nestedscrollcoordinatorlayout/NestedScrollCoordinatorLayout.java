// Stand-in for NestedScrollCoordinatorLayout (com.otaliastudios; not served): a CoordinatorLayout that the
// layouts use as a scrolling container.
package com.otaliastudios.nestedscrollcoordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class NestedScrollCoordinatorLayout extends CoordinatorLayout {

    public NestedScrollCoordinatorLayout(Context context) {
        super(context);
    }

    public NestedScrollCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
