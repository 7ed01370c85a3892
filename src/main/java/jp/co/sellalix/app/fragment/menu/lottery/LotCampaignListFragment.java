/*
 * Shows a two-tab lottery list in one RecyclerView. The left tab lists targets from
 * GetLotTargetList (sub id 301), and the right tab lists campaigns from GetLotCampaignList (sub id
 * 300). Both tabs use CampaignAndTargetListAdapter, which is given the same campaigns and targets
 * lists this fragment fills. Reaching the bottom requests the next page, passing back the last
 * response's hold info as a continuation marker. hasMore stops paging once a page has fewer than
 * 20 entries or none. Display changes go through updateState: after a tab switch isReady is false
 * and states are held in pendingState, until scrollCheckTask finds the list idle and applies them.
 */
package jp.co.sellalix.app.fragment.menu.lottery;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.api.lottery.GetLotCampaignList;
import app.api.lottery.GetLotTargetList;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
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
import jp.co.sellalix.app.view.TransparentSwitchView;

import sinm.oc.mz.exception.MbaasException;

/** 一覧(抽選中 / 参加可能) */
public class LotCampaignListFragment extends BaseFragment implements ActivityResultCallback,
        ScrollListener.BottomReachedListener,
        CampaignAndTargetListAdapter.LotTargetCampaignListener,
        TransparentSwitchView.OnSwitchListener {

    /**
     * The service info from the last campaign response, passed back as the continuation marker for
     * the next campaign page; it stays null until a first page has arrived.
     */
    private HoldLotCampaignInfo holdCampaignInfo;
    /**
     * The same continuation marker for target pages.
     */
    private HoldLotTargetCampaignInfo holdTargetInfo;
    private FrameLayout emptyView;
    /**
     * A single flag shared by both tabs; it is reset to true on resume and on every tab switch.
     */
    private boolean hasMore;
    private RecyclerView campaignRecyclerView;
    private CampaignAndTargetListAdapter campaignAdapter;
    private TransparentSwitchView.Side tabSide;

    /** 読み込みの進捗状況 */
    private enum LoadState { START, ERROR, SUCCESS, NETWORKERROR, FINISH }

    private boolean isReady; // スクロールが停止するまでは表示を更新せず、状態だけを保持する
    /**
     * Holds the latest state while isReady is false. Once an ERROR, NETWORKERROR or SUCCESS state
     * has been applied, it becomes FINISH.
     */
    private LoadState pendingState;
    /**
     * These list instances are handed to the adapter, so clearing or filling them changes what it
     * shows after the next notify.
     */
    private ArrayList<LotCampaignInfo> campaigns;
    private ArrayList<LotTargetInfo>   targets;
    private Handler handler;
    private Runnable scrollCheckTask;

    @Override protected String getTrackingScreenName() {
        // The tracking name follows the current tab, so onSideChanged must update tabSide before
        // sending the screen view.
        int resId = tabSide == TransparentSwitchView.Side.LEFT ?
                R.string.screen_name_lottery_participable_list : R.string.screen_name_lottery_campaign_list;
        return getString(resId);
    }

    @Override public void onNetworkError(int subId) {
        // Routing through updateState means a network error while not ready is held and applied
        // later, just like a response.
        updateState(LoadState.NETWORKERROR);
        super.onNetworkError(subId);
    }

    @Override public String getToolbarTitle() { return getString(R.string.title_campaign_list); }
    @Override public SEJToolbar.TitleType getTitleType() { return SEJToolbar.TitleType.TEXT; }
    @Override public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMore = true;
        campaigns = new ArrayList<>();
        targets   = new ArrayList<>();

        int select = AppPrefs.getLotteryTab(getContext());
        // A stored value of 2 opens the right (campaign) tab; any other value opens the left tab.
        tabSide = select == 2 ? TransparentSwitchView.Side.RIGHT : TransparentSwitchView.Side.LEFT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotcampaign_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;

        // With a connection, both lists are cleared, the adapter is refreshed and the first page
        // of the current tab is requested. isReady is set first so responses are applied at once.
        // Without a connection, the empty view is shown only if nothing is listed, and the default
        // error dialog opens.
        if (isNetworkConnected()) {
            isReady = true;
            campaigns.clear(); targets.clear();
            campaignAdapter.splitCampaigns();
            campaignAdapter.notifyDataSetChanged();
            hasMore = true;
            if (tabSide == TransparentSwitchView.Side.LEFT) {
                requestTargetPage(301);
            } else {
                requestCampaignPage(300);
            }
        } else {
            if (campaignAdapter == null || campaignAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            CommonDialogFactory.showDefaultError(getFragmentManager());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        campaignRecyclerView = view.findViewById(R.id.campaignRecyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        campaignRecyclerView.setLayoutManager(layout);
        // The adapter is created only once and kept when the view is recreated, so it keeps
        // pointing at the same two lists.
        if (campaignAdapter == null)
            campaignAdapter = new CampaignAndTargetListAdapter(getActivity(), this, campaigns, targets, new ArrayList<String>());
        campaignRecyclerView.setAdapter(campaignAdapter);
        CampaignSpacingDecoration decoration = new CampaignSpacingDecoration(getActivity());
        decoration.setAdapter(campaignAdapter);
        campaignRecyclerView.addItemDecoration(decoration);
        campaignRecyclerView.addOnScrollListener(new ScrollListener(this));

        // The Handler is built in onViewCreated, so it posts scrollCheckTask to the main thread's
        // looper.
        handler = new Handler();
        // スクロールが止まるまで 100ms ごとに待ち、止まったら保留していた状態を反映する
        scrollCheckTask = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                // Once the list is idle, it refreshes, marks ready and applies pendingState;
                // otherwise it checks again in 100 ms. If no response has arrived yet,
                // pendingState is still START and applying it does nothing; the later response is
                // then applied directly because isReady is now true.
                if (campaignRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (campaignAdapter != null) {
                        campaignAdapter.notifyDataSetChanged();
                        isReady = true;
                        updateState(pendingState);
                    }
                } else {
                    handler.postDelayed(scrollCheckTask, 100L);
                }
            }
        };

        TransparentSwitchView switchView = view.findViewById(R.id.switchView);
        switchView.setSelect(tabSide);
        switchView.setListener(this);

        emptyView = view.findViewById(R.id.noDataMessageView);
    }

    @Override
    public void onReachedBottom() {
        // The current tab decides which list is paged; a null hold info means that tab's first
        // page has not arrived, so nothing is requested.
        if (tabSide == TransparentSwitchView.Side.LEFT) {
            if (hasMore && holdTargetInfo != null)
                requestTargets(301, holdTargetInfo);
        } else {
            if (hasMore && holdCampaignInfo != null)
                requestCampaigns(300, holdCampaignInfo);
        }
    }

    @Override
    public void onResponseError(int subId, int main, CommonInfo info, MbaasException e) {
        hideLoading();
        // Only the two list calls move the display state to ERROR. A member error shows its
        // message in a titled dialog with request code 295 instead of the base class's handling.
        if (subId == 300 || subId == 301)
            updateState(LoadState.ERROR);

        if (ApiError.isMemberNegaError(info)) {
            String message = ApiError.getDisplayMessage(getActivity(), main, info);
            CommonDialogFactory.showErrorWithTitle(295, this, getFragmentManager(), message, false);
        } else {
            super.onResponseError(subId, main, info, e);
        }
    }

    @Override
    public void onResponseSuccess(int subId, int main, ResponseModel responseModel) {
        super.onResponseSuccess(subId, main, responseModel);
        hideLoading();

        // A response with no service info ends paging, and if no campaigns are loaded it hides the
        // list and shows the empty view.
        if (subId == 300) {
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                if (campaigns.isEmpty()) {
                    campaignRecyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                updateState(LoadState.SUCCESS);
                hasMore = false;
                return;
            }
            GetLotCampaignListResponse response = (GetLotCampaignListResponse) responseModel;
            holdCampaignInfo = response.getServiceInfo();
            // Non-null entries are appended. A page shorter than 20 is treated as the last page:
            // 20 results keep paging, while 13 stop it. A page of only null entries can still
            // leave the list empty, which shows the empty view.
            ArrayList<LotCampaignDispInfo> results = holdCampaignInfo.getLotCampaignTopList();
            if (results != null && results.size() > 0) {
                emptyView.setVisibility(View.GONE);
                for (LotCampaignDispInfo disp : results) {
                    if (disp == null) continue;
                    campaigns.add(new LotCampaignInfo(disp));
                }
                if (campaigns.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (results.size() < 20) {
                    hasMore = false;
                }
            } else {
                hasMore = false;
                if (campaigns.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            updateState(LoadState.SUCCESS);
            Logger.logWithTag("GetLotCampaignListResponse", responseModel);
        } else if (subId == 301) {
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                if (targets.isEmpty()) {
                    campaignRecyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                updateState(LoadState.SUCCESS);
                hasMore = false;
                return;
            }
            GetLotTargetListResponse response = (GetLotTargetListResponse) responseModel;
            holdTargetInfo = response.getServiceInfo();
            ArrayList<LotTargetDispInfo> results = holdTargetInfo.getLotTargetTopList();
            if (results != null && results.size() > 0) {
                emptyView.setVisibility(View.GONE);
                for (LotTargetDispInfo disp : results) {
                    if (disp == null) continue;
                    targets.add(new LotTargetInfo(disp));
                }
                if (targets.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (results.size() < 20) {
                    hasMore = false;
                }
            } else {
                hasMore = false;
                if (targets.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            updateState(LoadState.SUCCESS);
            Logger.logWithTag("GetLotTargetListResponse", responseModel);
        }
    }

    @Override public void onShowAllClicked() {
    }

    @Override public void onCampaignClicked(LotCampaignInfo info) {
        if (!isNavEnabled()) return;
        disableNavTemporarily();
        // Navigation is briefly disabled so a double tap can't open two screens. The campaign's
        // display flag is stored in AppPrefs before the detail opens with request code 100.
        AppPrefs.setLotCampaignDetailDispMttrRep(getContext(), info.getDispMttrRepNecessity());
        startFragmentWithArgs(100, LotCampaignDetailFragment.class, LotCampaignDetailFragment.createArguments(info.getId()));
    }

    @Override public void onTargetClicked(LotTargetInfo info) {
        if (!isNavEnabled()) return;
        disableNavTemporarily();
        // Targets open LotCampaignTopFragment with request code 101; its arguments carry the
        // target and the current API key.
        startFragmentWithArgs(101, LotCampaignTopFragment.class, LotCampaignTopFragment.newArguments(getContext(), info, getApiKey()));
    }

    private void requestCampaignPage(int subId) { requestCampaigns(subId, null); }
    private void requestTargetPage(int subId)   { requestTargets(subId, null); }

    /**
     * A null prevs requests the first page; otherwise the hold info from the last response
     * continues from where that page ended.
     */
    private void requestCampaigns(int subId, HoldLotCampaignInfo prevs) {
        showLoading();
        registerCallback(subId, GetLotCampaignList.create(getActivity(), subId, getApiKey(), prevs, this));
    }

    private void requestTargets(int subId, HoldLotTargetCampaignInfo prevs) {
        showLoading();
        registerCallback(subId, GetLotTargetList.create(getActivity(), subId, getApiKey(), prevs, this));
    }

    @Override
    public void onSideChanged(TransparentSwitchView.Side selected) {
        // The list is hidden and states are held back until the jump to the top has finished
        // scrolling. The selected tab's list is cleared here so its first page starts afresh; the
        // other tab's list is cleared when the held state is applied.
        campaignRecyclerView.setVisibility(View.GONE);
        isReady = false;
        hasMore = true;
        pendingState = LoadState.START;
        campaignRecyclerView.scrollToPosition(0);
        if (selected == TransparentSwitchView.Side.LEFT) {
            targets.clear();
            requestTargetPage(301);
            tabSide = TransparentSwitchView.Side.LEFT;
        } else if (selected == TransparentSwitchView.Side.RIGHT) {
            campaigns.clear();
            requestCampaignPage(300);
            tabSide = TransparentSwitchView.Side.RIGHT;
        }

        // Polling starts 100 ms after the switch. The screen view is sent after tabSide changes,
        // so it reports the newly selected tab.
        handler.postDelayed(scrollCheckTask, 100L);
        getSEJApplication().sendScreenView(getTrackingScreenName());
    }

    /**
     * START and FINISH fall outside the switch and do nothing once ready. For the other three
     * states, the other tab's list is cleared and the list is shown only if the current tab has
     * entries; otherwise the empty view is shown. For example, on the left tab with 5 targets,
     * campaigns are cleared, the list becomes visible and the empty view becomes invisible.
     */
    private void updateState(LoadState state) {
        if (!isReady) {
            pendingState = state;
            return;
        }

        switch (state) {
            case ERROR:
            case NETWORKERROR:
            case SUCCESS:
                pendingState = LoadState.FINISH;
                if (tabSide == TransparentSwitchView.Side.LEFT) {
                    campaigns.clear();
                    if (!targets.isEmpty()) {
                        campaignRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        campaignAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else if (tabSide == TransparentSwitchView.Side.RIGHT) {
                    targets.clear();
                    if (!campaigns.isEmpty()) {
                        campaignRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        campaignAdapter.splitCampaigns();
                        campaignAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
}
