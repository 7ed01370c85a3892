/*
 * Shows a lottery campaign's detail and a paged timeline in a RecyclerView, plus a rewarded-video
 * button that leads to a reward page. The detail is fetched first (request 300); its response
 * rebuilds detailInfo and asks for the first timeline page (301), and reaching the bottom of the
 * list asks for the page after the last loaded entry. For reward-type campaigns whose gauge is
 * "0", a rewarded video is loaded; once it grants the reward, app properties are checked, the
 * reward URL is fetched (302) and the detail is refreshed (303) while the button switches to its
 * join text. Tapping the button then opens a web modal (100), whose result reloads the detail.
 * Error handling that arrives while the video plays is held in pendingAction and runs once the
 * video closes.
 */
package jp.co.sellalix.app.fragment.lotcampaign.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PropertyListener;
import app.api.lottery.GetLotCampaignAdvertReward;
import app.api.lottery.GetLotCampaignDetailInfo;
import app.api.lottery.GetLotCampaignTimeLine;
import app.api.layout.PropertyLoader;
import app.dialog.ErrorDialogFragment;
import jp.co.sellalix.app.fragment.lottery.LotteryWebFragment;
import app.dialog.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.lottery.LotTimeLinePrevsLineInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignAdvertRewardResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignDetailInfoResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignTimeLineResponse;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignPrizeDispInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignSsiDispInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignTimeLine;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignTimeLineInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignDetailInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignPrizeInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;

import sinm.oc.mz.exception.MbaasException;

/**
 * Request codes tie each asynchronous reply to its step: 300 is the first detail load, 301 a
 * timeline page, 302 the advert reward URL, 303 the detail refresh after a reward, and 100 the web
 * modal.
 */
public class LotCampaignDetailFragment extends BaseFragment implements LotCampaignDetailAdapter.DetailListener, ScrollListener.BottomReachedListener, ActivityResultCallback {

    /**
     * Each state is applied by updateRewardButton; HIDE removes the button from layout, while
     * LOADING and COMPLETED show it disabled.
     */
    private enum RewardButtonStatus {
        REWARD_BUTTON_STATUS_HIDE,
        REWARD_BUTTON_STATUS_LOADING,
        REWARD_BUTTON_STATUS_WATCH,
        REWARD_BUTTON_STATUS_JOIN,
        REWARD_BUTTON_STATUS_COMPLETED
    }
    private String campaignId;
    private RecyclerView recyclerView;
    private LotCampaignDetailAdapter timeLineAdapter;
    private LinearLayout noCampaignArea;
    /**
     * Doubles as the "more pages may exist" flag: onReachedBottom pages only while it is true, and
     * it turns false when a page comes back empty or a reply has no service info.
     */
    private boolean isFirstLoad;

    /**
     * Rebuilt from scratch on every 300 or 303 reply; the timeline pages are appended to its list
     * and the adapter reads from it.
     */
    private LotCampaignDetailInfo detailInfo;

