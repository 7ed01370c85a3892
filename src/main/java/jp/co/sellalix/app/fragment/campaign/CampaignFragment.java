/*
 * Lists campaigns in a two-column staggered grid and loads more pages as the user scrolls to the
 * bottom. Campaign pages come back on request code 302, and the notification permission banner
 * response on 327. Both are handled in onResponseSuccess and onResponseError, switched on that
 * code. Each page is appended to campaigns and handed to the adapter. hasMore stops paging once a
 * page is missing or empty. onResume either asks for the banner or removes it, depending on
 * shouldAutoRefresh. The static bannerDismissed flag is shared by every instance.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import app.api.ApiResponseListener;
import app.api.ApiError;
import app.api.campaign.CampaignContentListTask;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.SEJApplication;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.adapter.CampaignAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.banner.NotificationPermissionResponse;
import jp.co.sellalix.app.model.api.response.campaign.CampaignContentInfo;
import jp.co.sellalix.app.model.api.response.campaign.GetCampaignContentListResponse;
import jp.co.sellalix.app.model.app.topic.CampaignInfo;
import jp.co.sellalix.app.util.ReviewHelper;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class CampaignFragment extends BaseFragment implements
        CampaignAdapter.CampaignListener,
        ApiResponseListener,
        ScrollListener.BottomReachedListener,
        ActivityResultCallback {

    /** true once the user has closed the notification permission banner */
    public static boolean bannerDismissed = false;

    private RecyclerView campaignList;
    private View emptyView;
    private CampaignAdapter campaignAdapter;
    private CampaignBannerDecoration bannerDecoration;

    /**
     * Set true in onCreate and false after a missing or empty page. onReachedBottom only loads
     * more while it is true.
     */
    private boolean hasMore;
    private List<CampaignInfo> campaigns;
    private String permissionMessage;

    /**
     * Decides emptiness from campaignCount, not getItemCount, so a banner header alone still
     * counts as empty. A non-empty list gets 80dp bottom padding and overscroll.
     */
    private void updateEmptyState() {
        if (campaignAdapter != null && campaignAdapter.campaignCount() != 0) {
            emptyView.setVisibility(View.GONE);
            campaignList.setPadding(0, 0, 0, dpToPx(getContext(), 80));
            campaignList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            campaignList.setPadding(0, 0, 0, 0);
            campaignList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Removes only the banner header text and its spacing; the loaded campaigns stay in the
     * adapter.
     */
    private void clearCampaigns() {
        campaignAdapter.setHeaderText(null);
        bannerDecoration.setBannerVisible(false);
        campaignAdapter.notifyDataSetChanged();
    }

    private void requestCampaigns() {
        SEJApplication app = getSEJApplication();
        if (app == null) {
            return;
        }
        String authToken = app.getLoginToken();
        String parameterPopId = app.getPopinfoId();

        // Uses the adapter's last campaign as the paging position for the next request. It is null
        // when nothing has been loaded yet.
        final CampaignLstPrevsLstLineInfo currentCampaignInfo =
            campaignAdapter != null && campaignAdapter.getLastCampaign() != null ?
                CampaignLstPrevsLstLineInfo.newInstance(campaignAdapter.getLastCampaign()) : null;
        endLoading();
        // user type "1": without login token, "0": with login token
        if (authToken == null) {
            // Guests send the popinfo id with user type "1", and logged-in users send the login
            // token with "0"; the other value is null in each case.
            putPendingFragment(302,
                    CampaignContentListTask.create(app, 302, null, parameterPopId, "1", 10, currentCampaignInfo, this));
        } else {
            putPendingFragment(302,
                    CampaignContentListTask.create(app, 302, authToken, null, "0", 10, currentCampaignInfo, this));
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
    public void onBannerClicked() {
        // Checking and then briefly disabling navigation stops a double tap from opening settings
        // twice.
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_permission_banner),
                getString(R.string.event_action_topics_campaign),
                getString(R.string.event_label_permission_banner_tap));
        openAppSettings();
    }

    @Override
    public void onBannerDismissClicked() {
        clearCampaigns();
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_permission_banner),
                getString(R.string.event_action_topics_campaign),
                getString(R.string.event_label_permission_banner_close));
        // The flag is static, so it stays set for every instance until the process ends.
        bannerDismissed = true;
    }


    @Override
    public void reloadIfLoading() {
        getSEJApplication().sendScreenName(getString(R.string.screen_name_topics_campaign));
        // Requests only when nothing is loaded. Otherwise the existing list is redrawn, scrolled
        // to the top and its empty state refreshed.
        if (campaigns == null || campaigns.size() == 0) {
            requestCampaigns();
        }
        if (campaignAdapter != null) {
            if (campaigns != null && campaigns.size() > 0) {
                campaignAdapter.notifyDataSetChanged();
                campaignList.scrollToPosition(0);
                updateEmptyState();
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.tab_new_topics_name);
    }

    @Override
    public void onCampaignClicked(String url) {
        if (getActivity() == null) {
            return;
        }
        String replacedUrl = url;
        // Rewriting sms, gift and survey scheme URLs only changes the analytics label;
        // handleDeepLink still receives the original url.
        if (isSchemeUrl(url)) {
            if (url.contains(getString(R.string.url_scheme_host_sms))) {
                replacedUrl = parseSmsOrGiftUrl(url);
            } else if (url.contains(getString(R.string.url_scheme_host_gift))) {
                replacedUrl = parseSmsOrGiftUrl(url);
            } else if (url.contains(getString(R.string.url_scheme_host_survey))) {
                replacedUrl = parseSurveyUrl(url);
            }
        }
        getSEJApplication().sendGaHitOrScreen("Campaign", getString(R.string.event_action_topics_campaign), replacedUrl);
        ReviewHelper.markPending();
        AppPreferences.setPreDeeplinkInfo(getContext(), getString(R.string.screen_name_topics_campaign));
        handleDeepLink(url, getString(R.string.screen_name_home_campaign_article), getString(R.string.screen_name_topics_campaign), true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMore = true;
        campaigns = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldAutoRefresh()) {
            requestPermissionBanner();
        } else {
            clearCampaigns();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        campaignList = view.findViewById(R.id.recyclerView);

        // Two spans in vertical orientation (1).
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, 1);
        campaignList.setLayoutManager(layoutManager);

        // The adapter survives view recreation, so loaded campaigns stay. The decoration and
        // scroll listener are created again for each new view.
        if (campaignAdapter == null) {
            campaignAdapter = new CampaignAdapter(getActivity().getApplicationContext(), this, campaigns);
        }
        campaignList.setAdapter(campaignAdapter);
        campaignList.addOnScrollListener(new ScrollListener(this));

        bannerDecoration = new CampaignBannerDecoration(getActivity());
        campaignList.addItemDecoration(bannerDecoration);
        campaignList.setItemAnimator(null);

        // キャンペーンなしビュー
        emptyView = view.findViewById(R.id.noCampaignMessage);
    }

    @Override
    public void onNetworkError(int requestFragment) {
        super.onNetworkError(requestFragment);
        updateEmptyState();
    }

    @Override
    public void onReachedBottom() {
        // Needs at least one item, so the first page is never loaded from here. With 25 items,
        // ceil(2.5) = 3 sends the action "Scroll3".
        if (hasMore && campaignAdapter != null && campaignAdapter.getItemCount() != 0) {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_campaign), "Scroll" + (int)Math.ceil(campaignAdapter.getItemCount() / 10.000000000), null);
            requestCampaigns();
        }
    }

    @Override
    public void onResult(int i, int resultCode, Bundle bundle) {
        // 200 is the request code of the relogin dialog shown in onResponseError; confirming it
        // logs out.
        if (i == 200 && resultCode == Activity.RESULT_OK) {
            logout();
        }
    }

    @Override
    public void onResponseSuccess(int requestFragment, int resultCode, ResponseModel result) {
        super.onResponseSuccess(requestFragment, resultCode, result);
        if (getActivity() == null) {
            return;
        }
        endLoading();
        switch (requestFragment) {
            case 302:
                // A missing result or service info ends paging and shows the empty state.
                if (result == null || result.getServiceInfo() == null) {
                    hasMore = false;
                    updateEmptyState();
                    return;
                }
                GetCampaignContentListResponse response = (GetCampaignContentListResponse) result;
                // The first page replaces the list, and later pages are appended to it.
                if (campaigns == null || campaigns.size() == 0) {
                    campaigns = CampaignInfo.getCampaignInfoList(((CampaignContentInfo)response.getServiceInfo()).getCampaignCntnsInfoLst());
                } else {
                    campaigns.addAll(CampaignInfo.getCampaignInfoList(((CampaignContentInfo)response.getServiceInfo()).getCampaignCntnsInfoLst()));
                }
                if (((CampaignContentInfo)response.getServiceInfo()).getCampaignCntnsInfoLst() == null ||
                        ((CampaignContentInfo)response.getServiceInfo()).getCampaignCntnsInfoLst().size() == 0) {
                    hasMore = false;
                }
                if (campaignAdapter != null) {
                    int itemCount = campaignAdapter.getItemCount();
                    campaignAdapter.setCampaigns(campaigns);
                    // When items already existed and the count grew, only the new range is
                    // inserted; going from 10 to 20 inserts 10 items at position 10. Any other
                    // change redraws the whole list.
                    if (itemCount > 0 && itemCount < campaignAdapter.getItemCount()) {
                        campaignAdapter.notifyItemRangeInserted(itemCount, campaignAdapter.getItemCount() - itemCount);
                    } else {
                        campaignAdapter.notifyDataSetChanged();
                    }
                }
                updateEmptyState();
                break;
            case 327:
                if (result == null) {
                    break;
                }
                NotificationPermissionResponse configResponse = (NotificationPermissionResponse) result;
                configResponse.setDispScreen(this);
                // The banner header and spacing appear only when the response reports itself
                // valid.
                if (configResponse.isValid()) {
                    bannerDecoration.setBannerVisible(true);
                    permissionMessage = configResponse.getMessage();
                    campaignAdapter.setHeaderText(permissionMessage);
                    campaignAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onResponseError(int requestFragment, int errorCode, CommonInfo result, MbaasException e) {
        if (getActivity() == null) {
            return;
        }
        // Any error ends loading and refreshes the empty state before its handling is chosen.
        endLoading();
        updateEmptyState();
        switch (requestFragment) {
            case 302:
                // A relogin error shows a dialog with request code 200 instead of the base error
                // handling.
                if (ApiError.RELOGIN_TERMINAL_REGISTRATION.matchesResult(result)) {
                    String message = ApiError.getDisplayMessage(getActivity(), errorCode, result);
                    ErrorDialogFragment.showCommonErrorDialog(200, this, getFragmentManager(), message, false);
                    return;
                }
                break;
            case 327:
                // Banner errors are dropped without any message.
                return;
        }
        super.onResponseError(requestFragment, errorCode, result, e);
    }
}
