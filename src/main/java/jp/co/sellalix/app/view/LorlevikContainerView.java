/*
 * Holds public, mutable state for one ad slot: the ad view and container, title and description
 * text, the unit id, and load and impression flags. It has no behavior beyond the layout.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import jp.lorlevik.fluctsdk.LorlevikAdView;

public class LorlevikContainerView extends RelativeLayout {
    public float aspectRatio = 0.3125F;
    public LorlevikAdView lorlevikAdView;
    public View adContainer;

    public String adTitle = "";
    public String adDescription = "";

    /**
     * All progress flags start false and are changed only by code that reads these fields.
     */
    public boolean adLoaded = false;
    public boolean impressionSent = false;
    public boolean partImpressionSent = false;
    public boolean fullImpressionSent = false;
    public String adUnitId = "";

    public LorlevikContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
