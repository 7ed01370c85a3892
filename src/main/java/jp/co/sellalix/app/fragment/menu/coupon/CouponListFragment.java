/*
 * Shows the member's held coupons in a paged, tab-filtered list and lets the user pick coupons for
 * a combined use. Pages of up to 50 come from HoldCouponListTask, and onResponseSuccess appends
 * each page to coupons, adding usable ones to sideCoupons as well. It then starts one image
 * download, chains the next page or closes paging, and rebuilds the adapter's list through
 * filterAndSortCoupons. Picking a coupon is a two-step server exchange, a status check and then a
 * registration, whose result lands in the application-wide selection that the toolbar badge
 * counts. needsRefresh, set before leaving for other screens, makes onResume clear both lists and
 * fetch again from the first page, and a weather panel is filled from the member's prefecture on
 * resume.
 */
package jp.co.sellalix.app.fragment.menu.coupon;

import jp.co.sellalix.app.fragment.coupon.CouponInfoListener;
import jp.co.sellalix.app.fragment.coupon.ImageDownloadTask;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.MainActivity;
import app.api.ApiError;
import app.api.coupon.DeleteHoldCouponTask;
import app.api.coupon.CouponSsiInfoTask;
import app.api.coupon.HoldCouponListTask;
import app.api.coupon.RegistHoldCouponTask;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import jp.co.sellalix.app.api.weather.WeatherManager;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.StepWebFragment;
import jp.co.sellalix.app.fragment.myseven.nanaco.CheckBalanceFragment;
import jp.co.sellalix.app.fragment.coupon.list.CouponListHeaderAdapter;
import jp.co.sellalix.app.fragment.coupon.list.CouponListAdapter;
import jp.co.sellalix.app.fragment.decoration.PaddingItemDecoration;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.weather.WeatherInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.TopicsTabLayoutIndicator;
import jp.co.sellalix.app.view.TransparentSwitchView;
import jp.co.sellalix.app.view.myseven.WeatherView;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * One object serves as listener for the adapter rows and header, the scroll listener, the side
 * switch and the base class's API callbacks, so all of these callbacks share the fields below.
 */
