/*
 * Lists coupons in a RecyclerView whose rows follow a fixed layout: a barcode row at position 0, a
 * header at 1, two rows per coupon (a coupon cell, then a header-dummy row), and finally a footer
 * and a dummy row. getItemViewType maps each position to a type, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. When the barcode row is bound and BarcodeView
 * reports completion, the rendered image and number are cached in fields. bindItem and bindBarcode
 * later copy that cache into the sticky header view that the decoration inflates, so that header
 * stays unfilled until the barcode row has been bound and has finished rendering. Delete taps are
 * passed to the listener with the tapped coupon.
 */
package jp.co.sellalix.app.fragment.coupon.list;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.decoration.ShadowStickyHeaderDecoration;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.coupon.DeviceTimeView;

/**
 * The adapter which generates views to list the coupons to use.
 */
public class CouponUseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ShadowStickyHeaderDecoration.ShadowStickyHeaderAdapter {
    /**
     * Read by both header row types to choose between the count layout and the all-complete text;
     * the setter only stores it, so rows already bound keep their look until they are rebound.
     */
    private boolean allComplete = false; // Flag to judge all coupons are complete or not.
    private String barcode; // The barcode to show in the barcode header.
    private CouponDeleteListener listener; // The listener to delete coupon.
    /**
     * Held by reference, and its size is read on every count and type lookup, so changing the list
     * changes the row layout at the next query.
     */
    private List<CouponInfo> coupons; // The coupons to show.

    /**
     * Both cache fields stay null until the barcode row's render callback runs; until then
     * bindBarcode does nothing.
     */
    private Drawable barcodeDrawable;
    private String barcodeNumber;
    /**
     * Class initializer.
     * @param barcode The barcode to show in the barcode header.
     * @param listener The listener to delete coupon.
     * @param coupons The coupons to show.
     */
    @SuppressLint("ResourceAsColor")
    public CouponUseAdapter(String barcode, CouponDeleteListener listener, List<CouponInfo> coupons) {
        this.barcode = barcode;
        this.listener = listener;
        this.coupons = coupons;

        // Initialize allComplete
        allComplete = false;
    }

