/*
 * Shows banners and paged pickup content in a two-column staggered grid. reloadIfLoading first
 * requests banners (transaction 301). A successful banner response stores the banners and then
 * requests the first pickup page (transaction 302). Each page result is buffered in
 * pendingPickupItems and moved into pickupItems by appendItems, which also clears the loading flag
 * and refreshes the adapter. Reaching the bottom of the list asks for the next page while the
 * paging manager reports more. Errors still append whatever is buffered, and the empty message is
 * swapped with the list whenever the item count changes.
 */
package jp.co.sellalix.app.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.banner.BannerContentTask;
import app.recommend.content.GetRecomendContentListCall;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.adapter.PickupBannerAdapter;
import jp.co.sellalix.app.fragment.campaign.BannerItemDecoration;
import jp.co.sellalix.app.fragment.campaign.PickupContentManager;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.banner.BannerContentInfo;
import jp.co.sellalix.app.model.api.response.banner.GetBannerContentResponse;
import jp.co.sellalix.app.model.api.response.pickup.GetRecomendContentListResponse;
import jp.co.sellalix.app.model.app.topic.BannerInfo;
import jp.co.sellalix.app.model.app.topic.PickupInfo;
import jp.co.sellalix.app.view.BannerViewPager;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * ピックアップコンテンツ画面のビュー部分Fragmentクラスです。
 */