    /**
     * Read from resources in onViewCreated; this group and unit pair keys the shared
     * rewarded-video instance that is removed on view creation and on destroy.
     */
    private String adGroupId = "";
    private String adUnitId = "";
    private LorlevikRewardedVideo rewardedVideo;
    private Button rewardButton;
    /**
     * True between the video's onStarted and onClosed; while it is set, runPendingAction keeps
     * error handling waiting instead of showing dialogs over the video.
     */
    boolean isAdPlaying = false;
    /**
     * A single slot: a second error arriving during playback replaces the first, so only the
     * latest one is shown after the video closes.
     */
    Runnable pendingAction = null;
    /**
     * Set once the playing video has granted its reward.
     */
    private boolean isRewarded = false;
    /**
     * Set only by a 302 reply; once it is non-null, the reward button opens this URL instead of
     * playing a video.
     */
    private String rewardUrl = null;

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_lottery_article);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Returns only the argument Bundle, not a fragment; the "lotCampaignId" key must match the one
     * onCreate reads back into campaignId.
     */
    public static Bundle newInstance(String lotCampaignId) {
        Bundle args = new Bundle();
        args.putString("lotCampaignId", lotCampaignId);
        return args;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onEthicalDescriptionClick(View v) {
        SEJApplication sejApplication = getSeApplication();
        // Disables the tapped view for 1000 ms so that a double tap cannot open the link twice.
        sejApplication.disableViewBriefly(1000L, v);
        // The link comes from the app property under the "ethical_about" key, and the screen name
        // is passed as both name arguments.
        String url = getAppProperty().getLinkURL(getActivity(), "ethical_about");
        final String screenName = getScreenName();
        openUrlOrDeepLink(url, screenName, screenName, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotcampaign_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.lotcampaignDetailRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        recyclerView.addOnScrollListener(new ScrollListener(this));

        view.findViewById(android.R.id.closeButton).setOnClickListener(v -> {
            onCloseClicked(v);
        });
        adGroupId = getString(R.string.AdvertCpLorlevikGroupId);
        adUnitId = getString(R.string.AdvertCpLorlevikUnitId);
        // Drops any instance registered under this group and unit pair before this screen builds
        // its own in loadRewardAd.
        LorlevikRewardedVideo.removeInstance(adGroupId, adUnitId);

        rewardButton = (Button) view.findViewById(R.id.rewardButton);
        rewardButton.setOnClickListener(v -> {
            onRewardButtonClicked(v);
        });
        // Starts hidden; it becomes visible only once the detail reply shows a reward-type
        // campaign and loadRewardAd sets LOADING or COMPLETED.
        updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_HIDE);
        noCampaignArea = view.findViewById(R.id.noCampaignArea);
        view.findViewById(R.id.goHomeButton).setOnClickListener(v -> { onGoHomeClicked(v); });
        // campaignId has already been read in onCreate, which runs before this, so the first
        // detail request carries it.
        requestCampaignDetail();
    }

    private void onCloseClicked(View v) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The reward URL takes priority over the video: after a reward is granted, the same button
     * leads to the web page rather than another video.
     */
    private void onRewardButtonClicked(View v) {
        if (rewardUrl != null) {
            getSeApplication().sendGa4Hit(getString(R.string.event_category_lottery_advert),
                    getString(R.string.event_action_advert_arrival),
                    campaignId);
            // Opened with request code 100 so that onActivityResult reloads the detail when the
            // modal returns.
            startModalForResult(100, LotteryWebFragment.class,
                    LotteryWebFragment.createArgsWithTitle(getContext(), rewardUrl, getUserKey()));
        } else if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            getSeApplication().sendGa4Hit(getString(R.string.event_category_lottery_advert),
                    getString(R.string.event_action_advert_movie),
                    campaignId);
            // The button is hidden while the video plays; it comes back through onClosed →
            // loadRewardAd if no reward was granted, or through the 302 reply with its join text
            // if a reward was granted.
            rewardedVideo.show();
            updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_HIDE);
        }
    }

    private void onGoHomeClicked(View v) {
        FragmentActivity activity = getActivity();
        SEJApplication application = getSeApplication();
        if (activity != null && application != null) {
            // Requires both the activity and the application; if either is missing, the tap does
            // nothing.
            application.restartMainActivity(activity);
        }
    }

    private void requestCampaignDetail() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        showLoadingSpinner();
        String userKey = getUserKey();
        int requestCode = 300;
        // putCallback registers the request under its code; onResponseSuccess then branches on 300
        // to rebuild the detail and may start the ad.
        putCallback(requestCode, GetLotCampaignDetailInfo.create(activity, requestCode, userKey, campaignId, this));
    }

    private void requestCampaignDetailTimeLine() {
        // A null previous-line info asks for the first page of the timeline.
        requestTimeLine(null);
    }

    /**
     * Calls the same detail API as requestCampaignDetail but under code 303, so the reply rebuilds
     * the detail and the timeline without calling loadRewardAd again, which would overwrite the
     * join state set by the 302 reply.
     */
    private void requestRewardUrl() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        showLoadingSpinner();
        String userKey = getUserKey();
        int requestCode = 303;
        putCallback(requestCode, GetLotCampaignDetailInfo.create(activity, requestCode, userKey, campaignId, this));
    }

    /**
     * With an info object built from the last loaded entry's date and ID, the server returns the
     * page that follows it; every page reply comes back under code 301.
     */
    private void requestTimeLine(LotTimeLinePrevsLineInfo info) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String userKey = getUserKey();
        int requestCode = 301;
        putCallback(requestCode, GetLotCampaignTimeLine.create(activity, requestCode, userKey, campaignId, info, this));
    }

    @Override
    public void onReachedBottom() {
        // Stops paging once an empty page or a null reply has cleared isFirstLoad.
        if (!isFirstLoad) {
            return;
        }
        ArrayList<jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo> lotCampaignTimeLineInfos = detailInfo.getLotCampaignTimeLineInfos();
        if (lotCampaignTimeLineInfos == null) {
            return;
        }
        try {
            // With an empty list, size() - 1 is -1 and get throws; the catch below logs it and no
            // request is sent.
            jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo lotCampaignTimeLineInfo = lotCampaignTimeLineInfos.get(lotCampaignTimeLineInfos.size() - 1);
            LotTimeLinePrevsLineInfo lotTimeLinePrevsLineInfo = new LotTimeLinePrevsLineInfo(lotCampaignTimeLineInfo.getDate(), lotCampaignTimeLineInfo.getID());
            requestTimeLine(lotTimeLinePrevsLineInfo);
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, int responseCode, ResponseModel result) {
        super.onResponseSuccess(requestCode, responseCode, result);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Applies to every request code: a reply without service info stops paging, refreshes any
        // existing list and swaps in the no-campaign area.
        if (result == null || result.getServiceInfo() == null) {
            endLoading();
            isFirstLoad = false;
            if (timeLineAdapter != null) {
                timeLineAdapter.notifyDataSetChanged();
            }
            showNoCampaign();
            return;
        }
        // Both detail codes start from empty prize and timeline lists, so pages loaded earlier are
        // dropped and the timeline restarts at page one.
        if (300 == requestCode || 303 == requestCode) {
            GetLotCampaignDetailInfoResponse response = (GetLotCampaignDetailInfoResponse) result;
            if (response != null && response.getServiceInfo() != null) {
                LotCampaignSsiDispInfo lotCampaignSsiDispInfo = response.getServiceInfo();
                detailInfo = new LotCampaignDetailInfo(lotCampaignSsiDispInfo.getLotCampaignDetailDispInfo());
                detailInfo.setLotCampaignPrizeInfos(new ArrayList<>());
                detailInfo.setLotCampaignTimeLineInfos(new ArrayList<>());
                ArrayList<LotCampaignPrizeDispInfo> lotCampaignPrizeDispInfos = lotCampaignSsiDispInfo.getLotCampaignDetailDispInfo().getLotCampaignPrizeDispInfos();
                if (lotCampaignPrizeDispInfos != null && lotCampaignPrizeDispInfos.size() > 0) {
                    for (LotCampaignPrizeDispInfo prize : lotCampaignPrizeDispInfos) {
                        LotCampaignPrizeInfo prizeInfo = new LotCampaignPrizeInfo(prize);
                        detailInfo.getLotCampaignPrizeInfos().add(prizeInfo);
                    }
                }
                // Only the first detail load (300) starts the video; a 303 refresh leaves the
                // button in its join state.
                if (300 == requestCode && detailInfo.isRewardLotType()) {
                    loadRewardAd();
                }
            } else {
                showNoCampaign();
            }

            // The spinner is closed before the timeline request; timeline paging shows no spinner.
            endLoading();
            Logger.logObject(result);
            // タイムライン最初の1ページ目をリクエスト
            isFirstLoad = true;
            requestCampaignDetailTimeLine();
        } else if (301 == requestCode) {
            GetLotCampaignTimeLineResponse response = (GetLotCampaignTimeLineResponse) result;
            LotCampaignTimeLineInfo lotCampaignTimeLineInfo = response.getServiceInfo();
            ArrayList<LotCampaignTimeLine> campaignTimeLines = lotCampaignTimeLineInfo.getLotCampaignTimeLineList();
            // Null entries are skipped, and an empty or missing list marks the end of the timeline
            // by clearing isFirstLoad.
            if (campaignTimeLines != null && campaignTimeLines.size() > 0) {
                for (LotCampaignTimeLine timeLine : campaignTimeLines) {
                    if (timeLine == null) {
                        continue;
                    }
                    jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo timeLineInfo =
                            new jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo(timeLine);
                    detailInfo.getLotCampaignTimeLineInfos().add(timeLineInfo);
                }
            } else {
                isFirstLoad = false;
            }

            // The adapter is created on the first page that arrives; later pages and 303 rebuilds
            // hand the new detailInfo to the existing adapter.
            if (timeLineAdapter == null) {
                timeLineAdapter = new LotCampaignDetailAdapter(getActivity(), this, detailInfo);
                recyclerView.setAdapter(timeLineAdapter);
            } else {
                timeLineAdapter.setDetailInfo(detailInfo);
                timeLineAdapter.notifyDataSetChanged();
                if (campaignTimeLines != null) {
                    // Scrolls to the position the new page's size back from the end, e.g. 25 items
                    // with 10 just added scrolls to position 15.
                    recyclerView.smoothScrollToPosition(timeLineAdapter.getItemCount() - campaignTimeLines.size());
                }
            }
        } else if (302 == requestCode) {
            GetLotCampaignAdvertRewardResponse response = (GetLotCampaignAdvertRewardResponse) result;
            // When a URL is returned, the button gets its join text and the detail is refreshed
            // under 303; when no URL is returned, the button stays hidden as it was set when the
            // video started.
            rewardUrl = response.getServiceInfo().getUrl();
            if (rewardUrl != null) {
                updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_JOIN);
                requestRewardUrl();
            }
        }
    }

    private void updateRewardButton(RewardButtonStatus status) {
        // Every call first resets the button to visible, enabled and with the normal background,
        // so each state below only sets what differs from that baseline.
        rewardButton.setVisibility(View.VISIBLE);
        rewardButton.setBackgroundResource(R.drawable.app_button_background);
        rewardButton.setEnabled(true);
        switch(status) {
            case REWARD_BUTTON_STATUS_HIDE:
                rewardButton.setVisibility(View.GONE);
                break;

            case REWARD_BUTTON_STATUS_LOADING:
                rewardButton.setEnabled(false);
                rewardButton.setText(R.string.lotcampaign_detail_reward_loading);
                rewardButton.setBackgroundResource(R.drawable.app_button_background_disabled);
                break;

            case REWARD_BUTTON_STATUS_WATCH:
                rewardButton.setText(R.string.lotcampaign_detail_reward_watch);
                break;

            case REWARD_BUTTON_STATUS_JOIN:
                rewardButton.setText(R.string.lotcampaign_detail_reward_join);
                break;

            case REWARD_BUTTON_STATUS_COMPLETED:
                rewardButton.setEnabled(false);
                rewardButton.setText(R.string.lotcampaign_detail_reward_completed);
                rewardButton.setBackgroundResource(R.drawable.app_button_background_disabled);
                break;
        }
    }

    @Override
    public void onResponseError(int requestCode, int responseCode, CommonInfo commonInfo, MbaasException e) {
        // The spinner is closed at once, but the base error handling is deferred through
        // pendingAction so that it does not appear over a playing video.
        endLoading();
        pendingAction = () -> {
            LotCampaignDetailFragment.this.showRequestError(requestCode, responseCode, commonInfo, e);
        };
        runPendingAction();
    }

    private void showRequestError(int requestCode, int responseCode, CommonInfo commonInfo, MbaasException e) {
        // Runs the base class error handling, then swaps the list for the no-campaign area.
        super.onResponseError(requestCode, responseCode, commonInfo, e);
        showNoCampaign();
    }

    private void showNetworkError(int requestCode) {
        super.onNetworkError(requestCode);
        showNoCampaign();
    }

    @Override
    public void onNetworkError(int requestCode) {
        // Deferred like onResponseError; runPendingAction runs it at once unless a video is
        // playing.
        pendingAction = () -> {
            LotCampaignDetailFragment.this.showNetworkError(requestCode);
        };
        runPendingAction();
    }

    private void showNoCampaign() {
        // The list and the no-campaign area are shown one at a time; nothing here switches back,
        // so a later successful reply leaves the no-campaign area visible.
        noCampaignArea.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void checkAppProperty() {
        BaseActivity activity = (BaseActivity)getActivity();
        LotCampaignDetailFragment fragment = this;
        // HTTP, timeout and network failures are shown as a failed request of this screen is.
        PropertyLoader.create(activity, 0, new PropertyListener() {
            @Override
            public void onPropertyError(int requestCode, int responseCode) {
                // Null commonInfo and exception are passed through to the base handler.
                onResponseError(requestCode, responseCode, null, null);
            }

            @Override
            public void onMaintenance(int requestCode) {
                // do nothing
            }

            @Override
            public void onNetworkError(int requestCode) {
                fragment.onNetworkError(requestCode);
            }

            @Override
            public void onPropertyResponse(int requestCode, int responseCode, AppProperty appProperty) {
                if (activity == null) {
                    return;
                }
                // Maintenance is checked before forced update; only when both flags are off is the
                // advert reward URL requested under 302.
                if (appProperty.getMaintenanceFlg()) {
                    // Held in pendingAction so that the dialog waits for the video to close if it
                    // is still playing.
                    pendingAction = () -> ErrorDialogFragment.showPropertyErrorWithoutPositive(0, appProperty.getMaintenanceTitle(), appProperty.getMaintenanceMessage(), activity, null);
                    runPendingAction();
                } else if (appProperty.getForceUpdateFlg()) {
                    pendingAction = () -> ErrorDialogFragment.showPropertyErrorWithListener(0, appProperty.getForceUpdateTitle(), appProperty.getForceUpdateMessage(), activity, null);
                    runPendingAction();
                } else {
                    String userKey = getUserKey();
                    putCallback(302, GetLotCampaignAdvertReward.create(getActivity(), 302, userKey, campaignId, fragment));
                }
            }
        });
    }

    /**
     * The slot is cleared only when the action runs; during playback it is kept until onClosed
     * posts this method again.
     */
    private void runPendingAction() {
        if (isAdPlaying == false) {
            if (pendingAction != null) {
                pendingAction.run();
            }
            pendingAction = null;
        }
    }

    private void loadRewardAd() {
        // A gauge other than "0" means the reward is already taken: the button shows the completed
        // state and no video is loaded. Only the exact string "0" leads to loading.
        if (detailInfo.getGaugeNum().equals("0") == false) {
            updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_COMPLETED);
            return;
        }
        updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_LOADING);

        LotCampaignDetailFragment fragment = this;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LorlevikRewardedVideoSettings.Builder builder = new LorlevikRewardedVideoSettings.Builder();
            builder.informationIconActiveStatus(false); //(c)アイコンは常に表示しない
            LorlevikRewardedVideoSettings settings = builder.build();
            LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
            // Passes campaignId as the "campaignId" targeting value of the ad request.
            targeting.setTargetingValues("campaignId", Arrays.asList(campaignId));

            // Obtained from the group and unit pair with this activity; the listener below drives
            // the button through the ad's life cycle.
            rewardedVideo = LorlevikRewardedVideo.getInstance(adGroupId, adUnitId, activity, settings);
            rewardedVideo.setListener(new LorlevikRewardedVideo.Listener() {
                @Override
                public void onLoaded(String s, String s1) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onLoaded");
                    // The button becomes tappable only now; onRewardButtonClicked also checks
                    // isAdLoaded before it calls show.
                    updateRewardButton(RewardButtonStatus.REWARD_BUTTON_STATUS_WATCH);
                }

                @Override
                public void onFailedToLoad(String s, String s1, LorlevikErrorCode lorlevikErrorCode) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onFailedToLoad errorCode = " + lorlevikErrorCode.label);
                    // A failed load is treated as fatal for this screen: pressing OK in the dialog
                    // finishes the host activity.
                    ErrorDialogFragment.showOneButtonDialog(0, getFragmentManagerCompat(),
                            R.string.common_error_title, R.string.lotcampaign_detail_reward_load_error_message, R.string.ok,
                            (requestCode, resultCode, data) -> {
                                finishHost(requestCode, resultCode, data);
                            });
                }

                @Override
                public void onFailedToPlay(String s, String s1, LorlevikErrorCode lorlevikErrorCode) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onFailedToPlay");
                    // A playback failure keeps the screen open: pressing OK reloads the ad, which
                    // puts the button back into its loading state.
                    ErrorDialogFragment.showOneButtonDialog(0, getFragmentManagerCompat(),
                            R.string.common_error_title, R.string.lotcampaign_detail_reward_play_error_message, R.string.ok,
                            (requestCode, resultCode, data) -> {
                                retryLoad(requestCode, resultCode, data);
                            });
                }

                private void finishHost(int requestCode, int resultCode, Bundle data) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                private void retryLoad(int requestCode, int resultCode, Bundle data) {
                    loadRewardAd();
                }

                @Override
                public void onOpened(String s, String s1) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onOpened");
                }

                @Override
                public void onStarted(String s, String s1) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onStarted");
                    isAdPlaying = true;
                    // Cleared at each start so that onClosed can tell whether this particular
                    // showing granted the reward.
                    isRewarded = false;
                }

                @Override
                public void onClosed(String s, String s1) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onClosed");
                    isAdPlaying = false;
                    // The follow-up work is posted to the main looper, so deferred dialogs and the
                    // reload run on the UI thread after this callback returns.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> fragment.runPendingAction());
                    // A video closed before its reward is loaded again so that the user can retry;
                    // a rewarded one is not, since checkAppProperty takes over.
                    if (!isRewarded) {
                        handler.post(() -> fragment.loadRewardAd());
                    }
                }

                @Override
                public void onShouldReward(String s, String s1) {
                    Logger.logDebug("[RewardAd] RewardedVideoActivity onShouldReward");
                    // Set before onClosed runs, which is what stops the reload there; the property
                    // check leads to the 302 request for the reward URL.
                    isRewarded = true;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> fragment.checkAppProperty());
                }
            });

            Logger.logDebug("[RewardAd] loadAd GroupID = " + adGroupId + ", UnitID = " + adUnitId + ", campaignId = " + campaignId);
            rewardedVideo.loadAd(targeting);
        }
    }

    @Override
    public void applyImageArea(LinearLayout layout, ImageView imageView) {
        // The image URL is host + path + campaignId + ".png", so each campaign has a single image
        // address.
        String imageUrl = getActivity().getString(R.string.url_api_host) +
                getActivity().getString(R.string.url_campaign_detail_image_path) +
                campaignId + ".png";
        // The cache load only decides whether the image exists; on success the area is shown and
        // the image is put into the view, on error both the layout and the image view are removed
        // from layout.
        ImageLoader.loadWithCache(getActivity(), imageUrl, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                layout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadInto(getActivity(), imageView, imageUrl);
                // Cancels the request held under this URL once the image has been handed to the
                // view.
                ImageLoader.cancelUrl(imageUrl);
            }

            @Override
            public void onError(Exception e) {
                layout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reward web modal opened by onRewardButtonClicked uses 100; reloading the detail
        // under 300 rebuilds the timeline and runs loadRewardAd again, which shows the completed
        // state once the gauge is no longer "0".
        if (requestCode == 100) {
            requestCampaignDetail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first request, so bottom-of-list paging is allowed until a page comes
        // back empty.
        isFirstLoad = true;
        if (getArguments() != null) {
            // Without arguments campaignId stays null, and it is sent that way in every request
            // and in the image URL.
            campaignId = getArguments().getString("lotCampaignId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the rewarded-video instance for this group and unit pair when the fragment is
        // destroyed.
        LorlevikRewardedVideo.removeInstance(adGroupId, adUnitId);
    }

    @Override
    public void onResume() {
        // Adds nothing to the base class; loading starts from onViewCreated, not from resume.
        super.onResume();
    }
}
