/*
 * Adds extra rows around the coupon cells: an optional banner first when bannerText is set, then a
 * header with the coupon count and the sort and filter labels, then the coupons, then a footer
 * when there is at least one coupon. getItemCount and getItemViewType define this row order, and
 * onBindViewHolder shifts cell positions back by the number of leading rows before passing them to
 * the base adapter. The class also serves a sticky-header decoration by reporting which position
 * is the header and binding the decoration's copy of that header view. Each time the header binds,
 * it records the on-screen bounds of four header views in static Rects, which callers read through
 * getters.
 */
package jp.co.sellalix.app.fragment.coupon.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.mypage.adapter.BannerViewHolder;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.coupon.CouponHeaderViewHolder;
import jp.co.sellalix.app.fragment.decoration.StickyHeaderDecoration.StickyHeaderAdapter;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SortCouponView;

public class CouponListHeaderAdapter extends CouponListAdapter implements StickyHeaderAdapter {
    /**
     * Static, so every adapter instance shares them; each constructor replaces them with empty
     * Rects, whose right edge of 0 keeps onHeaderLaidOut from firing until real bounds are
     * recorded.
     */
    private static Rect couponNumRect;
    private static Rect sortTextRect;
    private static Rect headerRect;
    private static Rect filterRect;

    /**
     * Ids returned by getItemViewType and matched in onCreateViewHolder to choose the layout and
     * holder.
     */
    enum ViewType{
        CELL(0),
        FOOTER(1),
        PERMISSION_BANNER(2),
        HEADER(3);

        private final int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getTypeId() {
            return id;
        }
    }

    private SortCouponView.CouponSortType sortType;
    /**
     * When non-null, a banner row is shown at position 0 and every other row moves down by one.
     */
    protected String bannerText;
    private HeaderListener headerListener;

    public interface HeaderListener{
        void onHelpClick();

        void onSortClick();

        void onFilterClick();

        void onBannerDismissClick();

        void onBannerSettingsClick();

        void onFooterClick();

        void onHeaderLaidOut();
    }

    private SortCouponView.CouponSortType filterType;

    static class FooterHolder extends RecyclerView.ViewHolder{
        private TextView unusableText;

        FooterHolder(View view){
            super(view);
            unusableText = view.findViewById(R.id.unusableTextView);
        }
    }

    public CouponListHeaderAdapter(Context context, CouponListener listener,
                                   ArrayList<CouponInfo> coupons,
                                   HeaderListener headerListener) {
        super(context, listener, coupons);
        this.headerListener = headerListener;
        couponNumRect = new Rect();
        sortTextRect = new Rect();
        headerRect = new Rect();
        filterRect = new Rect();
    }

    /**
     * Builds the header text from sortType and filterType; a null or unmatched type leaves its
     * label empty. With 4 coupons the count line is "4" followed by the count label, and the sort
     * line joins the sort label, two tabs and the filter label.
     */
    private void updateSortHeader(TextView couponNumText, TextView sortCouponText){
        String sortText = "";
        String filterText = "";
       if(sortType == SortCouponView.CouponSortType.NEW){
           sortText = context.getString(R.string.coupon_sort_new);
       } else if(sortType == SortCouponView.CouponSortType.LIMIT){
           sortText = context.getString(R.string.coupon_sort_limit);
       }

        if(filterType == SortCouponView.CouponSortType.ALL){
            filterText = context.getString(R.string.coupon_filter_all);
        } else if(filterType == SortCouponView.CouponSortType.DISCOUNT){
            filterText = context.getString(R.string.coupon_filter_discount);
        } else if(filterType == SortCouponView.CouponSortType.FREE){
            filterText = context.getString(R.string.coupon_filter_free);
        }

        couponNumText.setText(getCouponCount() + context.getString(R.string.coupon_num));
        sortCouponText.setVisibility(View.VISIBLE);
        sortCouponText.setText(context.getString(R.string.coupon_sort) + sortText
                + "\t\t" + context.getString(R.string.coupon_filter) + filterText);
    }

    /**
     * Used for the decoration's own copy of the header, which has no holder, so the views are
     * found by id.
     */
    private void bindHeaderViews(View headerView){
        TextView couponNumText = headerView.findViewById(R.id.couponNumText);
        TextView sortCouponText = headerView.findViewById(R.id.sortCouponText);
        updateSortHeader(couponNumText, sortCouponText);
    }

    /**
     * True only at the header row: position 1 when a banner is shown, position 0 when it is not.
     */
    @Override
    public boolean isBarcodePosition(int position){
        return getItemViewType(position) == ViewType.HEADER.getTypeId();
    }

    /**
     * Ignores a null view; only the header position is bound, and any other position leaves the
     * view untouched.
     */
    @Override
    public void bindItem(View view, int position) {
        if (view == null) {
            return;
        }
        if(getItemViewType(position) == ViewType.HEADER.getTypeId()) {
            bindHeaderViews(view);
        }
    }

    /**
     * Walks backward from itemPosition to the nearest header row. With a banner, item 5 checks 5,
     * 4, 3 and 2, then stops at 1; a row before the header, such as the banner at 0, yields -1.
     */
    @Override
    public int findBarcodePosition(int itemPosition) {
        while(true){
            if(isBarcodePosition(itemPosition)) return itemPosition;
            itemPosition--;
            if(itemPosition < 0) return -1;
        }
    }

