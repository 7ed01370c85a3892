/*
 * Holds the views of one coupon-list header row, found once by ID from the inflated header layout.
 * An adapter can then bind the coupon count, the sort label, the guide area and the sort and
 * filter buttons without looking them up again.
 */
package jp.co.sellalix.app.fragment.coupon;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

public class CouponHeaderViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout headerLayout;
    public TextView couponNumText;
    public TextView sortCouponText;

    public LinearLayout guideArea;
    public FrameLayout sortBtnArea;
    public FrameLayout filterBtnArea;

    public ImageView sortButton;
    public ImageView filterButton;

    /**
     * Each field comes from findViewById on headerView, so an ID absent from that layout leaves
     * its field null. Three fields use different IDs from their names: headerLayout uses
     * headerDisp, sortButton uses sortBtn and filterButton uses filterBtn.
     */
    public CouponHeaderViewHolder(View headerView) {
        super(headerView);
        headerLayout = headerView.findViewById(R.id.headerDisp);
        couponNumText = headerView.findViewById(R.id.couponNumText);

        sortCouponText = headerView.findViewById(R.id.sortCouponText);
        guideArea = headerView.findViewById(R.id.guideArea);
        sortBtnArea = headerView.findViewById(R.id.sortBtnArea);
        filterBtnArea = headerView.findViewById(R.id.filterBtnArea);
        sortButton = headerView.findViewById(R.id.sortBtn);
        filterButton = headerView.findViewById(R.id.filterBtn);
    }
}