    /**
     * Fills a header view inflated by the sticky decoration from the cached barcode, shrinks the
     * number text to fit the visible width and narrows the image if it is wider than its visible
     * area; any exception is logged and the rest of the fitting is dropped.
     */
    private void bindBarcode(View view) {
        if (barcodeDrawable != null && barcodeNumber != null) {
            ImageView imageView = view.findViewById(R.id.barcodeImage);
            imageView.setImageDrawable(barcodeDrawable);
            TextView barcodeNoBottom = view.findViewById(R.id.barcodeNoBottom);
            barcodeNoBottom.setText(barcodeNumber);

            try {
                // バーコード番号を小さくする
                if (barcodeNoBottom != null) {
                    // Empty text is mapped to null, which skips text fitting entirely.
                    String str = (TextUtils.isEmpty(barcodeNoBottom.getText())) ? null : barcodeNoBottom.getText().toString();
                    if (str != null) {
                        // バーコード表示領域の幅にフィットさせる..
                        Rect rect = new Rect();
                        // A view that is not on screen yet can leave this rect empty; a zero width
                        // then stops the shrink loop at once.
                        barcodeNoBottom.getGlobalVisibleRect(rect);
                        Paint paint = barcodeNoBottom.getPaint();
                        if (paint != null) {
                            float textSize = paint.getTextSize();
                            // Measuring with a copy leaves the view's own paint unchanged until
                            // the final size is applied.
                            Paint p2 = new Paint(paint);
                            // Steps down 1 px at a time, e.g. text measuring 320 px in a 300 px
                            // area is shrunk until it measures no more than 300 px.
                            while (rect.width() > 0 && p2.measureText((String) barcodeNoBottom.getText()) > rect.width()) {
                                textSize -= 1F;
                                p2.setTextSize(textSize);
                            }
                            // Pixel units are used because the size came from Paint, which works
                            // in pixels.
                            barcodeNoBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                        barcodeNoBottom.setVisibility(View.VISIBLE);
                    }
                }

                // バーコード画像を表示領域の幅に収める
                if (imageView != null) {
                    Rect rect_drawing = new Rect();
                    Rect rect_global = new Rect();
                    imageView.getDrawingRect(rect_drawing);
                    imageView.getGlobalVisibleRect(rect_global);
                    // The drawing rect is the view's full size and the global rect only its
                    // visible part, so a wider drawing rect means the image is clipped and its
                    // width is cut to the visible width.
                    if (rect_drawing.width() > rect_global.width()) {
                        ViewGroup.LayoutParams layout = imageView.getLayoutParams();
                        layout.width = rect_global.width();
                        imageView.setLayoutParams(layout);
                        imageView.invalidate();
                    }
                    imageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Logger.logInfo(e.getMessage());
            }
        }
    }

    /**
     * Return if the position is header position or not.
     * @param position The position to judge.
     * @return If the position is header position or not.
     */
    @Override
    public boolean isBarcodePosition(int position) {
        // Only position 0 has type 0, so this is true only for the first row.
        return getItemViewType(position) == 0;
    }

    /**
     * Bind the barcode to a header view drawn by {@link ShadowStickyHeaderDecoration}.
     * @param view The view in the position.
     * @param position The position of view.
     */
    @Override
    public void bindItem(View view, int position) {
        // The decoration passes the result of findBarcodePosition, so only position 0 is ever
        // bound here.
        int viewType = this.getItemViewType(position);
        if (viewType == 0) {
            bindBarcode(view);
        }
    }

    /**
     * Return the nearest barcode position at or before the position.
     * @param position The position to start from.
     * @return The barcode position, or -1 if there is none.
     */
    @Override
    public int findBarcodePosition(int position) {
        // Walks backward until it finds a barcode row; because position 0 is always the barcode,
        // any non-negative position returns 0 and a negative one returns -1.
        while (!isBarcodePosition(position)) {
            if (--position < 0) {
                return -1;
            }
        }
        return position;
    }

    /**
     * With 3 coupons this gives 10 rows: barcode, header, six coupon and header-dummy rows, footer
     * and dummy.
     */
    @Override
    public int getItemCount() {
        // two rows per coupon, plus barcode, header, footer and dummy rows
        return (this.coupons.size() * 2) + 4;
    }

    // ビューの種類を指定する
    // BarcodeCell -> 0 HeaderCell -> 1 Cell -> 2 FooterCell -> 3 DummyCell -> 4 HeaderDummyCell -> 5
    @Override
    public int getItemViewType(int position) {
        // The checks run in this order so the fixed rows win before the parity rule below is
        // applied.
        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return 1;
        }

        // The footer follows the last coupon pair, e.g. position 6 when there are 2 coupons.
        if (position == (2 + (coupons.size() * 2))) {
            return 3;
        }

        if (position == (3 + (coupons.size() * 2))) {
            return 4;
        }

        // Within the coupon block, odd offsets from position 2 are header-dummy rows; with 2
        // coupons, positions 3 and 5 give 5 while 2 and 4 fall through to 2.
        if (((position - 2) % 2) == 1) {
            return 5;
        }
        return 2;
    }

    public boolean getAllComplete() {
        return allComplete;
    }

    public void setAllComplete(boolean allComplete) {
        this.allComplete = allComplete;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // ViewTypeごとにHolderの中身を切り替える
        if (holder instanceof BarcodeViewHolder) {
            final BarcodeViewHolder barcodeHolder = (BarcodeViewHolder) holder;
            // The callback snapshots what the barcode row shows so the sticky header can reproduce
            // it without rendering the barcode again.
            barcodeHolder.barcodeView.showCode128(barcode, new BarcodeView.BarcodeCompleteListener() {
                @Override
                public void onComplete() {
                    barcodeDrawable = barcodeHolder.barcodeImage.getDrawable();
                    barcodeNumber = barcodeHolder.barcodeNoBottom.getText().toString();
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = ((HeaderViewHolder) holder);
            // The header shows the total number of coupons, not a selection count.
            headerViewHolder.selectedCountText.setText(String.format("%d", this.coupons.size()));
            if (getAllComplete()) {
                headerViewHolder.countLayout.setVisibility(View.INVISIBLE);
                headerViewHolder.allCompleteText.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.countLayout.setVisibility(View.VISIBLE);
                headerViewHolder.allCompleteText.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof FooterViewHolder) {
            // nothing to bind
        } else if (holder instanceof DummyViewHolder) {
            // nothing to bind
        } else if (holder instanceof HeaderDummyViewHolder) {
            // The header-dummy row is bound exactly like the header, so every copy shows the same
            // count and completion state.
            HeaderDummyViewHolder headerViewHolder = ((HeaderDummyViewHolder) holder);
            headerViewHolder.selectedCountText.setText(String.format("%d", this.coupons.size()));
            if (getAllComplete()) {
                headerViewHolder.countLayout.setVisibility(View.INVISIBLE);
                headerViewHolder.allCompleteText.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.countLayout.setVisibility(View.VISIBLE);
                headerViewHolder.allCompleteText.setVisibility(View.INVISIBLE);
            }
        } else {
            CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
            // Maps the coupon row back to a 1-based ordinal, e.g. position 4 is coupon 2 of the
            // list.
            couponViewHolder.countTextView.setText(String.format("%d", ((position - 2) / 2 + 1)));
            couponViewHolder.countMaxTextView.setText(String.format("%d", this.coupons.size()));
            CouponInfo coupon = coupons.get((position - 2) / 2);
            // 商品名の設定
            couponViewHolder.titleTextView.setText(coupon.getSalesPromotion());

            // バーコードの設定
            couponViewHolder.barcodeView.showCodabar(coupon.getBarcordNo(), null);

            // 削除ボタン
            couponViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coupon captured at bind time is passed on; the adapter itself removes
                    // nothing, so the listener must change the list and refresh the adapter.
                    listener.onDeleteClicked(coupon);
                }
            });
        }
    }

    // Holderたちを返す
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 and any unknown type fall to the default coupon cell.
        switch (viewType) {
            case 0:
                return new BarcodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_header_barcode_cell, parent, false));
            case 1:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_header_cell, parent, false));
            case 3:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_footer_cell, parent, false));
            case 4:
                return new DummyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_dummy_cell, parent, false));
            case 5:
                return new HeaderDummyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_header_dummy_cell, parent, false));
            default:
                return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_coupon_use_cell, parent, false));
        }
    }

    @Override
    public int getItemLayoutId(int headerPosition) {
        // The same layout is returned for every position, matching the fact that only position 0
        // is a barcode header.
        return R.layout.multiple_coupon_use_header_barcode_cell;
    }

    /**
     * The interface to delete coupons.
     */
    public interface CouponDeleteListener {
        /**
         * Called on the main thread from the delete button of the coupon's row.
         */
        void onDeleteClicked(CouponInfo coupon);
    }

    /**
     * Holds the two views that the completion flag switches between INVISIBLE and VISIBLE, plus
     * the count text.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView selectedCountText;
        TextView allCompleteText;
        RelativeLayout countLayout;

        HeaderViewHolder(View view) {
            super(view);
            selectedCountText = view.findViewById(R.id.selected_coupon_count_text);
            countLayout = view.findViewById(R.id.coupon_count_layout);
            allCompleteText = view.findViewById(R.id.selected_coupon_all_complete_text);
            DeviceTimeView deviceTimeView = view.findViewById(R.id.selected_coupon_device_datetime);
        }
    }

    /**
     * Looks up the same view ids as HeaderViewHolder, so its layout must provide them.
     */
    static class HeaderDummyViewHolder extends RecyclerView.ViewHolder {
        TextView selectedCountText;
        TextView allCompleteText;
        RelativeLayout countLayout;

        HeaderDummyViewHolder(View view) {
            super(view);
            selectedCountText = view.findViewById(R.id.selected_coupon_count_text);
            countLayout = view.findViewById(R.id.coupon_count_layout);
            allCompleteText = view.findViewById(R.id.selected_coupon_all_complete_text);
            DeviceTimeView deviceTimeView = view.findViewById(R.id.selected_coupon_device_datetime);
        }
    }

    /**
     * Footer rows carry no bound data.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Dummy rows carry no bound data.
     */
    static class DummyViewHolder extends RecyclerView.ViewHolder {
        DummyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views filled for one coupon: ordinal, total, title, barcode and delete button.
     */
    static class CouponViewHolder extends RecyclerView.ViewHolder {
        BarcodeView barcodeView;
        TextView countTextView;
        TextView countMaxTextView;
        TextView titleTextView;
        ImageButton deleteButton;

        CouponViewHolder(View view) {
            super(view);
            barcodeView = view.findViewById(R.id.barcodeView);
            countTextView = view.findViewById(R.id.countTextView);
            countMaxTextView = view.findViewById(R.id.countMaxTextView);
            titleTextView = view.findViewById(R.id.titleTextView);
            deleteButton = view.findViewById(R.id.deleteButton);
        }
    }

    /**
     * barcodeImage and barcodeNoBottom are read after the barcode render completes to fill the
     * cache used by the sticky header.
     */
    static class BarcodeViewHolder extends RecyclerView.ViewHolder {
        BarcodeView barcodeView;
        ImageView barcodeImage;
        TextView barcodeNoBottom;

        BarcodeViewHolder(View view) {
            super(view);
            barcodeView = view.findViewById(R.id.barcodeView);
            barcodeImage = view.findViewById(R.id.barcodeImage);
            barcodeNoBottom = view.findViewById(R.id.barcodeNoBottom);
        }
    }
}
