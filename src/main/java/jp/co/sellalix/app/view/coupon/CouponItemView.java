/*
 * Lays out coupon products in rows of two cells, inflating one coupon_detail_item per row into a
 * vertical container. setItem stores the list and clears the container. initForScreen then sizes
 * the cells from the screen width and builds a preview of at most three rows; the third row drops
 * prices and buttons and adds a more button. Pressing more clears the container and rebuilds one
 * full row per pair of items through showAllRows. Clicks on cells and buttons hand the Item stored
 * in the clicked view's tag to ItemListener, which is called without a null check and so must be
 * set before any click.
 */
package jp.co.sellalix.app.view.coupon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Callback;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.view.BaseFrameView;

public class CouponItemView extends BaseFrameView implements View.OnClickListener {
    /**
     * Vertical layout that receives one inflated row per pair of items. Both row builders append
     * to it, and setItem or the more button clears it.
     */
    private LinearLayout container;
    LayoutInflater inflater;
    /**
     * Assigned only by setItem. Both row builders read it by index in steps of two.
     */
    List<Item> items;
    /**
     * Full row height in pixels, set by initForScreen to the screen width minus 20 dp; each cell
     * gets half of it. If it is left at 0, the cells get height 0.
     */
    int itemHeight = 0;
    ItemListener listener;