public class PickupFragment extends BaseFragment implements ApiResponseListener, ScrollListener.BottomReachedListener,
        PickupBannerAdapter.PickupListener, BannerViewPager.BannerClickListener {
    // ビュー
    private RecyclerView recyclerView;
    /**
     * Shown in place of the RecyclerView whenever the adapter has no items.
     */
    private View noContentMessage;

    // インジケータデコレーション
    private BannerItemDecoration indicatorDecoration;

    // アダプタ
    private PickupBannerAdapter adapter;

    // コンテンツ情報
    private List<BannerInfo> bannerInfos;
    /**
     * The adapter is built with this list; pickup pages are merged into it by appendItems.
     */
    private List<PickupInfo> pickupItems;
    /**
     * Collects one page of pickup results until appendItems merges it into pickupItems.
     */
    private List<PickupInfo> pendingPickupItems;

    // ページリクエスト数
    private int pageRequestCount;

    // ページングコンテンツ情報
    private PickupContentManager pickupContentHolder;

    // 読み込みが実行されたかどうか
    private boolean loading;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, before the view exists, so the adapter built later
        // in onViewCreated receives these same list objects.
        this.bannerInfos = new ArrayList<>();
        this.pickupItems = new ArrayList<>();
        this.pendingPickupItems = new ArrayList<>();

        // May leave the paging manager null when no activity is attached yet; reloadIfLoading
        // creates it later if needed.
        initPickupContents();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Two columns that scroll vertically.
        StaggeredGridLayoutManager llmManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llmManager);
        // The fragment is its own bottom-reached listener, so scrolling to the end calls
        // onReachedBottom.
        recyclerView.addOnScrollListener(new ScrollListener(this));

        // The adapter is kept when the view is recreated, so loaded items stay and the new
        // RecyclerView just reattaches to it.
        if (adapter == null) {
            adapter = new PickupBannerAdapter(getActivity().getApplicationContext(), this, this, pickupItems, bannerInfos);
        }
        recyclerView.setAdapter(adapter);

        // Add Indicator Decoration
        indicatorDecoration = new BannerItemDecoration(getActivity());
        // The decoration is created for each new RecyclerView; onResponseSuccess later tells it
        // whether banners exist.
        recyclerView.addItemDecoration(indicatorDecoration);

        noContentMessage = view.findViewById(R.id.noContentMessage);

        MainActivity mainActivity = (MainActivity) getActivity();
        int badgeCount = AppPrefs.getNewsUnread(getContext());
        // A positive unread count is shown on the activity badge; zero or less clears the badge.
        if (badgeCount > 0) {
            mainActivity.setNewsUnreadCount(badgeCount);
        } else {
            mainActivity.clearNewsUnreadCount();
        }
    }

    /**
     * コンテンツを再表示し、未読み込みの場合はバナーコンテンツから読み込みます。
     */
    @Override
    public void reloadIfLoading() {
        super.reloadIfLoading();

        // 部品の準備ができていない場合は処理しない
        if (adapter == null) return;

        // Content is already loaded, so the list is only redrawn and scrolled to the top with no
        // network call.
        if (!adapter.isEmpty()) {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            return;
        }

        SEJApplication application = getSEJApplication();
        if (application == null) return;

        // Created here when onCreate ran without an activity.
        if (pickupContentHolder == null) {
            pickupContentHolder = new PickupContentManager(application.getAppProperty().getPickupContents());
        }

        final String memberIdString = application.getMemberId();
        String guestIdString = application.getPopinfoId();

        // "1" is sent for a guest. When a member id exists the flag becomes "0" and the guest id
        // is set to null, so only one identifier is sent.
        String memberFlag = "1";
        if (memberIdString != null) {
            memberFlag = "0";
            guestIdString = null;
        }

        // ページ数リクエストクリア
        pageRequestCount = 0;

        // ローディング開始
        showLoading();

        // バナーコンテンツ読み込み
        BannerContentTask transId = BannerContentTask.create(application, 301, memberIdString, guestIdString, memberFlag, this);
        // Registers the task under transaction id 301, the same id onResponseSuccess and
        // onResponseError check.
        registerCallback(301, transId);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    /**
     * API呼び出しが失敗した場合に呼び出されます。
     *
     * @param transId 失敗したAPIリクエストのトランザクションID
     * @param statusCode サーバから返却されたステータスコード
     * @param apiErrorInfo サーバから返却された内容が格納されたAPIエラー情報
     * @param t エラー発生時の例外オブジェクト
     */
    @Override
    public void onResponseError(int transId, int statusCode, CommonInfo apiErrorInfo, MbaasException t) {
        // Responses that arrive after the fragment is detached are ignored.
        if (getActivity() == null) return;

        // ローディング解除
        hideLoading();

        // Updated before any dialog appears, so an empty list shows the no-content message.
        updateEmptyState();

        // Errors of this kind show a titled error dialog instead of the base-class handling.
        if (ApiError.isMemberNegaError(apiErrorInfo)) {
            String errorMessage = ApiError.getDisplayMessage(getActivity(), statusCode, apiErrorInfo);
            CommonDialogFactory.showErrorWithTitle(295,
                    this, getFragmentManager(), errorMessage, false);
        } else {
            if (transId == 301) {
                // A banner failure goes to the base handler and no pickup request follows.
                super.onResponseError(transId, statusCode, apiErrorInfo, t);
            } else {
                // A failed pickup page still appends anything buffered, which also clears the
                // loading flag so a later bottom reach can request again.
                appendItems();
            }
        }
    }

    @Override
    public void onResponseSuccess(int transId, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(transId, statusCode, responseModel);

        // The base handler runs before this check, so it still sees responses that arrive after
        // detach.
        if (getActivity() == null) return;

        // ローディング解除
        hideLoading();

        if (transId == 301) {
            BannerInfo bannerInfo = new BannerInfo();

            GetBannerContentResponse response = (GetBannerContentResponse) responseModel;
            if (response != null && response.getServiceInfo() != null
                    && ((BannerContentInfo) response.getServiceInfo()).getBannerCntnsInfoLst() != null) {
                // bannerInfos is replaced by a new list, so the adapter receives it through
                // setBanners and not through the list it was built with.
                bannerInfos = bannerInfo.getBannerInfoList(((BannerContentInfo) response.getServiceInfo()).getBannerCntnsInfoLst());

                if (adapter != null) {
                    indicatorDecoration.setHasBanner(true);
                    adapter.setBanners(bannerInfos);
                }
            } else {
                indicatorDecoration.setHasBanner(false);
            }

            // The first pickup page is requested after every banner response, with or without
            // banners, so banners load before pickups.
            requestPickupContents();
        } else if (transId == 302) {
            PickupInfo pickupInfo = new PickupInfo();

            GetRecomendContentListResponse response = (GetRecomendContentListResponse) responseModel;
            // A page with contents is buffered, and its last-line info becomes the cursor for the
            // next request.
            if (response != null && response.hasContents()) {
                pendingPickupItems.addAll(pickupInfo.getPickupInfoList(
                        getContext(), pickupContentHolder.getStore(), response.getContents()));

                pickupContentHolder.updateLastLineInfos(response.getLastLineInfos());
            } else {
                // An empty or missing page ends paging, because onReachedBottom checks hasMore.
                pickupContentHolder.setHasMore(false);
            }

            // Runs for empty pages too, so the loading flag is always cleared after a pickup
            // response.
            appendItems();
        }
    }

    /**
     * コンテンツ選択時に呼び出されます。
     */
    @Override
    public void onPickupClicked(final String url, final int type, final String articleTitle) {
        // スクリーンコンテキスト保存
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getString(R.string.screen_name_home_pickup));

        // コンテンツ遷移
        openUrlOrDeepLink(url, getString(R.string.screen_name_home_pickup_article, articleTitle),
                getString(R.string.screen_name_home_pickup), type == 2);
    }

    /**
     * ページリクエスト時に保留中のコンテンツを追加します。
     */
    @Override
    public void onNetworkError(final int pageNumber) {
        if (getActivity() == null) return;

        // ローディング解除
        hideLoading();

        // The counter is reset to 0 by reloadIfLoading and onReachedBottom. For example, after one
        // reset, two network errors call the base handler once, for the first error only.
        synchronized (this) {
            if (pageRequestCount == 0) {
                super.onNetworkError(pageNumber);
            }

            pageRequestCount++;
        }

        // Buffered items are shown even though the request failed.
        appendItems();
    }

    /**
     * バナーがクリックされたときに呼び出されます。
     */
    @Override
    public void onBannerClick(final String url) {
        Logger.debug("BannerLink : " + url);

        openUrlOrDeepLink(url, getString(R.string.screen_name_home_pickup_banner),
                getString(R.string.screen_name_home_pickup), false);
    }

    /**
     * 次のページのコンテンツを読み込みます。
     */
    @Override
    public void onReachedBottom() {
        // The next page is requested only after initial content exists and the paging manager
        // reports more pages.
        if (adapter != null && !adapter.isEmpty() && pickupContentHolder != null && pickupContentHolder.hasMore()) {
            // ページ数リクエストクリア
            pageRequestCount = 0;

            if (hasNetwork()) {
                requestPickupContents();
            } else {
                // Without a network, an error dialog is shown instead of a request.
                CommonDialogFactory.showDefaultError(getFragmentManager());
                updateEmptyState();
            }
        }
    }

    /**
     * The loading flag blocks a second page request until appendItems clears it.
     */
    private void requestPickupContents() {
        // 部品の準備ができていない場合は処理しない
        if (getActivity() == null || loading) return;

        // コンテンツ読み込み状態設定
        if (pickupContentHolder == null) return;
        loading = true;

        SEJApplication application = getSEJApplication();
        if (application == null) return;

        final String memberIdString = application.getMemberId();
        String guestIdString = application.getPopinfoId();

        String memberFlag = "1";
        if (memberIdString != null) {
            memberFlag = "0";
            guestIdString = null;
        }

        // ローディング開始
        showLoading();

        // コンテンツ情報読み込み
        PickupContentManager.PickupContentStore params = pickupContentHolder.getStore();
        // The page size and the last recommend info from the paging store act as the cursor for
        // the next page.
        GetRecomendContentListCall.newInstance(application, 302, memberIdString, guestIdString,
                memberFlag, params.getPageSize(), params.getLastRecommendInfo(), this);
    }

    /**
     * リクエストした件数分のコンテンツを追加します。
     */
    private void appendItems() {
        // 部品の準備ができていない場合は処理しない
        if (adapter == null) return;

        // Taken before merging so the newly inserted range can be computed.
        int previousItemCount = adapter.getItemCount();

        pickupItems.addAll(pendingPickupItems);
        adapter.setPickups(pickupItems);
        // Starts a fresh buffer for the next page; the merged items now live only in pickupItems.
        pendingPickupItems = new ArrayList<>();

        // コンテンツ読み込み状態クリア
        loading = false;

        // データを更新
        if (previousItemCount <= 1 || previousItemCount >= adapter.getItemCount()) {
            // A full refresh is used when the adapter held at most one item before, or when the
            // count did not grow.
            adapter.notifyDataSetChanged();
        } else {
            // For example, going from 5 items to 9 inserts 4 items starting at position 5.
            adapter.notifyItemRangeInserted(previousItemCount, adapter.getItemCount() - previousItemCount);
        }

        updateEmptyState();
    }

    /**
     * メッセージ表示を切り替えます。
     */
    private void updateEmptyState() {
        // A missing adapter is treated the same as an empty one.
        if (adapter == null || adapter.getItemCount() == 0) {
            noContentMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noContentMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ページングコンテンツオプションを初期化します。
     */
    private void initPickupContents() {
        Activity activity = getActivity();
        // Stays null when no activity is attached; loading is still reset.
        pickupContentHolder = activity != null
                ? new PickupContentManager(getAppProperty().getPickupContents())
                : null;

        // コンテンツ読み込み状態初期化
        loading = false;
    }
}
