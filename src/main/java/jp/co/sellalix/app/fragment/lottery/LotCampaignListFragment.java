/*
 * Shows lottery targets and running lottery campaigns in one two-column grid. Each resume clears
 * the three lists and requests the target list (301). Its success handler keeps up to four targets
 * and the total count text, then requests the first campaign page (300). The campaign handler
 * appends campaigns, decides whether more pages exist, refreshes the adapter, and may scroll or
 * follow a pending deep link. Reaching the bottom of the list requests the next page with the last
 * paging info. The flags navigating, loadingMore, targetsLoaded and campaignsLoaded coordinate
 * paging, the reload after returning from another screen, and the empty view.
 */
package jp.co.sellalix.app.fragment.lottery;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiError;
import app.api.lottery.GetLotCampaignList;
import app.api.lottery.GetLotTargetList;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.lotcampaign.detail.CampaignAndTargetListAdapter;
import jp.co.sellalix.app.fragment.campaign.decoration.CampaignSpacingDecoration;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignListResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotTargetListResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotCampaignInfo;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotTargetCampaignInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDispInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotTargetDispInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignInfo;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * 開催中のキャンペーン一覧・抽選申込可能な抽選対象一覧のフラグメント
 */
public class LotCampaignListFragment extends BaseFragment implements CampaignAndTargetListAdapter.LotTargetCampaignListener, ActivityResultCallback {

    /**
     * Column count of the grid; full-width rows return this value from the span lookup, card cells
     * return 1.
     */
    private static int spanCount = 2;

    /**
     * Set false when the loaded campaigns reach the server total or a campaign response is empty;
     * reset to true on each online resume.
     */
    private boolean hasNextPage;

    private RecyclerView recyclerView;
    private CampaignAndTargetListAdapter adapter;

    /**
     * Service info of the last campaign page, passed back as the paging input for the next page
     * request.
     */
    private HoldLotCampaignInfo campaignListInfo;
    private HoldLotTargetCampaignInfo targetListInfo;

    /**
     * These list objects are created once in onCreate and handed to the adapter's constructor, so
     * they are cleared and refilled in place rather than replaced.
     */
    private ArrayList<LotCampaignInfo> campaigns;
    private ArrayList<LotTargetInfo> targets;
    /**
     * Holds at most one element, the total target count as text, or "0" when the target response
     * is empty.
     */
    private ArrayList<String> targetCountTexts;

    /**
     * Campaign count recorded when the user leaves via a tap; the reload after returning pages
     * until the list is longer than this.
     */
    private int campaignCountBeforeLoad = 0;
    /**
     * True from a target, campaign or show-all tap until a campaign response finishes all its
     * paging; it suppresses scroll paging and the one-time scroll.
     */
    private boolean navigating = false;
    /**
     * Blocks the scroll listener from issuing a second page request while one is in flight.
     */
    private boolean loadingMore = false;

    /**
     * Makes the scroll_flg scroll happen only on the first campaign response, not after later
     * reloads.
     */
    private boolean initialLoadDone = false;

    private FrameLayout noDataView;
    /**
     * updateEmptyView keeps the no-data view up until both of these flags are set.
     */
    private boolean targetsLoaded = false;
    private boolean campaignsLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasNextPage = true;

