/*
 * A ViewPager whose two setCurrentItem overloads both force smoothScroll to false, so every
 * programmatic page change jumps without animation, even when a caller passes true.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ProductListViewPager extends ViewPager {

    public ProductListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

}
