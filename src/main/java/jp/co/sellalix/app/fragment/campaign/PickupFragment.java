/*
 * Shows a two-column staggered list of banners followed by pickup entries, loaded in two steps.
 * reloadIfLoading on an empty adapter requests banners (code 301), and a successful banner
 * response then requests the first pickup page (code 302). Later pages are requested from
 * onReachedBottom. Pickup results collect in pendingPickupList until appendPendingPickups moves
 * them into pickupList, pushes the list to the adapter and refreshes the empty message. The
 * loading flag, the store's hasMore and hasMoreContent together gate further page requests.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.adapter.PickupBannerAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.banner.BannerContentInfo;
import jp.co.sellalix.app.model.api.response.banner.GetBannerContentResponse;
import jp.co.sellalix.app.model.api.response.pickup.GetRecomendContentListResponse;
import jp.co.sellalix.app.model.app.topic.BannerInfo;
import jp.co.sellalix.app.model.app.topic.PickupInfo;
import jp.co.sellalix.app.util.ReviewHelper;
import jp.co.sellalix.app.view.BannerViewPager;
import jp.co.sellalix.app.view.SEJToolbar;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.banner.BannerContentTask;
import app.recommend.content.GetRecomendContentListCall;
import app.dialog.ErrorDialogFragment;
import sinm.oc.mz.exception.MbaasException;

public class PickupFragment extends BaseFragment implements PickupBannerAdapter.PickupListener, BannerViewPager.BannerClickListener, ApiResponseListener, ScrollListener.BottomReachedListener {

    private List<BannerInfo> bannerList;
    private PickupBannerAdapter pickupAdapter;

    private BannerItemDecoration bannerDecoration;

    private List<PickupInfo> pickupList;

    private List<PickupInfo> pendingPickupList;

    /**
     * Counts network errors since the last reset in reloadIfLoading or onReachedBottom; only at
     * zero is the error passed to the base class, so repeated failures are reported once.
     */
    private int pendingRequestCount;
    /**
     * True while a page is being requested; it blocks another loadPickupPage. Cleared by
     * appendPendingPickups, initPickupStore and a 302 response with a non-success result code.
     */
    private boolean loading;

    private RecyclerView recyclerView;
    private View emptyMessageView;

    private PickupContentManager pickupStore;
    /**
     * Set to false once a page returns between 1 and 19 entries and never set back here, so
     * onReachedBottom stops requesting pages after that.
     */
    private boolean hasMoreContent = true;

    private void updateEmptyState()
    {
        // The non-empty branch hides the message and shows the list again.
        if (pickupAdapter == null || pickupAdapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadPickupPage() {
        //loadingガード
        if (getActivity() == null || loading || pickupStore == null) {
            return;
        }

        loading = true;

        SEJApplication sejApp = getSejApplication();
        if (sejApp == null) {
            return;
        }

        String loginToken = sejApp.getLoginToken();
        String popinfoId = sejApp.getPopinfoId();
        String loginFlg;
        // Logged-in requests send no popinfo id and flag "0"; guest requests send the popinfo id
        // with flag "1".
        if (loginToken != null) {
            popinfoId = null;
            loginFlg = "0";
        } else {
            loginFlg = "1";
        }

        endLoading();

        // This local shadows the field; its cursor is null on the first page and taken from the
        // previous response afterwards.
        PickupContentManager.PickupContentStore pickupStore = this.pickupStore.getStore();
        // The result comes back through this fragment's listener methods with requestCode 302.
        GetRecomendContentListCall.newInstance(sejApp, 302, loginToken, popinfoId, loginFlg, pickupStore.getPageSize(), pickupStore.getLastRecommendInfo(), this);
    }

    private void initPickupStore() {
        if (getActivity() != null) {
            AppProperty appProperties = getAppProperty();
            // Replacing the store also restarts paging: hasMore becomes true and the cursor is
            // cleared.
            pickupStore = new PickupContentManager(appProperties.getPickupContents());
        } else {
            pickupStore = null;
        }

        loading = false;
    }

    private void appendPendingPickups() {
        if (pickupAdapter != null) {
            // The count is taken before the append so the newly inserted range can be computed
            // below.
            int oldCount = pickupAdapter.getItemCount();

            pickupList.addAll(pendingPickupList);

            pickupAdapter.setPickups(pickupList);

            // A new empty list ensures the same entries are not appended twice by a later flush.
            pendingPickupList = new ArrayList<>();

            loading = false;

            // A range insert is used only when the adapter already held more than one item and
            // grew; e.g. 21 growing to 41 notifies 20 items inserted at 21. A first load or no
            // growth redraws everything.
            if (oldCount > 1 && oldCount < pickupAdapter.getItemCount()) {
                pickupAdapter.notifyItemRangeInserted(oldCount, pickupAdapter.getItemCount() - oldCount);
            } else {
                pickupAdapter.notifyDataSetChanged();
            }

            updateEmptyState();
        }
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.tab_new_topics_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lists must exist before onViewCreated, which hands them to the adapter.
        bannerList = new ArrayList<>();
        pickupList = new ArrayList<>();
        pendingPickupList = new ArrayList<>();

        initPickupStore();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup, container, false);
    }

    @Override
    public void onNetworkError(int requestCode) {
        if (getActivity() == null) {
            return;
        }

        endLoading();

        // The counter check and increment happen together under the fragment's lock.
        synchronized (this) {
            if (pendingRequestCount == 0) {
                super.onNetworkError(requestCode);
            }

            pendingRequestCount++;
        }

        // Any pending entries are still flushed, so the list and empty state refresh after a
        // failure.
        appendPendingPickups();
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel result) {
        super.onResponseSuccess(requestCode, statusCode, result);

        if (getActivity() == null) {
            return;
        }

        endLoading();

        if (requestCode == 301) {
            BannerInfo bannerInfo = new BannerInfo();

            GetBannerContentResponse response = (GetBannerContentResponse) result;
            // Banners are used only when the service info and its list are present; otherwise the
            // decoration treats positions 0 and 1 as normal grid items.
            if (response != null && response.getServiceInfo() != null && ((BannerContentInfo)response.getServiceInfo()).getBannerCntnsInfoLst() != null) {
                bannerList = bannerInfo.getBannerInfoList(((BannerContentInfo)response.getServiceInfo()).getBannerCntnsInfoLst());
                if (pickupAdapter != null) {
                    bannerDecoration.setHasBanner(true);
                    pickupAdapter.setBanners(bannerList);
                }
            } else {
                bannerDecoration.setHasBanner(false);
            }

            // The first pickup page is requested after a successful banner response whether or not
            // banners were found.
            loadPickupPage();
        } else if (requestCode == 302) {
            PickupInfo pickupInfo = new PickupInfo();

            GetRecomendContentListResponse response = (GetRecomendContentListResponse) result;
            CommonInfo commonInfo = response.getCommonInfo();
            List<PickupInfo> pickupInfoList = new ArrayList<>();

            List<?> cntntInfos = response.getContents();
            // E.g. 20 entries keeps paging on and 7 entries turns it off; a null or empty list
            // leaves the flag unchanged.
            if(cntntInfos != null && !cntntInfos.isEmpty() && cntntInfos.size() < 20) hasMoreContent = false;

            // Result codes "000" and "050" are both handled as success.
            if ("000".equals(commonInfo.getResultCode()) || "050".equals(commonInfo.getResultCode())) {
                if (response != null && response.hasContents()) {
                    // Entries are converted using the store, which supplies labels and icons by
                    // type.
                    pickupInfoList = pickupInfo.getPickupInfoList(getContext(), pickupStore.getStore(), response.getContents());
                    pendingPickupList.addAll(pickupInfoList);
                    pickupStore.updateLastLineInfos(response.getLastLineInfos());
                } else {
                    // With no contents the store stops paging, and onReachedBottom then returns
                    // early.
                    pickupStore.setHasMore(false);
                }

                appendPendingPickups();
            } else {
                // Any other result code shows the server's message in a dialog with request code
                // 402.
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), commonInfo.getDialogErrorMessage(), false);

                loading = false;

                updateEmptyState();
            }
        }
    }

    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException me) {
        if (getActivity() == null) {
            return;
        }

        endLoading();

        updateEmptyState();

        // A member-related error shows its own dialog for any request. Other errors go to the base
        // class, and only non-banner errors then flush pending entries.
        if (ApiError.isMemberNegaError(commonInfo)) {
            FragmentActivity activity = getActivity();
            String message = ApiError.getDisplayMessage(activity, statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
        } else if (requestCode == 301) {
            super.onResponseError(requestCode, statusCode, commonInfo, me);
        } else {
            super.onResponseError(requestCode, statusCode, commonInfo, me);

            appendPendingPickups();
        }
    }

    @Override
    public void reloadIfLoading() {
        super.reloadIfLoading();

        if (pickupAdapter == null) {
            return;
        }

        // An empty adapter triggers a full reload starting with banners; otherwise the list is
        // redrawn and scrolled to the top.
        if (pickupAdapter.isEmpty()) {
            SEJApplication sejApp = getSejApplication();
            if (sejApp == null) {
                return;
            }

            if (pickupStore == null) {
                // The store can still be null if there was no activity when onCreate ran
                // initPickupStore.
                pickupStore = new PickupContentManager(sejApp.getAppProperty().getPickupContents());
            }

            String loginToken = sejApp.getLoginToken();
            String popinfoId = sejApp.getPopinfoId();
            String loginFlg;
            if (loginToken != null) {
                popinfoId = null;
                loginFlg = "0";
            } else {
                loginFlg = "1";
            }

            // Reset so that the first network error of this reload reaches the base class.
            pendingRequestCount = 0;

            endLoading();

            // Banner request with code 301; its success handler chains to the first pickup page.
            putPendingFragment(301, BannerContentTask.create(sejApp, 301, loginToken, popinfoId, loginFlg, this));
        } else {
            pickupAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);

        // Two vertical columns; the ScrollListener calls onReachedBottom on this fragment.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ScrollListener(this));

        // The adapter is built only once and keeps its data when the view is recreated.
        if (pickupAdapter == null) {
            pickupAdapter = new PickupBannerAdapter(getActivity().getApplicationContext(), this, this, pickupList, bannerList);
        }

        recyclerView.setAdapter(pickupAdapter);
        // Each new view gets a fresh decoration whose banner flag stays false until a banner
        // response sets it.
        bannerDecoration = new BannerItemDecoration(getActivity());
        recyclerView.addItemDecoration(bannerDecoration);

        emptyMessageView = view.findViewById(R.id.noContentMessage);
    }

    @Override
    public void onResume() {
        super.onResume();

        getSejApplication().sendScreenName(getString(R.string.screen_name_topics_pickup));
    }

    @Override
    public void onPickupClicked(String itemUrl, int type, String itemName) {
        // The analytics URL is reduced by a helper for sms, gift and survey scheme links; any
        // other URL is sent as is.
        String urlForGa = "";
        if (isSchemeUrl(itemUrl)) {
            if (itemUrl.contains(getString(R.string.url_scheme_host_sms))) {
                urlForGa = parseSmsOrGiftUrl(itemUrl);
            } else if (itemUrl.contains(getString(R.string.url_scheme_host_gift))) {
                urlForGa = parseSmsOrGiftUrl(itemUrl);
            } else if (itemUrl.contains(getString(R.string.url_scheme_host_survey))) {
                urlForGa = parseSurveyUrl(itemUrl);
            } else {
                urlForGa = itemUrl;
            }
        } else {
            urlForGa = itemUrl;
        }

        getSejApplication().sendGaHitOrScreen("Campaign", getString(R.string.event_action_topics_pickup), urlForGa);
        ReviewHelper.markPending();
        AppPreferences.setPreDeeplinkInfo(getContext(), getString(R.string.screen_name_topics_pickup));
        // The raw item URL is opened, and type 2 is passed to handleDeepLink as a true flag.
        handleDeepLink(itemUrl, getString(R.string.screen_name_home_pickup_article, itemName), getString(R.string.screen_name_topics_pickup), type == 2);
    }

    @Override
    public void onBannerClick(String url) {
        Logger.logInfo("BannerLink : " + url);
        // Banner clicks reduce only sms and gift scheme links, and the reduced URL is also what
        // gets opened.
        String urlForGa = url;
        if (isSchemeUrl(url)){
            if(url.contains(getString(R.string.url_scheme_host_sms))){
                urlForGa = parseSmsOrGiftUrl(url);
            } else if(url.contains(getString(R.string.url_scheme_host_gift))){
                urlForGa = parseSmsOrGiftUrl(url);
            }
        }
        getSejApplication().sendGaHitOrScreen("Campaign", getString(R.string.event_action_topics_pickup), urlForGa);
        ReviewHelper.markPending();
        handleDeepLink(urlForGa, getString(R.string.screen_name_home_pickup_banner), getString(R.string.screen_name_topics_pickup), false);
    }

    @Override
    public void onReachedBottom() {
        // Nothing is requested before the first load, without a store, or after the store reports
        // no more pages.
        if (pickupAdapter == null || pickupAdapter.isEmpty() || pickupStore == null || !pickupStore.hasMore()) {
            return;
        }

        // The event counts loaded pages; e.g. 41 items gives ceil(2.05) = 3, sent as "Scroll3".
        int count = (int) Math.ceil((double) pickupAdapter.getItemCount() / 20);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_pickup), "Scroll" + count, null);

        // Reset so that a network error on this page request reaches the base class.
        pendingRequestCount = 0;

        if (isNetworkConnected()) {
            // A page is requested only while hasMoreContent holds; offline, an error dialog shows
            // instead.
            if(hasMoreContent) {
                loadPickupPage();
            }
        } else {
            // オフライン時はエラーダイアログを表示する
            ErrorDialogFragment.showDefaultError(getFragmentManager());
            updateEmptyState();
        }
    }
}
