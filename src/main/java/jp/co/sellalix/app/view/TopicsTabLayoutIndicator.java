/*
 * Custom view meant to sit under a TabLayout. It paints a solid bar under the selected tab, with a
 * gradient shadow strip along the bar's bottom edge. setTabLayout links the two views: selecting a
 * tab triggers a redraw, and the tab layout's scroll offset is copied into this view so the bar
 * tracks the scrolled tabs. Tab bounds are read from the TabLayout's first child, so the bar's
 * left and right edges are in that strip's coordinates.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.tabs.TabLayout;

import androidx.core.content.res.ResourcesCompat;

import jp.co.sellalix.app.R;

public class TopicsTabLayoutIndicator extends View {
    private TabLayout tabLayout;
    private int shadowColor;
    private int transparentColor;
    private int shadowHeight;
    private int indicatorColor;

    public TopicsTabLayoutIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor resources are not read, so the colors and shadow height stay 0.
        if (!isInEditMode()) {
            initColors();
        }
    }

    /**
     * Returns 0 when no tab view exists. Left and right then both become 0, and the bar is drawn
     * with zero width.
     */
    private int getTabLeft(int currentPosition) {
        View tabItem = getTabView(currentPosition);
        if (tabItem == null) {
            return 0;
        } else {
            return tabItem.getLeft();
        }
    }

    private int getTabRight(int currentPosition) {
        View tabItem = getTabView(currentPosition);
        if (tabItem == null) {
            return 0;
        } else {
            return tabItem.getRight();
        }
    }

    /**
     * Treats child 0 of the TabLayout as the tab strip. getChildAt returns null for an
     * out-of-range position, such as -1 when no tab is selected.
     */
    private View getTabView(int currentPosition) {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip == null) {
                return null;
            } else {
                return tabStrip.getChildAt(currentPosition);
            }
        } else {
            return null;
        }
    }

    private void initColors() {
        shadowColor = ResourcesCompat.getColor(getResources(),R.color.indicator_shadow,null);
        transparentColor = ResourcesCompat.getColor(getResources(),android.R.color.transparent,null);
        // Pixel size of the strip that draw reserves at the bottom for the gradient.
        shadowHeight = getResources().getDimensionPixelOffset(R.dimen.home_tab_indicator_shadow);
        indicatorColor = ResourcesCompat.getColor(getResources(),R.color.IndicatorColoreNew,null);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Defaults to tab 0 until a TabLayout is attached, though with no layout getTabView
        // returns null anyway.
        int currentPosition = 0;
        if (tabLayout != null) {
            currentPosition = tabLayout.getSelectedTabPosition();
        }

        // The bar spans from 0 down to height minus shadowHeight. For example, a height of 48 and
        // a shadow of 6 give a bar over 0–42 and a shadow over 42–48.
        int indicatorTop = getHeight() - shadowHeight;

        int indicatorLeft = getTabLeft(currentPosition);
        int indicatorRight = getTabRight(currentPosition);

        // A fresh Paint is made on each draw. It is reused for the shadow once a shader is set,
        // and the shader then supplies the fill instead of the solid color.
        Paint paint = new Paint();
        paint.setColor(indicatorColor);
        canvas.drawRect(indicatorLeft, 0, indicatorRight, indicatorTop, paint);

        // Vertical gradient from shadowColor at indicatorTop to transparent at the bottom edge;
        // CLAMP holds the end colors outside that span.
        Shader shader = new LinearGradient(
                0
                , indicatorTop
                , 0
                , getHeight()
                , shadowColor
                , transparentColor
                , Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(indicatorLeft, indicatorTop, indicatorRight, getHeight(), paint);
    }


    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // The tree observer fires for any scroll in the tree, so the comparison skips redundant
        // scrollTo calls. Mirroring the offset keeps the strip-based tab bounds aligned with the
        // tabs on screen.
        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (TopicsTabLayoutIndicator.this.tabLayout.getScrollX() != TopicsTabLayoutIndicator.this.getScrollX()) {
                    TopicsTabLayoutIndicator.this.scrollTo(TopicsTabLayoutIndicator.this.tabLayout.getScrollX(), TopicsTabLayoutIndicator.this.tabLayout.getScrollY());
                }
            }
        });
        // Only selection calls invalidate, because draw reads the selected position itself and the
        // other two events need no redraw.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                invalidate();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
