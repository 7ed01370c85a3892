/*
 * Shows the user's held coupons in a RecyclerView under a sticky header, loads them page by page,
 * and rebuilds the displayed rows from the received list using the chosen sort and filter. Each
 * server call goes out through putPendingFragment with a request code. The answer comes back
 * through onResponseSuccess or onResponseError, which branch on that code: 300/301 for list pages,
 * 302 for delete, 303 then 304 to check a coupon and register it in the application's selection,
 * 305 for hide, and 327 for the permission banner. The lists heldCoupons and usableCoupons are
 * created in onCreate and nulled in onDestroy. Screens opened from here set reloadNeeded, and
 * onResume uses it to clear both lists and request page one again. sortType and filterType are
 * static, so they outlast any one instance.
 */
package jp.co.sellalix.app.fragment.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.StepWebFragment;
import jp.co.sellalix.app.fragment.campaign.TopicsTabFragment;
import jp.co.sellalix.app.fragment.decoration.StickyHeaderDecoration;
import jp.co.sellalix.app.fragment.coupon.list.CouponListAdapter;
import jp.co.sellalix.app.fragment.coupon.list.CouponListHeaderAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.banner.NotificationPermissionResponse;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;
import jp.co.sellalix.app.model.api.response.coupon.CouponSsiInfoInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.SortCouponView;

import app.api.ApiError;
import app.api.coupon.ChangeHoldCouponDispStateTask;
import app.api.coupon.CouponSsiInfoTask;
import app.api.coupon.DeleteHoldCouponTask;
import app.api.coupon.HoldCouponListTask;
import app.api.coupon.RegistHoldCouponTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import sinm.oc.mz.exception.MbaasException;

/**
 * Implements the adapter, scroll, sort-view, dialog and header callbacks itself, so each of those
 * components calls straight back into this fragment rather than into separate listener objects.
 */
public class CouponListFragment extends BaseFragment implements CouponListAdapter.CouponListener, ScrollListener.BottomReachedListener, SortCouponView.SortCouponListener, ActivityResultCallback, CouponInfoListener, View.OnClickListener, CouponListHeaderAdapter.HeaderListener, ScrollListener.DraggingListener {

    /**
     * Created in onViewCreated only while null, and set back to null in onDestroyView. Between
     * those points any method that dereferences it would fail.
     */
    private CouponListHeaderAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView useCouponButton;
    private View couponBadgeView;
    private TextView couponBadgeText;
    /**
     * Set to this in onCreate and handed to both dropdown views each time one opens, so any choice
     * in either view arrives in onSortChanged.
     */
    SortCouponView.SortCouponListener sortListener;
    Display display;
    private SortCouponView sortView;
    private SortCouponView filterView;
    /**
     * Set true in onCreate and before a reload, and false once a page shorter than the page size
     * or an empty answer arrives. onReachedBottom requests more pages only while it is true.
     */
    private boolean loading;
    /**
     * Holds every non-null coupon from the list pages except state "2", in the order received.
     * Sorting happens on copies, and it is the source for applySortAndFilter and
     * openUnusableCoupons.
     */
    private ArrayList<CouponInfo> heldCoupons;
    /**
     * Coupons from the list pages with state "0" or "3" and dispState "0". When it is empty, the
     * header touch zones are disabled.
     */
    private ArrayList<CouponInfo> usableCoupons;
    /**
     * Service info from the last list page. It is passed back to HoldCouponListTask as the
     * continuation when the next page is requested.
     */
    private HoldCouponInfo holdCouponInfo;
    /**
     * Set when this screen hands off to another screen or gets a result. onResume and
     * reloadIfNeeded consume it by clearing the lists and requesting page one.
     */
    private boolean reloadNeeded;
    /**
     * -1 means no delete is awaiting its 302 answer. onCancelClick sets it, and the 302 success
     * branch resets it after removing pendingDeleteCoupon.
     */
    private int pendingDeleteIndex;
    private CouponInfo pendingDeleteCoupon;
    private View noCouponLayout;
    private boolean lastLoginState;
    /**
     * Bottom padding from the inflated layout, captured in onViewCreated. updateEmptyView removes
     * it for an empty list and restores it otherwise.
     */
    private int bottomPadding;
    private String bannerMessage;
    private StickyHeaderDecoration itemDecoration;
    /**
     * Its touch areas are filled in by onHeaderLaidOut once the adapter has measured the header.
     */
    private SwipeTouchListener touchHandler;
    /**
     * Non-null while a download runs. This makes startImageDownload refuse a second start, and the
     * completion callback clears it on the handler thread.
     */
    private ImageDownloadTask imageDownloader;
    /**
     * Set by onUseClick, replaced by fresh data in the 303 answer, then sent in the 304
     * registration and added to the application's selection on success.
     */
    private CouponInfo selectedCoupon; // 複数選択時に選択したクーポン
    /**
     * Static, so it is shared by every instance and survives recreation. onCreate overrides it
     * from preferences when a name is stored, and otherwise defaults it to NEW only if it is still
     * null.
     */
    private static SortCouponView.CouponSortType sortType;  //ユーザー選択時にアイテムを保持する
    /**
     * Static like sortType. onCreate defaults it to ALL only when null, and onSortChanged replaces
     * it for the ALL, DISCOUNT and FREE choices.
     */
    private static SortCouponView.CouponSortType filterType; //ユーザー選択時にアイテムを保持する

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * download callback posts through it so adapter and view updates run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so the value outlives this instance. onBannerSettingsClick sets it after hiding the
     * banner.
     */
    public static boolean permissionBannerClosed;

