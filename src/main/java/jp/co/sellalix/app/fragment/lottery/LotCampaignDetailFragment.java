/*
 * Shows a lottery campaign's detail, its paged timeline and, for reward-type campaigns, a rewarded
 * video button. onViewCreated sends the detail request (code 300). A successful detail response
 * rebuilds the screen model, loads the ad if needed and then asks for the first timeline page
 * (code 301). Reaching the bottom of the list asks for the page after the last entry until an
 * empty page arrives. When the video grants the reward, the app properties are checked before the
 * advert reward request (code 302); its URL turns the button into "join" and refreshes the detail
 * with code 303. Error displays go through pendingAction, which runs only when no ad is marked as
 * playing.
 */
package jp.co.sellalix.app.fragment.lottery;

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
import app.api.layout.PropertyLoader;
import app.api.lottery.GetLotCampaignAdvertReward;
import app.api.lottery.GetLotCampaignDetailInfo;
import app.api.lottery.GetLotCampaignTimeLine;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.lotcampaign.detail.LotCampaignDetailAdapter;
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
 * 抽選キャンペーン詳細画面
 */
public class LotCampaignDetailFragment extends BaseFragment
        implements LotCampaignDetailAdapter.DetailListener, ScrollListener.BottomReachedListener,
        ActivityResultCallback {

    /**
     * Request codes that route each reply in onResponseSuccess; 303 (detail refresh) and 100 (web
     * screen) are written as literals further down.
     */
    private static final int TIMELINE_GET_REQUEST_CODE = 301;
    private static final int DETAIL_GET_REQUEST_CODE = 300;
    private static final int ADVERT_REQUEST_CODE = 302;

    /**
     * States of the reward button; updateRewardButton maps each one to a visibility, label,
     * enabled flag and background.
     */
    private enum ButtonStatus {
        REWARD_BUTTON_STATUS_HIDE,
        REWARD_BUTTON_STATUS_LOADING,
        REWARD_BUTTON_STATUS_WATCH,
        REWARD_BUTTON_STATUS_JOIN,
        REWARD_BUTTON_STATUS_COMPLETED
    }

    // 引数
    private static final String ARG_LOT_CAMPAIGN_ID = "lotCampaignId";
    // 引数で渡されるキャンペーンID
    private String campaignId;
    // リワード広告で使うグループID
    private String adGroupId = "";
    // リワード広告で使うユニットID
    private String adUnitId = "";

    // タイムラインリクエストを投げるフラグ
    private boolean hasMoreTimeLine;

    // 詳細画面のレスポンスを元に構築したモデル
    private LotCampaignDetailInfo detailInfo;

    /**
     * Created on the first timeline response and reused after that; later responses hand it the
     * current detailInfo.
     */
    private LotCampaignDetailAdapter timeLineAdapter;
    private RecyclerView timeLineRecyclerView;
    private LinearLayout noCampaignArea;
    /**
     * Stays null until loadRewardAd runs, so the button click checks for null before calling
     * isAdLoaded.
     */
    private LorlevikRewardedVideo rewardedVideo;
    // リワード広告再生中フラグ
    boolean isAdPlaying = false;
    // 保留中のアクション実行用
    Runnable pendingAction = null;
    // リワード広告再生結果のURL
    private String advertUrl = null;

    private Button rewardButton;

    /**
     * Returns only the argument Bundle, not a fragment; onCreate reads the campaign ID back from
     * it under the same key.
     */
    public static Bundle newInstance(String campaignId) {
        Bundle args = new Bundle();
        args.putString(ARG_LOT_CAMPAIGN_ID, campaignId);
        return args;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_lottery_article);
    }

    /**
     * The built-in toolbar is off because the layout has its own close button, which onViewCreated
     * wires to finish the activity.
     */
    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Paging starts out enabled. Without arguments campaignId stays null and is still sent in
     * every request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取得できるタイムラインが無くなるとfalseとなる
        hasMoreTimeLine = true;

        if (getArguments() != null) {
            campaignId = getArguments().getString(ARG_LOT_CAMPAIGN_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotcampaign_detail, container, false);
    }

    /**
     * Uses the same group and unit IDs as getInstance in loadRewardAd. If the view was never
     * created, both IDs are still empty strings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LorlevikRewardedVideo.removeInstance(adGroupId, adUnitId);
    }

    /**
     * Only delegates; the data is loaded once from onViewCreated, not on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scroll listener calls onReachedBottom, which loads the next timeline page.
        timeLineRecyclerView = view.findViewById(R.id.lotcampaignDetailRecyclerView);
        timeLineRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        // RecyclerViewの最下層に達した際にイベント通知を受けるリスナを登録
        timeLineRecyclerView.addOnScrollListener(new ScrollListener(this));

        view.findViewById(android.R.id.closeButton).setOnClickListener(this::onCloseClicked);

        // The ad IDs come from resources. Any instance held for them is removed before
        // loadRewardAd asks for one.
        adGroupId = getString(R.string.AdvertCpLorlevikGroupId);
        adUnitId = getString(R.string.AdvertCpLorlevikUnitId);
        LorlevikRewardedVideo.removeInstance(adGroupId, adUnitId);
        rewardButton = view.findViewById(R.id.rewardButton);
        rewardButton.setOnClickListener(this::onRewardButtonClicked);
        // The button stays hidden until the detail shows a reward-type campaign and the ad has
        // loaded.
        updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_HIDE);
        noCampaignArea = view.findViewById(R.id.noCampaignArea);
        Button goHome = view.findViewById(R.id.goHomeButton);
        goHome.setOnClickListener(this::onGoHomeClicked);

        // Starts the chain: detail, then ad if needed, then the first timeline page.
        requestDetail(); // １回目の読み込み
    }

    // リワードボタンの表示を状態に合わせて切り替える
    // 非表示 -> 読み込み中 -> 視聴 -> 参加 -> 参加済み
    private void updateRewardButton(ButtonStatus status) {
        // Visibility, background and enabled flag are reset to their defaults first, so each case
        // sets only what differs. For example, LOADING to WATCH re-enables the button and restores
        // the normal background.
        rewardButton.setVisibility(View.VISIBLE);
        rewardButton.setBackgroundResource(R.drawable.app_button_background);
        rewardButton.setEnabled(true);
        switch (status) {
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
            default:
                break;
        }
    }

    /**
     * Runs after the video grants the reward. If maintenance or forced update is on, a dialog is
     * queued and no advert request is sent. Otherwise the advert reward is requested with code
     * 302. A property or network error is shown as a failed request of this screen is.
     */
    private void checkAppPropertyThenAdvert() {

        // The activity is captured once. self is needed because this inside the listener is the
        // listener itself.
        final BaseActivity activity = (BaseActivity) getActivity();
        LotCampaignDetailFragment self = this;

        PropertyLoader.create(activity, 0, new PropertyListener() {
            @Override
            public void onPropertyResponse(int requestCode, int responseCode, AppProperty app_property) {
                // Checks only the activity captured when the call started, not whether the
                // fragment is still attached.
                if (activity == null) {
                    return;
                }

                // メンテナンス表示処理
                if (app_property.getMaintenanceFlg()) {
                    // The dialog is queued instead of shown, so while isAdPlaying is true it waits
                    // until onClosed posts runPendingAction. No advert reward request is sent in
                    // this case.
                    pendingAction = () -> {
                        ErrorDialogFragment.showPropertyErrorWithoutPositive(
                                0,
                                app_property.getMaintenanceTitle(),
                                app_property.getMaintenanceMessage(),
                                activity,
                                null
                        );
                    };
                    runPendingAction();
                    return;
                }

                // 廃止バージョン表示処理
                if (app_property.getForceUpdateFlg()) {
                    pendingAction = () -> {
                        ErrorDialogFragment.showPropertyErrorWithListener(
                                0,
                                app_property.getForceUpdateTitle(),
                                app_property.getForceUpdateMessage(),
                                activity,
                                null
                        );
                    };
                    runPendingAction();
                    return;
                }

                // The reply comes back to this fragment's onResponseSuccess under
                // ADVERT_REQUEST_CODE and may set advertUrl.
                putPendingFragment(ADVERT_REQUEST_CODE,
                        GetLotCampaignAdvertReward.create(
                                getActivity(),
                                ADVERT_REQUEST_CODE,
                                getSessionId(),
                                campaignId,
                                self)
                );
            }

            @Override
            public void onPropertyError(int requestCode, int responseCode) {
                // Goes through this fragment's override, so the error state is queued behind any
                // playing video.
                onResponseError(requestCode, responseCode, null, null);
            }

            @Override
            public void onNetworkError(int requestCode) {
                self.onNetworkError(requestCode);
            }

            @Override
            public void onMaintenance(int requestCode) {

            }
        });
    }

    /**
     * Runs the queued action at most once and then clears it. Only the latest assignment is kept,
     * so two errors raised while a video plays show only the second.
     */
    private void runPendingAction() {

        if (!isAdPlaying && null != pendingAction) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * detailInfo must already be built, because this is reached from the detail response or from a
     * retry after a failed play.
     */
    private void loadRewardAd() {

        // すでに権利を獲得しているか
        if (!detailInfo.getGaugeNum().equals("0")) {
            updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_COMPLETED);
            return;
        }

        // ラベルを読み込み中にする
        updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_LOADING);

        FragmentActivity fragmentActivity = getActivity();
        // Returning here leaves the button disabled in its loading state.
        if (fragmentActivity == null) {
            return;
        }

        // 広告情報読み込み
        LorlevikRewardedVideoSettings settings = new LorlevikRewardedVideoSettings.Builder()
                .informationIconActiveStatus(false)
                .build();

        // The campaign ID is sent as the targeting value "campaignId" with the ad request.
        final LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setTargetingValues("campaignId", Arrays.asList(campaignId));

        // The listener below drives the button state and isAdPlaying.
        rewardedVideo = LorlevikRewardedVideo.getInstance(adGroupId, adUnitId, fragmentActivity, settings);
        rewardedVideo.setListener(new LorlevikRewardedVideo.Listener() {
            @Override
            public void onLoaded(String groupId, String unitId) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onLoaded");
                // Only once loaded does the button become tappable with the "watch" label.
                updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_WATCH);
            }

            @Override
            public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onFailedToLoad errorCode = " + errorCode.label);
                // Pressing OK on the load-failure dialog finishes the whole activity.
                ErrorDialogFragment.showOneButtonDialog(0, getFragmentManagerCompat(),
                        R.string.common_error_title, R.string.lotcampaign_detail_reward_load_error_message, R.string.ok,
                        (requestCode, resultCode, bundleArgs) -> finishActivity(requestCode, resultCode, bundleArgs)
                );
            }

            @Override
            public void onOpened(String groupId, String unitId) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onOpened");
            }

            @Override
            public void onStarted(String groupId, String unitId) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onStarted");
                // While this flag is true, runPendingAction holds back queued error and property
                // dialogs.
                isAdPlaying = true;
            }

            @Override
            public void onClosed(String groupId, String unitId) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onClosed");
                isAdPlaying = false;
                // Posted to the main thread so queued dialogs run on the UI thread after the flag
                // is cleared.
                new Handler(Looper.getMainLooper()).post(() -> runPendingAction());
            }

            @Override
            public void onShouldReward(String groupId, String unitId) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onShouldReward");
                // The property check and reward request are posted to the main thread and start
                // only here, not from the button click.
                new Handler(Looper.getMainLooper()).post(() -> checkAppPropertyThenAdvert());
            }

            @Override
            public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
                Logger.logInfo("[RewardAd] RewardedVideoActivity onFailedToPlay");

                // Pressing OK after a play failure calls loadRewardAd again, which repeats the
                // gauge check before reloading.
                ErrorDialogFragment.showOneButtonDialog(0, getFragmentManagerCompat(),
                        R.string.common_error_title, R.string.lotcampaign_detail_reward_play_error_message, R.string.ok,
                        (requestCode, resultCode, bundleArgs) -> retryAd(requestCode, resultCode, bundleArgs)
                );
            }

            private void retryAd(int requestCode, int resultCode, Bundle bundleArgs) {
                loadRewardAd();
            }

            private void finishActivity(int requestCode, int resultCode, Bundle bundleArgs) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The request is sent only after the listener is set, so no load callback can be missed.
        Logger.logInfo("[RewardAd] loadAd GroupID = " + adGroupId + ", UnitID = " + adUnitId + ", campaignId = " + campaignId);
        rewardedVideo.loadAd(targeting);
    }

    /**
     * タイムラインを取得する
     *
     * @param prevTimeLineLineInfo 取得済みの最後のタイムライン（nullなら先頭から）
     */
    private void requestTimeLine(LotTimeLinePrevsLineInfo prevTimeLineLineInfo) {

        // Returns without a request when detached; a null argument asks for the first page.
        if (getActivity() == null) {
            return;
        }

        String sessionId = getSessionId();

        putPendingFragment(TIMELINE_GET_REQUEST_CODE,
                GetLotCampaignTimeLine.create(
                        getActivity(),
                        TIMELINE_GET_REQUEST_CODE,
                        sessionId,
                        campaignId,
                        prevTimeLineLineInfo,
                        this)
        );
    }

    private void requestFirstTimeLine() {
        requestTimeLine(null);
    }

    /**
     * Calls super directly rather than the override, so the base error handling runs now without
     * being queued again. The no-campaign area then replaces the list.
     */
    private void showErrorState(int requestCode, int responseCode,
                                CommonInfo commonInfo, MbaasException cause) {

        super.onResponseError(requestCode, responseCode, commonInfo, cause);

        showNoCampaign();
    }

    /**
     * Same as showErrorState, but for network failures.
     */
    private void showServerError(int requestCode) {

        super.onNetworkError(requestCode);

        showNoCampaign();
    }

    /**
     * Hides the list and shows the area with the go-home button.
     */
    private void showNoCampaign() {

        noCampaignArea.setVisibility(View.VISIBLE);
        timeLineRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 閉じるボタン押下時
     *
     * @param view ボタン
     */
    private void onCloseClicked(View view) {

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * A stored advertUrl takes priority over the video. The URL opens in LotteryWebFragment with
     * request code 100, and onActivityResult reloads the detail when that screen returns. If
     * neither branch applies, the tap does nothing.
     */
    private void onRewardButtonClicked(View view) {

        if(null != advertUrl) {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_lottery_advert), getString(R.string.event_action_advert_arrival), campaignId);
            // リワード広告の結果として受け取ったURLを開く
            startFragmentWithBundle(
                    100,
                    LotteryWebFragment.class,
                    LotteryWebFragment.createArgsWithTitle(
                            this.getContext(),
                            advertUrl,
                            getSessionId()
                    )
            );
        }
        else if(rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            // The button is hidden right after show so the video cannot be started twice. It
            // reappears as "join" once the reward reply brings a URL.
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_lottery_advert), getString(R.string.event_action_advert_movie), campaignId);
            // リワード広告が読み込めていれば再生
            // checkAppPropertyThenAdvert は OnShouldReward のタイミングで実行される
            rewardedVideo.show();
            updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_HIDE);
        }
    }

    private void onGoHomeClicked(View view) {

        FragmentActivity activity = getActivity();
        SEJApplication app = getSEJApplication();
        // Restarts the main activity only when both the activity and the application object are
        // available.
        if (activity != null && app != null) {
            app.restartMainActivity(activity);
        }
    }

    @Override
    public void onEthicalDescriptionClick(View view) {
        // Disables the tapped view for 1000 ms to absorb repeated taps before the link opens.
        getSEJApplication().disableViewBriefly(1000L, view);

        String url = getAppProperty().getLinkURL(getActivity(), "ethical_about");
        this.handleDeepLink(url, getScreenName(), getScreenName(), false);
    }

    /**
     * Detail request with code 300, sent from onViewCreated and after the web screen returns. Its
     * success branch may load the reward ad.
     */
    private void requestDetail() {
        if (getActivity() == null) {
            return;
        }

        stopLoading();

        String sessionId = getSessionId();

        putPendingFragment(DETAIL_GET_REQUEST_CODE,
                GetLotCampaignDetailInfo.create(
                        getActivity(),
                        DETAIL_GET_REQUEST_CODE,
                        sessionId,
                        campaignId,
                        this)
        );
    }

    /**
     * Same detail request but with code 303, which the success branch treats as a refresh and does
     * not use to load an ad.
     */
    private void requestDetailRefresh() {
        if (getActivity() == null) {
            return;
        }

        stopLoading();

        String sessionId = getSessionId();

        putPendingFragment(303,
                GetLotCampaignDetailInfo.create(
                        getActivity(),
                        303,
                        sessionId,
                        campaignId,
                        this)
        );
    }

    /**
     * Network failures are queued like response errors, so they wait while a video plays.
     */
    @Override
    public void onNetworkError(int requestCode) {
        pendingAction = () -> showServerError(requestCode);
        runPendingAction();
    }

    /**
     * The image URL is host + image path + campaignId + ".png"; for campaign ID 123 it ends in
     * "123.png".
     */
    @Override
    public void applyImageArea(LinearLayout areaLayout, ImageView imgLot) {
        // 画像のURLを作成しロードできたら表示
        String imageUrl =
                getActivity().getString(R.string.url_api_host) +
                getActivity().getString(R.string.url_campaign_detail_image_path) +
                campaignId + ".png";

        // The area and image are shown only after the preload succeeds and are hidden on error, so
        // a missing image leaves no empty space.
        ImageLoader.loadWithCache(getActivity(), imageUrl, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                areaLayout.setVisibility(View.VISIBLE);
                imgLot.setVisibility(View.VISIBLE);

                ImageLoader.loadInto(getActivity(), imgLot, imageUrl);

                ImageLoader.cancelUrl(imageUrl);
            }

            @Override
            public void onError(Exception e) {
                areaLayout.setVisibility(View.GONE);
                imgLot.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Branches on the request code. The casts below hold only because each code is sent to a
     * single API.
     */
    @Override
    public void onResponseSuccess(int requestCode, int responseCode, ResponseModel responseModel) {

        super.onResponseSuccess(requestCode, responseCode, responseModel);

        // 画面が破棄されていれば何もしない
        if (getActivity() == null) return;

        // レスポンスエラーへの対応
        if (responseModel == null || responseModel.getServiceInfo() == null) {
            // A missing body or service info ends paging, refreshes any adapter and shows the
            // no-campaign area, whatever the request was.
            endLoading();
            hasMoreTimeLine = false;
            if (null != timeLineAdapter) {
                timeLineAdapter.notifyDataSetChanged();
            }
            showNoCampaign();    //　エラー処理
            return;
        }

        // レスポンス受信時の処理
        if (DETAIL_GET_REQUEST_CODE == requestCode || 303 == requestCode) { // 詳細情報の取得
            GetLotCampaignDetailInfoResponse response = (GetLotCampaignDetailInfoResponse) responseModel;

            if (response != null && response.getServiceInfo() != null) {
                LotCampaignSsiDispInfo serviceInfo = response.getServiceInfo();

                // 画面表示用のモデルを作成する
                detailInfo = new LotCampaignDetailInfo(
                        serviceInfo.getLotCampaignDetailDispInfo());
                // The lists start empty because prizes are copied in below and timeline pages are
                // appended later.
                detailInfo.setLotCampaignPrizeInfos(new ArrayList<>());
                detailInfo.setLotCampaignTimeLineInfos(new ArrayList<>());

                // 賞品情報をコピー
                ArrayList<LotCampaignPrizeDispInfo> prizeInfos =
                        serviceInfo.getLotCampaignDetailDispInfo().getLotCampaignPrizeDispInfos();
                // Listは空であってもNULLの可能性もある
                if (prizeInfos != null && prizeInfos.size() > 0) {
                    for (LotCampaignPrizeDispInfo prizeInfoDisp : prizeInfos) {
                        LotCampaignPrizeInfo prizeInfo = new LotCampaignPrizeInfo(prizeInfoDisp);
                        detailInfo.getLotCampaignPrizeInfos().add(prizeInfo);
                    }
                }

                // Only the first detail load (code 300) loads the ad; the 303 refresh after a
                // reward skips this.
                if(DETAIL_GET_REQUEST_CODE == requestCode && detailInfo.isRewardLotType()) {
                    // リワード広告をロード
                    loadRewardAd();
                }
            }
            else{
                showNoCampaign();
            }
            endLoading();

            // Both detail codes then request the timeline from the start.
            Logger.logObject(response);

            // タイムラインを先頭からリクエスト
            requestFirstTimeLine();
        } else if (TIMELINE_GET_REQUEST_CODE == requestCode) {

            // Entries are appended to the list in detailInfo. Null entries are skipped, and a null
            // or empty page turns paging off.
            GetLotCampaignTimeLineResponse response = (GetLotCampaignTimeLineResponse) responseModel;

            LotCampaignTimeLineInfo serviceInfo = response.getServiceInfo();

            // 画面表示に必要なサービス情報を取得
            ArrayList<LotCampaignTimeLine> timeLines = serviceInfo.getLotCampaignTimeLineList();

            if (timeLines != null && timeLines.size() > 0) {

                // リストに追加していく
                for (LotCampaignTimeLine timeLine : timeLines) {
                    if (timeLine != null) {
                        // 画面表示用の情報に変換
                        jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo timeLineInfo =
                                new jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo(timeLine);
                        detailInfo.getLotCampaignTimeLineInfos().add(timeLineInfo);
                    }
                }
            } else {
                hasMoreTimeLine = false;
            }

            // タイムラインのデータ設定
            if (null == timeLineAdapter) {
                // The first timeline reply creates the adapter from detailInfo.
                timeLineAdapter = new LotCampaignDetailAdapter(getActivity(), this, detailInfo);
                timeLineRecyclerView.setAdapter(timeLineAdapter);
            } else {
                // Later replies, including those after a detail refresh, pass the current model
                // and redraw.
                timeLineAdapter.setDetailInfo(detailInfo);
                timeLineAdapter.notifyDataSetChanged();
                // 追加された項目の先頭までスクロールする
                if(timeLines != null) {
                    // Scrolls to the item count minus the page size; for example, 25 rows after a
                    // page of 10 gives position 15.
                    timeLineRecyclerView.smoothScrollToPosition(
                            timeLineAdapter.getItemCount() - timeLines.size());
                }
            }

        } else if (ADVERT_REQUEST_CODE == requestCode) {
            GetLotCampaignAdvertRewardResponse response =
                    (GetLotCampaignAdvertRewardResponse) responseModel;

            // advertUrl is set even when null. A null URL leaves the button hidden after show and
            // skips the refresh.
            if (null != (advertUrl = response.getServiceInfo().getUrl())) {

                updateRewardButton(ButtonStatus.REWARD_BUTTON_STATUS_JOIN);

                // 詳細の状態を更新する
                requestDetailRefresh();
            }
        }
    }

    @Override
    public void onResponseError(int requestCode, int responseCode,
                                CommonInfo commonInfo, MbaasException cause) {

        // The loading indicator stops at once, while the error display is queued behind any
        // playing video.
        endLoading();

        pendingAction = () -> showErrorState(requestCode, responseCode, commonInfo, cause);
        runPendingAction();
    }

    @Override
    public void onReachedBottom() {

        // Paging stops once a reply comes back empty or fails.
        if (hasMoreTimeLine && detailInfo.getLotCampaignTimeLineInfos() != null) {

            ArrayList<jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo> timeLineInfos =
                    detailInfo.getLotCampaignTimeLineInfos();

            try {
                // With an empty list, get(-1) throws; the catch logs it and no request is sent.
                jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo lastTimeLineInfo =
                        timeLineInfos.get(timeLineInfos.size() - 1);

                // The next page is keyed by the date and ID of the last entry held.
                LotTimeLinePrevsLineInfo prevsLineInfo = new LotTimeLinePrevsLineInfo(
                        lastTimeLineInfo.getDate(), lastTimeLineInfo.getID()
                );

                requestTimeLine(prevsLineInfo);
            } catch (IndexOutOfBoundsException e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * 子Fragmentの返り値を処理する
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 is the web screen opened from the reward button, and returning from it
        // reloads the detail with code 300.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100) {
            // 詳細を再取得する
            requestDetail();
        }
    }
}
