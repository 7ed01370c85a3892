/*
 * Lists coupons that can no longer be used, taken from a list passed in the fragment arguments.
 * From a row the user can restore the coupon with request 302 and display state "0", or delete it
 * with request 301. The tapped row's position is kept in selectedPosition. On a successful
 * response that entry is removed from the local list, the adapter is notified, the empty message
 * is updated and the position resets to -1. The remaining adapter callbacks do nothing here.
 */
package jp.co.sellalix.app.fragment.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.coupon.ChangeHoldCouponDispStateTask;
import app.api.coupon.DeleteHoldCouponTask;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.decoration.PaddingItemDecoration;
import jp.co.sellalix.app.fragment.coupon.list.CouponListAdapter;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SEJToolbar;

public class UnusableCouponListFragment extends BaseFragment implements CouponListAdapter.CouponListener {
    private ArrayList<CouponInfo> couponList;
    private CouponListAdapter adapter;
    private TextView emptyMessageView;
    /**
     * Index in couponList of the row waiting for a server response; -1 means none is pending.
     */
    private int selectedPosition;

    /**
     * Relies on the adapter's count, so it must follow the adapter notifications after a removal.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * 引数作成
     *
     * @param list クーポンリスト
     * @return Bundle引数
     */
    public static Bundle createArguments(ArrayList<CouponInfo> list) {
        Bundle args = new Bundle();
        // The "couponList" key must match the one read in onViewCreated.
        args.putParcelableArrayList("couponList", list);

        return args;
    }


    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_coupon_list_used);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_unusable_coupon_list);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onResponseSuccess(int requestCode, int requestMode, ResponseModel response) {
        super.onResponseSuccess(requestCode, requestMode, response);
        // Both request codes remove the selected row. 302 also sends an analytics event while the
        // fragment is still attached.
        if (requestCode == 301) {
            removeSelectedCoupon();
            endLoading();
        } else if (requestCode == 302) {

            removeSelectedCoupon();

            endLoading();
            // getString and the application need an attached activity, and the response can arrive
            // after detaching.
            if (getActivity() != null) {
                getMainApplication().sendGaHitOrScreen(getString(R.string.event_category_coupon_display_state),
                    getString(R.string.event_action_restore), getString(R.string.event_label_unusable_coupon_list));
            }

            endLoading();
        }
    }

    /**
     * The -1 guard makes a second call harmless. For example, with five coupons and position 2
     * selected, index 2 is removed, the list drops to four and the rows from index 2 on are
     * refreshed.
     */
    private void removeSelectedCoupon() {
        if (selectedPosition != -1) {
            couponList.remove(selectedPosition);
            adapter.notifyItemRemoved(selectedPosition);
            adapter.notifyItemRangeChanged(selectedPosition, couponList.size());
            adapter.notifyDataSetChanged();
            updateEmptyView();
            selectedPosition = -1;
        }
    }

    public void restoreCoupon(CouponInfo coupon) {
        restoreCouponWithState(coupon, "0");
    }

    /**
     * Builds a one-element list of the request-model CouponInfo, a different class from the
     * app-model coupon, holding only the id and sequence number.
     */
    private void restoreCouponWithState(final CouponInfo coupon, String state) {
        stopLoading();
        String session = getSessionId();

        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> requestCoupons = new ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo>();
        requestCoupons.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(coupon.getId(), coupon.getSeqNo()));
        putPendingFragment(302, ChangeHoldCouponDispStateTask.create(getActivity(), 302, session, requestCoupons, state, this));
    }

    private void deleteCoupon(CouponInfo coupon) {
        stopLoading();
        final String session = getSessionId();
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> requestCoupons = new ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo>();
        requestCoupons.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(coupon.getId(), coupon.getSeqNo()));
        putPendingFragment(301, DeleteHoldCouponTask.create(getActivity(), 301, session, requestCoupons, this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unusable_coupon_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rows are removed from this list in removeSelectedCoupon, followed by notifications to
        // the adapter built from it.
        couponList = getArguments().getParcelableArrayList("couponList");
        emptyMessageView = (TextView) view.findViewById(R.id.noCouponMessage);

        adapter = new CouponListAdapter(getActivity(), this, couponList);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.couponRecyclerView);
        RecyclerView.LayoutManager layoutMngr = new LinearLayoutManagerWrapper(getActivity());

        recyclerView.setLayoutManager(layoutMngr);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new PaddingItemDecoration(getActivity(), false));
        // With no item animator, removals update the list without animation.
        recyclerView.setItemAnimator(null);

        updateEmptyView();
    }

    @Override
    public void onSelectClick(CouponInfo info, int position) {
        // Records the row first so the success handler knows what to remove; loading is ended
        // right after the request is queued.
        resetLoading();
        selectedPosition = position;
        restoreCoupon(info);
        endLoading();
    }

    @Override
    public void onCancelClick(CouponInfo info, int position) {
        // Loading here is ended in onResponseSuccess or onResponseError.
        resetLoading();
        selectedPosition = position;

        deleteCoupon(info);
    }

    @Override
    public void onDeleteClick(CouponInfo info) {
        // no-op
    }

    @Override
    public void onDetailClick(CouponInfo info) {
        // no-op
    }

    @Override
    public void onUseClick(CouponInfo info) {
        // no-op
    }

    @Override
    public void onHideClick(CouponInfo info) {
        // no-op
    }

    /**
     * Rows in this screen are never selected, and selection is never locked.
     */
    @Override
    public boolean isSelected(CouponInfo info) {
        // no-op
        return false;
    }

    @Override
    public boolean isSelectionLocked() {
        // no-op
        return false;
    }
}
