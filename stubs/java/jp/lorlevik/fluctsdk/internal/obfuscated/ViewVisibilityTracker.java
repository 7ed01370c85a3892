// Stand-in for a part of the ad SDK (ads are not rebuilt here): the share of a view's area that is on screen.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.graphics.Rect;
import android.view.View;

public class ViewVisibilityTracker {

    private final View view;
    private final ViewBoundsProvider boundsProvider;

    public ViewVisibilityTracker(View view, ViewBoundsProvider boundsProvider) {
        this.view = view;
        this.boundsProvider = boundsProvider;
    }

    public float getVisibleRatio() {
        int area = view.getWidth() * view.getHeight();
        Rect visible = boundsProvider.getVisibleRect();
        if (area == 0 || visible == null) {
            return 0f;
        }
        return (float) (visible.width() * visible.height()) / area;
    }

    public VisibilityData getMetrics() {
        return new VisibilityData(getVisibleRatio(), view.getWidth(), view.getHeight());
    }
}