public class CouponListFragment extends BaseFragment implements View.OnClickListener, ActivityResultCallback,
        ScrollListener.BottomReachedListener, CouponInfoListener, CouponListAdapter.CouponListener, CouponListHeaderAdapter.HeaderListener, TransparentSwitchView.OnSwitchListener {

    private String tag = getClass().getName();

    /**
     * Argument key read back in onCreate.
     */
    private static final String ARG_IS_LEFT = "couponTaLeft";

    /**
     * Request codes for screens started from here, whose results come back through
     * onActivityResult; the detail screen is started with a literal 101 that onActivityResult does
     * not handle.
     */
    private static final int REQUEST_CODE_COUPON_USE = 100;
    private static final int REQUEST_CODE_USABLE_COUPON_ID_LIST = 102;
    private static final int REQUEST_CODE_UNUSABLE_COUPON_ID_LIST = 103;

    /**
     * API request codes; each is both the registerCallback key and the requestCode seen in
     * onResponseSuccess and onResponseError, and the two list codes also tell requestHoldCoupons
     * which side a page belongs to.
     */
    private static final int REQUEST_CODE_LEFT_COUPON_LIST = 300;
    private static final int REQUEST_CODE_RIGHT_COUPON_LIST = 301;
    private static final int REQUEST_CODE_DELETE_HOLD_COUPON_LIST = 302;
    private static final int REQUEST_CODE_COUPON_SSI = 303;
    private static final int REQUEST_CODE_REGIST_HOLD_COUPON = 304;

    /**
     * Dialog code for the member error dialog raised in onResponseError.
     */
    private static final int DIALOG_CODE_API_ERROR = 295;

    /** 続きの取得を行うか */
    private boolean needsReload;

    /** 再取得すること */
    private boolean needsRefresh;

    /**
     * Side the list is showing; it picks the list request code, the sort order in
     * filterAndSortCoupons (end time only on RIGHT) and the sort event label.
     */
    private TransparentSwitchView.Side switchSide;

    /** チケットアイテム */
    private ArrayList<CouponInfo> coupons;
    /**
     * Holds the fetched coupons with state "0" or "3"; the left side's adapter is first built over
     * this list, the right side's over coupons.
     */
    private ArrayList<CouponInfo> sideCoupons;

    /**
     * Service info of the last list page; it is passed back to HoldCouponListTask to fetch the
     * following page, and onReachedBottom loads more only when it is non-null.
     */
    private HoldCouponInfo holdCouponList;

    /** 選択対象チケット */
    private CouponInfo selectedCoupon;

    private TabLayout filterTabLayout;
    private RecyclerView recyclerView;
    /**
     * Built in onViewCreated whenever it is null, which includes after onDestroyView nulls it;
     * several callbacks check it because responses can arrive after the view is gone.
     */
    private CouponListHeaderAdapter adapter;
    /**
     * Empty-state panel toggled by setEmptyViewVisible; callers treat an adapter item count of 1
     * as an empty list.
     */
    private View noCouponView;

    /**
     * Keeps the weather state, date text and forecast loading used by showWeather; created anew in
     * each onCreateView.
     */
    private WeatherManager weatherHelper;

    /** 削除対象チケットポジション */
    private int pendingPosition;

    /** チケット画像ダウンロードタスク */
    private ImageDownloadTask downloadTask;
    /**
     * Created with the fragment and bound to that thread's looper; the image download's finish
     * callback is posted through it before views are touched.
     */
    private final Handler handler = new Handler();

    /**
     * @param isLeft 左スイッチと右スイッチ切り替え
     */
    public static CouponListFragment newInstance(boolean isLeft) {
        // The side goes into the arguments Bundle so it survives fragment recreation; onCreate
        // reads it back.
        final CouponListFragment fragment = new CouponListFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LEFT, isLeft);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.COUPON;
    }

    @Override
    public void bindRightButton(SEJToolbar toolbar) {
        // Taps are dropped while navigation is disabled. The result code
        // REQUEST_CODE_USABLE_COUPON_ID_LIST makes onActivityResult set needsRefresh, so the list
        // is fetched again on return.
        toolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavEnabled()) {
                    return;
                }
                disableNavTemporarily();

                startFragment(REQUEST_CODE_USABLE_COUPON_ID_LIST, MultipleCouponUseFragment.class);
            }
        });
    }

    /**
     * Tied to loading: showLoading turns the button off and hideLoading turns it back on, so the
     * multiple-use screen can't open mid-request; the host is assumed to be a BaseActivity.
     */
    private void setRightButtonEnabled(boolean enabled) {
        ((BaseActivity) getActivity()).getToolbar().setRightButtonEnable(enabled);
    }

    @Override
    public void onStop() {
        // Image loads tagged with this fragment are cancelled and the badge cleared while the
        // screen is hidden; onResume sets the badge again through refreshToolbarBadge.
        ImageLoader.cancelTag(this);
        super.onStop();
        resetToolbarBadge();
    }

    @Override
    public void onDestroy() {
        // A running download is stopped before the lists are dropped; its finish callback also
        // checks for a null adapter.
        if (downloadTask != null) {
            downloadTask.forceStop();
            downloadTask = null;
        }
        if (coupons != null) {
            coupons.clear();
            coupons = null;
        }
        if (sideCoupons != null) {
            sideCoupons.clear();
            sideCoupons = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels image requests by URL for every fetched coupon so no load finishes into a
        // destroyed view.
        if (coupons != null && !coupons.isEmpty()) {
            for (CouponInfo coupon : coupons) {
                ImageLoader.cancelUrl(coupon.getImage());
            }
        }
        // Nulling the adapter makes onViewCreated build a new one and request the first page again
        // when the view returns.
        if (recyclerView != null) {
            adapter = null;
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_COUPON_USE:
                if (resultCode == Activity.RESULT_OK) {
                    // The use screen returns the used coupon under "couponUse"; updateCouponState
                    // matches it against the list.
                    updateCouponState((CouponInfo) data.getParcelableExtra("couponUse"));
                }
                break;

            case REQUEST_CODE_USABLE_COUPON_ID_LIST:
            case REQUEST_CODE_UNUSABLE_COUPON_ID_LIST:
                // チケット情報を再取得する
                needsRefresh = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons assume the host is a MainActivity.
        switch (view.getId()) {
            case R.id.campaignButton:
                ((MainActivity) getActivity()).selectSection(2);
                ((MainActivity) getActivity()).selectTab(3);
                break;

            case R.id.unusableCouponTextView:
                showUnusableCoupons();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetailClick(CouponInfo coupon) {
        // チケット詳細画面
        needsRefresh = true;
        // onActivityResult ignores code 101, so the list refreshes on return from the detail
        // screen only because needsRefresh is set first.
        startFragmentWithArgs(101,
                CouponDetailFragment.class,
                CouponDetailFragment.createArguments(
                        coupon.getId(),
                        coupon.getSeqNo(),
                        coupon.getState()));
    }


    @Override
    public void onUseClick(CouponInfo coupon) {
        // チケット使用画面
        if (!isNavEnabled()) {
            return;
        }
        disableNavTemporarily();

        // Set before leaving so onResume refetches even when the use screen returns no result.
        needsRefresh = true;
        // Analytics event labelled with the coupon id.
        getSEJApplication().sendEvent(
                getString(R.string.event_category_coupon_ticket),
                getString(R.string.event_action_coupon_use),
                getString(R.string.event_label_format1, coupon.getId()));
        startFragmentWithArgs(REQUEST_CODE_COUPON_USE,
                CouponUseFragment.class,
                CouponUseFragment.createArguments(
                        coupon.getId(),
                        coupon.getSeqNo(),
                        coupon.getState()));
    }

    @Override
    public void onFooterClick() {
        // ご利用いただけなかったチケット画面
        showUnusableCoupons();
    }

    @Override
    public void onSelectClick(CouponInfo coupon, int position) {
        // A tap toggles the coupon in the application-wide selection. Removing is done locally,
        // while adding needs the server check in requestCouponSsi, whose response decides whether
        // the coupon gets registered.
        final SEJApplication application = getSEJApplication();
        if (application.hasCoupon(coupon)) {
            application.removeCoupon(coupon);
            updateToolbarCount();
            adapter.notifyDataSetChanged();
        } else {
            // Cap of 99 selected coupons: with 99 already held the dialog shows and nothing is
            // requested, while a count of 98 still lets the 99th through.
            if (application.getCouponCount() >= 99) {
                // 一度に利用できるチケットは99枚までです。
                CommonDialogFactory.showConfirmDialog(
                        0,
                        getFragmentManager(),
                        0,
                        R.string.coupon_select_limit_message,
                        R.string.ok, null);
            } else {
                // Kept in a field because the status and registration responses, which arrive
                // later, both read and replace it.
                selectedCoupon = coupon;
                requestCouponSsi();
            }
        }
    }

    @Override
    public boolean isSelected(CouponInfo coupon) {
        // Selection state is read from the application, so it outlives this fragment.
        return getSEJApplication().hasCoupon(coupon);
    }

    // This list's header has no sort, filter, help or banner row, and it hides no coupon.
    @Override
    public void onDeleteClick(CouponInfo coupon) {
    }

    @Override
    public void onHideClick(CouponInfo coupon) {
    }

    @Override
    public boolean isSelectionLocked() {
        return false;
    }

    @Override
    public void onHelpClick() {
    }

    @Override
    public void onSortClick() {
    }

    @Override
    public void onFilterClick() {
    }

    @Override
    public void onBannerDismissClick() {
    }

    @Override
    public void onBannerSettingsClick() {
    }

    @Override
    public void onHeaderLaidOut() {
    }


    /**
     * Entry point for the weather view's prefecture button, which showWeather wires up.
     */
    public void onUserInfoChangeRequested() {
        openChangeUserInfo();
    }

    /** 続きのチケットを取得する */
    @Override
    public void onReachedBottom() {
        // Loads the next page only while paging is still open and a previous page exists to
        // continue from; the request code follows the current side.
        if (needsReload && holdCouponList != null) {
            requestHoldCoupons(
                    switchSide == TransparentSwitchView.Side.LEFT ? REQUEST_CODE_LEFT_COUPON_LIST
                            : REQUEST_CODE_RIGHT_COUPON_LIST, holdCouponList);
        }
    }

    @Override
    public void onResponseError(int requestCode, int resultCode,
                                 CommonInfo commonInfo, MbaasException exception) {
        // Responses can arrive after the fragment has left its activity; nothing is touched then.
        if (getActivity() == null) {
            return;
        }

        hideLoading();
        // Member errors get a titled dialog and skip the base class's error handling entirely.
        if (ApiError.isMemberNegaError(commonInfo)) {
            String message = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
            CommonDialogFactory.showErrorWithTitle(DIALOG_CODE_API_ERROR, this, getFragmentManager(), message, false);
            return;
        }
        // After a failed list request the empty panel shows when the adapter is gone or holds one
        // item.
        if (requestCode == REQUEST_CODE_RIGHT_COUPON_LIST || requestCode == REQUEST_CODE_LEFT_COUPON_LIST) {
            setEmptyViewVisible(adapter == null || adapter.getItemCount() == 1);
        }
        super.onResponseError(requestCode, resultCode, commonInfo, exception);
    }

    @Override
    public void onResponseSuccess(int requestCode, int responseCode, ResponseModel responseModel) {
        if (getActivity() == null) {
            return;
        }

        super.onResponseSuccess(requestCode, responseCode, responseModel);

        switch (requestCode) {
            case REQUEST_CODE_LEFT_COUPON_LIST:
            case REQUEST_CODE_RIGHT_COUPON_LIST:
                // With no adapter the view is gone, so only the loading indicator is hidden.
                if (adapter == null) {
                    hideLoading();
                    break;
                }
                if (responseModel == null || responseModel.getServiceInfo() == null) {
                    // While an image download runs, its finish callback hides the loading
                    // indicator, so it stays visible here.
                    if (downloadTask == null) {
                        hideLoading();
                    }
                    if (adapter == null || adapter.getItemCount() == 1) {
                        setEmptyViewVisible(true);
                    }
                    needsReload = false;
                } else {
            // Kept for paging: the next requestHoldCoupons call sends it back so the server
            // returns the following page.
            holdCouponList =
                    ((GetHoldCouponListResponse) responseModel).getServiceInfo();
                    final ArrayList<CouponDispInfo> couponDispInfoList = holdCouponList.getCouponTopLstLst();

                    // An empty page closes paging and leaves the shown list as it is.
                    if (couponDispInfoList == null || couponDispInfoList.size() <= 0) {
                        updateToolbarCount();
                        hideLoading();
                        if (adapter == null || adapter.getItemCount() == 1) {
                            setEmptyViewVisible(true);
                        }
                        needsReload = false;
                    } else {
                        // Item count before this page, used to notify only the new rows; for
                        // example, a count of 1 before and 4 after notifies 3 rows from position
                        // 1.
                        final int startPos = adapter.getItemCount();
                        boolean inserted = false;
                        for (CouponDispInfo couponInfo : couponDispInfoList) {
                            if (couponInfo != null) {
                                final CouponInfo coupon = new CouponInfo(couponInfo);
                                // State "2" coupons are dropped. "0" and "3" go to both lists, and
                                // any other state goes only to coupons and is removed from the
                                // application selection so it can't stay chosen.
                                if (!coupon.getState().equals("2")) {
                                    coupons.add(coupon);
                                    if (coupon.getState().equals("0")
                                            ||
                                            coupon.getState().equals("3")) {
                                        sideCoupons.add(coupon);
                                    } else {
                                        getSEJApplication().removeCoupon(coupon);
                                    }
                                }
                            }
                        }
                        // A start above 0 and a larger count mean this page grew the adapter's
                        // list.
                        if (startPos > 0 && startPos < adapter.getItemCount()) {
                            hideLoading();
                            adapter.notifyItemRangeInserted(startPos, adapter.getItemCount() - startPos);
                            setEmptyViewVisible(false);
                            inserted = true;
                        }
                        // Only the first call starts a download; while it runs, later pages return
                        // early inside startCouponDownload.
                        startCouponDownload(couponDispInfoList);

                        // A full page of 50 chains the next request at once with the same code and
                        // leaves needsReload true; a shorter page updates the badge and closes
                        // paging.
                        if (couponDispInfoList.size() == 50) {
                            // 50件取得できた場合は続きを取得する
                            requestHoldCoupons(requestCode, holdCouponList);
                        } else {
                            updateToolbarCount();

                            if (inserted) {
                                hideLoading();
                            }
                            needsReload = false;
                        }
                        // The adapter's list is rebuilt from coupons after every page, so sort and
                        // tab filter cover all pages received so far.
                        filterAndSortCoupons();
                        recyclerView.scrollToPosition(0);
                    }
                    Logger.logWithTag("GetHoldCouponListResponse", responseModel);
                }
                break;

            case REQUEST_CODE_DELETE_HOLD_COUPON_LIST:
                // pendingPosition is -1 when onCancelClick could not find the coupon, and then
                // nothing is removed.
                if (pendingPosition != -1) {
                    // 削除処理
                    sideCoupons.remove(coupons.remove(pendingPosition));
                    filterAndSortCoupons();
                    pendingPosition = -1;
                }
                hideLoading();
                break;

            case REQUEST_CODE_COUPON_SSI:
                // Status check for the coupon picked in onSelectClick; the loading indicator from
                // requestCouponSsi stays up when registration follows.
                GetCouponSsiInfoResponse couponSsiInfoResponse = (GetCouponSsiInfoResponse) responseModel;
                if (couponSsiInfoResponse != null && couponSsiInfoResponse.getServiceInfo() != null) {
                    // Rebuilt from the server info while keeping its id and sequence number; with
                    // no server info the old state decides below.
                    selectedCoupon = new CouponInfo(
                            selectedCoupon.getId(),
                            selectedCoupon.getSeqNo(),
                            couponSsiInfoResponse.getServiceInfo());
                }
                // Only state "0" goes on to registration. Otherwise the message is chosen: "1" for
                // already used, "4" for expired, anything else a common error.
                if (selectedCoupon.getState().equals("0")) {
                    requestRegistHoldCoupon();
                } else {
                    int messageResId = R.string.common_error_message;
                    if (selectedCoupon.getState().equals("1")) {
                        messageResId = R.string.coupon_already_used_message;
                    } else if (selectedCoupon.getState().equals("4")) {
                        messageResId = R.string.coupon_expired_message;
                    }
                    CommonDialogFactory.showConfirmDialog(0, getFragmentManager(),
                            R.string.common_error_title,
                            messageResId,
                            R.string.ok,
                            new ActivityResultCallback() {
                                @Override
                                public void onResult(int requestCode, int resultCode, Bundle data) {
                                    // Closing the dialog forces a full reload so the list picks up
                                    // the coupon's current state.
                                    needsRefresh = true;
                                    reloadIfNeeded();
                                }
                            });
                    hideLoading();
                }
                break;

            case REQUEST_CODE_REGIST_HOLD_COUPON:
                RegistHoldCouponResponse registHoldCouponResponse = (RegistHoldCouponResponse) responseModel;
                // The coupon joins the selection only when the server returns a non-empty barcode,
                // which is stored on it; otherwise the badge and list are redrawn without a
                // change.
                if (registHoldCouponResponse != null
                        && registHoldCouponResponse.getServiceInfo() != null
                        && registHoldCouponResponse.getServiceInfo().getCouponInfo() != null) {
                    String barcode = registHoldCouponResponse.getServiceInfo().getCouponInfo().getBarcodeNo();
                    if (!TextUtils.isEmpty(barcode)) {
                        final SEJApplication application = getSEJApplication();
                        selectedCoupon.setBarcordNo(barcode);
                        application.addCoupon(selectedCoupon);
                    }
                }
                hideLoading();
                updateToolbarCount();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetworkError(int section) {
        super.onNetworkError(section);
    }

    @Override
    public void onCancelClick(CouponInfo coupon, int position) {
        // The coupon's index in coupons is stored before the request, so the response knows which
        // entry to remove.
        prepareLoading();
        pendingPosition = coupons.indexOf(coupon);
        requestDeleteHoldCoupon(coupon);
    }

    @Override
    public void onSideChanged(TransparentSwitchView.Side side) {
        // Side changes are handled only while attached to a MainActivity, which records the chosen
        // side.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof MainActivity)) {
            return;
        }
        final MainActivity mainActivity = (MainActivity) activity;

        // Order matters: sort and filter run on the old coupons before both lists are cleared, so
        // the adapter keeps its own filtered list on screen while the first page for the new side
        // is requested.
        recyclerView.scrollToPosition(0);
        adapter.setCoupons(coupons);
        adapter.notifyDataSetChanged();

        if (side == TransparentSwitchView.Side.LEFT) {
            switchSide = TransparentSwitchView.Side.LEFT;
            mainActivity.setCouponSwitchLeft(true);
            filterAndSortCoupons();

            trackSortEvent();
            coupons.clear();
            sideCoupons.clear();
            // Offline, resetCouponList empties the list, shows the empty panel and the default
            // error.
            if (isNetworkConnected()) {
                requestHoldCoupons(REQUEST_CODE_LEFT_COUPON_LIST, null);
            } else {
                resetCouponList();
            }
        } else if (side == TransparentSwitchView.Side.RIGHT) {
            switchSide = TransparentSwitchView.Side.RIGHT;
            mainActivity.setCouponSwitchLeft(false);
            filterAndSortCoupons();

            trackSortEvent();
            coupons.clear();
            sideCoupons.clear();
            if (isNetworkConnected()) {
                requestHoldCoupons(REQUEST_CODE_RIGHT_COUPON_LIST, null);
            } else {
                resetCouponList();
            }
        }
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_coupon_list);
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_coupon_list);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    /**
     * @param coupon 取得したクーポン属性
     */
    public void updateCouponState(CouponInfo coupon) {
        // Ignores a null result and any coupon not found in the list through indexOf.
        if (coupon == null || coupons == null) {
            return;
        }

        final int index = coupons.indexOf(coupon);
        if (index < 0) {
            return;
        }

        // A coupon that was unused ("0") is refetched on resume rather than patched in place;
        // other states take the returned copy directly.
        if (coupons.get(index).getState().equals("0")) {
            //未使用→使用済み
            needsRefresh = true;

        } else {
            //値書き換え
            coupons.set(index, coupon);

            //ListViewの該当Itemを更新
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onCouponUpdated(CouponInfo coupon) {
        if (coupon == null || coupons == null) {
            return;
        }

        // Drops a coupon reported as updated; a resulting item count of 1 is treated as empty.
        int index = coupons.indexOf(coupon);
        if (index < 0) {
            return;
        }

        //削除
        coupons.remove(index);
        //ListViewの該当Itemを更新
        adapter.notifyItemChanged(index);
        if (adapter.getItemCount() == 1) {
            setEmptyViewVisible(true);
        }
    }

    private void setEmptyViewVisible(boolean isVisible) {
        noCouponView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * side is a list request code, not a Side value, and also serves as the callback key;
     * inHoldCouponInfo is null for the first page and the previous page's info for later ones.
     */
    private void requestHoldCoupons(int side, HoldCouponInfo inHoldCouponInfo) {
        // Badge is updated and loading shown, which disables the right button, before the request
        // is registered.
        updateToolbarCount();

        showLoading();
        String authToken = getApiKey();
        registerCallback(side, HoldCouponListTask.create(getActivity(), side, authToken, inHoldCouponInfo, this));
    }

    // ツールバーに選択中のクーポン枚数を表示する
    private void updateToolbarCount() {
        SEJApplication application = getSEJApplication();
        final SEJToolbar toolbar =  ((BaseActivity) getActivity()).getToolbar();
        if (application.getCouponCount() > 0) {
            toolbar.setRightBadgeCount(application.getCouponCount());
        } else {
            toolbar.clearBadge();
        }
    }
    /**
     * Unlike updateToolbarCount this never clears the badge, since onStop already cleared it.
     */
    private void refreshToolbarBadge() {
        if (getSEJApplication().getCouponCount() > 0) {
            final SEJToolbar toolbar =  ((BaseActivity) getActivity()).getToolbar();
            toolbar.setRightBadgeCount(getSEJApplication().getCouponCount());
        }
    }

    private void resetToolbarBadge() {
        final SEJToolbar toolbar =  ((BaseActivity) getActivity()).getToolbar();
        toolbar.clearBadge();
    }

    /**
     * Same refresh path as onResume without the sort step. With needsRefresh set, both lists are
     * emptied, paging is reopened and the current side's first page is requested; otherwise the
     * list is only redrawn. Offline, the empty panel follows the adapter count and the default
     * error dialog is shown.
     */
    private void reloadIfNeeded() {
        boolean isConnected = isNetworkConnected();
        if (isConnected) {
            if (needsRefresh) {
                coupons.clear();
                sideCoupons.clear();
                adapter.notifyDataSetChanged();
                setEmptyViewVisible(false);
                needsReload = true;
                requestHoldCoupons(
                        switchSide == TransparentSwitchView.Side.LEFT ? REQUEST_CODE_LEFT_COUPON_LIST
                                : REQUEST_CODE_RIGHT_COUPON_LIST, null);
                needsRefresh = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            setEmptyViewVisible(adapter == null || adapter.getItemCount() == 1);
            CommonDialogFactory.showDefaultError(getFragmentManager());
        }
    }

    /**
     * Asks the server for the selected coupon's current status by id and sequence number; the
     * answer arrives as REQUEST_CODE_COUPON_SSI.
     */
    private void requestCouponSsi() {
        showLoading();
        String authToken = getApiKey();
        registerCallback(REQUEST_CODE_COUPON_SSI, CouponSsiInfoTask.create(getActivity(), REQUEST_CODE_COUPON_SSI, authToken, selectedCoupon.getId(), selectedCoupon.getSeqNo(), this));
    }

    /**
     * Registers the selected coupon by id and sequence number using the request-model CouponInfo,
     * a different class from the app-model CouponInfo used elsewhere here; there is no showLoading
     * because the indicator from requestCouponSsi is still up.
     */
    private void requestRegistHoldCoupon() {
        String authToken = getApiKey();
        final jp.co.sellalix.app.model.api.request.coupon.CouponInfo couponInfo
                = new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(
                selectedCoupon.getId(),
                selectedCoupon.getSeqNo());
        registerCallback(REQUEST_CODE_REGIST_HOLD_COUPON, RegistHoldCouponTask.create(getActivity(), REQUEST_CODE_REGIST_HOLD_COUPON, authToken, couponInfo, this));
    }

    /**
     * Offline fallback for a side change: first shows what filterAndSortCoupons builds from the
     * current lists, then empties both lists, shows the empty panel and the default error.
     */
    private void resetCouponList() {
        recyclerView.scrollToPosition(0);
        filterAndSortCoupons();

        trackSortEvent();
        coupons.clear();
        sideCoupons.clear();
        adapter.notifyDataSetChanged();
        setEmptyViewVisible(true);
        CommonDialogFactory.showDefaultError(getFragmentManager());
    }

    // 右スイッチでは有効期限順に並べ替え、選択中のタブで絞り込む
    private void filterAndSortCoupons() {
        // Sorts a copy so coupons keeps server order; the right side orders by end time ascending,
        // and the left keeps the order received.
        final ArrayList<CouponInfo> sortedCoupons = new ArrayList<>(coupons);
        if (switchSide == TransparentSwitchView.Side.RIGHT) {
            Collections.sort(sortedCoupons, new Comparator<CouponInfo>() {
                @Override
                public int compare(CouponInfo o1, CouponInfo o2) {
                    return o1.getEndTime().compareTo(o2.getEndTime());
                }
            });
        }

        final ArrayList<CouponInfo> filteredCoupons = new ArrayList<>();
        for (CouponInfo coupon : sortedCoupons) {
            // Only usable states pass. Tab 0 keeps all of them, tab 1 keeps kbn "0" and tab 2
            // keeps kbn "1"; any other position, including -1 when no tab is selected, keeps none,
            // and continue moves on to the next coupon from inside the switch.
            switch (coupon.getState()) {
                // 使用可能を表す値で判定する
                case "0":
                case "3":
                    switch (filterTabLayout.getSelectedTabPosition()) {
                        case 0:
                            // ALL
                            break;
                        case 1:
                            // 割引
                            if (!"0".equals(coupon.getKbn())) {
                                continue;
                            }
                            break;
                        case 2:
                            // 引き換え
                            if (!"1".equals(coupon.getKbn())) {
                                continue;
                            }
                            break;
                        default:
                            // ALL以外で対応しているタブ無し
                            continue;
                    }
                    filteredCoupons.add(coupon);
                    break;

                default:
                    break;
            }
        }

        // From here the adapter holds the filtered list rather than coupons or sideCoupons; the
        // empty panel shows when one item remains.
        adapter.setCoupons(filteredCoupons);
        adapter.notifyDataSetChanged();
        setEmptyViewVisible(adapter == null || adapter.getItemCount() == 1);
    }

    /**
     * 利用できないチケット一覧画面
     */
    private void showUnusableCoupons() {
        // Collects states "1" and "4" from all fetched coupons; returning from that screen sets
        // needsRefresh through onActivityResult.
        final ArrayList<CouponInfo> expiredCoupons = new ArrayList<>();
        for (CouponInfo coupon : coupons) {
            switch (coupon.getState()) {
                case "1":
                case "4":
                    expiredCoupons.add(coupon);
                    break;

                default:
                    break;
            }
        }

        startFragmentWithArgs(REQUEST_CODE_UNUSABLE_COUPON_ID_LIST,
                UnusableCouponListFragment.class,
                UnusableCouponListFragment.createArguments(expiredCoupons));
    }

    /**
     * Deletion sends a one-element list; the response finds the entry to remove through
     * pendingPosition.
     */
    private void requestDeleteHoldCoupon(CouponInfo coupon) {
        showLoading();
        String authToken = getApiKey();

        final ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> couponInfoArrayList = new ArrayList<>();
        couponInfoArrayList.add(
                new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(
                        coupon.getId(),
                        coupon.getSeqNo()));

        registerCallback(REQUEST_CODE_DELETE_HOLD_COUPON_LIST, DeleteHoldCouponTask.create(getActivity(), REQUEST_CODE_DELETE_HOLD_COUPON_LIST, authToken, couponInfoArrayList, this));

    }

    private void openChangeUserInfo() {
        // Clearing the stored prefecture makes the next onResume look the member up again and
        // rebind the weather panel.
        WeatherManager.setPrefecture("");

        final SEJApplication application = getSEJApplication();
        // Nothing opens until stored app properties and member info are both available.
        if (application == null || !application.hasStoredAppProperty()) {
            return;
        }

        MemberInfo memberInfo = AppPrefs.getMemberInfo(application);
        AppProperty appProperty = getAppProperty();
        if (memberInfo == null || appProperty == null) {
            return;
        }

        // ユーザー情報変更リンク
        String prefs = memberInfo.isRegularMember()
                ? "omni7_change_userinfo"
                : "appuser_change_userinfo";
        // The link key and its URL are stored before the SSO page opens, together with the
        // clear-view flag and this screen's tracking name.
        AppPrefs.setPreDeeplinkInfo(getContext(), prefs);
        String url = appProperty.getLinkURL(getActivity(), prefs);
        AppPrefs.setPreDeeplinkInfoUrl(getContext(), url);

        // SSO起動
        AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());
        String ssoUrl = CheckBalanceFragment.buildStateUrl(getContext(), "?appid=omni7&ksappcd=01&toparam=");

        openUrlDefault(ssoUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paging starts open, the lists are created once per fragment and survive view recreation,
        // and -1 marks that no deletion is pending.
        needsReload = true;
        coupons = new ArrayList<>();
        sideCoupons = new ArrayList<>();

        pendingPosition = -1;

        final Bundle args = getArguments();
        // With no arguments the side is RIGHT; arguments without the key default to LEFT.
        switchSide = args != null
                && args.getBoolean(ARG_IS_LEFT, true)
                ? TransparentSwitchView.Side.LEFT : TransparentSwitchView.Side.RIGHT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_coupon_list, container, false);

        filterTabLayout = layout.findViewById(R.id.filterTab);
        filterTabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

        // 下タブをクーポン選択状態の画像に切り替える
        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home).setBackground(getResources().getDrawable(R.drawable.tab_new_home_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon).setBackground(getResources().getDrawable(R.drawable.tab_new_coupon_on));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_topics).setBackground(getResources().getDrawable(R.drawable.tab_new_topics_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mile).setBackground(getResources().getDrawable(R.drawable.tab_new_mile_off));
        TopicsTabLayoutIndicator topicsTabLayoutIndicator = (TopicsTabLayoutIndicator) layout.findViewById(R.id.tabIndicator);
        topicsTabLayoutIndicator.setTabLayout(filterTabLayout);

        weatherHelper = new WeatherManager(getContext());

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tab
        filterTabLayout.addTab(filterTabLayout.newTab().setText(R.string.coupon_filter_all));
        filterTabLayout.addTab(filterTabLayout.newTab().setText(R.string.coupon_filter_discount));
        filterTabLayout.addTab(filterTabLayout.newTab().setText(R.string.coupon_filter_free));
        // The stored tab is selected before the listener is added, so restoring it neither saves
        // it again nor sends a filter event.
        filterTabLayout.getTabAt(AppPrefs.getCouponTabPosition(getContext())).select();
        filterTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab saves it, sends the filter event and rebuilds the filtered list
                // from coupons.
                final int position = tab.getPosition();
                AppPrefs.setCouponTabPosition(getContext(), position);
                trackFilterEvent();
                filterAndSortCoupons();
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.couponRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Defaults to the right list code and is switched when the left adapter is built.
        int side = REQUEST_CODE_RIGHT_COUPON_LIST;
        // Only a newly built adapter triggers a first-page request; onDestroyView nulls the
        // adapter, so a recreated view requests again.
        if (adapter == null) {
            if (switchSide == TransparentSwitchView.Side.LEFT) {
                adapter = new CouponListHeaderAdapter(getActivity(),
                        CouponListFragment.this,
                        sideCoupons,
                        CouponListFragment.this);
                side = REQUEST_CODE_LEFT_COUPON_LIST;
            } else {
                adapter = new CouponListHeaderAdapter(getActivity(),
                        CouponListFragment.this,
                        coupons,
                        CouponListFragment.this);

            }
            requestHoldCoupons(side, null);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PaddingItemDecoration(getActivity(), true));
        // ScrollListener calls onReachedBottom, which drives paging.
        recyclerView.addOnScrollListener(new ScrollListener(this));

        // Switch
        TransparentSwitchView switchView = (TransparentSwitchView) view.findViewById(R.id.switchView);
        switchView.setSelect(switchSide);
        switchView.setListener(this);

        noCouponView = view.findViewById(R.id.noCouponLayout);

        view.findViewById(R.id.campaignButton).setOnClickListener(this);
        view.findViewById(R.id.unusableCouponTextView).setOnClickListener(this);

        // チュートリアル表示
        if (!AppPrefs.isMultipleCouponTutorialShown(getContext())) {
            // 複数チュートリアル
            startModalFragment(0, StepWebFragment.class, StepWebFragment.createArguments(getContext(),
                    getSEJApplication().getAppProperty().getLinkURL(getActivity(), "sejapp_app_guide"), StepWebFragment.StepType.COUPON, ""));
            // The flag is set right after the tutorial starts so it opens only once.
            AppPrefs.setMultipleCouponTutorialShown(getContext(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        getSEJApplication().notifyResume();

        boolean isConnected = isNetworkConnected();
        if (isConnected) {
            // On return with needsRefresh set: scroll to top, rebuild the filtered view, send the
            // sort event, then clear both lists and fetch the first page again.
            if (needsRefresh) {
                recyclerView.scrollToPosition(0);
                filterAndSortCoupons();

                trackSortEvent();
                coupons.clear();
                sideCoupons.clear();
                adapter.notifyDataSetChanged();
                setEmptyViewVisible(false);
                needsReload = true;
                requestHoldCoupons(
                        switchSide == TransparentSwitchView.Side.LEFT ? REQUEST_CODE_LEFT_COUPON_LIST
                                : REQUEST_CODE_RIGHT_COUPON_LIST, null);
                needsRefresh = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            setEmptyViewVisible(adapter == null || adapter.getItemCount() == 1);
            CommonDialogFactory.showDefaultError(getFragmentManager());
        }

        refreshToolbarBadge();

        // The weather refresh always runs; the prefecture is looked up from member info only when
        // none is stored.
        weatherHelper.refresh();
        if (isNetworkConnected()) {
            if (WeatherManager.getPrefecture().isEmpty()) {
                ReferMemberInfoRequest.create().refer(new OmniResultCallback<AppMemberInfoReferOVO>() {
                    @Override
                    public void onError(AppMemberInfoReferOVO object, MbaasException exception) {
                        onMemberLoaded(object, exception);
                    }
                    // A failed member lookup leaves the weather panel in its empty display.
                    void onMemberLoaded(AppMemberInfoReferOVO member, MbaasException exception) {
                        showWeather(null, weatherHelper.getState());
                    }
                    @Override
                    public void onComplete(AppMemberInfoReferOVO object, MbaasException exception) {
                        onMemberInfoReady(object, exception);
                    }

                    // Omni-registered members use the address prefecture; others use the app
                    // residence name, or "" when that info is missing, which leaves the prefecture
                    // empty so the next resume looks it up again.
                    void onMemberInfoReady(AppMemberInfoReferOVO member, MbaasException exception) {
                        // 会員の住所または居住地を天気の地域にする
                        WeatherManager.setPrefecture(OmniRequest.isOmniRegistration(member)
                                ?  member.getMemberBasicInfo().getAddressPrefectures()
                                : (member.getAppCmnInfoMstInfo() != null) ? member.getAppCmnInfoMstInfo().getResidenceName() : "");

                        bindWeatherInfo();
                    }
                });
            }
            else {
                // A stored prefecture skips the member lookup.
                bindWeatherInfo();
            }
        } else {
            showWeather(null, weatherHelper.getState());
        }
    }

    /**
     * Loads the forecast asynchronously; a null adapter means the view is gone, so nothing is
     * shown.
     */
    private void bindWeatherInfo() {
        weatherHelper.loadWeather(new WeatherManager.WeatherListener() {
            @Override
            public void onSuccess(final WeatherInfo weatherForecast) {
                if (adapter != null) {
                    showWeather(weatherForecast, weatherHelper.getState());
                }
            }

            @Override
            public void onFailure() {
                if (adapter != null) {
                    showWeather(null, weatherHelper.getState());
                }
            }
        });
    }

    /**
     * Shows the forecast in the screen's weather view, where the layout has one; the prefecture
     * button there opens the member info change.
     */
    private void showWeather(WeatherInfo weatherInfo, int state) {
        // Returns early when the fragment has no view or the layout has no weather_view.
        WeatherView weatherView = getView() == null ? null : (WeatherView) getView().findViewById(R.id.weather_view);
        if (weatherView == null) return;
        weatherView.getPrefectureChangeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUserInfoChangeRequested();
            }
        });
        // With no forecast, or any state other than STATE_LOADED, only the date is shown.
        if (weatherInfo == null || state != WeatherManager.STATE_LOADED) {
            weatherView.setEmptyDisplay(weatherHelper.getDateText());
            return;
        }
        weatherView.setDateText(weatherHelper.getDateText());
        weatherView.setWeatherIcon(weatherInfo.getWeatherIconNumber());
        weatherView.setPrefectureCode(weatherInfo.getPrefectureCode());
        weatherView.setTemperatures(weatherInfo.getHighTemperatureText(), weatherInfo.getLowTemperatureText());
        weatherView.setRainfallProbabilityText(weatherInfo.getRainfallProbabilityText());
    }

    /**
     * The left side is reported as newest order and the right as date order, matching
     * filterAndSortCoupons, where only RIGHT sorts by end time.
     */
    private void trackSortEvent() {
        final int actionRes = switchSide == TransparentSwitchView.Side.LEFT ?
                R.string.event_action_coupon_sort_new : R.string.event_action_coupon_sort_date;
        getSEJApplication().sendEvent(
                getString(R.string.event_category_coupon_ticket),
                getString(actionRes),
                null);
    }

    private void trackFilterEvent() {
        final int actionRes;
        // The action follows the tab now selected; positions 0 to 2 map to all, discount and free.
        switch (filterTabLayout.getSelectedTabPosition()) {
            case 0:
                actionRes = R.string.event_action_coupon_refine_all;
                break;
            case 1:
                actionRes = R.string.event_action_coupon_refine_discount;
                break;
            case 2:
                actionRes = R.string.event_action_coupon_refine_free;
                break;

            default:
                actionRes = 0;
                break;
        }
        getSEJApplication().sendEvent(
                getString(R.string.event_category_coupon_ticket),
                getString(actionRes),
                null);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        setRightButtonEnabled(false);
    }

    @Override
    protected void hideLoading() {
        super.hideLoading();
        setRightButtonEnabled(true);
    }


    /**
     * At most one download runs at a time: a call made while one is active returns without
     * queueing its list.
     */
    private void startCouponDownload(final ArrayList<CouponDispInfo> couponTopLstLst) {
        if (downloadTask != null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        downloadTask = new ImageDownloadTask(
                getContext(), couponTopLstLst, new ImageDownloadTask.Callback() {
                    @Override
                    public void onFinished() {
                        Logger.log("呼び出し側  Callback downloaded");
                        // The finish is posted to handler so the field reset and view updates run
                        // on its thread; downloadTask is cleared first so a later page can start a
                        // new download even when the view is gone.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadTask = null;
                                if (getActivity() == null || adapter == null) {
                                    return;
                                }
                                hideLoading();
                                adapter.notifyDataSetChanged();
                                // The empty panel shows only when the adapter holds a single item.
                                setEmptyViewVisible(adapter.getItemCount() == 1);
                            }
                        });
            }
        });
        downloadTask.start();
    }
}