    /**
     * Allows at most one download at a time. A call made while one runs returns without requesting
     * this page's images, and none starts when the fragment has no activity.
     */
    private void startImageDownload(ArrayList<CouponDispInfo> couponTopLstLst) {
        if (imageDownloader != null) return;

        if (getActivity() == null) return;

        imageDownloader = (new ImageDownloadTask(getContext(), couponTopLstLst, new ImageDownloadTask.Callback() {
            @Override
            public void onFinished() {
                Logger.logInfo("呼び出し側  Callback downloaded");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared before the activity check, so a later page can
                        // start a new download even if this fragment was detached meanwhile.
                        imageDownloader = null;
                        if (getActivity() == null) {
                            return;
                        }
                        endLoading();
                        adapter.notifyDataSetChanged();
                        updateEmptyView(adapter.getCouponCount() == 0);
                    }
                });
            }
        }));
        imageDownloader.start();
    }

    /**
     * Stores the flag under the key "couponTaLeft" in the arguments bundle, which the framework
     * keeps across fragment recreation.
     */
    public static CouponListFragment newInstance(boolean couponTaLeft) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putBoolean("couponTaLeft", couponTaLeft);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the coupon returned by the use screen (request 100). The stored entry is located
     * through CouponInfo.equals, and nothing happens when the coupon is not held.
     */
    public void updateCouponState(CouponInfo coupon) {
        if (coupon == null || heldCoupons == null) return;

        int index = heldCoupons.indexOf(coupon);
        if (index < 0) return;

        CouponInfo stored = heldCoupons.get(index);
        // If the stored entry is still state "0", the list is reloaded on the next resume.
        // Otherwise the returned coupon replaces the entry in place and the displayed list is rebuilt.
        if (stored.getState().equals("0")) {

            // 未使用のままの場合はリロードのフラグを設定
            reloadNeeded = true;

        } else {
            heldCoupons.set(index, coupon);
            applySortAndFilter();
        }
    }

    /**
     * Closes the dropdowns, logs the tap, removes the banner row and its decoration padding, and
     * records the static closed flag.
     */
    @Override
    public void onBannerSettingsClick() {

        hideSortAndFilterViews();

        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_permission_banner), getString(R.string.event_action_coupon_list), getString(R.string.event_label_permission_banner_close));
        hideBanner();
        permissionBannerClosed = true;
    }

    @Override
    public void onBannerDismissClick() {

        // Returns early while navigation is disabled. Disabling it before leaving the screen is
        // the same guard-then-disable pair used by the other taps that open another screen.
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_permission_banner), getString(R.string.event_action_coupon_list), getString(R.string.event_label_permission_banner_tap));

        openAppSettings();
    }

    /**
     * Footer tap opens the same unusable-coupon list as the unusableCouponTextView click in
     * onClick.
     */
    @Override
    public void onFooterClick() {
        openUnusableCoupons();
    }

    // ヘッダーがレイアウトされたタイミングでヘッダーエリアを求める
    @Override
    public void onHeaderLaidOut() {
        // The first area routes to onSortClick, the second to onFilterClick and the third to
        // onHelpClick, per the listener built in onViewCreated. The bounds use the whole header
        // rect.
        touchHandler.setFirstArea(adapter.getCouponNumRect());
        touchHandler.setSecondArea(adapter.getSortTextRect());
        touchHandler.setBounds(adapter.getHeaderRect());
        touchHandler.setThirdArea(adapter.getFilterRect());

    }

    /**
     * Opens the guide under request 104. onActivityResult sets reloadNeeded for that code, so
     * returning from the guide reloads the list.
     */
    @Override
    public void onHelpClick() {
        StepWebFragment.StepType stepType = StepWebFragment.StepType.COUPON;

        String linkURL = getSEJApplication().getAppProperty().getLinkURL(getActivity(), "sejapp_app_guide");
        // アプリ操作ガイド画面表示でGAを送信
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_app_guide), getString(R.string.event_action_how_to_use_link_tap), getString(R.string.event_label_coupon));
        startFragmentWithBundle(104, StepWebFragment.class, StepWebFragment.createArguments(getContext(), linkURL, stepType, ""));
    }

    /**
     * Any drag of the list closes both dropdowns, so they never stay open over rows that have
     * scrolled.
     */
    @Override
    public void onDragging() {
        hideSortAndFilterViews();
    }

    // 読み込み中にリストの末尾まで来た場合は続きを取得する
    @Override
    public void onReachedBottom() {
        // Uses the continuation from the last page and the request code matching sortType. Nothing
        // is requested once loading is false or before the first page has set holdCouponInfo.
        if (loading) {
            HoldCouponInfo info = holdCouponInfo;
            if (info != null) {
                if (sortType == SortCouponView.CouponSortType.NEW) {
                    requestHoldCoupons(300, info);
                } else {
                    requestHoldCoupons(301, info);
                }
            }
        }
    }

    @Override
    public void onSelectClick(CouponInfo coupon, int index) {
    }

    /**
     * The spinner stays up until the 302 answer, whose branch removes the coupon and calls
     * endLoading.
     */
    @Override
    public void onCancelClick(CouponInfo coupon, int index) {
        showLoadingSpinner();
        // The row index and coupon are kept so the 302 response removes the right entry.
        pendingDeleteIndex = index;
        pendingDeleteCoupon = coupon;
        requestDeleteCoupon(coupon);
    }

    /**
     * The adapter asks this to draw the selection state. The answer comes from the
     * application-wide selection, not from this fragment's lists.
     */
    @Override
    public boolean isSelected(CouponInfo coupon) {
        SEJApplication app = getSEJApplication();
        return app.hasCoupon(coupon);

    }

    /**
     * The adapter asks this to lock selection. The answer comes entirely from the application's
     * hasKbnTwoCoupon.
     */
    @Override
    public boolean isSelectionLocked() {
        SEJApplication app = getSEJApplication();
        return app.hasKbnTwoCoupon();
    }

    /**
     * Opens the use screen under request 100 with id, seqNo and state. A RESULT_OK return passes
     * the used coupon to updateCouponState, and reloadNeeded is already set for the next resume.
     */
    @Override
    public void onDeleteClick(CouponInfo coupon) {

        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        // 利用
        reloadNeeded = true;  //利用後に画面に戻った時、リロードにする

        // 押下イベントをGAに送信
        SEJApplication app = getSEJApplication();
        app.sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(R.string.event_action_coupon_use), getString(R.string.event_label_format1, coupon.getId()));

        startFragmentWithBundle(100, CouponUseFragment.class, CouponUseFragment.newArguments(coupon.getId(), coupon.getSeqNo(), coupon.getState()));

    }

    /**
     * Request 101 also sets reloadNeeded in onActivityResult, so the list reloads on return
     * whatever the detail screen reports.
     */
    @Override
    public void onDetailClick(CouponInfo coupon) {

        // 詳細
        reloadNeeded = true; //詳細画面に戻るとリロードにする

        startFragmentWithBundle(101, CouponDetailFragment.class, CouponDetailFragment.createArguments(coupon.getId(), coupon.getSeqNo(), coupon.getState()));
    }

    /**
     * A second tap closes an open filter view. Opening it closes the sort view, rebinds the
     * listener, marks the current filterType, and positions it only after it is visible.
     */
    @Override
    public void onFilterClick() {

        if (filterView.getVisibility() == View.VISIBLE) {  // トグル
            filterView.setVisibility(View.GONE);
            return;
        }

        sortView.setVisibility(View.GONE);
        filterView.setSelectType("filter");
        filterView.setListener(sortListener);

        filterView.setSelect(filterType);
        filterView.setVisibility(View.VISIBLE);
        filterView.setY(calcDropdownY());
    }

    /**
     * Mirror of onFilterClick for the sort view: toggles closed when open, otherwise hides the
     * filter view and shows sort with the current sortType marked.
     */
    @Override
    public void onSortClick() {

        if (sortView.getVisibility() == View.VISIBLE) {  // トグル
            sortView.setVisibility(View.GONE);
            return;
        }

        filterView.setVisibility(View.GONE);
        sortView.setSelectType("sort");
        sortView.setListener(sortListener);
        sortView.setSelect(sortType);
        sortView.setVisibility(View.VISIBLE);

        sortView.setY(calcDropdownY());
    }

    /**
     * Returns true when no deep-link action is pending or the action was CouponDetail, whether or
     * not it succeeded, and false for any other action. The caller clears the pending action only
     * on true, so other actions stay pending.
     */
    private boolean handleCouponLink() {

        SEJApplication app = getSEJApplication();

        UrlUtils.DeepLinkAction action = app.getPendingDeepLinkAction();
        if (action == null) return true;

        switch (action) {
            case CouponDetail: {

                try {
                    Uri url = app.getDeepLinkUri();

                    // With no coupon_id parameter, no detail screen opens, but the analytics event
                    // is still sent with a null label.
                    String couponId = url.getQueryParameter("coupon_id");

                    getSEJApplication().setReferrerCode(null);
                    if (couponId != null) {
                        // A deep link carries only the id, so seqNo and state are passed as "0".
                        startFragmentWithBundle(101, CouponDetailFragment.class, CouponDetailFragment.createArguments(couponId, "0", "0"));
                    }

                    app.sendGaHitOrScreen(getString(R.string.event_category_coupon_link), getString(R.string.event_action_coupon_detail), couponId);
                } catch (Exception e) {
                    Logger.logInfo(e.getMessage());
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Also ends loading and refreshes the adapter, so callers use it as the final step after a
     * change. An empty list shows the placeholder with no padding or overscroll, and a non-empty
     * list restores bottomPadding.
     */
    private void updateEmptyView(boolean empty) {
        endLoading();
        adapter.notifyDataSetChanged();
        if (empty) {
            noCouponLayout.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            noCouponLayout.setVisibility(View.GONE);
            recyclerView.setPadding(0, 0, 0, bottomPadding);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
    }

    /**
     * Called from onResume, the 303 dialog callback and the 305 answer. Online with reloadNeeded
     * set, it empties both lists, shows the empty state, and requests page one by sortType. Online
     * without the flag, it only redraws. Offline, it shows the empty state and the default error
     * dialog.
     */
    private void reloadIfNeeded() {

        if (isNetworkConnected()) {
            if (reloadNeeded) {
                heldCoupons.clear();
                usableCoupons.clear();
                adapter.notifyDataSetChanged();

                updateEmptyView(adapter == null || adapter.getCouponCount() == 0);

                loading = true;
                if (sortType == SortCouponView.CouponSortType.NEW) {
                    requestHoldCoupons(300, null);
                } else {
                    requestHoldCoupons(301, null);
                }
                reloadNeeded = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        }
    }

    /**
     * The badge shows the application's selection count. A count of zero restores the plain button
     * and clears the badge text.
     */
    private void updateUseButton() {
        SEJApplication app = getSEJApplication();

        if (app.getCouponCount() > 0) {
            showCouponCount(app.getCouponCount());
        } else {
            showUseButtonDefault();
        }
    }

    /**
     * Builds the displayed rows from heldCoupons. LIMIT orders by end time ascending, and NEW uses
     * the multi-key order below; any other sortType keeps the received order. The filter then
     * drops dispState "1" and any state other than "0" or "3", and applies the kbn rule for
     * filterType.
     */
    private void applySortAndFilter() {

        // Sorting works on a copy, so heldCoupons keeps its received order.
        ArrayList<CouponInfo> fullList = new ArrayList<>(heldCoupons);

        // 使用期限順の場合は、ソートし直す
        if (sortType == SortCouponView.CouponSortType.LIMIT) {
            Collections.sort(fullList, new Comparator<CouponInfo>() {
                @Override
                public int compare(CouponInfo o1, CouponInfo o2) {
                    return o1.getEndTime().compareTo(o2.getEndTime());
                }
            });
        }

        // 新着の場合は、ソートし直す
        if (sortType == SortCouponView.CouponSortType.NEW) {
            // New-arrival order is acquisition time descending, then end time ascending, kbn
            // descending, id ascending and seqNo descending. A null on either side at any level
            // makes the pair compare as equal, and later keys are not consulted. Collections.sort
            // is stable, so such pairs keep their order from heldCoupons.
            Collections.sort(fullList, new Comparator<CouponInfo>() {
                @Override
                public int compare(CouponInfo o1, CouponInfo o2) {
                    if (o1.getCouponAcquisitionTmp() == null || o2.getCouponAcquisitionTmp() == null) {
                        return 0;
                    }

                    // Example: two coupons with equal acquisition and end times and kbn "2" and
                    // "0" put kbn "2" first. With equal kbn and id, seqNo strings compare
                    // descending, so "9" precedes "10".
                    if (o1.getCouponAcquisitionTmp().compareTo(o2.getCouponAcquisitionTmp()) == 0) {

                        if (o1.getEndTime() == null || o2.getEndTime() == null) {
                            return 0;
                        }
                        if (o1.getEndTime().compareTo(o2.getEndTime()) == 0) {
                            if (o1.getKbn() == null || o2.getKbn() == null) {
                                return 0;
                            }
                            if (o1.getKbn().compareTo(o2.getKbn()) == 0) {
                                if (o1.getId() == null || o2.getId() == null) {
                                    return 0;
                                }
                                if (o1.getId().compareTo(o2.getId()) == 0) {
                                    if (o1.getSeqNo() == null || o2.getSeqNo() == null) {
                                        return 0;
                                    }
                                    return o2.getSeqNo().compareTo(o1.getSeqNo());
                                }
                                return o1.getId().compareTo(o2.getId());
                            }
                            return o2.getKbn().compareTo(o1.getKbn());
                        }
                        return o1.getEndTime().compareTo(o2.getEndTime());
                    }
                    // クーポン取得日時 DESC
                    return o2.getCouponAcquisitionTmp().compareTo(o1.getCouponAcquisitionTmp());
                }
            });
        }

        // A fresh list is passed to the adapter on every call, so later changes to heldCoupons do
        // not reach the rows until this runs again.
        ArrayList<CouponInfo> couponInfos = new ArrayList<>();

        // フィルター処理
        for (CouponInfo c : fullList) {

            // 非表示対象
            if (c.getDispState().equals("1")) {
                continue;
            }

            // Example: state "3" with dispState "0" passes this check, while state "1" or "4" is
            // skipped even under the ALL filter.
            switch (c.getState()) {
                case "0":
                case "3":
                    break;
                default:
                    continue;
            }

            // フィルター処理
            if (filterType == SortCouponView.CouponSortType.ALL) {
                couponInfos.add(c);
            } else if (filterType == SortCouponView.CouponSortType.DISCOUNT) {
                if("0".equals(c.getKbn())||"2".equals(c.getKbn())) {  //　割引と割引加算
                    couponInfos.add(c);
                }
            } else if (filterType == SortCouponView.CouponSortType.FREE) {
                if ("1".equals(c.getKbn())) {   //　無料
                    couponInfos.add(c);
                }
            }
        }

        adapter.setCoupons(couponInfos);
        adapter.notifyDataSetChanged();
        updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
    }

    private void hideSortAndFilterViews() {
        sortView.setVisibility(View.GONE);
        filterView.setVisibility(View.GONE);
    }

    /**
     * Returns the dropdown's top in list coordinates. Without the banner it uses the bottom of the
     * coupon-count rect. With the banner and the first row visible, it takes the sort button's
     * screen bottom minus the list's screen top, e.g. 900 − 300 = 600, and then subtracts the
     * margin.
     */
    private int calcDropdownY() {
        int margin = getResources().getDimensionPixelSize(R.dimen.default_margin_12);
        int y;

        if (!adapter.isPermissionBannerShown()) {
            y = adapter.getCouponNumRect().bottom;
        } else {
            // バナーが上にある場合は座標変換する
            LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (lm.findFirstVisibleItemPosition() == 0) {
                Rect listRect = new Rect();
                recyclerView.getGlobalVisibleRect(listRect);

                Rect headerRect = new Rect();
                // The header row is looked up at adapter position 1. If it is not laid out, the
                // coupon-count rect is used as in the other branches.
                View header = lm.findViewByPosition(1);
                if (header != null && header.getGlobalVisibleRect(headerRect)) {
                    View sort = header.findViewById(R.id.sortBtn);
                    Rect sortRect = new Rect();
                    sort.getGlobalVisibleRect(sortRect);
                    y = sortRect.bottom - listRect.top;
                } else {
                    y = adapter.getCouponNumRect().bottom;
                }
            } else {
                y = adapter.getCouponNumRect().bottom;
            }
        }
        return y - margin;
    }

    @Override
    public void onStop() {

        // Cancels the image loads tagged with this fragment before the base class stops, so
        // finished downloads do not update hidden views.
        ImageLoader.cancelTag(this);

        super.onStop();

        // クーポン選択中に非表示になった場合、選択状態が維持されたままになるので、見た目を元に戻す
        resetUseButton();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_coupon_list);
    }

    /**
     * Unlike showUseButtonDefault, keeps the badge text. The next showCouponCount compares against
     * that number and skips the animation when the count is unchanged.
     */
    public void resetUseButton() {
        couponBadgeView.setVisibility(View.GONE);
        useCouponButton.setImageResource(R.drawable.cuponrightfloatbtn);
    }

    /**
     * Offline path of onSortChanged: re-sorts what is held, logs the sort, then empties both
     * lists, shows the empty state and the default error dialog. No request is made.
     */
    private void resetAndReload() {
        recyclerView.scrollToPosition(0);
        applySortAndFilter();
        trackSortEvent();

        heldCoupons.clear();
        usableCoupons.clear();

        adapter.notifyDataSetChanged();
        updateEmptyView(true);
        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }

    /**
     * Clearing the text and the decoration padding together keeps the sticky header from leaving
     * room for a banner that is gone.
     */
    private void hideBanner() {
        adapter.setBannerText(null);
        itemDecoration.setPaddingEnabled(false);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onNetworkError(int reqCode) {
        super.onNetworkError(reqCode);
    }


    /**
     * Does nothing once detached. A member error opens the relogin dialog under request 298 and
     * skips the base handling. List errors refresh the empty state before the base handling.
     * Banner request 327 errors end here silently.
     */
    @Override
    public void onResponseError(int reqCode, int flag, CommonInfo commonInfo, MbaasException e) {

        if (getActivity() == null) {
            return;
        }

        endLoading();
        if (ApiError.isMemberNegaError(commonInfo)) {
            String msg = getString(R.string.appcenter_error_require_relogin_passreset);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), msg, false);
            return;
        }
        if (reqCode == 301 || reqCode == 300) {
            updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
        } else if (reqCode == 327) {
            // バナー表示のバックグラウンドリクエストでエラーが出た場合は表示しない
            return;
        }
        super.onResponseError(reqCode, flag, commonInfo, e);
    }

    /**
     * Re-enables the use button whenever loading ends, pairing with stopLoading, which disables it
     * while a request runs.
     */
    @Override
    protected void endLoading() {
        super.endLoading();
        setUseButtonEnabled(true);
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        setUseButtonEnabled(false);
    }

    /**
     * Also called by endLoading and stopLoading, so the button's enabled state follows the loading
     * state.
     */
    public void setUseButtonEnabled(boolean state) {
        useCouponButton.setEnabled(state);
    }

    /**
     * Runs the base handling first, then branches on the request code. Each branch ends loading
     * itself, except the 303 success path, which keeps it running into the 304 request.
     */
    @Override
    public void onResponseSuccess(int reqCode, int flag, ResponseModel res) {
        if (getActivity() == null) {
            return;
        }
        super.onResponseSuccess(reqCode, flag, res);
        if (reqCode == 301 || reqCode == 300) {
            // Result code "050" ends the list load with the empty state. The loading flag is left
            // as it was.
            if (res != null && "050".equals(res.getCommonInfo().getResultCode())) {
                updateEmptyView(true);
                return;
            }
            if (res != null) {
                // Records when the list was last fetched, as local time in the pattern yyyy/MM/dd
                // HH:mm:ss, in preferences.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String formatDate = format.format(new Date(System.currentTimeMillis()));
                AppPreferences.setGetHoldCouponListCalledDate(getActivity(), formatDate);
            }

            if (res == null || res.getServiceInfo() == null) {
                // A running image download will call endLoading when it finishes, so loading is
                // ended here only when none is pending.
                if (imageDownloader == null) {
                    // ダウンロード処理の完了をまって戻す
                    endLoading();
                }
                if (adapter == null || adapter.getCouponCount() == 0) {
                    updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
                }
                loading = false;
                return;
            }
            GetHoldCouponListResponse response = (GetHoldCouponListResponse) res;

            holdCouponInfo = response.getServiceInfo();
            ArrayList<CouponDispInfo> couponTopLstLst = holdCouponInfo.getCouponTopLstLst();
            if (couponTopLstLst != null && couponTopLstLst.size() > 0) {

                // The adapter count before this page is merged. If it was non-zero and has grown,
                // the new rows are shown at once instead of waiting for the images.
                int orgSize = adapter.getCouponCount();

                for (CouponDispInfo coupon : couponTopLstLst) {
                    if (coupon == null) {
                        continue;
                    }
                    CouponInfo cp = new CouponInfo(coupon);
                    // State "2" is dropped at load. It never reaches heldCoupons, so it appears
                    // neither in the main list nor in the unusable list.
                    if (cp.getState().equals("2")) {
                        continue;
                    }

                    heldCoupons.add(cp);
                    // Only state "0" or "3" with dispState "0" counts as usable. Every other state
                    // is also removed from the application's selection so it cannot stay selected.
                    if (cp.getState().equals("0") || cp.getState().equals("3")) {
                        if (cp.getDispState().equals("0")) {
                            usableCoupons.add(cp);
                        }
                    } else {
                        // 利用できないクーポンは選択状態から外す
                        SEJApplication app = getSEJApplication();
                        app.removeCoupon(cp);
                    }
                }

                boolean alreadyShown = false;
                if (orgSize > 0 && orgSize < adapter.getCouponCount()) {
                    // すでに表示済みの場合は、ダウンロードを待たずに追加の描画を行う

                    endLoading();
                    adapter.notifyItemRangeInserted(orgSize, adapter.getCouponCount());
                    updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
                    alreadyShown = true;
                }

                startImageDownload(couponTopLstLst);
                // Example: a page of exactly 99 entries requests the next page with the same code
                // and continuation, keeping loading true. A page of 40 ends paging, updates the
                // button and sets loading false.
                if (couponTopLstLst.size() == 99) {
                    // リストの数が上限数と一致した場合は次を取得する
                    requestHoldCoupons(reqCode, holdCouponInfo);
                } else {
                    updateUseButton();
                    if (alreadyShown) {
                        // すでに描画してある場合は、ダウンロードを待たずに更新完了
                        endLoading();
                    }
                    loading = false;
                }

                // Re-sorts and re-filters after every page and returns to the top. The list grows
                // page by page as a single ordered result.
                applySortAndFilter();
                recyclerView.scrollToPosition(0);
            } else {

                updateUseButton();
                endLoading();
                if (adapter == null || adapter.getCouponCount() == 0) {
                    updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
                }
                loading = false;
            }
            Logger.logWithTag("GetHoldCouponListResponse", res);
        } else if (reqCode == 302) {
            // Runs only while a delete is pending. Removal uses CouponInfo.equals on the stored
            // coupon, and endLoading runs either way.
            if (pendingDeleteIndex != -1) {
                // 削除に成功した場合は、画面からリストの削除を行う
                heldCoupons.remove(pendingDeleteCoupon);
                // The displayed list is rebuilt from heldCoupons so sorting and filtering still apply.
                applySortAndFilter();
                if (adapter.getCouponCount() == 0) {
                    updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
                }

                pendingDeleteIndex = -1;
            }
            endLoading();

        } else if (reqCode == 303) {
            // Replaces selectedCoupon with one built from the fresh info and copies the old kbn
            // onto it. If the answer has no service info, the list entry is checked as is.
            GetCouponSsiInfoResponse response = (GetCouponSsiInfoResponse) res;
            if (response != null && response.getServiceInfo() != null) {
                String kbn = selectedCoupon.getKbn();
                selectedCoupon = new CouponInfo(selectedCoupon.getId(), selectedCoupon.getSeqNo(), (CouponSsiInfoInfo) response.getServiceInfo());
                selectedCoupon.setKbn(kbn);
            }

            // State "0" goes straight on to registration with loading still stopped. State "1" and
            // "4" get their own messages, other states the common one, and the dialog's button
            // reloads the list.
            if (selectedCoupon.getState().equals("0")) {
                requestRegistHoldCoupon();
            } else {

                int messageId = R.string.common_error_message;

                if (selectedCoupon.getState().equals("1")) {
                    messageId = R.string.coupon_already_used_message;
                } else if (selectedCoupon.getState().equals("4")) {
                    messageId = R.string.coupon_expired_message;
                }

                ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), R.string.common_error_title, messageId, R.string.ok, new ActivityResultCallback() {
                    @Override
                    public void onResult(int reqCode, int result, Bundle data) {
                        reloadNeeded = true;
                        reloadIfNeeded();
                    }
                });
                endLoading();
            }

        } else if (reqCode == 304) {
            // 複数選択時のクーポン記録

            RegistHoldCouponResponse response = (RegistHoldCouponResponse) res;
            // The coupon joins the application's selection only when the answer carries a
            // non-empty barcode, which is stored on it first. Either way loading ends and the
            // badge and rows are redrawn.
            if (response != null && response.getServiceInfo() != null) {
                if (((RegistHoldCouponInfo) response.getServiceInfo()).getCouponInfo() != null) {
                    String barcode = ((RegistHoldCouponInfo) response.getServiceInfo()).getCouponInfo().getBarcodeNo();
                    if (!TextUtils.isEmpty(barcode)) {
                        SEJApplication app = getSEJApplication();
                        selectedCoupon.setBarcordNo(barcode);
                        app.addCoupon(selectedCoupon);
                    }
                }
            }
            endLoading();
            updateUseButton();
            adapter.notifyDataSetChanged();

        } else if (reqCode == 305) {
            // クーポン一覧を更新
            reloadNeeded = true;

            reloadIfNeeded();
            // After a hide succeeds, the list reloads at once rather than waiting for the next
            // resume, and the access time is updated.
            updateLastAccess();

            if (getActivity() != null) {
                SEJApplication app = getSEJApplication();
                app.sendGaHitOrScreen(getString(R.string.event_category_coupon_display_state), getString(R.string.event_action_remove), getString(R.string.event_label_coupon_list));
            }

            endLoading();
        } else if (reqCode == 327) {
            endLoading();
            // The screen is set on the response before isValid is asked. Only a valid response
            // shows its message and enables the decoration padding.
            NotificationPermissionResponse response = (NotificationPermissionResponse) res;
            if (response != null) {
                response.setDispScreen(this);
                if (response.isValid()) {
                    bannerMessage = response.getMessage();
                    adapter.setBannerText(bannerMessage);
                    itemDecoration.setPaddingEnabled(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Disables the use button, then checks the selected coupon's current info under request 303 by
     * id and seqNo.
     */
    private void requestCouponSsiInfo() {
        stopLoading();
        String sessionId = getSessionId();
        putPendingFragment(303, CouponSsiInfoTask.create(getActivity(), 303, sessionId, selectedCoupon.getId(), selectedCoupon.getSeqNo(), this));
    }

    /**
     * A null continuation requests page one, and a non-null one the following page. reqCode
     * selects the order, 300 or 301, and comes back in the response.
     */
    private void requestHoldCoupons(int reqCode, HoldCouponInfo holdCouponInfo) {
        updateUseButton();
        stopLoading();
        String sessionId = getSessionId();
        putPendingFragment(reqCode, HoldCouponListTask.create(getActivity(), reqCode, sessionId, holdCouponInfo, this));
    }

    /**
     * Has no stopLoading of its own. Its only caller is the 303 success path, which runs after
     * requestCouponSsiInfo has already stopped loading.
     */
    private void requestRegistHoldCoupon() {
        String sessionId = getSessionId();

        jp.co.sellalix.app.model.api.request.coupon.CouponInfo mCouponInfo = new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(selectedCoupon.getId(), selectedCoupon.getSeqNo());
        putPendingFragment(304, RegistHoldCouponTask.create(getActivity(), 304, sessionId, mCouponInfo, this));
    }

    /**
     * Wraps the coupon's id and seqNo in a single-element list of the request-model CouponInfo, a
     * separate type from the app model, for request 302.
     */
    private void requestDeleteCoupon(CouponInfo coupon) {
        stopLoading();
        String sessionId = getSessionId();

        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> couponInfoArrayList = new ArrayList<>();
        couponInfoArrayList.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(coupon.getId(), coupon.getSeqNo()));
        putPendingFragment(302, DeleteHoldCouponTask.create(getActivity(), 302, sessionId, couponInfoArrayList, this));
    }

    /**
     * Same single-element request list as the delete. dispState is passed through as given, and
     * onHideDialogResult sends "1".
     */
    private void requestHideCoupon(CouponInfo coupon, String dispState) {
        stopLoading();

        String sessionId = getSessionId();
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> coupons = new ArrayList<>();
        coupons.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(coupon.getId(), coupon.getSeqNo()));
        putPendingFragment(305, ChangeHoldCouponDispStateTask.create(getActivity(), 305, sessionId, coupons, dispState, this));
    }

    // 正式に非表示にするときの確認
    @Override
    public void onHideClick(final CouponInfo coupon) {

        // The lambda captures the coupon, so the dialog result can be handled without storing it
        // in a field.
        ErrorDialogFragment.showTwoButtonDialog(0, getFragmentManagerCompat(), R.string.coupon_hide_dialog_title, R.string.coupon_hide_dialog_message, R.string.coupon_hide_dialog_hide, R.string.cancel, (reqCode, result, data) -> onHideDialogResult(coupon, reqCode, result, data));
    }

    /**
     * Deselecting is local and immediate. Selecting checks the 99-coupon limit, then goes through
     * 303 and 304 and joins the selection only when the 304 answer has a barcode.
     */
    @Override
    public void onUseClick(CouponInfo coupon) {

        // 複数選択
        SEJApplication app = getSEJApplication();
        if (app.hasCoupon(coupon)) {
            app.removeCoupon(coupon);
            updateUseButton();
            adapter.notifyDataSetChanged();
        } else {
            if (app.getCouponCount() >= 99) {
                ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), 0, R.string.coupon_select_limit_message, R.string.ok, null);
                return;
            }

            // 押下イベントをGAに送信
            app.sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(R.string.event_action_coupon_use_multiple), coupon.getId());

            // 選択クーポン保持
            selectedCoupon = coupon;
            requestCouponSsiInfo();
        }
    }


    /**
     * Clears the badge text as well, so the next showCouponCount starts from 0 and plays the
     * grow-in animation.
     */
    public void showUseButtonDefault() {
        couponBadgeText.setText(null);
        couponBadgeView.setVisibility(View.GONE);
        useCouponButton.setImageResource(R.drawable.cuponrightfloatbtn);
    }

    /**
     * Restores the active look without touching the count text. onResume calls it to undo the
     * reset done in onStop.
     */
    public void showUseButtonBadge() {
        SEJApplication app = getSEJApplication();
        if (app.getCouponCount() > 0) {
            couponBadgeView.setVisibility(View.VISIBLE);
            useCouponButton.setImageResource(R.drawable.cuponrightfloatbtnact);
        }
    }

    /**
     * Reads the previous count from the badge text, which is written only by String.valueOf or
     * cleared. Example: 0 to 1 plays scale_0_120_100, 2 to 3 plays scale_100_120_100, and 3 to 3
     * plays nothing.
     */
    public void showCouponCount(int count) {
        couponBadgeView.setVisibility(View.VISIBLE);
        useCouponButton.setImageResource(R.drawable.cuponrightfloatbtnact);

        int before = 0;

        String text = couponBadgeText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            before = Integer.parseInt(couponBadgeText.getText().toString());
        }

        couponBadgeText.setText(String.valueOf(count));

        if (count != before) {
            if (count == 1 && before == 0) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_0_120_100);
                couponBadgeText.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_100_120_100);
                couponBadgeText.startAnimation(animation);
            }
        }
    }

    @Override
    public void bindRightButton(SEJToolbar toolbar) {
        // The toolbar's coupon button uses the selected coupons as the floating button does.
        toolbar.setRightButtonListener(v -> useCouponButton.performClick());
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.COUPON;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_coupon_lottery);
    }

    /**
     * Acts only when hosted by MainActivity. A sort choice stores the static type, re-sorts
     * locally, then empties both lists and reloads page one, or takes the offline path. A filter
     * choice re-filters the held coupons locally without a request.
     */
    @Override
    public void onSortChanged(SortCouponView.CouponSortType sortOption) {

        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }

        recyclerView.scrollToPosition(0);
        // Hands the adapter the live heldCoupons list before the switch. The applySortAndFilter
        // call in each branch replaces it with a fresh filtered copy.
        adapter.setCoupons(this.heldCoupons);
        adapter.notifyDataSetChanged();

        if (sortOption == SortCouponView.CouponSortType.NEW) {
            sortView.setVisibility(View.GONE);
            sortType = SortCouponView.CouponSortType.NEW;
            adapter.setSortType(sortOption);
            applySortAndFilter();
            trackSortEvent();
            heldCoupons.clear();
            usableCoupons.clear();

            if (isNetworkConnected()) {
                requestHoldCoupons(300, null);
            } else {
                resetAndReload();
            }
        } else if (sortOption == SortCouponView.CouponSortType.LIMIT) {
            sortView.setVisibility(View.GONE);
            sortType = SortCouponView.CouponSortType.LIMIT;
            adapter.setSortType(sortOption);
            applySortAndFilter();
            trackSortEvent();
            heldCoupons.clear();
            usableCoupons.clear();

            if (isNetworkConnected()) {
                requestHoldCoupons(301, null);
            } else {
                resetAndReload();
            }
        } else if (sortOption == SortCouponView.CouponSortType.ALL) {
            filterView.setVisibility(View.GONE);
            filterType = SortCouponView.CouponSortType.ALL;
            adapter.setFilterType(sortOption);
            applySortAndFilter();
            trackFilterEvent();
        } else if (sortOption == SortCouponView.CouponSortType.DISCOUNT) {
            filterView.setVisibility(View.GONE);
            filterType = SortCouponView.CouponSortType.DISCOUNT;
            adapter.setFilterType(sortOption);
            applySortAndFilter();
            trackFilterEvent();
        } else if (sortOption == SortCouponView.CouponSortType.FREE) {
            filterView.setVisibility(View.GONE);
            filterType = SortCouponView.CouponSortType.FREE;
            adapter.setFilterType(sortOption);
            applySortAndFilter();
            trackFilterEvent();
        }
    }

    private void trackFilterEvent() {

        int actionId = 0;
        if (filterType == SortCouponView.CouponSortType.ALL) {
            actionId = R.string.event_action_coupon_refine_all;
        } else if (filterType == SortCouponView.CouponSortType.DISCOUNT) {
            actionId = R.string.event_action_coupon_refine_discount;
        } else if (filterType == SortCouponView.CouponSortType.FREE) {
            actionId = R.string.event_action_coupon_refine_free;
        }

        SEJApplication app = getSEJApplication();
        app.sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(actionId), null);
    }

    /**
     * Every sortType other than NEW is logged with the date-sort action.
     */
    private void trackSortEvent() {
        int actionId = 0;
        if (sortType == SortCouponView.CouponSortType.NEW) {
            actionId = R.string.event_action_coupon_sort_new;
        } else {
            actionId = R.string.event_action_coupon_sort_date;
        }

        SEJApplication app = getSEJApplication();
        app.sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(actionId), null);
    }

    /**
     * Removes the updated coupon from heldCoupons by equals and rebuilds the rows. usableCoupons
     * is left unchanged.
     */
    @Override
    public void onCouponUpdated(CouponInfo coupon) {
        if (coupon == null || heldCoupons == null) return;

        int index = heldCoupons.indexOf(coupon);
        if (index < 0) return;

        heldCoupons.remove(index);
        applySortAndFilter();

        if (adapter.getCouponCount() == 0) {
            updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
        }
    }

    /**
     * A cancel does nothing. Any other result shows the spinner and sends the hide request, whose
     * 305 answer reloads the list.
     */
    private void onHideDialogResult(final CouponInfo coupon, int reqCode, int result, Bundle data) {
        if (result == Activity.RESULT_CANCELED) {
            return;
        }
        showLoadingSpinner();
        // 表示状態 1:非表示
        requestHideCoupon(coupon, "1");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        useCouponButton = view.findViewById(R.id.useCouponButton);
        couponBadgeView = view.findViewById(R.id.couponButtonBadge);
        couponBadgeText = view.findViewById(R.id.couponButtonBadgeText);

        sortView = view.findViewById(R.id.sortView);
        filterView = view.findViewById(R.id.filterView);

        // The analytics label joins the selected ids with hyphens, e.g. ids A1, B2 and C3 give
        // "A1-B2-C3". The modal then opens under request 102, whose result sets reloadNeeded.
        useCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationEnabled()) {
                    return;
                }
                disableNavigationShort();

                SEJApplication app = getSEJApplication();

                StringBuilder builder = new StringBuilder();
                List<CouponInfo> coupons = app.getCoupons();
                for (int i = 0; i < coupons.size(); i++) {
                    if (i > 0) {
                        builder.append("-");
                    }
                    builder.append(coupons.get(i).getId());
                }

                // 押下イベントをGAに送信
                app.sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(R.string.event_action_coupon_use_multiple_all), builder.toString());

                startModalForResult(102, CouponMultipleUseFragment.class);
            }
        });

        recyclerView = view.findViewById(R.id.couponRecyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));

        // The adapter is created only when none exists. onDestroyView nulls it, so each recreated
        // view builds a new one and requests the first page again. In NEW order it is given
        // usableCoupons, otherwise heldCoupons.
        if (adapter == null) {
            if (sortType == SortCouponView.CouponSortType.NEW) {
                adapter = new CouponListHeaderAdapter(getActivity(), this, usableCoupons, this);
                // Request code 300 loads in new-arrival order and 301 in expiry order. Every
                // reload in this class picks between the two from sortType.
                requestHoldCoupons(300, null);
            } else {
                adapter = new CouponListHeaderAdapter(getActivity(), this, heldCoupons, this);
                requestHoldCoupons(301, null);
            }
        }
        recyclerView.setAdapter(adapter);
        itemDecoration = new StickyHeaderDecoration(getContext(), adapter);
        recyclerView.addItemDecoration(itemDecoration);
        // One scroll listener serves both the bottom-reached paging and the dragging callback that
        // closes the dropdowns.
        ScrollListener scrollListener = new ScrollListener(this);
        scrollListener.setDraggingListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // With no item animator, the frequent full refreshes redraw rows in place without change
        // animations.
        recyclerView.setItemAnimator(null);

        // Captured before any updateEmptyView call can zero it, so the layout's original value is
        // what gets restored later.
        bottomPadding = recyclerView.getPaddingBottom();

        touchHandler = new SwipeTouchListener(getActivity(), new SwipeTouchListener.TouchZoneListener() {
            @Override
            public boolean isTouchEnabled() {
                // Header zones stay inert when no coupon is usable, or when the banner is shown
                // and the first row is still on screen, because the banner then occupies that
                // area.
                if (usableCoupons.isEmpty()) return false;
                if (adapter.isPermissionBannerShown()) {
                    LinearLayoutManager lm = (LinearLayoutManager)recyclerView.getLayoutManager();
                    if (lm.findFirstVisibleItemPosition() == 0) {
                        return false;
                    }
                }
                return true;

            }

            @Override
            public void onFirstAreaTouch(MotionEvent event) {
                // Only touches above the header's height count, and the banner-visible case is
                // rejected again, matching isTouchEnabled.
                if (event.getY() < adapter.getHeaderRect().height()) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (adapter.isPermissionBannerShown() && lm.findFirstVisibleItemPosition() == 0) {
                        return;
                    }
                    onSortClick();
                }
            }

            @Override
            public void onSecondAreaTouch(MotionEvent event) {
                if (event.getY() < adapter.getHeaderRect().height()) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (adapter.isPermissionBannerShown() && lm.findFirstVisibleItemPosition() == 0) {
                        return;
                    }
                    onFilterClick();
                }
            }

            @Override
            public void onThirdAreaTouch(MotionEvent event) {
                onHelpClick();
            }

        });
        recyclerView.addOnItemTouchListener(touchHandler);

        // The adapter is given the static sort and filter every time a view is created, including
        // when a new adapter was just built.
        adapter.setSortType(sortType);
        adapter.setFilterType(filterType);

        noCouponLayout = view.findViewById(R.id.noCouponLayout);
        // Both views route to onClick: campaignButton opens the topics tab, and
        // unusableCouponTextView opens the unusable list.
        view.findViewById(R.id.campaignButton).setOnClickListener(this);
        view.findViewById(R.id.unusableCouponTextView).setOnClickListener(this);

        // AppsFlyer送信
        SEJApplication app = getSEJApplication();
        if (app != null) {
            app.sendAppsFlyerEvent(getString(R.string.appsflyer_event_coupon_list));
        }

        // ディープリンクからの遷移を処理
        if (handleCouponLink()) {
            getSEJApplication().clearPendingDeepLinkAction();
        }

    }

    /**
     * Collects held coupons with dispState "1", or with state "1" or "4", e.g. a hidden state-"0"
     * coupon is included and a visible state-"3" one is not. The list is sent under request 103,
     * whose result sets reloadNeeded.
     */
    private void openUnusableCoupons() {

        ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
        for (CouponInfo info : this.heldCoupons) {
            if (info.getDispState().equals("1")) {
                coupons.add(info);
                continue;
            }

            switch (info.getState()) {
                case "1": {
                    coupons.add(info);
                    break;
                }
                case "4": {
                    coupons.add(info);
                    break;
                }
            }

        }
        startFragmentWithBundle(103, UnusableCouponListFragment.class, UnusableCouponListFragment.createArguments(coupons));
    }

    /**
     * Request 100 with RESULT_OK reads the Parcelable under "couponUse" and passes it to
     * updateCouponState. Requests 101 to 104 only set reloadNeeded, whatever their result.
     */
    @Override
    public void onActivityResult(int reqCode, int result, Intent data) {
        super.onActivityResult(reqCode, result, data);

        if (reqCode == 100 && result == Activity.RESULT_OK) {
            CouponInfo couponInfo = data.getParcelableExtra("couponUse");
            updateCouponState(couponInfo);
        } else if (reqCode == 102 || reqCode == 103 || reqCode == 101 || reqCode == 104) {
            reloadNeeded = true;
        }
    }

    /**
     * Casts the host to MainActivity, so this fragment can only be created inside it. It also
     * hides the main tab's new-coupon markers when the list is opened.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        // メインタブのNewマークを非表示にする
        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).setVisibility(View.GONE);

        return view;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        // isCreated is set from menu visibility before the base onResume runs.
        isCreated = isMenuVisible();
        super.onResume();
        updateResidenceCode();

        if (getActivity() == null) {
            return;
        }

        SEJApplication app = getSEJApplication();
        app.notifyResume();

        // Repeats the reloadIfNeeded steps inline and additionally re-sorts and logs the sort
        // first. Because that clears reloadNeeded, the later reloadIfNeeded call only redraws.
        if (isNetworkConnected()) {
            if (reloadNeeded) {
                recyclerView.scrollToPosition(0);
                applySortAndFilter();
                trackSortEvent();

                heldCoupons.clear();
                usableCoupons.clear();

                adapter.notifyDataSetChanged();
                updateEmptyView(false);

                loading = true;
                if (sortType == SortCouponView.CouponSortType.NEW) {
                    requestHoldCoupons(300, null);
                } else {
                    requestHoldCoupons(301, null);
                }
                reloadNeeded = false;
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            updateEmptyView(adapter == null || adapter.getCouponCount() == 0);
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        }

        if (isNetworkConnected()) {
            reloadIfNeeded();
        }

        // 選択状態の時は、アイコンの色を変更
        showUseButtonBadge();

        // 状態が切り替わった時には先頭までスクロールする
        if (lastLoginState && areNotificationsEnabled() || !lastLoginState && !areNotificationsEnabled()) {
            recyclerView.scrollToPosition(0);
        }
        lastLoginState = !areNotificationsEnabled();

        // The permission banner (327) is requested only when shouldAutoRefresh allows it. Otherwise
        // any shown banner is removed.
        if (shouldAutoRefresh()) {
            requestPermissionBanner();
        } else {
            hideBanner();
        }
        // Dropdowns always start closed after a resume, whatever was open before the screen was
        // left.
        hideSortAndFilterViews();
    }

    @Override
    public void onDestroyView() {
        // Cancels any image still loading for a held coupon, so a callback cannot reach views that
        // are being destroyed.
        if (heldCoupons != null && !heldCoupons.isEmpty()) {
            for (CouponInfo coupon : heldCoupons) {
                // ダウンロード中の画像をキャンセルする
                ImageLoader.cancelUrl(coupon.getImage());
            }
        }
        if (recyclerView != null) {
            // Dropping the adapter makes the next onViewCreated build a new one and request page
            // one again.
            adapter = null;
            recyclerView.setAdapter(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops a running download and clears the field, so its completion callback finds no
        // downloader to clear.
        if (imageDownloader != null) {
            imageDownloader.forceStop();
            imageDownloader = null;
        }

        // After this, heldCoupons is null, so updateCouponState and onCouponUpdated return at
        // once.
        if (heldCoupons != null) {
            heldCoupons.clear();
            heldCoupons = null;
        }
        if (usableCoupons != null) {
            usableCoupons.clear();
            usableCoupons = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts in the loading state so bottom-reached paging is allowed until the first page
        // finishes.
        loading = true;
        heldCoupons = new ArrayList<>();
        usableCoupons = new ArrayList<>();

        pendingDeleteIndex = -1;
        sortListener = this;

        lastLoginState = !areNotificationsEnabled();

        // A stored sort name overrides the static sortType on every creation. It must match an
        // enum constant, since valueOf throws IllegalArgumentException otherwise.
        if (AppPreferences.getSortCouponList(getContext()) != null && !AppPreferences.getSortCouponList(getContext()).isEmpty()) {
            String sortTypeStr = AppPreferences.getSortCouponList(getContext());
            sortType = SortCouponView.CouponSortType.valueOf(sortTypeStr);
        } else if (sortType == null) { //アイテムが未選択時
            sortType = SortCouponView.CouponSortType.NEW;
        }
        if (filterType == null) {
            filterType = SortCouponView.CouponSortType.ALL;
        }
    }

    /**
     * The campaign button opens the topics tab at position 1 under request code 0. That code is
     * not one of those onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.campaignButton) {
            Bundle bundle = new Bundle();
            bundle.putInt("topicsTabPosition", 1);
            startFragmentWithBundle(0, TopicsTabFragment.class, bundle);
        } else if (id == R.id.unusableCouponTextView) {
            openUnusableCoupons();
        }
    }}