    /**
     * Counts the header, the optional banner and a footer that exists only when there are coupons.
     * Without a banner: 0 coupons give 1 row and 5 coupons give 7. With a banner: 0 coupons give 2
     * rows and 5 coupons give 8.
     */
    @Override
    public int getItemCount(){
        int ret = 0;
        if(bannerText == null && super.getItemCount() == 0){
            ret = 1;
        }else if(bannerText == null && super.getItemCount() != 0){
            ret = super.getItemCount() + 2;
        }else if(bannerText != null && super.getItemCount() == 0){
            ret = 2;
        }else{
            ret = super.getItemCount() + 3;
        }
        return ret;
    }

    /**
     * With a banner and 5 coupons: row 0 is the banner, 1 the header, 2 to 6 cells and 7 the
     * footer. With no coupons the last row is the header itself, so no footer type is returned.
     */
    @Override
    public int getItemViewType(int position){
        if(bannerText != null){
            if(position == 0){
                return ViewType.PERMISSION_BANNER.getTypeId();
            }else if(position == 1){
                return ViewType.HEADER.getTypeId();
            }
        }else{
            if(position == 0){
                return ViewType.HEADER.getTypeId();
            }
        }

        if(super.getItemCount() > 0 && position == getItemCount() -1) {
            return ViewType.FOOTER.getTypeId();
        }

        return ViewType.CELL.getTypeId();
    }

    /**
     * Number of coupons alone, excluding the banner, header and footer rows.
     */
    public int getCouponCount(){
        return super.getItemCount();
    }

    public Rect getSortTextRect(){
        return sortTextRect;
    }

    public Rect getFilterRect(){
        return filterRect;
    }

    public Rect getHeaderRect(){
        return headerRect;
    }

    /**
     * Every position uses the header layout for the decoration's copy.
     */
    @Override
    public int getItemLayoutId(int position){
        return R.layout.coupon_list_header;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Holder types are checked in this order; any holder that is not a banner, header or
        // footer is treated as a coupon cell.
        if(holder instanceof BannerViewHolder){
            final BannerViewHolder bannerViewHolder = (BannerViewHolder)holder;
            bannerViewHolder.text.setText(bannerText);
            // Tapping the icon or the text dismisses the banner; the close area opens settings
            // instead.
            bannerViewHolder.iconArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onBannerDismissClick();
                }
            });
            bannerViewHolder.textArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onBannerDismissClick();
                }
            });
            bannerViewHolder.closeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onBannerSettingsClick();
                }
            });
        }else if(holder instanceof CouponHeaderViewHolder) {
            final CouponHeaderViewHolder headerViewHolder = (CouponHeaderViewHolder) holder;
            // Returns false so touches are never consumed and still reach the child click areas;
            // the layout's own click listener is cleared.
            headerViewHolder.headerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            headerViewHolder.headerLayout.setOnClickListener(null);
            headerViewHolder.sortBtnArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onSortClick();
                }
            });

            headerViewHolder.filterBtnArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onFilterClick();
                }
            });

            headerViewHolder.guideArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onHelpClick();
                }
            });

            updateSortHeader(headerViewHolder.couponNumText, headerViewHolder.sortCouponText);
            // getCouponNumRect returns the sort button's bounds, getSortTextRect the filter
            // button's, getHeaderRect the header layout's and getFilterRect the guide area's.
            headerViewHolder.sortButton.getGlobalVisibleRect(couponNumRect);
            headerViewHolder.filterButton.getGlobalVisibleRect(sortTextRect);
            headerViewHolder.headerLayout.getGlobalVisibleRect(headerRect);
            headerViewHolder.guideArea.getGlobalVisibleRect(filterRect);

            // Reports layout only when every rect has a positive right edge; while the header is
            // off screen or not yet measured, one rect stays at 0 and the callback is skipped. It
            // can fire again on each later header bind.
            if(couponNumRect != null &&
                    sortTextRect != null &&
                    headerRect != null &&
                    filterRect != null &&
                    couponNumRect.right > 0 &&
                    sortTextRect.right > 0 &&
                    headerRect.right > 0&&
                    filterRect.right > 0){
                headerListener.onHeaderLaidOut();
            }
        }else if(holder instanceof FooterHolder){
            final FooterHolder footerViewHolder = (FooterHolder)holder;
            footerViewHolder.unusableText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headerListener.onFooterClick();
                }
            });
        }else{
            // Subtracts the leading rows so the base adapter indexes coupons from 0: with a
            // banner, row 2 becomes coupon 0; without one, row 1 does.
            super.onBindViewHolder(holder, bannerText != null ? position -2 : position -1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ViewType.PERMISSION_BANNER.getTypeId()){
            final View bannerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_permission_banner_cell, parent, false);
            return new BannerViewHolder(bannerView);
        }else if(viewType == ViewType.HEADER.getTypeId()) {
            final View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_list_header, parent, false);
            return new CouponHeaderViewHolder(headerView);
        }else if(viewType == ViewType.FOOTER.getTypeId()){
            final View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_list_footer, parent, false);
            return new FooterHolder(footerView);
        }else {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_list_cell, parent, false);
            return new CellHolder(v, contentWidth);
        }
    }

    public Rect getCouponNumRect(){
        return couponNumRect;
    }

    /**
     * True exactly when bannerText is non-null, since only then is row 0 the banner.
     */
    public boolean isPermissionBannerShown(){
        return getItemViewType(0) == ViewType.PERMISSION_BANNER.getTypeId();
    }

    public void setFilterType(SortCouponView.CouponSortType filterType){
        this.filterType = filterType;
    }

    /**
     * Changing this shifts every row by one; nothing here notifies the RecyclerView, so the caller
     * must refresh it.
     */
    public void setBannerText(String text){
        bannerText = text;
    }

    /**
     * Read only when the header next binds; the shown label keeps the old text until then.
     */
    public void setSortType(SortCouponView.CouponSortType sortType){
        this.sortType = sortType;
    }
}