        // Created here and not in onCreateView, so they outlive view recreation just as the
        // adapter does.
        campaigns = new ArrayList<>();
        targets = new ArrayList<>();
        targetCountTexts = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lotcampaign_list, container, false);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending deep link action still held by the application once this screen is
        // destroyed.
        getApp().clearPendingDeepLinkAction();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        isCreated = isMenuVisible();
        super.onResume();

        // Detached fragment: skip the reload.
        if (getActivity() == null) return;

        // Every resume, including a return from a detail or web screen, rebuilds both lists from
        // the first page; the loaded flags are reset so partial data cannot hide the empty view.
        campaigns.clear();
        targets.clear();
        targetCountTexts.clear();

        targetsLoaded = false;
        campaignsLoaded = false;
        // Restored here because updateEmptyView only ever hides the list and never shows it again.
        recyclerView.setVisibility(View.VISIBLE);

        if(isNetworkConnected()) {
            Logger.logInfo("gokoichi isOnline ");
            noDataView.setVisibility(View.GONE);
            hasNextPage = true;

            // Targets are requested first; the campaign request is chained from the target success
            // handler, so the adapter sees targets before campaigns.
            loadTargetList(301);
        }
        else {
            // Offline: both loaded flags are false, so the no-data view is shown and the list
            // hidden.
            updateEmptyView();
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);

        limitVerticalFling(recyclerView);

        // onResume uses this view, which relies on onViewCreated running before it.
        noDataView = (FrameLayout) view.findViewById(R.id.noDataMessageView);

        SEJApplication app = getApp();
        if (app != null){
            app.sendAppsFlyerEvent(getString(R.string.appsflyer_event_lottery_campaign_list));
        }
    }

    /**
     * A null paging info requests the first page.
     */
    private void loadCampaignList(int apiId) {
        requestCampaignList(apiId, null);
    }

    private void requestCampaignList(int apiId, HoldLotCampaignInfo holdLotCampaignInfo) {
        stopLoading();
        String sessionId = getSessionId();
        // The request is registered under its apiId with this fragment as callback; results come
        // back to onResponseSuccess, onResponseError or onNetworkError with the same id.
        putPendingFragment(apiId, GetLotCampaignList.create(getActivity(), apiId, sessionId, holdLotCampaignInfo, this));
    }

    private void loadTargetList(int apiId) {
        requestTargetList(apiId, null);
    }

    private void requestTargetList(int apiId, HoldLotTargetCampaignInfo holdLotTargetCampaignInfo) {
        stopLoading();
        String sessionId = getSessionId();
        putPendingFragment(apiId, GetLotTargetList.create(getActivity(), apiId, sessionId, holdLotTargetCampaignInfo, this));
    }

    @Override
    public void onResponseSuccess(int apiId, int resultCode, ResponseModel response) {
        super.onResponseSuccess(apiId, resultCode, response);

        if (apiId == 300) {
            // An empty response ends paging but still falls through to the refresh, flag reset and
            // deep link steps below.
            if (response == null || response.getServiceInfo() == null) {
                hasNextPage = false;

            } else {
                GetLotCampaignListResponse campaignListResponse = (GetLotCampaignListResponse) response;
                campaignListInfo = campaignListResponse.getServiceInfo();

                // キャンペーン
                ArrayList<LotCampaignDispInfo> campaignList = campaignListInfo.getLotCampaignTopList();
                if (campaignList != null && campaignList.size() > 0) {
                    for (LotCampaignDispInfo src : campaignList) {
                        if (src != null) {
                            LotCampaignInfo dest = new LotCampaignInfo(src);
                            campaigns.add(dest);
                        }
                    }
                }

                // Example: totalNum 25; after pages of 20 and 5, the count is 25 ≥ 25, so no
                // further page is requested.
                if (campaigns.size() >= campaignListInfo.getTotalNum()) {
                    hasNextPage = false;
                }

                // After a return, the reload starts from page one; while the list is not longer
                // than before leaving, the next page is fetched at once. Example: 40 before, pages
                // of 20: 20 and then 40 each trigger a request, and 60 stops. The return skips the
                // refresh and flags, so navigating stays true until the last page arrives.
                if (hasNextPage && navigating &&
                        campaignCountBeforeLoad != 0 && campaigns.size() <= campaignCountBeforeLoad) {
                    // next page
                    requestCampaignList(300, campaignListInfo);
                    return;
                }
            }

            // The adapter is refreshed only when at least one list has items.
            if(!targets.isEmpty() || !campaigns.isEmpty()) {
                adapter.splitCampaigns();
                adapter.notifyDataSetChanged();
            }

            endLoading();

            // Positions follow the span lookup layout: with n targets the campaign title is at n+3
            // (4 targets give 7); without targets it is at 2.
            if (!initialLoadDone && !navigating && !campaigns.isEmpty()) {
                if (getArguments() != null && getArguments().getBoolean("scroll_flg")) {
                    int position;
                    if (!targets.isEmpty()) {
                        position = targets.size() + 3;
                    } else {
                        position = 2;
                    }
                    recyclerView.scrollToPosition(position);
                }
            }

            // Page completed: paging and navigation flags are cleared and the first-load scroll is
            // not repeated.
            loadingMore = false;
            navigating = false;
            initialLoadDone = true;

            // Set even for an empty response so updateEmptyView can decide between the list and
            // the no-data view.
            campaignsLoaded = true;

            updateEmptyView();

            Logger.logWithTag("GetLotCampaignListResponse", response);

            /** 抽選キャンペーンリンク経由で抽選詳細画面へ遷移 */
            if (getApp() != null) {
                // True means nothing was pending or a campaign-detail link was processed, so the
                // action is cleared; any other pending action stays pending.
                if (handleCampaignDetailLink()) {
                    getApp().clearPendingDeepLinkAction();
                }
            }
        } else if (apiId == 301) {
            try{
                // Empty response: count text becomes "0" and targets stay empty, since onResume
                // cleared them.
                if (response == null || response.getServiceInfo() == null) {
                    targetCountTexts.clear();
                    targetCountTexts.add("0");
                } else {
                    GetLotTargetListResponse targetListResponse = (GetLotTargetListResponse) response;
                    targetListInfo = targetListResponse.getServiceInfo();

                    // 参加対象
                    ArrayList<LotTargetDispInfo> targetList = targetListInfo.getLotTargetTopList();
                    if (targetList != null && targetList.size() > 0) {
                        for (LotTargetDispInfo src : targetList) {
                            if (src != null) {
                                // 抽選対象
                                if (targets.size() < 4) {
                                    LotTargetInfo dest = new LotTargetInfo(src);
                                    targets.add(dest);
                                }
                            }
                        }
                    }

                    // Keeps the list at a single element, replacing rather than appending the
                    // count.
                    if (targetCountTexts.isEmpty()) {
                        targetCountTexts.add(String.valueOf(targetListInfo.getTotalNum()));
                    }else {
                        targetCountTexts.set(0, String.valueOf(targetListInfo.getTotalNum()));
                    }

                }

                targetsLoaded = true;

                Logger.logWithTag("GetLotTargetListResponse", response);

                // Chains the first campaign page after the target list is processed.
                loadCampaignList(300);
            }catch (Exception e){
                endLoading();
            }
        }
    }

    private void setupRecyclerView(View layout) {

        recyclerView = (RecyclerView) layout.findViewById(R.id.lotCampaignRecyclerView);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Full-width rows with n targets and some campaigns: 0 (target title), n+1 and n+2
                // (link rows), n+3 (campaign title). With 4 targets these are 0, 5, 6, 7. With
                // campaigns only: 0, 1, 2. With targets only: 0, n+1, n+2. With neither: 0. Every
                // other position is a one-column card.
                int targetTitle=0;
                int campaignTitle=0;
                int arrowLinkCellNum=0;
                int arrowLinkCellPostion=0;

                if(!targets.isEmpty() && !campaigns.isEmpty()) {
                    targetTitle=0;
                    arrowLinkCellNum = targets.size()+1;
                    arrowLinkCellPostion = arrowLinkCellNum+1;
                    campaignTitle = arrowLinkCellPostion+1;

                }else if(targets.isEmpty() && !campaigns.isEmpty()){
                    arrowLinkCellPostion=1;
                    campaignTitle=2;

                }else if(!targets.isEmpty() && campaigns.isEmpty()){
                    targetTitle=0;
                    arrowLinkCellNum = targets.size()+1;
                    arrowLinkCellPostion = arrowLinkCellNum+1;
                }

                if(position == targetTitle || position == arrowLinkCellNum || position == arrowLinkCellPostion || position == campaignTitle) {
                    return spanCount;
                }else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter is created once per fragment instance and reattached when the view is
        // recreated, keeping the same lists.
        if (adapter == null) {
            adapter = new CampaignAndTargetListAdapter(getActivity(), this, campaigns, targets, targetCountTexts);
        }
        recyclerView.setAdapter(adapter);

        CampaignSpacingDecoration decoration = new CampaignSpacingDecoration(getActivity());
        decoration.setAdapter(adapter);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A page request is already running.
                if (loadingMore) {
                    return;
                }

                // GridLayoutManager extends LinearLayoutManager, so the cast holds. The end is
                // reached when first visible position plus child count equals the item count.
                // Example: 22 + 8 = 30 items means load more.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (adapter.getItemCount() == recyclerView.getChildCount() + layoutManager.findFirstVisibleItemPosition()) {
                    if (!navigating) {
                        // Needs paging info from an earlier page and at least one campaign; no
                        // paging while a navigation tap is pending.
                        if (hasNextPage && campaignListInfo != null && !campaigns.isEmpty()) {
                            loadingMore = true;
                            // Load next page
                            requestCampaignList(300, campaignListInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onShowAllClicked() {
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        // Recorded so the reload after the modal returns can restore at least this many campaigns
        // (see the paging check in onResponseSuccess).
        campaignCountBeforeLoad = campaigns.size();
        navigating = true;

        // GA送る
        getApp().sendGaHitOrScreen(getString(R.string.event_category_lottery_list),
                getString(R.string.event_action_show_lottery_target_list_tap),null);
        // Opens the full target list as a modal with request code 102.
        startModalForResult(102, LotTargetCampaignListFragment.class);
    }

    @Override
    public void onCampaignClicked(LotCampaignInfo campaign) {
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        campaignCountBeforeLoad = campaigns.size();
        navigating = true;

        // A display value of "1" or "2" selects one analytics action; any other value, including
        // null, selects the other.
        if("1".equals(campaign.getDispMttrRepNecessity()) || "2".equals(campaign.getDispMttrRepNecessity())) {
            // GA送る
            getApp().sendGaHitOrScreen(getString(R.string.event_category_lottery_list),
                    getString(R.string.event_action_lottery_list_poicolle), campaign.getId());

        }else{
            // GA送る
            getApp().sendGaHitOrScreen(getString(R.string.event_category_lottery_list),
                    getString(R.string.event_action_lottery_list_lottery), campaign.getId());
        }

        // マスター情報の保存
        AppPreferences.setLotCampaignDetailDispMttrRep(getContext(), campaign.getDispMttrRepNecessity());

        // Opened with request code 100 and only the campaign id; the display value was stored in
        // preferences just before.
        startFragmentWithBundle(100, LotCampaignDetailFragment.class,
                LotCampaignDetailFragment.newInstance(campaign.getId()));

    }

    @Override
    public void onTargetClicked(LotTargetInfo target) {
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        campaignCountBeforeLoad = campaigns.size();
        navigating = true;

        // GA送る
        getApp().sendGaHitOrScreen(getString(R.string.event_category_lottery_list),
                getString(R.string.event_action_lottery_list_arrival), target.getId());

        // Building these arguments also sets the web fragment's static lotteryCampaignId, which
        // its onCreateView puts in a cookie.
        startFragmentWithBundle(101, LotteryWebFragment.class,
                LotteryWebFragment.createArgsFromTargetInfo(getContext(), target, getSessionId()));

    }

    @Override
    public void onNetworkError(int apiId) {
        // Only the campaign request clears loadingMore, so scrolling can retry the page.
        if (apiId == 300) {
            loadingMore = false;
        }
        updateEmptyView();
        super.onNetworkError(apiId);
    }

    @Override
    public void onResponseError(int apiId, int statusCode, CommonInfo commonInfo, MbaasException exception) {
        // Campaign and target failures both clear paging and show the no-data view, since the
        // matching loaded flag stays false.
        endLoading();

        if (apiId == 300 || apiId == 301) {
            loadingMore = false;
            updateEmptyView();
        }

        // Member errors show their own dialog with request code 298 and skip the base error
        // handling.
        if (ApiError.isMemberNegaError(commonInfo)) {
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
            return;
        }

        super.onResponseError(apiId, statusCode, commonInfo, exception);
    }

    public void updateEmptyView() {
        // Shown when either list has not finished loading or both are empty. Example: targets
        // loaded empty and the campaign request failed leaves campaignsLoaded false, so the
        // no-data view appears.
        if (!targetsLoaded || !campaignsLoaded || (targets.isEmpty() && campaigns.isEmpty())) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_campaign_list);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_lottery_list);
    }

    private boolean handleCampaignDetailLink() {
        SEJApplication app = getApp();
        UrlUtils.DeepLinkAction action = app.getPendingDeepLinkAction();
        // Nothing pending counts as handled, so the caller's clear is harmless.
        if (action == null) {
            return true;
        }
        switch (action) {
            case LotCampaignDetail:
                try {
                    String campaignId = null;
                    stopLoading();
                    Uri uri = app.getDeepLinkUri();
                    // Without this query parameter no screen opens, but the link still counts as
                    // handled.
                    campaignId = uri.getQueryParameter("lottery_campaign_id");
                    getApp().setReferrerCode(null);

                    // GA送る
                    app.sendGaHitOrScreen(getString(R.string.event_category_lot_campaign_link),
                            getString(R.string.event_action_lot_campaign_detail), campaignId);

                    if (campaignId != null) {
                        // Copies the display value of the matching loaded campaign into
                        // preferences; if it is not among the loaded pages, the stored value is
                        // left as is and the detail still opens.
                        for (LotCampaignInfo target : campaigns) {
                            if (target.getId().equals(campaignId)) {
                                AppPreferences.setLotCampaignDetailDispMttrRep(getContext(), target.getDispMttrRepNecessity());
                                break;
                            }
                        }

                        // 詳細へ遷移
                        startFragmentWithBundle(100, LotCampaignDetailFragment.class,
                                LotCampaignDetailFragment.newInstance(campaignId));
                    }

                    endLoading();
                } catch (Exception e) {
                    Logger.logInfo(e.getMessage());
                }

                return true;

            // Other deep link actions are left for whatever screen handles them.
            default:
                return false;
        }
    }
}