    public CouponItemView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 6つ分の行を作成するメソッド
     */
    private void populateRows() {
        // Returns early for a null or empty list and leaves the container as it is.
        if (items == null || items.isEmpty()) return;
        // ViewのListを生成
        int count = items.size() == 1 ? 1 : (items.size() / 2) + 1;
        View[] v = new View[count];
        for (int j = 0; j < count; j++) {
            v[j] = inflater.inflate(R.layout.coupon_detail_item, null);
        }
        int count2 = 0;
        // i steps through the first item of each pair: 0, 2, 4. The break at 6 caps the preview at
        // three rows, or six items.
        for (int i = 0; i < items.size(); i+=2) {
            if (i >= 6) break;
            // 大きさを指定するための親のlayoutparams
            ViewGroup.LayoutParams paramsLayoutContainer = v[count2].findViewById(R.id.couponItemArea1).getLayoutParams();
            ViewGroup.LayoutParams paramsLayout2 = v[count2].findViewById(R.id.couponItemArea2).getLayoutParams();
            // Integer halving: an itemHeight of 1020 gives 510 px for each cell, and an odd 1021
            // also gives 510.
            paramsLayoutContainer.height = (itemHeight/2) * 1;
            paramsLayout2.height = (itemHeight/2) * 1;

            // Applying parameters to the item
            v[count2].findViewById(R.id.couponItemArea1).setLayoutParams(paramsLayoutContainer);
            v[count2].findViewById(R.id.couponItemArea2).setLayoutParams(paramsLayout2);


            // Third preview row (i = 4): prices and buy buttons are hidden, and the overlay layout
            // and more button are shown even when only a fifth item exists. Example: 5 items put
            // item 4 in the left cell and make the right cell invisible, with the more button
            // still shown.
            if (i >= 4) {
                // 最後の行にalphaLayoutとmoreButtonを表示させる
                v[count2].findViewById(R.id.couponItemPrice1).setVisibility(GONE);
                v[count2].findViewById(R.id.couponItemPrice2).setVisibility(GONE);
                v[count2].findViewById(R.id.couponItemButton1).setVisibility(GONE);
                v[count2].findViewById(R.id.couponItemButton2).setVisibility(GONE);
                final ImageView image = v[count2].findViewById(R.id.couponItemImage1);
                // On a failed load the placeholder image is set. Success needs no action here.
                ImageLoader.loadWithTransform(getContext(), image, items.get(i).getMainPictureUrl(), null, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(Exception e) {
                        image.setImageResource(R.drawable.item_no_image);
                    }
                });
                ((TextView)v[count2].findViewById(R.id.couponItemName1)).setText(items.get(i).getName());



                v[count2].findViewById(R.id.couponItemArea1).setTag(items.get(i));
                v[count2].findViewById(R.id.couponItemArea1).setOnClickListener(this);

                // Index for the right-hand cell. Past the end it means an odd count, and the cell
                // is made INVISIBLE so the row keeps its two-column width.
                int modifiedIterator = i+1;
                if (modifiedIterator > items.size()-1) {
                    v[count2].findViewById(R.id.couponItemArea2).setVisibility(INVISIBLE);
                } else {
                    final ImageView image2 = v[count2].findViewById(R.id.couponItemImage2);
                    ImageLoader.loadWithTransform(getContext(), image2, items.get(modifiedIterator).getMainPictureUrl(), null, new Callback() {
                        @Override
                        public void onSuccess() {

                        }
                        @Override
                        public void onError(Exception e) {
                            image2.setImageResource(R.drawable.item_no_image);
                        }
                    });
                    ((TextView)v[count2].findViewById(R.id.couponItemName2)).setText(items.get(modifiedIterator).getName());
                    v[count2].findViewById(R.id.couponItemArea2).setTag(items.get(modifiedIterator));
                    v[count2].findViewById(R.id.couponItemArea2).setOnClickListener(this);
                }
                v[count2].findViewById(R.id.alphaLayout).setVisibility(View.VISIBLE);
                v[count2].findViewById(R.id.moreButton).setVisibility(View.VISIBLE);
                // The more button goes to onClick, which clears the container and calls
                // showAllRows.
                v[count2].findViewById(R.id.moreButton).setOnClickListener(this);
                container.addView(v[count2]);
            } else {
                final ImageView image = v[count2].findViewById(R.id.couponItemImage1);
                ImageLoader.loadWithTransform(getContext(), image, items.get(i).getMainPictureUrl(), null, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(Exception e) {
                        image.setImageResource(R.drawable.item_no_image);
                    }
                });
                ((TextView)v[count2].findViewById(R.id.couponItemName1)).setText(items.get(i).getName());
                ((TextView)v[count2].findViewById(R.id.couponItemPrice1)).setText(items.get(i).getPrice());
                // The buy button gets a tag and a click handler only when the item's flag equals
                // "1". Otherwise it is INVISIBLE, keeping its space without responding.
                if ("1".equals(items.get(i).getBtnDispFlg())) {
                    v[count2].findViewById(R.id.couponItemButton1).setTag(items.get(i));
                    v[count2].findViewById(R.id.couponItemButton1).setOnClickListener(this);
                } else {
                    v[count2].findViewById(R.id.couponItemButton1).setVisibility(INVISIBLE);
                }

                // The whole cell also carries the item in its tag, so onClick can pass it to
                // onItemClick.
                v[count2].findViewById(R.id.couponItemArea1).setTag(items.get(i));
                v[count2].findViewById(R.id.couponItemArea1).setOnClickListener(this);

                int modifiedIterator = i+1;
                if (modifiedIterator > items.size()-1) {
                    v[count2].findViewById(R.id.couponItemArea2).setVisibility(INVISIBLE);
                } else {
                    final ImageView image2 = v[count2].findViewById(R.id.couponItemImage2);
                    ImageLoader.loadWithTransform(getContext(), image2, items.get(modifiedIterator).getMainPictureUrl(), null, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {
                            image2.setImageResource(R.drawable.item_no_image);
                        }
                    });
                    ((TextView)v[count2].findViewById(R.id.couponItemName2)).setText(items.get(modifiedIterator).getName());
                    ((TextView)v[count2].findViewById(R.id.couponItemPrice2)).setText(items.get(modifiedIterator).getPrice());
                    if ("1".equals(items.get(modifiedIterator).getBtnDispFlg())) {
                        v[count2].findViewById(R.id.couponItemButton2).setTag(items.get(modifiedIterator));
                        v[count2].findViewById(R.id.couponItemButton2).setOnClickListener(this);
                    } else {
                        v[count2].findViewById(R.id.couponItemButton2).setVisibility(INVISIBLE);
                    }
                    v[count2].findViewById(R.id.couponItemArea2).setTag(items.get(modifiedIterator));
                    v[count2].findViewById(R.id.couponItemArea2).setOnClickListener(this);
                }
                container.addView(v[count2]);
            }
            count2 += 1;
        }
    }

    /**
     * 全アイテム分の行を生成するメソッド
     * 各行はそれぞれ2つの画像を含む(空白も許容)
     */
    private void showAllRows() {
        // The listener is told about the expansion before any row is built, and it is called
        // without a null check.
        listener.onMoreClick();
        if (items == null && items.isEmpty()) return;
        // ViewのListを生成
        int count = items.size() == 1 ? 1 : (items.size() / 2) + 1;
        View[] v = new View[count];
        for (int j = 0; j < count; j++) {
            v[j] = inflater.inflate(R.layout.coupon_detail_item, null);
        }
        int count2 = 0;
        // No row limit here: every pair of items gets a full row with prices and buttons, and no
        // more button is shown.
        for (int i = 0; i < items.size(); i+=2) {
            // 大きさを指定するための親のlayoutparams
            ViewGroup.LayoutParams paramsLayoutContainer = v[count2].findViewById(R.id.couponItemArea1).getLayoutParams();
            ViewGroup.LayoutParams paramsLayout2 = v[count2].findViewById(R.id.couponItemArea2).getLayoutParams();
            paramsLayoutContainer.height = (itemHeight/2) * 1;
            paramsLayout2.height = (itemHeight/2) * 1;

            // Applying parameters to the item
            v[count2].findViewById(R.id.couponItemArea1).setLayoutParams(paramsLayoutContainer);
            v[count2].findViewById(R.id.couponItemArea2).setLayoutParams(paramsLayout2);

            final ImageView image = v[count2].findViewById(R.id.couponItemImage1);
            ImageLoader.loadWithTransform(getContext(), image, items.get(i).getMainPictureUrl(), null, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                    image.setImageResource(R.drawable.item_no_image);
                }
            });

            ((TextView)v[count2].findViewById(R.id.couponItemName1)).setText(items.get(i).getName());
            ((TextView)v[count2].findViewById(R.id.couponItemPrice1)).setText(items.get(i).getPrice());
            if ("1".equals(items.get(i).getBtnDispFlg())) {
                v[count2].findViewById(R.id.couponItemButton1).setTag(items.get(i));
                v[count2].findViewById(R.id.couponItemButton1).setOnClickListener(this);
            } else {
                v[count2].findViewById(R.id.couponItemButton1).setVisibility(INVISIBLE);
            }
            v[count2].findViewById(R.id.couponItemArea1).setTag(items.get(i));
            v[count2].findViewById(R.id.couponItemArea1).setOnClickListener(this);

            int modifiedIterator = i+1;
            if (modifiedIterator > items.size()-1) {
                v[count2].findViewById(R.id.couponItemArea2).setVisibility(INVISIBLE);
            } else {
                final ImageView image2 = v[count2].findViewById(R.id.couponItemImage2);
                ImageLoader.loadWithTransform(getContext(), image2, items.get(modifiedIterator).getMainPictureUrl(), null, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError(Exception e) {
                        image2.setImageResource(R.drawable.item_no_image);
                    }
                });
                ((TextView)v[count2].findViewById(R.id.couponItemName2)).setText(items.get(modifiedIterator).getName());
                ((TextView)v[count2].findViewById(R.id.couponItemPrice2)).setText(items.get(modifiedIterator).getPrice());
                if ("1".equals(items.get(modifiedIterator).getBtnDispFlg())) {
                    v[count2].findViewById(R.id.couponItemButton2).setTag(items.get(modifiedIterator));
                    v[count2].findViewById(R.id.couponItemButton2).setOnClickListener(this);
                } else {
                    v[count2].findViewById(R.id.couponItemButton2).setVisibility(INVISIBLE);
                }
                v[count2].findViewById(R.id.couponItemArea2).setTag(items.get(modifiedIterator));
                v[count2].findViewById(R.id.couponItemArea2).setOnClickListener(this);
            }
            container.addView(v[count2]);
            count2 += 1;
        }

    }

    @Override
    protected void setupView(Context context) {
        // Viewを読み込む
        inflate(context, R.layout.view_coupon_item_list, this);

        // Must be set before populateRows, which inflates each row through it.
        inflater=LayoutInflater.from(context); // inflater
        container = (LinearLayout)findViewById(R.id.container);
        // Uses whatever items and itemHeight hold at this point; with no items yet it builds
        // nothing.
        populateRows();

    }

    /**
     * Truncates the result: 20 dp at density 2.625 gives 52.5, returned as 52.
     */
    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Call after setItem: this builds the preview rows from the current items, and setItem would
     * clear them again. The context must be an Activity because the display is read from its
     * window manager.
     */
    public void initForScreen(Context context) {
        // Viewを読み込む
        inflate(context, R.layout.view_coupon_item_list, this);

        inflater=LayoutInflater.from(context); // inflater
        container = (LinearLayout)findViewById(R.id.container);

        // 画面幅から余白20dpを引いた値を高さの基準にする
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Example: a 1080 px wide display at density 3 gives 1080 - 60 = 1020 px, so each cell is
        // 510 px tall.
        int width = size.x - dpToPx(getContext(), 20);
        itemHeight = width;
        populateRows();

    }

    @Override
    public void onClick(View view) {
        // The clicked view is the cell or button itself, so findViewById with its own id returns
        // that same view, and getTag yields the Item set while the row was built.
        switch (view.getId()) {
            case R.id.couponItemButton1:
                Item button1Item = (Item)view.findViewById(R.id.couponItemButton1).getTag();
                listener.onItemButtonClick(button1Item);
                break;
            case R.id.couponItemButton2:
                Item button2Item = (Item)view.findViewById(R.id.couponItemButton2).getTag();
                listener.onItemButtonClick(button2Item);
                break;
            case R.id.couponItemArea1:
                Item area1Item = (Item)view.findViewById(R.id.couponItemArea1).getTag();
                listener.onItemClick(area1Item);
                break;
            case R.id.couponItemArea2:
                Item area2Item = (Item)view.findViewById(R.id.couponItemArea2).getTag();
                listener.onItemClick(area2Item);
                break;
            // Removing the preview rows first keeps showAllRows from appending a second copy of
            // the first items.
            case R.id.moreButton:
                container.removeAllViews();
                showAllRows();
                break;
        }
    }

    /**
     * Only stores the list and empties the container. Rows appear once initForScreen or the more
     * button rebuilds them.
     */
    public void setItem(List<Item> itemList) {
        this.items = itemList;
        container.removeAllViews();
    }

    /**
     * onMoreClick fires when the full list is about to be shown. The other two methods receive the
     * tagged Item of a cell or a buy button.
     */
    public interface ItemListener {
        void onItemClick(Item item);
        void onItemButtonClick(Item item);
        void onMoreClick();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
