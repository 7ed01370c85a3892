/*
 * A row of page indicators, built either as text views (type 1) or as image views (type 2).
 * configure stores the count, type, resources and total, then rebuilds the children. The first
 * resource marks the selected item and the second marks the rest. updateSelectedIndex moves that
 * mark by swapping the two resources between the old and new child. Item size and text size come
 * from styled attributes read in the constructor.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.attr.AttrIds;

public class IndicatorView extends LinearLayout {
    private Context context;
    private int selectedIndex;
    /**
     * 1 builds TextViews from string resources and 2 builds ImageViews from drawables; any other
     * value builds nothing.
     */
    private int indicatorType = 0;
    private int firstIndicatorRes = 0;
    private int secondIndicatorRes = 0;
    private int totalItems = 0;

    /**
     * The number of children is the smaller of count and totalItems.
     */
    private int count = 0;
    private LayoutParams itemLayoutParams = null;
    /**
     * Used for both the width and the height of each item.
     */
    int indicatorSize = LayoutParams.WRAP_CONTENT;

    float indicatorTextSize = 0;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.indicatorViewAttrs);
        if (a.hasValue(0)) {
            indicatorSize = (int) a.getDimensionPixelSize(0, 0);
        }
        if (a.hasValue(1)) {
            indicatorTextSize = (int) a.getDimensionPixelSize(1, 0);
        }
        a.recycle();
    }

    private void refreshIndicators() {
        // Returns before removeAllViews, so indicators from an earlier configure stay on screen
        // when a setting is zero.
        if (this.count == 0 || indicatorType == 0 || firstIndicatorRes == 0 || secondIndicatorRes == 0) {
            return;
        }
        if (totalItems <= 1) {
            // インジケータなし
            return;
        }


        // Built once with 10 px side margins and then shared by every child on every rebuild,
        // unless setLayoutParams replaced it first.
        if (itemLayoutParams == null) {
            itemLayoutParams = new LayoutParams(indicatorSize, indicatorSize);
            itemLayoutParams.setMargins(10, 0, 10, 0);
            itemLayoutParams.gravity = Gravity.CENTER;

        }
        this.removeAllViews();

        if (indicatorType == 1) {
            // For example, count 3 and totalItems 5 give three children, and only child 0 gets the
            // first (selected) resource.
            for (int index = 0; index < totalItems && index <= count - 1; index++) {
                TextView textView = new TextView(context.getApplicationContext());
                if (index == 0) {
                    textView.setText(firstIndicatorRes);
                } else {
                    textView.setText(secondIndicatorRes);
                }
                textView.setPadding(0, 0, 0, 0);
                textView.setLayoutParams(itemLayoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, indicatorTextSize);
                textView.setTag(index);//識別用TAGもセット

                this.addView(textView);
            }
        } else if (indicatorType == 2) {
            for (int index = 0; index < totalItems && index <= count - 1; index++) {
                ImageView imageView = new ImageView(context.getApplicationContext());
                if (index == 0) {
                    imageView.setImageResource(firstIndicatorRes);
                } else {
                    imageView.setImageResource(secondIndicatorRes);
                }
                imageView.setLayoutParams(itemLayoutParams);
                imageView.setTag(index);//識別用TAGもセット

                this.addView(imageView);
            }
        }

        // Matches the child that was just given the first resource.
        selectedIndex = 0;
    }

    public void updateSelectedIndex(int newSelectedIndex) {
        // Values above count are ignored and -1 means nothing is chosen yet. If either child is
        // missing, no resource is swapped, but selectedIndex is still updated.
        if (newSelectedIndex > count) {
            return;
        }
        if (newSelectedIndex == -1) {
            //初期値、そのまま戻る
            return;
        }
        if (selectedIndex != newSelectedIndex) {
            //選択されたインデックスに変更があれば反映
            if (this.getChildAt(newSelectedIndex) != null && this.getChildAt(selectedIndex) != null) {
                if (indicatorType == 1) {
                    ((TextView) (this.getChildAt(newSelectedIndex))).setText(firstIndicatorRes);
                    ((TextView) (this.getChildAt(selectedIndex))).setText(secondIndicatorRes);
                } else if (indicatorType == 2) {
                    ((ImageView) (this.getChildAt(newSelectedIndex))).setImageResource(firstIndicatorRes);
                    ((ImageView) (this.getChildAt(selectedIndex))).setImageResource(secondIndicatorRes);

                }
            }

            selectedIndex = newSelectedIndex;
        }
    }

    public void configure(int count, int indicatorType, int firstImage, int secondImage, int totalItems) {
        this.count = count;
        this.indicatorType = indicatorType;
        this.firstIndicatorRes = firstImage;
        this.secondIndicatorRes = secondImage;
        this.totalItems = totalItems;

        refreshIndicators();
    }

    /**
     * An overload that sets the per-item params, not this view's own params, and only takes effect
     * on the next configure.
     */
    public void setLayoutParams(LayoutParams params) {
        this.itemLayoutParams = params;
    }
}
