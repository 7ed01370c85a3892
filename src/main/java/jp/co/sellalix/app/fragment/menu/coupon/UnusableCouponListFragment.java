/*
 * Lists the coupons passed in through the arguments and lets each one be cancelled through a
 * server delete request. A cancel tap shows loading, records the row position and sends
 * DeleteHoldCouponTask. Only after a successful response does onResponseSuccess remove that row
 * from the local list and the adapter, then update the empty message. Selection, detail, hide, use
 * and delete callbacks have no effect here.
 */
package jp.co.sellalix.app.fragment.menu.coupon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import app.api.coupon.DeleteHoldCouponTask;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.coupon.list.CouponListAdapter;
import jp.co.sellalix.app.fragment.decoration.PaddingItemDecoration;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * 使用済みクーポンの一覧画面です。
 * Bundleにクーポン情報の配列を与えるだけでいいです。
 */
public class UnusableCouponListFragment extends BaseFragment implements CouponListAdapter.CouponListener {
    private static final int REQUEST_COUPON_DELETE = 301;
    /**
     * The list comes from the arguments and is also the list given to CouponListAdapter, so
     * removals made here and the adapter notifications refer to the same rows.
     */
    private ArrayList<CouponInfo> couponList;
    /**
     * Holds the position of the pending delete between onCancelClick and the success response. It
     * starts at 0 and is reset to -1 once that row is removed.
     */
    private int selectedPosition;
    private CouponListAdapter couponAdapter;
    private TextView noCouponMessage;

    /**
     * The key "couponList" must match the one read in onViewCreated, and the arguments must be set
     * because onViewCreated dereferences getArguments.
     */
    public static Bundle createArguments(ArrayList<CouponInfo> couponList) {
        Bundle bundle =new Bundle();
        bundle.putParcelableArrayList("couponList", couponList);
        return bundle;
    }

    private void updateNoCouponMessage() {
        noCouponMessage.setVisibility( couponAdapter.getItemCount()==0? View.VISIBLE : View.GONE );
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_coupon_list_used);
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, resultCode, responseModel);
        switch (requestCode){
            case REQUEST_COUPON_DELETE:
                // With 3 rows and a cancel at position 1, row 1 is removed and rows 1 to 2 are
                // rebound, since the range count is the new size of 2.
                if ( selectedPosition != -1 ) {
                    couponList.remove(selectedPosition);
                    couponAdapter.notifyItemRemoved(selectedPosition);
                    couponAdapter.notifyItemRangeChanged(selectedPosition, couponList.size());
                    updateNoCouponMessage();
                    selectedPosition = -1;
                }
                // Loading is hidden only for this request code, and the -1 guard stops a repeated
                // response from removing a second row.
                hideLoading();
                break;
        }
    }

    /**
     * The use, hide, detail, select and delete callbacks have empty bodies, and isSelected and
     * isSelectionLocked return false, so rows are never shown selected or locked.
     */
    @Override
    public void onUseClick(CouponInfo couponInfo) {

    }

    @Override
    public void onCancelClick(CouponInfo couponInfo, int pos) {
        // The position is stored before the request is sent, because the success callback uses it
        // to find the row to remove.
        prepareLoading();
        selectedPosition = pos;
        requestDeleteCoupon(couponInfo);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unusable_coupon_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponList = getArguments().getParcelableArrayList("couponList");

        noCouponMessage = view.findViewById(R.id.noCouponMessage);
        couponAdapter = new CouponListAdapter(getActivity(), this, couponList);

        RecyclerView couponRecyclerView = view.findViewById(R.id.couponRecyclerView);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        couponRecyclerView.setAdapter(couponAdapter);
        couponRecyclerView.addItemDecoration(new PaddingItemDecoration(getActivity(), false));

        updateNoCouponMessage();
    }

    @Override
    public void onHideClick(CouponInfo couponInfo) {

    }

    @Override
    public void onDetailClick(CouponInfo couponInfo) {

    }

    @Override
    public boolean isSelected(CouponInfo couponInfo) {
        return false;
    }

    @Override
    public void onSelectClick(CouponInfo couponInfo, int pos) {

    }

    @Override
    public void onDeleteClick(CouponInfo couponInfo) {

    }

    @Override
    public boolean isSelectionLocked() {
        return false;
    }

    /**
     * Converts the app-side coupon into the request model using only its id and sequence number,
     * and sends it as a one-element list with the API key.
     */
    private void requestDeleteCoupon( CouponInfo couponInfo ) {
        showLoading();
        String apiKey = getApiKey();
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> couponInfoList = new ArrayList<>();
        couponInfoList.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponInfo.getId(), couponInfo.getSeqNo()));
        registerCallback(REQUEST_COUPON_DELETE,
                DeleteHoldCouponTask.create(getActivity(), REQUEST_COUPON_DELETE, apiKey, couponInfoList, this));
    }
}
