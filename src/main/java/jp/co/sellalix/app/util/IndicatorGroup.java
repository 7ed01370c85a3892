/*
 * Shows one icon per carousel page in a centred horizontal row and marks the current page's icon
 * as selected. populate builds the icons. The listener from getPositionSyncListener, once added to
 * a ViewPager, forwards each selected page to setPagePosition, which clears every icon's selected
 * flag and then sets it on one.
 */
package jp.co.sellalix.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * カルーセル(ViewPager)のインジケーター
 */
public class IndicatorGroup extends RadioGroup {
    private static final ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private static final ViewGroup.LayoutParams matchParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only page selection is mirrored and scroll progress is ignored, so the indicator
            // switches in one step rather than following the drag.
            setPagePosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    public IndicatorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setLayoutParams(matchParams);
        setGravity(Gravity.CENTER);
    }

    private void clearSelection() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.setSelected(false);
        }
    }

    /**
     * 画像をセットする
     *
     * @param count    要素数
     * @param drawable アイコンのリソースID
     */
    public void populate(int count, int drawable) {
        removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(wrapParams);
            // Each getDrawable call gives this icon its own Drawable object, so icons can show
            // different selected states. The selected flag only changes the look if the resource
            // reacts to the selected state, as a selector does.
            imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(getResources(), drawable, null));
            addView(imageView);
        }

        // Selects the first icon to match a pager that starts at page 0. For example, populate(3,
        // id) leaves icon 0 selected, and a later onPageSelected(2) deselects icons 0 and 1 and
        // selects icon 2.
        setPagePosition(0);
    }

    /**
     * ViewPagerのOnPageChangeListenerを受け取る
     *
     * @return IndicatorGroupと同期させるためのリスナー
     */
    public ViewPager.OnPageChangeListener getPositionSyncListener() {
        return pageListener;
    }

    /**
     * カルーセルのページに対応するタブを選択する
     *
     * @param position ViewPagerのページ
     */
    public void setPagePosition(int position) {
        clearSelection();
        View view = getChildAt(position);
        view.setSelected(true);
    }
}
