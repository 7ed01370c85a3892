/*
 * Makes a keyed pager adapter look endless by padding it with repeated keys and moving pages from
 * one end to the other as the user nears an edge. setAdapter or setSelectedKey pads the adapter
 * through resetPages, and the page-change listener runs settleCurrentPage each time scrolling goes
 * idle. settleCurrentPage extends whichever side is short of pages and then reports the settled
 * item. Selected and settled keys are mapped by type to the numbers 1 to 4 and passed to a
 * PageSelectListener. The listener reads the adapter field, so an adapter must be set before any
 * paging happens.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.myseven.MileItem;
import jp.co.sellalix.app.model.app.myseven.NanacoMoneyItem;
import jp.co.sellalix.app.model.app.myseven.NewBarcodeItem;
import jp.co.sellalix.app.model.app.myseven.PagerItem;
import jp.co.sellalix.app.model.app.myseven.PayPayItem;

public class CustomEternalViewPager extends ViewPager {

    /**
     * Typed copy of the adapter handed to super, so the padding code can call the keyed methods
     * without casts.
     */
    private KeyedFragmentPagerAdapter adapter;
    /**
     * Last item reported through notifyPageSettled; it is compared by reference, so settling again
     * on the same instance is not reported twice.
     */
    private PagerItem lastItem = null;
    private PageSelectListener onPageSelectListener;
    /**
     * Set when a drag starts and cleared after every idle settle, so only settles that follow a
     * user drag are reported.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean dragging = false;

    public CustomEternalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPageListener();
    }

    /**
     * 後ろにぴったりなるように数を補正しておく
     */
    private void resetPages() {
        // The current page plus offscreen limit + 1 pages on each side; with a limit of 1 this is
        // 1 + 2 * 2 = 5.
        int minimumAmount = 1 + 2 * (this.getOffscreenPageLimit() + 1);
        int beforeExtra = 0;
        // Each pass prepends the first key and appends the last key, and beforeExtra counts how
        // many were put in front.
        while (this.adapter.getCount() < minimumAmount) {
            Object firstKey = this.adapter.getFirstKey();
            if (firstKey != null) {
                this.adapter.addItemAt(0, firstKey);
                beforeExtra++;
            }
            Object lastKey = this.adapter.getLastKey();
            if (firstKey == null && lastKey == null) {
                // No keys to repeat, so padding is not possible.
                break;
            }
            if (lastKey != null) {
                this.adapter.addItem(lastKey);
            }
        }
        adapter.notifyDataSetChanged();
        // Shows the page that was first before padding, which the prepended copies pushed to index
        // beforeExtra.
        setCurrentItem(beforeExtra);
    }

    private void setupPageListener() {
        this.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keys other than the four item types are only logged, and the log runs even when
                // no listener is set.
                Object obj = adapter.getKeyAt(position);
                if (obj != null) {
                    Logger.logInfo("onPageSelected obj:" + obj.getClass().getSimpleName());
                    if (onPageSelectListener == null) {
                        return;
                    }
                    if (obj instanceof NanacoMoneyItem) {
                        onPageSelectListener.notifyPageSelected(1);
                    } else if (obj instanceof NewBarcodeItem) {
                        onPageSelectListener.notifyPageSelected(2);
                    } else if (obj instanceof PayPayItem) {
                        onPageSelectListener.notifyPageSelected(3);
                    } else if (obj instanceof MileItem) {
                        onPageSelectListener.notifyPageSelected(4);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle ends every scroll, whether it came from a drag or from setCurrentItem, so
                // edge extension happens after each move.
                if (state == SCROLL_STATE_IDLE) {
                    settleCurrentPage();
                }
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                }
            }
        });
    }

    private void settleCurrentPage() {
        {
            // True when fewer than limit + 1 pages follow the current one; with 5 pages and a
            // limit of 1 it fires at index 3 or 4.
            if (getCurrentItem() >= adapter.getCount() - (this.getOffscreenPageLimit() + 1)) {
                // 端に来た場合
                extendRightPages();
            }
            // True when the current index is within the offscreen limit of the start; with a limit
            // of 1 it fires at index 0 or 1.
            if (getCurrentItem() <= this.getOffscreenPageLimit()) {
                // 逆の端に来た場合
                extendLeftPages();
            }
            // A settle is reported only after a drag, only when a listener is set, and only when
            // the current key is a PagerItem.
            if (onPageSelectListener != null && dragging && adapter.getKeyAt(getCurrentItem()) instanceof PagerItem) {
                PagerItem item = (PagerItem) adapter.getKeyAt(getCurrentItem());
                if (lastItem != item) {
                    if (item instanceof NanacoMoneyItem) {
                        onPageSelectListener.notifyPageSettled(1);
                    } else if (item instanceof NewBarcodeItem) {
                        onPageSelectListener.notifyPageSettled(2);
                    } else if (item instanceof PayPayItem) {
                        onPageSelectListener.notifyPageSettled(3);
                    } else if (item instanceof MileItem) {
                        onPageSelectListener.notifyPageSettled(4);
                    }
                    lastItem = item;
                }
            }
            dragging = false;
        }
    }

    private void extendRightPages() {
        int nowLast = adapter.getCount() - 1;
        // Index the last page must reach. For example, with 5 pages (last index 4), current page 4
        // and a limit of 1 the target is 6, so the loop runs twice.
        int currentIndex = getCurrentItem() + (this.getOffscreenPageLimit() + 1);

        boolean isAdded = false;
        while (nowLast < currentIndex) {
            Object lastKey = this.adapter.getLastKey();
            if (lastKey != null) {
                this.adapter.addItem(lastKey);
                // Removing the first page keeps the count constant, so repeated extension does not
                // grow the adapter.
                this.adapter.removeItemAt(0);
                isAdded = true;
            }

            nowLast++;
        }
        // The adapter is notified only if a key was actually added.
        if (isAdded) {
            adapter.notifyDataSetChanged();
        }
    }

    private void extendLeftPages() {
        int currentIndex = getCurrentItem();
        // The current page needs limit + 1 pages before it. With current 0 and a limit of 1, two
        // passes each prepend the first key and drop the last page.
        int goalIndex = this.getOffscreenPageLimit() + 1;

        boolean isAdded = false;
        while (currentIndex < goalIndex) {
            Object firstKey = this.adapter.getFirstKey();
            if (firstKey != null) {
                this.adapter.addItemAt(0, firstKey);
                this.adapter.removeItemAt(this.adapter.getCount() - 1);
                isAdded = true;
            }

            currentIndex++;
        }
        if (isAdded) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The superclass gets the adapter first. A null adapter is stored without padding, which
     * leaves the listener with nothing to read.
     */
    public void setAdapter(KeyedFragmentPagerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (adapter != null) {
            resetPages();
        }
    }

    public void setOnPageSelectListener(PageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    @Override
    public KeyedFragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Rebuilds the adapter's items around the given key and pads them again; does nothing while no
     * adapter is set.
     */
    public void setSelectedKey(@NonNull Object selectedKey) {
        if (adapter != null) {
            adapter.resetItems(selectedKey);
            resetPages();
        }
    }

    /**
     * 前のページへ移動する。端に着くと前後のページが補われる
     */
    public void movePrev() {
        setCurrentItem(getCurrentItem() - 1);
    }

    /**
     * 次のページへ移動する。端に着くと前後のページが補われる
     */
    public void moveNext() {
        setCurrentItem(getCurrentItem() + 1);
    }

    /**
     * Receives 1 to 4 for the NanacoMoneyItem, NewBarcodeItem, PayPayItem and MileItem keys.
     * Selection is reported on every page change, settling once per drag that ends on a different
     * item.
     */
    public interface PageSelectListener {
        void notifyPageSettled(int position);

        void notifyPageSelected(int position);
    }

}
