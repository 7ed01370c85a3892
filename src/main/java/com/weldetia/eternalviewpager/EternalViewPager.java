/*
 * Keeps a ViewPager scrolling without end by rotating the adapter's items rather than letting the
 * user reach either end. Setting an adapter or a selected key pads the adapter with copies from
 * each end until it holds enough pages, then jumps to the shifted start. After each scroll
 * settles, a listener checks how close the current page is to either end and moves items across
 * from the opposite end. This keeps the adapter size fixed after padding.
 */
package com.weldetia.eternalviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EternalViewPager extends ViewPager {

    /**
     * Held alongside the superclass adapter so the adapter's own item methods can be called; it is
     * set only through the setAdapter overload below.
     */
    private EternalPagerAdapter adapter;

    public EternalViewPager(Context context) {
        this(context, null);
    }

    public EternalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in this constructor, which the other one delegates to, so every instance
        // rebalances its items once scrolling settles.
        setupPageListener();
    }

    private void setupPageListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Rotating only when idle leaves the item list untouched during a drag or settle
                // animation.
                if (state == SCROLL_STATE_IDLE) {
                    checkEdges();
                }
            }
        });
    }

    /**
     * Grows the adapter by two items per pass, a copy of the last item at the front and one of the
     * first at the end, until it holds at least twice the offscreen limit plus three pages. With
     * limit 1 that target is 5, so 2 items become 4, then 6, and the start index ends at 2. An
     * empty adapter is left as it is.
     */
    private void fillBuffer() {
        // Page count
        int count = (getOffscreenPageLimit() + 1) * 2 + 1;
        int currentItem = 0;

        while (adapter.getItemCount() > 0 && adapter.getItemCount() < count) {
            Object lastItem = adapter.getLastItem();
            if (lastItem != null) {
                adapter.addItem(0, lastItem);
                // Counts the front insertions so the start index follows the item that was at
                // index 0 before padding.
                currentItem++;
            }
            Object firstItem = adapter.getFirstItem();
            if (firstItem != null) {
                adapter.addItem(firstItem);
            }
        }

        // The adapter is notified once after all inserts, then the pager moves to the shifted
        // start; if no padding was needed, this still jumps to page 0.
        adapter.notifyDataSetChanged();
        setCurrentItem(currentItem);
    }

    private void checkEdges() {
        // With limit 1 and 6 pages, page 4 or 5 triggers an append and page 0 or 1 triggers a
        // prepend.
        if (getCurrentItem() >= adapter.getItemCount() - (getOffscreenPageLimit() + 1)) {
            appendItems();
        }

        if (getCurrentItem() <= getOffscreenPageLimit()) {
            prependItems();
        }
    }

    // Moves items from the front to the end until enough pages follow the current one
    private void appendItems() {
        boolean modified = false;
        // The target last index leaves limit plus one pages after the current one; from page 4 of
        // 6 with limit 1, pos is 6 and the loop rotates once. The current index is not changed.
        int pos = getCurrentItem() + (getOffscreenPageLimit() + 1);
        for (int i = adapter.getItemCount() - 1; i < pos; i++) {
            Object firstItem = adapter.getFirstItem();
            if (firstItem != null) {
                adapter.addItem(firstItem);
                adapter.removeItem(0);
                modified = true;
            }
        }
        if (modified) {
            adapter.notifyDataSetChanged();
        }
    }

    // Moves items from the end to the front until enough pages precede the current one
    private void prependItems() {
        boolean modified = false;
        // Runs once for each page missing before the current one; from page 0 with limit 1 it
        // rotates two items.
        for (int i = getCurrentItem(); i < getOffscreenPageLimit() + 1; i++) {
            Object lastItem = adapter.getLastItem();
            if (lastItem != null) {
                adapter.addItem(0, lastItem);
                adapter.removeItem(adapter.getItemCount() - 1);
                modified = true;
            }
        }
        if (modified) {
            adapter.notifyDataSetChanged();
        }
    }

    public void nextPage() {
        setCurrentItem(getCurrentItem() + 1);
    }

    public void previousPage() {
        setCurrentItem(getCurrentItem() - 1);
    }

    @Override
    public EternalPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(EternalPagerAdapter adapter) {
        // This overloads the superclass setter rather than overriding it; the superclass gets the
        // adapter before the field is set and the buffer is filled. A null adapter clears the
        // field and skips filling.
        super.setAdapter(adapter);
        this.adapter = adapter;

        if (adapter != null) {
            fillBuffer();
        }
    }

    public void setSelectedKey(Object key) {
        if (adapter != null) {
            // The key goes to the adapter before refilling, and fillBuffer then resets the current
            // page.
            adapter.setSelectedKey(key);
            fillBuffer();
        }
    }
}
