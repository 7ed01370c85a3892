// Stand-in for a part of the ad SDK (ads are not rebuilt here): the part of a view that is on screen.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.graphics.Rect;
import android.view.View;

public class ViewBoundsProvider {

    private final View view;

    public ViewBoundsProvider(View view) {
        this.view = view;
    }

    /** Null when no part of the view is visible. */
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) ? rect : null;
    }
}
