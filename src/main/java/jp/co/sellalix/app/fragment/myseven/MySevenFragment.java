/*
 * Drives the home screen: payment pagers, important notices, a held-coupon carousel, two topic
 * lists, a looping campaign carousel, a banner and an ad, plus the taps on them. Data comes from
 * asynchronous requests routed by request code. For a logged-in first open, the campaign list
 * (304) leads to the coupon list (302), whose result leads to topics (303), whose result may open
 * a queued achievement modal. Later resumes use 306, 305 and the JSON that earlier responses
 * cached in AppPrefs. Member and card info arrive through callbacks that end in
 * updateNanacoAndPager, which rebuilds the payment pager. Lifecycle flags such as mainTabSelected,
 * activityCreated, needNanacoRefresh and skipNextResume decide which of these steps each onResume
 * runs.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.NanacoViewUpdater;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.felica.FelicaManager;
import jp.co.sellalix.app.common.felica.record.FelicaTimeRecord;
import jp.co.sellalix.app.common.felica.record.FelicaSyncRecord;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.DrawerController;
import jp.co.sellalix.app.fragment.coupon.CouponDetailFragment;
import jp.co.sellalix.app.fragment.lottery.LotCampaignDetailFragment;
import jp.co.sellalix.app.fragment.lottery.LotteryWebFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeListFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.GwCommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.banner.BannerNotice;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignListResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotCampaignInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDispInfo;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.api.response.news.NewsUnreadNumber;
import jp.co.sellalix.app.model.api.response.topics.GetTopixCntnsInfoResponse;
import jp.co.sellalix.app.model.api.response.topics.TopicsContentInfo;
import jp.co.sellalix.app.model.api.response.topics.TopicsContentInfoList;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignInfo;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.NanacoInfo;
import jp.co.sellalix.app.model.app.member.PayPayDisplaySettingInfo;
import jp.co.sellalix.app.model.app.myseven.NanacoMoneyItem;
import jp.co.sellalix.app.model.app.myseven.NewBarcodeItem;
import jp.co.sellalix.app.model.app.myseven.PagerItem;
import jp.co.sellalix.app.model.app.myseven.PayPayItem;
import jp.co.sellalix.app.model.app.topic.TopicsInfo;
import jp.co.sellalix.app.util.AchieveUtil;
import jp.co.sellalix.app.util.IndicatorGroup;
import jp.co.sellalix.app.view.CouponViewPager;
import jp.co.sellalix.app.view.CustomEternalViewPager;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.myseven.BalancePagerAdapter;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.dalronex.android.ext.sdk.PayPay;

import lib.app.core.base.adapter.CouponAdapter;
import lib.app.core.base.adapter.ForYouAdapter;
import lib.app.core.base.adapter.ImportantNoticeAdapter;
import app.api.GwResponseListener;
import app.api.ApiError;
import app.api.AppCenterApiRequest;
import app.api.coupon.HoldCouponListTask;
import app.api.lottery.GetLotCampaignList;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import app.member.token.NanacoInfoRequest;
import app.api.news.GetNewsUnreadNumberTask;
import app.api.topics.TopicsContentRequest;
import app.dialog.ErrorDialogFragment;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * マイセブンフラグメント
 */
public class MySevenFragment extends BaseFragment
                            implements ImportantNoticeAdapter.Listener,
                                        CouponAdapter.Listener,
                                        ForYouAdapter.Listener,
                                      View.OnClickListener,
                                      GwResponseListener,
                                      SwipeRefreshLayout.OnRefreshListener,
                                        CustomEternalViewPager.PageSelectListener
{
    /**
     * Log tag used by the ad callbacks in setupLorlevikAd. getClass() gives the runtime class, so
     * a subclass would log under its own name.
     */
    private final String tag = getClass().getName();

    /**
     * Set while the home content areas are visible and laid out; BaseFragment reports their
     * scroll-in only then.
     */
    public static boolean contentAreasVisible = false;
    public static boolean contentAreasReady = false;

    /**
     * Argument keys for the modal that openAchievePage starts: the campaign id goes under KEY_ID
     * and its display-matter value under the second key.
     */
    private static final String KEY_ID               = "key_id";
    private static final String KEY_DISP_MTTR_REP_NECESSITY = "disp_mttr_rep_necessity";

    /**
     * Serves as both the first delay and the repeat period of the campaign auto-scroll timer, in
     * milliseconds. The first advance comes 3.5 s after start, then one every 3.5 s.
     */
    private static final long CAMPAIGN_AUTO_SCROLL_INTERVAL = 3500L;

    /**
     * 重要なお知らせの表示リスト
     */
    private ArrayList<AppProperty.ImportantNotice> importantNotices;

    /**
     * Coupons shown in the home carousel: at most five, only those with state "0" or "3". This
     * list is handed to couponAdapter in onViewCreated, and notifyDataSetChanged follows each
     * change to it.
     */
    private ArrayList<CouponInfo> coupons;
    /**
     * Every coupon display record received across paged 302 responses. It is cleared before a
     * fresh coupon request and appended on each page. Its JSON is cached so updateCouponList can
     * rebuild the carousel without a request.
     */
    private ArrayList<CouponDispInfo> couponDispInfos;
    /**
     * Set by setHaveToGetNanaco while activityCreated is false. The next onResume clears it and
     * refetches member info, unless that same resume already ran onMainTabSelected.
     */
    boolean needNanacoRefresh = false;
    /**
     * Set when onResume returns early because the activity is passing through this screen. The
     * following onResume then calls onMainTabSelected, which clears it.
     */
    private boolean waitOnMainTabSelected = false;
    /**
     * True between onResume and onPause. openAchievePage does nothing while it is false unless
     * forced, and preloadBannerImage does nothing while it is false.
     */
    boolean isResumed = false;
    /**
     * Mirrors MainActivity's first-open flag. When true, onResume loads everything from the
     * network; when false, it reuses cached coupons, topics and banner and sends only the campaign
     * and news requests.
     */
    private boolean startupFlag = true;
    /**
     * Set when onActivityResult opens an achievement modal while not resumed. The next onResume
     * then only re-enables pull-to-refresh and returns, so the home reload does not run behind the
     * modal.
     */
    private boolean skipNextResume = false;

    /**
     * Last vertical offset of the home scroll view, recorded on each touch. A value of 0 makes a
     * touch on the coupon pager first scroll the page down to a fixed offset.
     */
    private int scrollY = 0;
    /**
     * Upper and lower topic lists. setTopics splits them by getYusnGrd and caps each at five
     * entries; each is handed to its own ForYouAdapter.
     */
    private ArrayList<TopicsInfo> forYouTopics;
    private ArrayList<TopicsInfo> forYouTopics2;
    /**
     * True once onMainTabSelected has run for the current resume cycle. onActivityCreated sets it,
     * onPause clears it, and onResume calls onMainTabSelected only while it is false.
     */
    private boolean mainTabSelected = false;
    /**
     * True from onActivityCreated until the next onResume. While it is true, setHaveToGetNanaco
     * does nothing, because onActivityCreated already starts the member-info load through
     * onMainTabSelected.
     */
    private boolean activityCreated = false;
    /**
     * Campaign pairs for the carousel. The same list object is passed to
     * GokoichiPagerAdapter.setPairs, so clearing it at the start of the 304/306 handler also
     * empties the list the adapter reads.
     */
    private ArrayList<LotCampaignInfo.Pair> campaignPairs;
    /**
     * 重要なお知らせのAdapter
     */
    private ImportantNoticeAdapter importantNoticeAdapter;
    /**
     * Host activity as a DrawerController, captured in onAttach only when it implements that
     * interface. onResume enables the drawer and onDestroyView disables it.
     */
    private DrawerController drawerController;
    private CouponAdapter couponAdapter;
    private ForYouAdapter forYouAdapter;
    private ForYouAdapter forYouAdapter2;

    List<PopupWindow> popupWindows;
    /**
     * キャンペーン告知の表示待ち／表示済み
     */
    boolean campaignNoticePending;
    boolean campaignNoticeShown;
    private boolean backButtonEnabled;

    private View topContent;
    private View appsButton;
    private View pagerLayout;
    private CustomEternalViewPager mainPager;
    private ImageButton leftPageButton;
    private ImageButton rightPageButton;
    private ImageView headerBorderline;
    /**
     * Banner parsed from cached JSON by loadBannerNotice. bannerLinkUrl is opened when
     * gokoichi_banner is tapped.
     */
    private BannerNotice bannerNotice;
    private String bannerImageUrl;
    private String bannerLinkUrl;
    private ImageView gokoichiBannerView;
    private CouponViewPager couponViewPager;
    private View viewPagerNew;
    /**
     * Last coupon service info received. The 302 handler passes the same object back with the next
     * 302 request when a page held 50 records, to fetch the following page.
     */
    private HoldCouponInfo holdCouponInfo;
    private NanacoInfo nanacoInfo;
    private PagerFragment singlePageFragment;
    private TopicsContentInfoList topicsContentInfoList;
    /**
     * Flag sent with the unread-news request. It is set to "1" on a first open and reused by the
     * requests of later resumes, so it stays null until this instance has done a first open.
     */
    private String lastRequestFlag;
    /**
     * Dot view, looping pager and adapter of the campaign carousel. A new adapter is built on
     * every campaign response that has pairs.
     */
    private GokoichiViewPager gokoichiPager;
    private Pager campPager;
    private GokoichiPagerAdapter gokoichiAdapter;
    private View gokoichiNothingView;
    private View gokoichiAreaView;
    private View gokoichiCampArea;
    /**
     * Non-null only while campaign auto-scroll runs. startGokoichiAutoScroll checks it so a second
     * timer is never created, and stopGokoichiAutoScroll cancels and clears it.
     */
    private Timer autoScrollTimer;
    private ScrollView homeScrollView;
    private ImageButton leftPageButton2;
    private ImageButton rightPageButton2;
    private View gokoichiSeeMoreView;
    private ImageView couponSeeMoreView;
    private LinearLayout homeCouponNoDataLayout;
    private ImageView showPayPayView;
    private LorlevikAdView lorlevikAdView;

    private LinearLayout bottomOverlay;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Does the pull-to-refresh work once onRefresh's delay has passed. Campaign views are reset
     * first. A logged-in user then reloads through the 304 chain; a logged-out user gets the
     * placeholder, and the cached coupon, topic and banner JSON is cleared. The no-argument
     * Handler constructor binds to the looper of the thread that creates the fragment.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            gokoichiCampArea.setVisibility(View.GONE);
            gokoichiPager.setVisibility(View.GONE);
            gokoichiNothingView.setVisibility(View.GONE);
            gokoichiAreaView.setVisibility(View.GONE);
            gokoichiSeeMoreView.setVisibility(View.VISIBLE);

            // The 304 response continues into the coupon and topic requests, so this one call
            // reloads the whole chain.
            if(hasMemberInfo()){
                // carousel camp情報
                requestLotCampaignList();
            }else {
                //未ログイン
                gokoichiAreaView.setVisibility(View.VISIBLE);
                gokoichiNothingView.setVisibility(View.VISIBLE);
                gokoichiSeeMoreView.setVisibility(View.GONE);
                // The logged-out placeholder uses the same gokoichi_area margins that setTopics
                // and hideForYouList apply when the upper topic list is empty.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().findViewById(R.id.gokoichi_area).getLayoutParams();
                params.setMargins(0
                        , getResources().getDimensionPixelSize(R.dimen.home_banner_new_item_margin_top)
                        , 0
                        , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_label_area_margin_bottom));
                getView().findViewById(R.id.gokoichi_area).setLayoutParams(params);

                if (getContext() != null) {
                    // With these caches cleared, later cached loads find nothing. Gson returns
                    // null for a null string, so updateCouponList shows the no-data panel and
                    // loadTopicsFromCache shows no topics.
                    AppPrefs.setHomeCouponInfos(getContext(), null);
                    AppPrefs.setTopicsJson(getContext(), null);
                    AppPrefs.setBannerNoticeJson(getContext(), null);

                    showNoCoupon();
                }
            }
            // onRefresh turns the spinner on one second after the pull; it is turned off one
            // second after this message, whether or not the requests started here have finished.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000L);
        }
    };

    /**
     * Builds the callback for ReferMemberInfoRequest. referAppMemberInfo shows the loading
     * indicator before the request, and both branches here end it.
     */
    private OmniResultCallback<AppMemberInfoReferOVO> createMemberInfoCallback() {
        return new OmniResultCallback<AppMemberInfoReferOVO>(){
            @Override
            public void onComplete(AppMemberInfoReferOVO appMemInfo, MbaasException e) {
                Logger.logWithTag("AppMemberInfoReferOVO", appMemInfo);
                endLoading();
                SEJApplication app = getSejApplication();
                if(app == null) {
                    return;
                }
                // The received member info is stored on the application and in AppPrefs, then
                // handleMemberInfo decides whether card info must be fetched as well.
                app.saveOvo(appMemInfo);
                AppPrefs.setMemberInfo(app, appMemInfo);
                handleMemberInfo(appMemInfo);
            }

            @Override
            public void onError(AppMemberInfoReferOVO appMemInfo, MbaasException e) {
                Logger.logDebug("ReferAppMemberInfo.onError");
                Logger.logInfo("omniSDK Exception requestID: " + e.getRequestId());
                Logger.logError(e);
                endLoading();
                if (getActivity() == null) {return;}

                String message = ApiError.getExceptionMessage(getActivity(), e);
                // A re-login error shows the common dialog with request code 297, targeting this
                // fragment. Any other error shows a plain dialog with no target.
                if(ApiError.isReloginRequired(e)){
                    ErrorDialogFragment.showCommonErrorDialog(297, MySevenFragment.this,
                            getFragmentManager(), message, false);
                } else {
                    ErrorDialogFragment.showErrorDialog(0, null, getFragmentManager(), message);
                }
            }
        };
    }

    /**
     * Builds the callback for the NanacoInfoRequest issued by handleMemberInfo. Success and
     * failure both end in updateNanacoAndPager, so the payment pager is rebuilt either way.
     */
    private OmniResultCallback<NanacoInfoReferOVO> createNanacoInfoCallback() {
        return new OmniResultCallback<NanacoInfoReferOVO>() {
            @Override
            public void onComplete(NanacoInfoReferOVO nanacoInfo, MbaasException e) {
                Logger.logWithTag("NanacoInfoReferOVO", nanacoInfo);
                SEJApplication app = getSejApplication();
                if(app == null) {
                    return;
                }

                endLoading();

                // Once fresh data arrives the update flag is cleared. A later handleMemberInfo can
                // then use the cached info, as long as isNanacoUpdated is also false.
                if (app.shouldUpdateNanaco()) {
                    app.setNanacoUpdateFlag(false);
                }

                app.updateNanacoInfo(nanacoInfo);
                // Keeps a fragment-side NanacoInfo built from the application's updated info.
                MySevenFragment.this.nanacoInfo = NanacoInfo.getInstance(app.getNanacoInfo());
                updateNanacoAndPager();
            }

            @Override
            public void onError(NanacoInfoReferOVO nanacoInfo, MbaasException e) {
                Logger.logDebug("ReferNanacoInfo.onError");
                Logger.logInfo("omniSDK Exception requestID: " + e.getRequestId());
                Logger.logError(e);
                if (getActivity() == null) {return;}

                endLoading();

                // On failure the stored card info is cleared before the pager is rebuilt, so no
                // earlier values are shown.
                getSejApplication().clearNanacoInfo();
                updateNanacoAndPager();
            }
        };
    }

    /**
     * トップコンテンツとappsボタンを非表示にする
     */
    private void hideTopViews() {
        // Returns at once when the view is gone. Callers hide these views before a member-info
        // fetch; onResume and showNoCoupon make topContent visible again.
        if (getView() == null)
            return;
        topContent.setVisibility(View.GONE);
        appsButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds importantNotices in place from the app property list. Only enabled notices whose
     * from/to window contains the current time are kept, then they are sorted by the notice type's
     * natural order. Because the list is cleared first, a missing application or property leaves
     * it empty. onViewCreated calls this, and so does every successful response while the fragment
     * is attached.
     */
    private void updateImportantNotices() {

        importantNotices.clear();
        SEJApplication app = getSejApplication();
        if(app == null) { return;}

        AppProperty appProp = app.getAppProperty();
        if(appProp == null) { return; }

        List<AppProperty.ImportantNotice> notices = appProp.getImportantNoticeList();

        Date now = new Date();
        // Both bounds are read in this pattern with the Japan locale. Only before(from) and
        // after(to) exclude, so a time equal to either bound keeps the notice. For example, a
        // start one minute in the future skips it for now.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        for(AppProperty.ImportantNotice notice : notices){

            if(notice.isEnable()) {

                try {
                    if (now.before(sdf.parse(notice.getDateFrom()))) {
                        continue;
                    }
                    if (now.after(sdf.parse(notice.getDateTo()))) {
                        continue;
                    }
                } catch (ParseException e) {
                    // An unparseable date drops only that notice; the loop goes on with the rest.
                    e.printStackTrace();
                    continue;
                }
                importantNotices.add(notice);
            }
        }

        Collections.sort(importantNotices);

        // The header and the list are hidden together when no notice qualifies.
        int visibility = importantNotices.size() > 0 ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.banner_important_notice).setVisibility(visibility);
        getView().findViewById(R.id.importantNoticeList).setVisibility(visibility);

        importantNoticeAdapter.notifyDataSetChanged();
    }
    /**
     * Starts the campaign request with code 304. Both achievement queues are cleared first so that
     * the response can refill them. Every outcome of 304 (success, null or error) moves on to the
     * coupon request.
     */
    private void requestLotCampaignList() {
        AppPrefs.setAchieveCampaignIds(getActivity(), null);
        AppPrefs.setAchieveCampaignDispMttr(getActivity(), null);
        String memberId = getSessionId();
        GetLotCampaignList.create(getActivity(), 304, memberId, null, this);
    }
    /**
     * Requests held coupons and registers the task under its code through putCallback. Passing
     * null asks for the first page; passing the previous HoldCouponInfo asks for the page after
     * it.
     */
    private void requestCouponList(int requestCode, HoldCouponInfo couponInfo) {
        String memberId = getSessionId();
        putCallback(requestCode, HoldCouponListTask.create(getActivity(), requestCode, memberId, couponInfo, this));
    }
    /**
     * Decides, once member info is known, whether card info must be fetched too. With no
     * application or no card, the pager is rebuilt at once. With a card, the cached info is used
     * unless shouldUpdateNanaco or isNanacoUpdated is true; in that case NanacoInfoRequest runs
     * and its callback does the rebuild. nanacoFromFelica is reset here, and only a successful
     * chip read in updateNanacoAndPager sets it again.
     */
    private void handleMemberInfo(AppMemberInfoReferOVO newInfo){
        SEJApplication app = getSejApplication();

        if(app == null) {
            updateNanacoAndPager();
            return;
        }

        app.nanacoFromFelica = false;

        boolean isNanaco = app.getMemberInfo().hasNanacoCard();
        if(!isNanaco){
            updateNanacoAndPager();
        }else {
            boolean isAgreeNanacoTerms = app.shouldUpdateNanaco();
            boolean nanacoTermsAgreePopup = app.isNanacoUpdated();

            if (!isAgreeNanacoTerms && !nanacoTermsAgreePopup) {
                NanacoInfo.getInstance(app.getNanacoInfo());
                updateNanacoAndPager();
            } else {
                showLoading();
                NanacoInfoRequest.createDefault().refer(createNanacoInfoCallback());
            }
        }
    }

    /**
     * Issues request 303. The cached topics JSON is set to an empty array first. If the request
     * then fails or returns nothing, a later cached load shows no topics instead of the earlier
     * ones.
     */
    private void requestTopics() {
        showLoading();
        if (getSejApplication() != null)
        {
            AppPrefs.setTopicsJson(getContext(), "[]");
            String memberId = getSejApplication().getMemberId();
            putCallback(303, TopicsContentRequest.create(getActivity(), 303, memberId, this));
        }
    }
    /**
     * Fetches only when hasMemberInfo is true. Otherwise nothing happens, and views hidden by a
     * preceding hideTopViews stay hidden.
     */
    private void referAppMemberInfo(){
        Logger.logDebug("MySevenFragment.runReferAppMemberInfo");
        if (hasMemberInfo()) {
            showLoading();
            ReferMemberInfoRequest.create().refer(createMemberInfoCallback());
        }
    }
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }
    /**
     * Also resets the gokoichi and lorlevik margins, since the topic lists above them are gone.
     */
    private void hideForYouList(){
        getView().findViewById(R.id.banner_for_you).setVisibility(View.GONE);
        getView().findViewById(R.id.forYouList).setVisibility(View.GONE);
        getView().findViewById(R.id.banner_for_you2).setVisibility(View.GONE);
        getView().findViewById(R.id.forYouList2).setVisibility(View.GONE);

        // These gokoichi_area margins match the empty-upper-list case in setTopics and the
        // logged-out refresh.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().findViewById(R.id.gokoichi_area).getLayoutParams();
        params.setMargins(0
                , getResources().getDimensionPixelSize(R.dimen.home_banner_new_item_margin_top)
                , 0
                , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_label_area_margin_bottom));
        getView().findViewById(R.id.gokoichi_area).setLayoutParams(params);

        resetLorlevikAreaMargin();
    }
    /**
     * Routes every successful API response by request code. Codes 304, 302 and 303 form a chain:
     * campaigns, then coupons, then topics, then the achievement modal. Code 306 refreshes
     * campaigns alone and then goes to the modal. Code 305 updates the unread-news badge and
     * rebuilds the payment pager. Branches stop once the activity is gone, so later steps are not
     * started after detachment.
     */
    @Override
    public void onResponseSuccess(final int requestCode, int responseCode, ResponseModel response) {
        super.onResponseSuccess(requestCode, responseCode, response);
        endLoading();
        FragmentActivity activity = getActivity();
        Logger.logDebug("myseven onsuccess : " + requestCode);

        // Notices are re-filtered on each response while attached, so a notice whose window closed
        // since the last response disappears.
        if (activity != null) {
            updateImportantNotices();
        }

        if (requestCode == 302) { // クーポン
            // If the activity is gone or the response is null, the chain ends here and no topics
            // request follows.
            if (activity == null || response == null) { return; }
            Logger.logDebug("response.getServiceInfo() " + response.getServiceInfo());
            // The badge check comes before the empty-info test, so the last-called time is saved
            // even when no coupon info comes back.
            updateCouponBadge(response);
            // With no service info, the no-data state is shown only if earlier pages added no
            // coupons; topics are still requested.
            if (response.getServiceInfo() == null) {
                if (coupons.size() == 0) {
                    getView().findViewById(R.id.viewPager_new).setVisibility(View.GONE);
                    getView().findViewById(R.id.indicator_view).setVisibility(View.GONE);
                    couponSeeMoreView.setVisibility(View.INVISIBLE);
                    ((MainActivity) getActivity()).findViewById(R.id.home_coupon_no_data).setVisibility(View.VISIBLE);
                }
                requestTopics();
                return;
            }
            HoldCouponInfo holdMembershipCouponInfo = ((GetHoldCouponListResponse) response).getServiceInfo();
            this.holdCouponInfo = holdMembershipCouponInfo;

            // Records are appended, not replaced. couponDispInfos therefore holds every page
            // fetched since the last clear, and that whole list is what gets cached.
            ArrayList<CouponDispInfo> couponDispInfosLst = holdMembershipCouponInfo.getCouponTopLstLst();
            if (couponDispInfosLst != null) {
                for(CouponDispInfo couponDispInfo : couponDispInfosLst){
                    couponDispInfos.add(couponDispInfo);
                }
            }
            String couponDispInfosJson = new Gson().toJson(couponDispInfos);
            AppPrefs.setHomeCouponInfos(getContext(), couponDispInfosJson);

            if(couponDispInfosLst != null && couponDispInfosLst.size() > 0){
                ((MainActivity) getActivity()).findViewById(R.id.home_coupon_no_data).setVisibility(View.GONE);
                CouponViewPager couponPager = (CouponViewPager) getView().findViewById(R.id.viewPager_new);
                couponPager.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.indicator_view).setVisibility(View.VISIBLE);
                couponSeeMoreView.setVisibility(View.VISIBLE);
                couponAdapter.getCount();
                // Only states "0" and "3" are shown, and only the first five such coupons across
                // all pages, in arrival order.
                for(CouponDispInfo couponDispInfo : couponDispInfosLst) {
                    if (couponDispInfo != null) {
                        CouponInfo couponInfo = new CouponInfo(couponDispInfo);
                        if ((couponInfo.getState().equals("0")
                                || couponInfo.getState().equals("3")
                                ) && coupons.size() < 5) {
                            coupons.add(couponInfo);
                        }
                    }
                }
                IndicatorGroup indicatorGroup = (IndicatorGroup) getView().findViewById(R.id.indicator_view);
                viewPagerNew = getView().findViewById(R.id.viewPager_new);
                final ViewGroup.LayoutParams layoutParams = viewPagerNew.getLayoutParams();

                // The pager's inner width is the scroll view width minus the side inset on both
                // sides; for example, 1080 px with a 40 px inset gives 1000. Before layout this
                // can be 0 or less, and then the width saved by an earlier response is used.
                int screenWidth = homeScrollView.getWidth() - getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right) * 2;
                if (screenWidth > 0) {
                    AppPrefs.setCouponWidth(getContext(), screenWidth);
                } else {
                    screenWidth = AppPrefs.getCouponWidth(getContext()); // 幅が取得できない場合は前回保存した値を使う
                }
                int width;
                // With one coupon, the pager is exactly the inner width and is inset by margins.
                // With several, it spans the insets too (1000 + 2 × 40 = 1080) and uses padding
                // instead, so the neighbouring pages show at the sides.
                if(coupons.size() == 1){
                    getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right);
                    width = screenWidth;
                } else {
                    width = getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right) * 2 + screenWidth;
                    getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right);
                }

                // Height follows a 9:4 ratio, with the integer division done first: 1000 / 9 =
                // 111, × 4 = 444 px. A result of 0 or less falls back to the saved height.
                int height = screenWidth / 9 * 4;
                if (height > 0) {
                    AppPrefs.setCouponHeight(getContext(), height);
                } else {
                    height = AppPrefs.getCouponHeight(getContext());
                }

                viewPagerNew.getLayoutParams();
                // Extra space from top_new_coupon_margin_bottom02 is added below the card height.
                layoutParams.height = height + getResources().getDimensionPixelSize(R.dimen.top_new_coupon_margin_bottom02);
                layoutParams.width = width;
                viewPagerNew.setLayoutParams(layoutParams);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // A single coupon turns off swiping and hides the dot indicator; two or more turn
                // both on.
                if (coupons.size() == 1) {
                    couponPager.setScrollEnable(false);
                    viewPagerNew.setPadding(0, 0, 0, 0);
                    marginLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                            , 0
                            , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                            , 0);
                    indicatorGroup.setVisibility(View.GONE);
                }else if(coupons.size() > 1){
                    couponPager.setScrollEnable(true);
                    viewPagerNew.setPadding(getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                            , 0
                            , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                            , 0);
                    marginLayoutParams.setMargins(0
                            , 0
                            , 0
                            , 0);
                    indicatorGroup.setVisibility(View.VISIBLE);
                }
                couponAdapter.notifyDataSetChanged();

                // 表示対象が5件未満で、取得件数が上限(50件)の場合は続きを取得する
                if (coupons.size() < 5
                        && couponDispInfosLst.size() == 50) {
                    // The next page is requested with the info just received. Its response runs
                    // this branch again and appends to the same lists, and each pass also calls
                    // requestTopics below.
                    requestCouponList(302, holdMembershipCouponInfo);
                }
            }
            requestTopics();
            // With no coupon to show, the carousel gives way to the no-data panel. Otherwise the
            // dots are built and the pager jumps without animation to item 1, the first real page
            // after the leading dummy page.
            if(coupons.size() == 0){
                getView().findViewById(R.id.viewPager_new).setVisibility(View.GONE);
                getView().findViewById(R.id.indicator_view).setVisibility(View.GONE);
                couponSeeMoreView.setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.home_coupon_no_data).setVisibility(View.VISIBLE);
            }else{
                ((IndicatorGroup)getView().findViewById(R.id.indicator_view)).populate(coupons.size(), R.drawable.indicator);
                ((CouponViewPager)getView().findViewById(R.id.viewPager_new)).setCurrentItem(1, false);
            }
            return;
        } else if(requestCode == 303) {
            // The fetch time is written before the activity check, so isRecentlyFetched counts
            // this response even if the fragment has since detached.
            SEJApplication app = getSejApplication();
            long time = System.currentTimeMillis();
            AppPrefs.setLastHomeViewTime(app, time);
            AppPrefs.setLastApiCallTime(app, time);

            if (activity == null) { return; }
            // With no topics, both lists are hidden and the achievement queue is still checked, so
            // this branch ends in openAchievePageIfAny either way.
            if (response == null || response.getServiceInfo() == null) {
                hideForYouList();
                openAchievePageIfAny();
                return;
            }

            topicsContentInfoList = ((GetTopixCntnsInfoResponse)response).getServiceInfo();
            ArrayList<TopicsContentInfo> topicsContentInfos = topicsContentInfoList.getTopicsContentInfoLst();
            setTopics(topicsContentInfos);

            // Only the raw list is cached. loadTopicsFromCache later rebuilds both lists from it
            // through setTopics.
            String topicsContentInfoListJson = new Gson().toJson(topicsContentInfos);
            AppPrefs.setTopicsJson(app, topicsContentInfoListJson);
            openAchievePageIfAny();

        } else if (requestCode == 304 || requestCode == 306) {
            if(activity == null) { return; }
            // Cleared before anything else, which also empties the list the current adapter reads.
            campaignPairs.clear();
            // A null response hides the carousel. For 304 the coupon request still follows, so the
            // load chain goes on.
            if (response == null) {
                gokoichiAreaView.setVisibility(View.GONE);
                gokoichiCampArea.setVisibility(View.GONE);
                gokoichiPager.setVisibility(View.GONE);
                stopGokoichiAutoScroll();
                if (requestCode == 304) {
                    couponDispInfos.clear();
                    coupons.clear();

                    requestCouponList(302, null);
                }
                return;
            }

            HoldLotCampaignInfo holdLotCampaignInfo = (HoldLotCampaignInfo) ((GetLotCampaignListResponse)response).getServiceInfo();
            ArrayList<LotCampaignDispInfo> lotCampaignDispInfos = holdLotCampaignInfo.getmAchieveLotCampaignTopLstLst();

            ArrayList<LotCampaignInfo> arrayList = new ArrayList<LotCampaignInfo>();
            ArrayList<String> achieves = new ArrayList<String>();
            ArrayList<String> dispMttrNecessitys = new ArrayList<String>();
            // Each non-null record becomes a LotCampaignInfo. Each achieved one adds its id and
            // display-matter value to two parallel lists at the same index, and openAchievePage
            // consumes those lists pairwise.
            if (lotCampaignDispInfos != null && lotCampaignDispInfos.size() > 0) {
                for (LotCampaignDispInfo mLotCampaignDispInfo : lotCampaignDispInfos) {
                    if (mLotCampaignDispInfo != null) {
                        LotCampaignInfo mLotCampaignInfo = new LotCampaignInfo(mLotCampaignDispInfo);
                        arrayList.add(mLotCampaignInfo);
                        if (mLotCampaignInfo.isAchieve()) {
                            achieves.add(mLotCampaignInfo.getId());
                            dispMttrNecessitys.add(mLotCampaignInfo.getDispMttrRepNecessity());
                        }
                    }
                }
            }
            AppPrefs.setAchieveCampaignIds(getActivity(), achieves);
            AppPrefs.setAchieveCampaignDispMttr(getActivity(), dispMttrNecessitys);
            // Pairs come from createPairList; each pair fills one carousel page, with getLeft and
            // getRight as its two panels.
            campaignPairs.addAll(LotCampaignInfo.Pair.createPairList(arrayList));
            if (campaignPairs.isEmpty()) {
                gokoichiAreaView.setVisibility(View.GONE);
                gokoichiCampArea.setVisibility(View.GONE);
                gokoichiPager.setVisibility(View.GONE);
                stopGokoichiAutoScroll();
            }else {
                gokoichiAreaView.setVisibility(View.VISIBLE);
                gokoichiCampArea.setVisibility(View.VISIBLE);

                // With one pair, swiping and the arrow buttons are off and the dot view is hidden.
                // With two or more, the dots restart at 0 with the pair count.
                if(campaignPairs.size() == 1) {
                    campPager.swipeEnabled = false;
                    leftPageButton2.setVisibility(View.INVISIBLE);
                    rightPageButton2.setVisibility(View.INVISIBLE);
                    gokoichiPager.setVisibility(View.GONE);
                } else {
                    campPager.swipeEnabled = true;
                    leftPageButton2.setVisibility(View.VISIBLE);
                    rightPageButton2.setVisibility(View.VISIBLE);
                    gokoichiPager.setVisibility(View.VISIBLE);
                    gokoichiPager.setCurrent(0);
                    gokoichiPager.setCount(campaignPairs.size());
                    gokoichiPager.refresh();
                }

                // A new adapter is built per response, starting from the first pair. setPairs and
                // setViewPager must come before the pager asks for fragments, because
                // createFragment and the key lookups read both.
                gokoichiAdapter = new GokoichiPagerAdapter(getActivity(), getChildFragmentManager(), campaignPairs.get(0));
                gokoichiAdapter.setPairs(campaignPairs);
                gokoichiAdapter.setViewPager(gokoichiPager);
                campPager.setAdapter(gokoichiAdapter);
                gokoichiAdapter.notifyDataSetChanged();

                // Auto-scroll starts only with at least two pairs; with fewer,
                // startGokoichiAutoScroll stops any running timer.
                startGokoichiAutoScroll();
            }
            // A 304 response goes on to a fresh coupon request. A 306 response comes from the
            // cached resume path and goes straight to the achievement queue.
            if (requestCode == 304) {
                couponDispInfos.clear();
                coupons.clear();

                requestCouponList(302, null);
            } else {
                openAchievePageIfAny();
            }
        } else if (requestCode == 305) { // 未読お知らせ数
            if (activity == null) { return; }
            if (response == null || response.getServiceInfo() == null) {
                return;
            }
            // A positive unread count triggers an inbox refresh and shows the badge with that
            // count, while zero hides the badge. The count is also saved in AppPrefs.
            NewsUnreadNumber newsUnreadNumber = (NewsUnreadNumber) ((GetNewsUnreadNumberResponse)response).getServiceInfo();
            if (newsUnreadNumber.getOsrseUnreadNumb() > 0) {
                getSejApplication().notifyRefreshInbox();
            }
            MainActivity mainActivity = (MainActivity) getActivity();
            if (newsUnreadNumber.getOsrseUnreadNumb() > 0) {
                mainActivity.showNewsBadge(newsUnreadNumber.getOsrseUnreadNumb());
            } else {
                mainActivity.hideNewsBadge();
            }

            AppPrefs.setNewsUnread(getContext(), newsUnreadNumber.getOsrseUnreadNumb());

            mainActivity.refreshNewsIndicator();

            // The payment pager is rebuilt at the end of each unread-news response.
            setupPayPagers();
            return;
        } else if (requestCode == 311) {
            if (activity == null) { return; }
            if (response == null || response.getServiceInfo() == null) {
                return;
            }
        }

    }
    /**
     * Reads the saved preferred pager item. setupPayPagers maps 1, 2 and 3 to NanacoMoneyItem,
     * NewBarcodeItem and PayPayItem.
     */
    public int getMySevenPriority() {
        return AppPrefs.getSelectedPagerItemType(getContext());
    }

    @Override
    protected int getDefaultTabIndex() {
        return 107;
    }
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.BARCODE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_myseven);
    }
    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.LOGO;
    }
    public boolean isFirstOpen() {
        return startupFlag;
    }
    /**
     * Opens coupon details with request code 108, passing the coupon's id, sequence number and
     * state.
     */
    @Override
    public void onCouponClick(CouponInfo couponInfo) {
        startFragmentWithBundle(108, CouponDetailFragment.class,
                CouponDetailFragment.createArguments(couponInfo.getId(), couponInfo.getSeqNo(), couponInfo.getState()));
    }
    /**
     * Handles failed responses in this order. Code 399 goes to the base class. A 052 or
     * login-required response shows a dialog with code 298. An auth exception matching
     * isRcOrFcPattern goes to the base class. Everything else is handled per request code, and
     * those branches keep the load chain going: a coupon failure still requests topics, and a 304
     * failure still requests coupons.
     */
    @Override
    public void onResponseError(int requestCode, int responseCode, CommonInfo response, MbaasException eMsg) {
        Logger.logDebug("AppCenter.onError requestCode:" + requestCode);
        FragmentActivity activity = getActivity();
        if (activity == null) {return;}
        if(requestCode == 399){
            super.onResponseError(requestCode, responseCode, response, eMsg);
        } else if (ApiError.isError052(response) || ApiError.isLoginRequired(response)) {
            String message = ApiError.getDisplayMessage(activity, responseCode, response);
            // Error 052 uses the titled dialog and login-required uses the common one; both target
            // this fragment.
            if (ApiError.isError052(response)) {
                ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(),
                        0, message, false);
            } else {
                ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
            }
        } else if (eMsg instanceof MbaasAuthException && ApiError.isRcOrFcPattern((MbaasAuthException) eMsg)) {
            super.onResponseError(requestCode, responseCode, response, eMsg);
        } else {
            switch(requestCode){
                case 302:   //クーポン
                    CouponViewPager couponPager = (CouponViewPager) getView().findViewById(R.id.viewPager_new);
                    couponPager.setVisibility(View.GONE);
                    getView().findViewById(R.id.indicator_view).setVisibility(View.GONE);
                    couponSeeMoreView.setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.home_coupon_no_data).setVisibility(View.VISIBLE);
                    requestTopics();
                    break;
                case 303:   //トピックス
                    hideForYouList();
                    break;
                case 304:  //キャンペーン　lottery
                case 306:  //キャンペーン　lottery
                    gokoichiAreaView.setVisibility(View.GONE);
                    gokoichiCampArea.setVisibility(View.GONE);
                    gokoichiPager.setVisibility(View.GONE);
                    gokoichiNothingView.setVisibility(View.GONE);
                    gokoichiSeeMoreView.setVisibility(View.VISIBLE);
                    stopGokoichiAutoScroll();
                    if (requestCode == 304) {
                        couponDispInfos.clear();
                        coupons.clear();
                        requestCouponList(302, null);
                    }
                    break;
                // Codes with no fallback of their own, 305 among them, get a plain error dialog.
                default:
                    String message = ApiError.getDisplayMessage(activity, responseCode, response);
                    ErrorDialogFragment.showErrorDialog(0, null, getFragmentManager(), message);
            }
        }
    }

    @Override
    public void onGwResponseError(int requestCode, int responseCode, GwCommonInfo response, MbaasException eMsg) {
    }
    /**
     * Asks the next onResume to refetch member info. It is ignored while activityCreated is true,
     * between onActivityCreated and the next onResume, because onActivityCreated already runs
     * onMainTabSelected.
     */
    public void setHaveToGetNanaco(){
        Logger.logDebug("setHavetoGetNanaco mActivityCreated:" + activityCreated);

        if (!activityCreated) {
            needNanacoRefresh = true;
        }
    }
    /**
     * Passes the selected payment pager page on to MainActivity.
     */
    @Override
    public void notifyPageSelected(int position) {
        ((MainActivity)getActivity()).onPaymentPageSelected(position);
    }
    @Override
    public void notifyPageSettled(int position) {
    }
    public void setFirstOpen(boolean flg){
        startupFlag = flg;
    }
    /**
     * Stores the preferred pager item that getMySevenPriority reads back. It takes effect the next
     * time setupPayPagers runs.
     */
    public void saveSetting(int itmePriority){
        AppPrefs.setSelectedPagerItemType(getContext(), itmePriority);
    }
    /**
     * Loads member info when the home tab becomes active, but only once isOmniInitializing is
     * false; before that nothing happens and the screen name is not sent. Without stored
     * membership it hides the top views and fetches member info. With stored membership it reuses
     * the cached member info and goes straight to handleMemberInfo.
     */
    @Override
    public void onMainTabSelected() {
        super.onMainTabSelected();
        waitOnMainTabSelected = false;

        SEJApplication app = getSejApplication();
        if(app == null) { return; }

        if(!app.isOmniInitializing()){
            if(!app.isMembershipStored()){
                // AppMemberInfoの参照

                hideTopViews();
                referAppMemberInfo();
            } else {
                // キャッシュされたAppMemberInfoを使う
                SEJApplication.setMemberInfo(app.getStoredMemberInfo());
                MemberInfo memInfo = app.getMemberInfo();
                if (memInfo != null) {
                    AppMemberInfoReferOVO appMemInfo = memInfo.getOVO();
                    app.saveOvo(appMemInfo);
                    handleMemberInfo(appMemInfo);
                }
            }
            // The screen name is sent only when the load above was able to run.
            app.sendScreenName(getScreenName());
        }
    }
    /**
     * Compares now with the last home-view time that a topics response saved. A difference of at
     * most 3,600,000 ms (one hour) counts as recent. If the clock was set back, the difference is
     * negative and also counts as recent.
     */
    public boolean isRecentlyFetched(){
        long lastFetchTime = AppPrefs.getLastHomeViewTime(getContext());
        long currentTimeMillis = System.currentTimeMillis();
        long diffMillis = currentTimeMillis - lastFetchTime;
        // 前回の取得から1時間以内かどうか
        return diffMillis <= 3600000L;
    }
    /**
     * Loads the image into the given view through ImageLoader; both callbacks only log.
     */
    public void loadBannerImage(String imageUrl, String placeId, String linkUrl, ImageView imageView) {
        ImageLoader.loadImage(getContext(), imageUrl, imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Logger.logDebug("BannerNotice imageUrl:" + imageUrl + ", id:" + placeId + ", linkUrl:" + linkUrl);
            }
            @Override
            public void onError(Exception e) {
                Logger.logDebug("banner image url = " + imageUrl);
                Logger.logError(e);
            }
        });
    }

    /**
     * Warms the image cache, and only while resumed; no view is changed.
     */
    public void preloadBannerImage(String imageUrl, String id, String linkUrl) {
        if (!isResumed) {
            return;
        }
        ImageLoader.loadWithCache(getContext(), imageUrl, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                Logger.logDebug("BannerNotice imageUrl:" + imageUrl + ", id:" + id + ", linkUrl:" + linkUrl);
            }
            @Override
            public void onError(Exception e) {
                Logger.logError(e);
            }
        });
    }

    /**
     * Runs the first home load, unless the activity is passing through this screen or a push URL
     * is waiting. A waiting push URL is consumed (set to null) and opened: as a lottery web page
     * when it carries a one-time token, otherwise as a URL or deep link. setThroughMySeven(true)
     * then makes the next onResume skip the reload. Otherwise mainTabSelected is set, so onResume
     * does not repeat the tab logic.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logDebug("onActivityCreated");
        activityCreated = true;

        View rootView = getView();
        if (rootView == null) { return; }

        FragmentActivity activity = getActivity();
        SEJApplication app = getSejApplication();
        if (app != null && activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            if (mainActivity.isThroughMySeven()) {
                return;
            }

            String pushNotificationUuid = app.getPushUrl();
            app.setPushUrl(null);
            // プッシュ通知からアプリを起動した場合
            if (!TextUtils.isEmpty(pushNotificationUuid)) {
                mainActivity.setThroughMySeven(true);
                // The lottery page gets the URL together with the current session id.
                if (LotteryWebFragment.containsOneTimeToken(pushNotificationUuid)) {
                    startFragmentWithBundle(0, LotteryWebFragment.class
                            , LotteryWebFragment.createArgsWithTitle(getContext(), pushNotificationUuid, getSessionId()));
                } else {
                    openUrlOrDeepLink(pushNotificationUuid, getString(R.string.event_category_push_notify) + "/"
                            ,getString(R.string.event_category_push_notify), false);
                }
                return;
            }
        }
        mainTabSelected = true;

        // Expired card data is cleared before onMainTabSelected, so handleMemberInfo does not read
        // it.
        getSejApplication().clearExpiredNanaco();
        onMainTabSelected();
    }

    /**
     * Codes 100, 197, 103 and 104 refetch member info on return; 103 is the badge page started by
     * openBadgePage. Code 310 (achievement modal closed) notifies AchieveUtil and falls through to
     * 312 (campaign list closed). Both open the next queued achievement with force set, so a queue
     * of achievements is shown one after another.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("lifeCycle MySevenFragment.onActivityResult");
        switch (requestCode) {
            case 100:
            case 197:
                hideTopViews();
                referAppMemberInfo();
                break;

            case 103:
            case 104:
                hideTopViews();
                referAppMemberInfo();
                break;

            case 310:
                AchieveUtil.onAchievePageClosed(getActivity());
                // fall through
            case 312:
                // When not resumed, a successful open sets skipNextResume, so the coming onResume
                // does not reload the home screen behind the modal.
                if (isResumed) {
                    openAchievePage(true);
                } else {
                    skipNextResume = openAchievePage(true);
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Routes taps on this fragment's own views, all gated by isClickEnabled.
     */
    @Override
    public void onClick(View v) {
        if(!isClickEnabled()) {
            return;
        }
        switch (v.getId()) {
            case R.id.apps:
                ((MainActivity) getActivity()).closeDrawer();
                openBadgePage();
                return;

            case R.id.gokoichi_banner:
                openUrlOrDeepLink(bannerLinkUrl, getScreenName(), getScreenName(), false);
                return;

            case R.id.banner_label_gokoichi_see_more:
                SEJApplication app = getSejApplication();
                // The see-more view is disabled for one second, blocking a second tap from opening
                // the list modal twice; the modal returns with 312.
                app.disableViewBriefly(1000L, gokoichiSeeMoreView);
                app.sendEvent(getString(R.string.event_category_home_btn),getString(R.string.event_action_campaign_list), null);
                startModalFragment(312, jp.co.sellalix.app.fragment.lottery.LotCampaignListFragment.class, new Bundle());
                return;
            case R.id.banner_label_coupon_see_more:
                MainActivity mainActi = (MainActivity)getActivity();
                app = getSejApplication();
                app.sendEvent(getString(R.string.event_category_home_btn),getString(R.string.event_action_coupon_list), null);
                mainActi.showCouponTab();
                return;
            case R.id.home_coupon_no_data:
                String home_coupon_nodata_Uri = getString(R.string.url_info_nocoupon_path);
                openUrlOrDeepLink(home_coupon_nodata_Uri, getScreenName(), getScreenName(), false);
                return;
            case R.id.left_page_button2:
                // Manual paging works only with two or more pairs, which matches the arrows being
                // hidden for one pair.
                if (campaignPairs.size() > 1) {
                    campPager.previousPage();
                }
                return;
            case R.id.right_page_button2:
                if (campaignPairs.size() > 1) {
                    campPager.nextPage();
                }
                return;
            case R.id.left_page_button:
                mainPager.movePrev();
                return;
            case R.id.right_page_button:
                mainPager.moveNext();
                return;
        }
    }
    /**
     * キャンペーン告知をモーダルで表示する
     */
    void startModalWithArguments(int requestCode, Class fragmentClass, Bundle args) {
        startModalFragment(requestCode, fragmentClass, args);
    }

    /**
     * The lists are created once per fragment instance. They therefore outlive view recreation,
     * and the adapters built in onViewCreated read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButtonEnabled = false;

        importantNotices = new ArrayList<AppProperty.ImportantNotice>();
        coupons = new ArrayList<CouponInfo>();
        couponDispInfos = new ArrayList<>();
        forYouTopics = new ArrayList<TopicsInfo>();
        forYouTopics2 = new ArrayList<TopicsInfo>();
        campaignPairs = new ArrayList<LotCampaignInfo.Pair>();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_seven, container, false);
        // The ad view is built and starts loading while the layout is inflated, before
        // onViewCreated.
        setupLorlevikAd(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements DrawerController is kept; any other host leaves
        // drawerController null, and the drawer calls are then skipped.
        if (context instanceof DrawerController) {
            drawerController = (DrawerController) context;
        }
    }

    /**
     * Disables the drawer and stops auto-scroll so the timer does not page a detached pager. It
     * also drops the top views; hideTopViews checks getView before using them.
     */
    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            view.setBackground(null);
        }
        DrawerController drawer = drawerController;
        if (drawer != null) {
            drawer.setDrawerEnabled(false);
        }
        stopGokoichiAutoScroll();
        appsButton = null;
        topContent = null;

        super.onDestroyView();
    }
    /**
     * Clears isResumed and mainTabSelected, so the next onResume runs onMainTabSelected again, and
     * stops the auto-scroll timer.
     */
    @Override
    public void onPause() {
        isResumed = false;

        super.onPause();
        mainTabSelected = false;
        stopGokoichiAutoScroll();
    }
    /**
     * After one second, turns the spinner on and passes the work to refreshHandler, which turns it
     * off one second later.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refreshHandler.sendEmptyMessage(0);
            }
        }, 1000L);
    }
    /**
     * Rebuilds the home screen on each resume, and the order matters. The skip and pass-through
     * checks come first, then onMainTabSelected if nothing earlier ran it, then a reset of the
     * campaign views. After that comes either the full network load (first open, or more than an
     * hour since the last topics response) or the cached load with fresh campaign and news
     * requests. Logged-out users get the placeholder and cached content only.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This comes before the skip check, so pull-to-refresh works even when the rest of this
        // method is skipped.
        swipeRefreshLayout.setEnabled(true);

        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        DrawerController drawer = drawerController;
        if (drawer != null) {
            drawer.setDrawerEnabled(true);
        }

        // swipeRefresh records that onMainTabSelected ran here, so a pending needNanacoRefresh
        // does not start a second member-info fetch below.
        boolean swipeRefresh = false;
        if (!mainTabSelected) {
            Logger.logDebug(getClass().getSimpleName() + "onResume test001 onMainTabSelected done");
            onMainTabSelected();

            swipeRefresh = true;
        }

        isResumed = true;

        final FragmentActivity activity = getActivity();

        // From this point setHaveToGetNanaco can set needNanacoRefresh again for the next resume.
        activityCreated = false;
        Logger.logDebug("onResume mWaitOnMainTabSelected:" + waitOnMainTabSelected + ", mHavetoGetNanaco:" + needNanacoRefresh);

        ((MainActivity)getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_home)
                .setBackground(getResources().getDrawable(R.drawable.tab_new_home_on));
        ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_coupon)
                .setBackground(getResources().getDrawable(R.drawable.tab_new_coupon_off));
        ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_topics)
                .setBackground(getResources().getDrawable(R.drawable.tab_new_topics_off));
        ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_mile)
                .setBackground(getResources().getDrawable(R.drawable.tab_new_mile_off));


        if (activity instanceof MainActivity) {
            MainActivity maineActivity = (MainActivity) activity;
            setFirstOpen(maineActivity.isFirstOpen());

            // The activity is passing through: the reload waits for the next resume, which then
            // calls onMainTabSelected through waitOnMainTabSelected.
            if (maineActivity.isThroughMySeven()) {
                Logger.logDebug("onResume isThroughMySeven");

                waitOnMainTabSelected = true;
                maineActivity.setThroughMySeven(false);
                return;
            }
        }

        topContent.setVisibility(View.VISIBLE);
        leftPageButton.setVisibility(View.GONE);
        rightPageButton.setVisibility(View.GONE);

        // Campaign views start hidden here. The campaign response or the logged-out branch below
        // shows them again.
        gokoichiAreaView.setVisibility(View.GONE);
        gokoichiCampArea.setVisibility(View.GONE);
        gokoichiPager.setVisibility(View.GONE);
        gokoichiNothingView.setVisibility(View.GONE);
        gokoichiSeeMoreView.setVisibility(View.VISIBLE);

        if (waitOnMainTabSelected) {
            needNanacoRefresh = false;
            onMainTabSelected();
        } else if(needNanacoRefresh) {
            needNanacoRefresh = false;
            if(!swipeRefresh) {
                hideTopViews();
                referAppMemberInfo();
            }
        }

        final MainActivity resumedActivity = (MainActivity) activity;
        // The header and the application's display are refreshed on every resume that gets this
        // far.
        resumedActivity.refreshHeader();
        getSejApplication().notifyDisplay();

        if(hasMemberInfo()){

            // 前回の取得から1時間以上経過している場合は取得し直す
            if (!isRecentlyFetched()) {
                // A stale fetch forces first-open on both the activity and the fragment; for
                // example, 61 minutes since the last topics response reloads everything.
                resumedActivity.setFirstOpen(true);
                setFirstOpen(true);
            }

            if(isFirstOpen()){
                // Coupons are cleared up front, so the carousel does not show old entries while
                // the 304 → 302 chain runs.
                coupons.clear();
                couponAdapter.notifyDataSetChanged();
                // カルーセルキャンペーン取得API
                requestLotCampaignList();

                setupPayPagers();

                // The flag sent with this unread-news request is kept in lastRequestFlag for the
                // cached-path requests of later resumes.
                String isNanacoPushPriorityFlag = "1";
                lastRequestFlag = isNanacoPushPriorityFlag;
                putCallback(305, GetNewsUnreadNumberTask.createForContent(getContext(), 305, getSejApplication().getMemberId(), lastRequestFlag, this));

                // First-open is cleared once the requests are sent, so the next resume takes the
                // cached path unless an hour has passed by then.
                resumedActivity.setFirstOpen(false);
                setFirstOpen(false);
            } else {
                // Both achievement queues are emptied before request 306 refills them from its
                // response.
                AppPrefs.setAchieveCampaignIds(getActivity(), null);
                AppPrefs.setAchieveCampaignDispMttr(getActivity(), null);
                // Later resumes send whatever flag the last first open stored.
                putCallback(305, GetNewsUnreadNumberTask.createForContent(getContext(), 305, getSejApplication().getMemberId(), lastRequestFlag, this));
                putCallback(306, GetLotCampaignList.create(getActivity(), 306, getSessionId(), null, this));
                // キャッシュから取得して表示
                loadTopicsFromCache();
                // The carousel and the banner come from the JSON cached by earlier 302 responses
                // and by AppPrefs.
                updateCouponList();
                loadBannerNotice();
            }
        } else {
            //未ログイン
            gokoichiAreaView.setVisibility(View.VISIBLE);
            gokoichiCampArea.setVisibility(View.GONE);
            gokoichiPager.setVisibility(View.GONE);
            gokoichiSeeMoreView.setVisibility(View.GONE);
            gokoichiNothingView.setVisibility(View.VISIBLE);

            // Even logged out, the payment pager is built, through updateNanacoAndPager.
            updateNanacoAndPager();

            // 前回の取得から1時間以上経過している場合は取得し直す
            if (!isRecentlyFetched()) {
                resumedActivity.setFirstOpen(true);
                setFirstOpen(true);
            }

            // A first open shows the empty state; later resumes show whatever the caches still
            // hold.
            if(isFirstOpen()) {
                showNoCoupon();
            } else {
                topContent.setVisibility(View.VISIBLE);
                // キャッシュから取得して表示
                loadTopicsFromCache();
                updateCouponList();
                loadBannerNotice();
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Binds views and listeners and builds every adapter over the lists created in onCreate. The
     * first-run popup opens once and is then turned off in AppPrefs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (AppPrefs.isMySevenFirstPopupEnabled(getContext())) {
            startFragment(0, FirstPopupFragment.class);
            AppPrefs.setMySevenFirstPopupEnabled(getContext(), false);
        }

        appsButton = view.findViewById(R.id.apps);
        appsButton.setOnClickListener(this);

        topContent = view.findViewById(R.id.topContent);
        pagerLayout = view.findViewById(R.id.pager_layout);
        mainPager = (CustomEternalViewPager) view.findViewById(R.id.viewPager);
        // Page changes reach notifyPageSelected, which passes them on to MainActivity.
        mainPager.setOnPageSelectListener(this);
        leftPageButton = (ImageButton) view.findViewById(R.id.left_page_button);
        leftPageButton.setOnClickListener(this);
        rightPageButton = (ImageButton) view.findViewById(R.id.right_page_button);
        rightPageButton.setOnClickListener(this);
        couponViewPager = (CouponViewPager) getView().findViewById(R.id.viewPager_new);
        homeScrollView = (ScrollView) view.findViewById(R.id.homeScrollView);
        // A press on the page stops campaign auto-scroll, and release or cancel restarts it.
        // Returning false leaves normal scrolling to the view.
        homeScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollY = v.getScrollY();
                // Each touch lets the coupon pager's parent intercept again, undoing any disallow
                // left over from an earlier horizontal drag.
                couponViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                // タッチ中はキャンペーンの自動スクロールを止める
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN : {
                            stopGokoichiAutoScroll();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        startGokoichiAutoScroll();
                        break;

                    case MotionEvent.ACTION_UP:
                        startGokoichiAutoScroll();
                        break;

                }
                return false;
            }
        });
        couponSeeMoreView = (ImageView) view.findViewById(R.id.banner_label_coupon_see_more);
        couponSeeMoreView.setOnClickListener(this);
        homeCouponNoDataLayout = (LinearLayout) view.findViewById(R.id.home_coupon_no_data);
        homeCouponNoDataLayout.setOnClickListener(this);

        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        final ViewGroup.LayoutParams layoutParams = pagerLayout.getLayoutParams();
        // The payment pager is sized from the display width at 100/375; a 1080 px wide display
        // gives 1080 × 100 / 375 = 288 px.
        layoutParams.height = size.x * 100 / 375;
        pagerLayout.setLayoutParams(layoutParams);
        final ViewGroup.LayoutParams pagerParam = mainPager.getLayoutParams();
        pagerParam.height = size.x * 100 / 375;
        mainPager.setLayoutParams(pagerParam);
        headerBorderline = (ImageView) ((MainActivity)getActivity()).findViewById(R.id.header_new_borderline);
        headerBorderline.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The pull distance needed to start a refresh comes from the swipe_refresh_distance
        // dimension.
        swipeRefreshLayout.setDistanceToTriggerSync(getResources().getDimensionPixelSize(R.dimen.swipe_refresh_distance));

        importantNoticeAdapter = new ImportantNoticeAdapter(
                getActivity(), R.layout.item_important_notice,
                this,
                importantNotices);
        ListView noticeList = (ListView) view.findViewById(R.id.importantNoticeList);
        noticeList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        noticeList.setAdapter(importantNoticeAdapter);
        // Notices are filtered once here, before any response arrives.
        updateImportantNotices();

        view.findViewById(R.id.gokoichi_banner).setOnClickListener(this);
        forYouAdapter = new ForYouAdapter(getActivity(), R.layout.item_foryou, this, forYouTopics);
        ListView topicList = (ListView) view.findViewById(R.id.forYouList);
        topicList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        topicList.setAdapter(forYouAdapter);
        forYouAdapter2 = new ForYouAdapter(getActivity(), R.layout.item_foryou, this, forYouTopics2);
        ListView topicList2 = (ListView) view.findViewById(R.id.forYouList2);
        topicList2.setDivider(new ColorDrawable(Color.TRANSPARENT));
        topicList2.setAdapter(forYouAdapter2);
        couponAdapter = new CouponAdapter(getActivity(), this, coupons);
        couponViewPager.setAdapter(couponAdapter);
        // At the top of the page, touching the coupon pager first scrolls the page to a fixed
        // offset. A move then stops the scroll view and the refresh layout from taking the
        // gesture, so horizontal swipes reach the pager.
        couponViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(scrollY == 0) {
                    homeScrollView.scrollTo(0, getResources().getDimensionPixelSize(R.dimen.home_when_coupon_touch_scroll_to_y_position));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    homeScrollView.requestDisallowInterceptTouchEvent(true);
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // The coupon adapter has a dummy page at each end, positions 0 and realCount + 1. With 3
        // coupons, landing on 0 shows dot 2 and queues a jump to 3, and landing on 4 shows dot 0
        // and queues a jump to 1. The jump waits for the idle state, so it does not cut off the
        // settling animation.
        couponViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 両端のダミーページに来たときに移動させる先のページ
            private int pendingPage = -1;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorGroup indicatorGroup = (IndicatorGroup) getView().findViewById(R.id.indicator_view);
                if (position == 0) {
                    pendingPage = couponAdapter.getRealCount();
                    indicatorGroup.setPagePosition(couponAdapter.getRealCount() - 1);
                } else if (position == couponAdapter.getRealCount() + 1) {
                    pendingPage = 1;
                    indicatorGroup.setPagePosition(0);
                } else {
                    indicatorGroup.setPagePosition(position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pendingPage >= 0 && state == ViewPager.SCROLL_STATE_IDLE) {
                    couponViewPager.setCurrentItem(pendingPage, false);
                    pendingPage = -1;
                }
                // While the coupon pager moves, its parents may not intercept touches; once it is
                // idle they may again.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    homeScrollView.requestDisallowInterceptTouchEvent(false);
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                }else{
                    homeScrollView.requestDisallowInterceptTouchEvent(true);
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
        gokoichiNothingView = view.findViewById(R.id.gokoichi_nothing);
        gokoichiAreaView = view.findViewById(R.id.gokoichi_area);
        gokoichiCampArea = view.findViewById(R.id.gokoichi_camp_area);

        // The campaign pager's height comes from a fixed dimension rather than the layout.
        campPager = (Pager) view.findViewById(R.id.gokoich_camp_pager);
        final ViewGroup.LayoutParams campPagerParam = campPager.getLayoutParams();
        campPagerParam.height = getResources().getDimensionPixelSize(R.dimen.top_gokoichi_pager_layout_height01);
        campPager.setLayoutParams(campPagerParam);

        gokoichiPager = (GokoichiViewPager) view.findViewById(R.id.gokoichi_pager);

        // Dragging the campaign pager turns off pull-to-refresh and auto-scroll; the idle state
        // turns both back on.
        campPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            swipeRefreshLayout.setEnabled(true);
                            startGokoichiAutoScroll();
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                            stopGokoichiAutoScroll();
                        }

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                    }
                });
        leftPageButton2 = (ImageButton) view.findViewById(R.id.left_page_button2);
        rightPageButton2 = (ImageButton) view.findViewById(R.id.right_page_button2);
        leftPageButton2.setOnClickListener(this);
        rightPageButton2.setOnClickListener(this);

        gokoichiSeeMoreView = view.findViewById(R.id.banner_label_gokoichi_see_more);
        gokoichiSeeMoreView.setOnClickListener(this);
        // Campaign views start hidden until onResume or a response decides what to show.
        gokoichiAreaView.setVisibility(View.GONE);
        gokoichiCampArea.setVisibility(View.GONE);
        gokoichiPager.setVisibility(View.GONE);
        gokoichiNothingView.setVisibility(View.GONE);

        bottomOverlay = (LinearLayout) view.findViewById(R.id.bottomOverlay);
        // PayPay メニューを表示するかどうかの判定
        PayPayDisplaySettingInfo payPayInfo = getSejApplication().getPayPaySettings();
        // The overlay is hidden once PayPay.INSTANCE reports authentication; otherwise
        // isPayPayContentsDisplay decides.
        if (PayPay.INSTANCE.isAuthenticated()) {
            bottomOverlay.setVisibility(View.GONE);
        } else {
            if (bottomOverlay != null) {
                if (payPayInfo.isPayPayContentsDisplay()) {
                    bottomOverlay.setVisibility(View.VISIBLE);
                } else {
                    bottomOverlay.setVisibility(View.GONE);
                }
            }
        }
        showPayPayView = (ImageView) view.findViewById(R.id.showPayPay);
        // The icon is disabled for one second against double taps before MainActivity.showPayPay
        // runs.
        showPayPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SEJApplication app = getSejApplication();
                app.disableViewBriefly(1000L, showPayPayView);
                getSejApplication().sendEvent(getString(R.string.event_category_home), getString(R.string.event_action_pay_pay_icon), null);
                ((MainActivity) getActivity()).showPayPay();
            }
        });

        SEJApplication app = getSejApplication();
        if (app != null) {
            app.sendAppsFlyerEvent(this.getString(R.string.appsflyer_event_myseven));
        }
    }
    /**
     * The badge page returns with code 103, which triggers a member-info refetch in
     * onActivityResult.
     */
    private void openBadgePage() {
        startFragmentForResult(103, BadgeListFragment.class);
    }

    private boolean openAchievePageIfAny() {
        return openAchievePage(false);
    }

    /**
     * Shows the next queued achievement modal. The queue is two parallel lists in AppPrefs, and
     * both must be non-empty. The first entry of each is removed and the shortened lists are saved
     * back, so each call uses up one entry. Without force it does nothing unless resumed. It
     * returns true only when a modal was started; for example, a queue [a, b] opens a and leaves
     * [b] for the 310 result.
     */
    private boolean openAchievePage(boolean forceOpenAchieve) {
        if (!isResumed && !forceOpenAchieve) {
            return false;
        }
        ArrayList<String> achieves = AppPrefs.getAchieveCampaignIds(getActivity());
        ArrayList<String> dispMttrNecessitys = AppPrefs.getAchieveCampaignDispMttr(getActivity());
        if (achieves.size() > 0 && dispMttrNecessitys.size() > 0) {
            // imageUrl holds the first queued campaign id, which is sent under KEY_ID.
            String imageUrl = achieves.get (0);
            String dispMttrNecessity = dispMttrNecessitys.get (0);
            Logger.logDebug("open AchievePage. id:" + imageUrl + " dispMttrs:" + dispMttrNecessitys);
            achieves.remove(0);
            dispMttrNecessitys.remove(0);
            Bundle args = new Bundle();
            args.putString(KEY_ID, imageUrl);
            args.putString(KEY_DISP_MTTR_REP_NECESSITY, dispMttrNecessity);
            startModalFragment(310, GokoichiAchieveFragment.class, args);
            AppPrefs.setAchieveCampaignIds(getActivity(), achieves);
            AppPrefs.setAchieveCampaignDispMttr(getActivity(), dispMttrNecessitys);
            return true;
        }
        return false;
    }
    /**
     * Creates an ad view sized from the screen width minus the list padding and starts loading it.
     * Width is in dp and height is 0.347 of it. For example, 1080 px, 48 px padding and density 3
     * give (1080 − 96) / 3 = 328 dp wide and 113 dp high after the int cast. The
     * publisher-provided id is MbaasMember's member-id hash.
     */
    private void setupLorlevikAd(View view) {
        Log.d(tag, "[Lorlevik] 広告表示を開始");

        SEJApplication application = getSejApplication();
        // 広告の表示領域
        LinearLayout lorlevikArea = (LinearLayout) view.findViewById(R.id.lorlevik_area);
        // ターゲティング情報
        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setPublisherProvidedId(MbaasMember.getMemberIdHash());

        // 広告のサイズを計算
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int padding = getResources().getDimensionPixelSize(R.dimen.home_foryou_new_list_area_padding_left_right);
        float sashimiWidth = (metrics.widthPixels - padding * 2 ) / metrics.density; // dpで計算
        float sashimiHeight = sashimiWidth * 0.347f;
        final MySevenFragment self = this;
        // 広告をロードしバナーを表示
        lorlevikAdView = new LorlevikAdView(
                application,
                getString(R.string.lorlevikGroupId),
                getString(R.string.lorlevikUnitId),
                (int) sashimiWidth, (int) sashimiHeight,
                targeting,
                new LorlevikAdView.Listener() {
                    @Override
                    public void onLoaded() {
                        Log.d(tag, "[Lorlevik] 広告表示が完了しました");
                        application.sendEvent(getString(R.string.event_category_advertisement), getString(R.string.event_action_lorlevik_normal),null);
                    }

                    @Override
                    public void onLeftApplication() {
                        Log.d(tag, "[Lorlevik] 広告へ遷移します");
                    }

                    @Override
                    public void onUnloaded() {
                        Log.d(tag, "[Lorlevik] 広告が破棄されました");
                    }

                    @Override
                    public void onFailedToLoad(@NonNull LorlevikErrorCode errorCode) {
                        // Each error code becomes its name for the analytics event; any code not
                        // listed becomes OTHER.
                        String errorType;
                        switch (errorCode) {
                            case ADVERTISING_ID_UNAVAILABLE:
                                errorType = "ADVERTISING_ID_UNAVAILABLE";
                                break;
                            case UNSUPPORTED_OPERATION:
                                errorType = "UNSUPPORTED_OPERATION";
                                break;
                            case CONNECTION_TIMEOUT:
                                errorType = "CONNECTION_TIMEOUT";
                                break;
                            case NO_ADS:
                                errorType = "NO_ADS";
                                break;
                            case LOAD_FAILED:
                                errorType = "LOAD_FAILED";
                                break;
                            case BAD_REQUEST:
                                errorType = "BAD_REQUEST";
                                break;
                            case WEBVIEW_CRASHED:
                                errorType = "WEBVIEW_CRASHED";
                                break;
                            case UNEXPECTED_WEBVIEW_RELEASE:
                                errorType = "UNEXPECTED_WEBVIEW_RELEASE";
                                break;
                            case SERVER_ERROR:
                                errorType = "SERVER_ERROR";
                                break;
                            case UNKNOWN:
                                errorType = "UNKNOWN";
                                break;
                            default:
                                errorType = "OTHER";
                                break;
                        }
                        // After logging and sending the event, the failed ad view is removed from
                        // its area rather than left empty.
                        Log.d(tag, "[Lorlevik] ロードに失敗 : " + errorType);
                        application.sendEvent(getString(R.string.event_category_advertisement), getString(R.string.event_action_lorlevik_error), errorType);
                        // 表示に失敗した広告は表示領域から外す
                        if(self.lorlevikAdView != null) {
                            lorlevikArea.removeView(self.lorlevikAdView);
                        }
                    }
                }
        );
        lorlevikArea.addView(lorlevikAdView);
        lorlevikAdView.loadAd();
    }

    /**
     * Sets only the top margin to the shared dimension. Left and right become 0, and the bottom
     * keeps its current value.
     */
    private void resetLorlevikAreaMargin(){
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().findViewById(R.id.lorlevik_area).getLayoutParams();
        params.setMargins(0
                , getResources().getDimensionPixelSize(R.dimen.home_banner_new_item_margin_top)
                , 0
                , params.bottomMargin);
        getView().findViewById(R.id.lorlevik_area).setLayoutParams(params);
    }
    /**
     * Splits topics by getYusnGrd: 2 or less go to the upper list, anything higher to the lower
     * list, each capped at five in arrival order. For grades 1, 3, 2, 5 the upper list gets 1, 2
     * and the lower gets 3, 5. Each header and list is hidden when its list is empty.
     */
    private void setTopics(ArrayList<TopicsContentInfo> topicsContentInfos) {
        forYouTopics.clear();
        forYouTopics2.clear();
        if (topicsContentInfos != null && topicsContentInfos.size() > 0) {
            for (TopicsContentInfo topicsContentInfo : topicsContentInfos) {
                if (topicsContentInfo != null) {
                    TopicsInfo topicsInfo = new TopicsInfo(topicsContentInfo);
                    if(topicsContentInfo.getYusnGrd() <=2){
                        if (forYouTopics.size() < 5) {
                            forYouTopics.add(topicsInfo);
                        }
                    }else{
                        if (forYouTopics2.size() < 5) {
                            forYouTopics2.add(topicsInfo);
                        }
                    }
                }
            }
        }

        int visibility = forYouTopics.size() > 0 ? View.VISIBLE : View.GONE;
        int visibility2 = forYouTopics2.size() > 0 ? View.VISIBLE : View.GONE;
        // タイトル周り
        getView().findViewById(R.id.banner_for_you).setVisibility(visibility);
        getView().findViewById(R.id.forYouList).setVisibility(visibility);
        getView().findViewById(R.id.banner_for_you2).setVisibility(visibility2);
        getView().findViewById(R.id.forYouList2).setVisibility(visibility2);

        if (forYouTopics.size() == 0) {
            // 上段のトピックスが無い場合、gokoichi の margin を調整
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().findViewById(R.id.gokoichi_area).getLayoutParams();
            params.setMargins(0
                    , getResources().getDimensionPixelSize(R.dimen.home_banner_new_item_margin_top)
                    , 0
                    , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_label_area_margin_bottom));
            getView().findViewById(R.id.gokoichi_area).setLayoutParams(params);
        }

        forYouAdapter.notifyDataSetChanged();
        forYouAdapter2.notifyDataSetChanged();

        // The lorlevik margin is reset whenever the upper list is empty, as hideForYouList also does.
        if(forYouTopics.size() <= 0) {
            resetLorlevikAreaMargin();
        }
    }

    /**
     * Builds the payment items in one of the orders commented below and installs them in the main
     * pager. The item that matches getMySevenPriority becomes the adapter's starting item. After
     * that, the child fragment for a single item is placed or removed.
     */
    private void setupPayPagers() {
        SEJApplication app = getSejApplication();

        ArrayList<PagerItem> items = new ArrayList<PagerItem>();
        int paymentsBtnFlag = AppPrefs.getNanacoOrder(app);

        if(app != null){
            NanacoInfo.getInstance(app.getNanacoInfo());
        }

        if (PayPay.INSTANCE.isAuthenticated()) {
            // PayPay 連携済みの場合、PayPay → バーコード → nanaco の順でアイテムを並べる
            items.add(new PayPayItem(0));
            items.add(new NewBarcodeItem());
            items.add(new NanacoMoneyItem());
        } else {
            PayPayDisplaySettingInfo info = getSejApplication().getPayPaySettings();
            PayPayDisplaySettingInfo settingInfo = info.clone();
            if (settingInfo.isPayPayContentsDisplay()) {
                // PayPayコンテンツを表示する場合には、バーコード→nanacoマネー→PayPayの順で表示する
                items.add(new NewBarcodeItem());
                items.add(new NanacoMoneyItem());
                items.add(new PayPayItem(1));
            } else {
                // PayPayコンテンツを表示しない場合、フラグが1ならnanacoマネー→バーコード、それ以外はバーコード→nanacoマネーの順
                if (paymentsBtnFlag == 1) {
                    items.add(new NanacoMoneyItem());
                    items.add(new NewBarcodeItem());
                } else {
                    items.add(new NewBarcodeItem());
                    items.add(new NanacoMoneyItem());
                }
            }
        }

        if (items.size() > 1) {
            PagerItem item = items.get(0);

            // 優先設定に合うアイテムを最初に表示する
            for (PagerItem pagerItem : items) {
                // Example: with priority 2 and items barcode, money, PayPay, the barcode item is
                // chosen. A priority that matches no item keeps the first one.
                if (pagerItem instanceof NanacoMoneyItem) {
                    if (getMySevenPriority() == 1) {
                        item = pagerItem;
                        break;
                    }
                } else if (pagerItem instanceof NewBarcodeItem) {
                    if (getMySevenPriority() == 2) {
                        item = pagerItem;
                        break;
                    }
                } else if (pagerItem instanceof PayPayItem) {
                    if (getMySevenPriority() == 3) {
                        item = pagerItem;
                        break;
                    }
                }
            }

            pagerLayout.setVisibility(View.VISIBLE);

            BalancePagerAdapter pagerAdapter = new BalancePagerAdapter(
                    getContext(),
                    getChildFragmentManager(),
                    item,
                    getDefaultTabIndex()
            );
            pagerAdapter.setItems(items);
            mainPager.setAdapter(pagerAdapter);
            mainPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.default_margin));
            leftPageButton.setVisibility(View.VISIBLE);
            rightPageButton.setVisibility(View.VISIBLE);
            mainPager.setVisibility(View.VISIBLE);
        } else if (items.size() == 1) {
            pagerLayout.setVisibility(View.VISIBLE);
            mainPager.setAdapter(null);
            leftPageButton.setVisibility(View.GONE);
            rightPageButton.setVisibility(View.GONE);
            mainPager.setVisibility(View.GONE);
        } else {
            // 表示ページがない場合フレームごと非表示にする
            pagerLayout.setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) { return; }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) { return; }
        // A single item is shown through PagerFragment instead of the pager. With several
        // items, any earlier single-page fragment is removed. commitAllowingStateLoss lets this
        // run from API callbacks after state is saved, but the change is then not kept in saved
        // state.
        if (items.size() == 1) {
            singlePageFragment = PagerFragment.newInstance(items.get(0), getDefaultTabIndex());
            fragmentTransaction.replace(R.id.single_page_view, singlePageFragment).commitAllowingStateLoss();
        } else if (singlePageFragment != null) {
            fragmentTransaction.remove(singlePageFragment).commitAllowingStateLoss();
        }
    }
    /**
     * Shows the coupon tab badge when a coupon became usable since the last call. For each state
     * "0" coupon, the later of its acquisition and use-start times is taken. The newest of these
     * must be after the saved last-call time and not before the device time shifted by
     * getCouponNewValidDate days. The current time is then saved as the new last-call time.
     */
    private void updateCouponBadge(ResponseModel response){

        boolean isNew = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date utilDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(utilDate);
        int delivDay = getSejApplication().getAppProperty().getCouponNewValidDate();
        // The shift is in calendar days; with a value of −3, only a newest time no earlier than
        // three days ago can turn the badge on.
        calendar.add(Calendar.DATE, delivDay);
        utilDate = calendar.getTime();
        String currentDt = sdf.format(utilDate);

        String saveDt = AppPrefs.getGetHoldCouponListCalledDate(getActivity());

        // A null response returns before the last-call time is saved, so the next call still
        // compares against the older time.
        if (response == null) { return; }
        if (response.getServiceInfo() != null
                && ((GetHoldCouponListResponse) response).getServiceInfo().getCouponTopLstLst() != null){

            ArrayList<CouponDispInfo> couponDispInfosLst = ((HoldCouponInfo)((GetHoldCouponListResponse)response).getServiceInfo()).getCouponTopLstLst();
            boolean dataExists = couponDispInfosLst.size() > 0;
            List<Date> dates = new ArrayList<>();

            for(CouponDispInfo couponDispInfo : couponDispInfosLst){
                if(couponDispInfo != null){
                    CouponInfo couponInfo = new CouponInfo(couponDispInfo);
                    Logger.logDebug("クーポン状態 : " + couponInfo.getState() + " : クーポン獲得時間 : " + couponDispInfo.getCouponAcquisitionTmp() + " : 使用開始日時 : " + couponDispInfo.getCouponUseStrTmp());
                    if (couponInfo.getState().equals("0")) {
                        try {
                            Date couponAcquisitionDate = sdf.parse(couponDispInfo.getCouponAcquisitionTmp());
                            Date couponUseStrDate = sdf.parse(couponDispInfo.getCouponUseStrTmp());
                            // For example, a coupon acquired at 10:00 and usable from 12:00 counts
                            // as 12:00, and one whose use-start is earlier than its acquisition
                            // counts as the acquisition time. A parse failure skips that coupon.
                            if(couponUseStrDate.compareTo(couponAcquisitionDate) > 0) {
                                dates.add(couponUseStrDate);
                            }else{
                                dates.add(couponAcquisitionDate);
                            }
                        } catch (Exception e) {
                            Logger.logDebug("クーポン獲得時間 エラー" + e.getMessage());
                        }
                    }
                }
            }
            ArrayList<Date> dateArrayList = new ArrayList<Date>(dates);
            // Sorted newest first, so index 0 is the latest time.
            Collections.sort(dateArrayList, new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    return o2.compareTo(o1);
                }
            });

            String getCouponApiTmps = "";
            if(dateArrayList.size() > 0) {
                getCouponApiTmps = sdf.format(dateArrayList.get(0));
            }
            Logger.logDebug("クーポン獲得チェック プロパティ含む端末時刻: " + currentDt);
            Logger.logDebug("クーポン獲得チェック APIからの最新: " + getCouponApiTmps);
            Logger.logDebug("クーポン獲得チェック 前回打鍵時刻: " + saveDt);

            // With no saved time yet, no datable coupon, or an empty list, the badge stays hidden.
            if(!saveDt.isEmpty() && !getCouponApiTmps.isEmpty() && dataExists) {
                try{
                    Date deviceDate = sdf.parse(currentDt);
                    Date getCouponApiTmpDate = sdf.parse(getCouponApiTmps);
                    Date saveDate = sdf.parse(saveDt);

                    Logger.logDebug("クーポン獲得チェック 端末時刻: " + currentDt);
                    Logger.logDebug("クーポン獲得チェック date 端末時刻: " + deviceDate);
                    Logger.logDebug("クーポン獲得チェック date API: " + getCouponApiTmpDate);
                    Logger.logDebug("クーポン獲得チェック date 保持: " + saveDate);
                    Logger.logDebug("クーポン獲得チェック 判定: 1 = " + getCouponApiTmpDate.compareTo(saveDate) + " : 2 = " + getCouponApiTmpDate.compareTo(deviceDate));

                    if(getCouponApiTmpDate.compareTo(saveDate) > 0 && getCouponApiTmpDate.compareTo(deviceDate) >= 0){
                        isNew = true;
                    }
                }catch (Exception e){
                    Logger.logDebug("クーポン " + e.getMessage());
                }
            } else {
                ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).setVisibility(View.GONE);
            }
        }
        if (isNew) {
            ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).setVisibility(View.VISIBLE);
        }else{
            ((MainActivity)getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).setVisibility(View.GONE);
        }


        String currentDate = sdf.format(new Date(System.currentTimeMillis())); // 現在日時をフォーマットに合わせて取得
        AppPrefs.setGetHoldCouponListCalledDate(getActivity(), currentDate);
    }
    /**
     * Rebuilds the carousel from the JSON cached by the 302 handler, without a request. Selection
     * and sizing match that handler, except that the width comes only from the value saved in
     * AppPrefs.
     */
    private void updateCouponList() {
        coupons.clear();
        Gson gson = new Gson();
        String couponDispInfoJson = AppPrefs.getHomeCouponInfos(getContext());
        // A missing cache parses to null, and the no-data panel is shown below.
        Collection<CouponDispInfo> responseObj = gson.fromJson(couponDispInfoJson, new TypeToken<Collection<CouponDispInfo>>(){}.getType());
        if (responseObj != null && responseObj.size() > 0) {
            ((MainActivity)getActivity()).findViewById(R.id.home_coupon_no_data).setVisibility(View.GONE);
            CouponViewPager couponPager = (CouponViewPager) getView().findViewById(R.id.viewPager_new);
            couponPager.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.indicator_view).setVisibility(View.VISIBLE);
            couponSeeMoreView.setVisibility(View.VISIBLE);
            couponAdapter.getCount();
            for(CouponDispInfo couponDispInfo : responseObj) {
                if (couponDispInfo != null) {
                    CouponInfo couponInfo = new CouponInfo(couponDispInfo);
                    if ((couponInfo.getState().equals("0")
                            || couponInfo.getState().equals("3")
                    ) && coupons.size() < 5) {
                        coupons.add(couponInfo);
                    }
                }
            }
            IndicatorGroup indicatorGroup = (IndicatorGroup) getView().findViewById(R.id.indicator_view);
            viewPagerNew = getView().findViewById(R.id.viewPager_new);
            final ViewGroup.LayoutParams layoutParams = viewPagerNew.getLayoutParams();
            int screenWidth = AppPrefs.getCouponWidth(getContext());
            int width;
            if(coupons.size() == 1){
                getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right);
                width = screenWidth;
            } else {
                width = getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right) * 2 + screenWidth;
                getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right);
            }

            int height = screenWidth / 9 * 4;

            viewPagerNew.getLayoutParams();
            layoutParams.height = height + getResources().getDimensionPixelSize(R.dimen.top_new_coupon_margin_bottom02);
            layoutParams.width = width;
            viewPagerNew.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (coupons.size() == 1) {
                couponPager.setScrollEnable(false);
                viewPagerNew.setPadding(0, 0, 0, 0);
                marginLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                        , 0
                        , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                        , 0);
                indicatorGroup.setVisibility(View.GONE);
            } else if (coupons.size() > 1) {
                couponPager.setScrollEnable(true);
                viewPagerNew.setPadding(getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                        , 0
                        , getResources().getDimensionPixelSize(R.dimen.home_coupon_new_carousel_left_right)
                        , 0);
                marginLayoutParams.setMargins(0
                        , 0
                        , 0
                        , 0);
                indicatorGroup.setVisibility(View.VISIBLE);
            }
            couponAdapter.notifyDataSetChanged();
        }
        if(coupons.size() == 0){
            getView().findViewById(R.id.viewPager_new).setVisibility(View.GONE);
            getView().findViewById(R.id.indicator_view).setVisibility(View.GONE);
            couponSeeMoreView.setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.home_coupon_no_data).setVisibility(View.VISIBLE);
        }else{
            ((IndicatorGroup)getView().findViewById(R.id.indicator_view)).populate(coupons.size(), R.drawable.indicator);
            ((CouponViewPager)getView().findViewById(R.id.viewPager_new)).setCurrentItem(1, false);
        }
    }


    /**
     * Shows the cached banner. The image is first fetched into the cache; on success the view is
     * shown and the image loaded into gokoichi_banner. A failed fetch or an empty URL hides the
     * view. With no cached banner the view is left as it is.
     */
    private void loadBannerNotice() {
        Gson gson = new Gson();
        String bannerDispInfoJson = AppPrefs.getBannerNoticeJson(getContext());
        bannerNotice = gson.fromJson(bannerDispInfoJson, BannerNotice.class);
        if (bannerNotice != null) {
            bannerNotice.setBanner();
            bannerImageUrl = bannerNotice.getImageUrl();
            bannerLinkUrl = bannerNotice.getLinkUrl();
            gokoichiBannerView = (ImageView) getView().findViewById(R.id.gokoichi_banner);
            if(!TextUtils.isEmpty(bannerImageUrl) ) {
                ImageLoader.loadWithCache(getActivity(), bannerImageUrl, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        gokoichiBannerView.setVisibility(View.VISIBLE);

                        loadBannerImage(bannerImageUrl, bannerNotice.getId(), bannerNotice.getLinkUrl(), gokoichiBannerView);
                    }
                    @Override
                    public void onError(Exception e) {
                        gokoichiBannerView.setVisibility(View.GONE);
                    }
                });
            } else {
                gokoichiBannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the cached topic JSON. A missing cache or the "[]" written by requestTopics gives an
     * empty list, and setTopics then hides both lists.
     */
    private void loadTopicsFromCache() {
        Gson gson = new Gson();
        String topicsJson = AppPrefs.getTopicsJson(getContext());
        ArrayList<TopicsContentInfo> topicsContentInfos = new ArrayList<TopicsContentInfo>();

        Collection<TopicsContentInfo> responseObj = gson.fromJson(topicsJson, new TypeToken<Collection<TopicsContentInfo>>(){}.getType());
        if (responseObj != null) {
            topicsContentInfos.addAll(responseObj);
        }
        setTopics(topicsContentInfos);
    }

    /**
     * Empty home state: the payment pager is built, the banner and carousel are hidden, the
     * no-data panel is shown and both topic lists are hidden.
     */
    private void showNoCoupon(){
        topContent.setVisibility(View.VISIBLE);
        setupPayPagers();
        getView().findViewById(R.id.gokoichi_banner).setVisibility(View.GONE);
        getView().findViewById(R.id.viewPager_new).setVisibility(View.GONE);
        getView().findViewById(R.id.indicator_view).setVisibility(View.GONE);
        couponSeeMoreView.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.home_coupon_no_data).setVisibility(View.VISIBLE);
        hideForYouList();
    }
    /**
     * End point of handleMemberInfo and the card-info callbacks. It refreshes card data, then
     * rebuilds the payment pager and the top content. It returns silently if the activity,
     * application or view is gone. For a mobile card the chip is read first, and the rebuild
     * happens in onActivationResult, not in onReady.
     */
    private void updateNanacoAndPager(){
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        final SEJApplication application = getSejApplication();
        if (application == null) return;
        if (getView() == null) return;
        final MemberInfo memberInfo = application.getMemberInfo();

        // nanaco情報の更新
        if (memberInfo.isMobileNanaco() ) {
            FelicaManager.activateWithListener(new FelicaManager.ActivationListener() {
                @Override
                public void onReady(FelicaManager result) {
                    String cardNoFromMbaas = result.cardId();
                    Logger.logDebug(" [MfcUse RANDOM_SERVICE_558B] nanaco番号 : " + cardNoFromMbaas);
                    // Only characters 12 to 15 are compared, the last four of a 16-character
                    // number; the member's number must be at least 16 characters long. A null card
                    // id compares as "" and never matches.
                    String memberInfoNanacoNoSuffix = memberInfo.nanacoNo.substring(12, 16);
                    String nanacoNumberInFelicaSuffix = cardNoFromMbaas != null ? cardNoFromMbaas.substring(12, 16) : ""; // 16桁の後ろ４桁
                    Logger.logDebug(" [MfcUse] memberInfoNanacoNoSuffix : " + memberInfoNanacoNoSuffix);
                    Logger.logDebug(" [MfcUse] nanacoNumberInFelicaSuffix : " + nanacoNumberInFelicaSuffix);
                    if (memberInfoNanacoNoSuffix.equals(nanacoNumberInFelicaSuffix)) {
                        Logger.logDebug(" [MfcUse] isNanacoInfoByFelica = true");
                        NanacoInfoOriginalInfo nanacoInfo = application.getNanacoInfo();
                        // With no stored info yet, a new one is created with the member's number
                        // and setCenterPointAll("0").
                        if (nanacoInfo == null) {
                            nanacoInfo = new NanacoInfoOriginalInfo();
                            nanacoInfo.setNanacoNo(memberInfo.nanacoNo);
                            nanacoInfo.setCenterPointAll("0");
                        }

                        // Felicaからデータを取得
                        FelicaTimeRecord emoney = result.purseInfo();
                        FelicaSyncRecord point = result.monthlyPassInfo();
                        // Values read from the two chip records replace the money and point fields
                        // of the stored info, and nanacoFromFelica marks it as read from the chip.
                        nanacoInfo.setEMoney(String.valueOf(emoney.updatedAt));
                        nanacoInfo.setPointAll(String.valueOf(point.balanceCount));
                        nanacoInfo.setPoint1(String.valueOf(point.usedCount));
                        nanacoInfo.setPoint2(String.valueOf(point.pendingCount));
                        application.setNanacoInfo(nanacoInfo);
                        application.nanacoFromFelica = true;

                    }
                }
                @Override
                public void onActivationResult(boolean b) {
                    Logger.logDebug(" [MfcUse onFinally] success : " + b);
                    setupPayPagers();
                    NanacoViewUpdater.update(mainActivity, topContent);
                }
            });
        } else {
            setupPayPagers();
            NanacoViewUpdater.update(mainActivity, topContent);
        }
    }
    /**
     * Pages the campaign carousel every 3.5 s, only with two or more pairs and no timer already
     * running; fewer pairs stop any timer instead. Timer runs on its own thread, so each tick
     * posts nextPage to the main looper.
     */
    private void startGokoichiAutoScroll(){
        if(campaignPairs != null && campaignPairs.size() >= 2) {
            if (autoScrollTimer != null) return;
            final Handler handler = new Handler(Looper.getMainLooper());
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // campPager is checked on the main thread at each tick.
                            if (campPager != null) {
                                campPager.nextPage();
                            }
                        }
                    });
                }
            }, CAMPAIGN_AUTO_SCROLL_INTERVAL, CAMPAIGN_AUTO_SCROLL_INTERVAL);
        } else {
            stopGokoichiAutoScroll();
        }
    }
    /**
     * Does nothing when no timer runs. Clearing the field lets the next start create a new timer.
     */
    private void stopGokoichiAutoScroll(){
        if(autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * Opens the topic link. Ordinary links send an event named by list and 1-based position; for
     * example, the second lower item gives TopicsBottom2, and a topic found in neither list gives
     * TopicsBottom0. SMS and gift scheme links are logged under their own categories instead.
     * Other scheme links and browser-restricted links open without an event.
     */
    @Override
    public void onTopicsClick(TopicsInfo topicsInfo) {
        if (getActivity() == null) {
            return;
        }
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
        String nextLayoutUrl = topicsInfo.getNextLayoutUrl();
        if (!isSchemeUrl(nextLayoutUrl) && !getAppProperty().shouldShowBrowserByWebViewRestricted(nextLayoutUrl)) {
            int index = forYouTopics.indexOf(topicsInfo);
            String position;
            if (index < 0) {
                index = forYouTopics2.indexOf(topicsInfo);
                position = "Bottom";
            } else {
                position = "Top";
            }
            SEJApplication app = getSejApplication();
            String category = getString(R.string.event_category_home_topics);
            index++;
            app.sendEvent(category, "Topics" + position + index, topicsInfo.getNextLayoutUrl());
        } else if (isSchemeUrl(nextLayoutUrl)) {
            // SMS and gift scheme links are rewritten by parseSmsOrGiftUrl, and both the event and
            // openUrl use the rewritten URL.
            if (nextLayoutUrl.contains(getString(R.string.url_scheme_host_sms))) {
                nextLayoutUrl = parseSmsOrGiftUrl(nextLayoutUrl);
                getSejApplication().sendEvent(getString(R.string.event_category_sms_link),
                        getString(R.string.event_action_home_topics), nextLayoutUrl);
            } else if (nextLayoutUrl.contains(getString(R.string.url_scheme_host_gift))) {
                nextLayoutUrl = parseSmsOrGiftUrl(nextLayoutUrl);
                getSejApplication().sendEvent(getString(R.string.event_category_gift_link),
                        getString(R.string.event_action_home_topics), nextLayoutUrl);
            }
        }
        openUrlOrDeepLink(nextLayoutUrl, getScreenName(), getScreenName(), false);
    }

    /**
     * Opens the notice link. The tap event is sent only for non-scheme links that are not
     * restricted to the browser.
     */
    @Override
    public void onImportantNoticeClick(AppProperty.ImportantNotice notice) {
        if (getActivity() == null) {
            return;
        }
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
        String linkUrl = notice.getLinkUrl();
        if (!isSchemeUrl(linkUrl) && !getAppProperty().shouldShowBrowserByWebViewRestricted(linkUrl)) {
            getSejApplication().sendEvent(getString(R.string.event_category_home_information), "InformationTap",
                    notice.getLinkUrl());
        }
        openUrlOrDeepLink(linkUrl, getScreenName(), getScreenName(), false);
    }

    public int getTitleResId() {
        return 0;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    /**
     * Looping campaign pager in which each page change takes 300 ms. Touch handling is switched
     * off while swipeEnabled is false; the nextPage and previousPage calls are not gated by it.
     */
    public static class Pager extends com.weldetia.eternalviewpager.EternalViewPager {
        boolean swipeEnabled = true;

        public Pager(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            replaceScroller();
        }
        // ViewPager内部のScrollerを差し替えてページ切替の速度を固定する
        private void replaceScroller() {
            // Swaps ViewPager's private mScroller by reflection. Each failure is caught and
            // ignored, which leaves the default scroller and speed in place.
            try {
                Field f = ViewPager.class.getDeclaredField("mScroller");
                f.setAccessible(true);
                Interpolator interpolator = new AccelerateInterpolator();
                FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), interpolator);
                f.set(this, scroller);
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        /**
         * With swipe off, neither interception nor touch handling takes the event, so it goes back
         * to the parent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (swipeEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (swipeEnabled) {
                return super.onTouchEvent(event);
            }
            return false;
        }
        /**
         * Replaces every requested duration with 300 ms, including in calls that give none.
         */
        private class FixedSpeedScroller extends Scroller {
            public FixedSpeedScroller(Context context, Interpolator interpolator) {
                super(context, interpolator);
            }
            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int ignore) {
                super.startScroll(startX, startY, dx, dy, 300);
            }
            @Override
            public void startScroll(int startX, int startY, int dx, int dy) {
                super.startScroll(startX, startY, dx, dy, 300);
            }
        }
    }

    /**
     * One carousel page that shows up to two campaigns side by side, each with a name, end date,
     * remaining count, image and fill indicator. The index and pair come from the arguments; the
     * dot view is kept in a field that newInstance sets. On becoming visible the page animates its
     * indicators and moves the dots to its index.
     */
    public static class GokoichiFragment extends BaseFragment implements View.OnClickListener {

        private int index;

        private LotCampaignInfo.Pair pair;

        View root;

        GokoichiViewPager pager;

        /**
         * Only the index and the pair go into the arguments Bundle; the dot view is assigned
         * straight to the field.
         */
        public static GokoichiFragment newInstance(int index, LotCampaignInfo.Pair item, GokoichiViewPager pager) {

            Bundle args = new Bundle();
            args.putInt("key_index", index);
            args.putSerializable("key_item", item);

            GokoichiFragment fragment = new GokoichiFragment();
            fragment.pager = pager;
            fragment.setArguments(args);
            return fragment;
        }

        TextView leftName;

        TextView leftDate;

        TextView leftCount;

        GokoichiIndicatorView leftIndicator;

        ImageView leftImage;

        View leftKoma;

        View leftIndicatorArea;

        ImageView leftHukidashi;

        ImageView leftHukidashiKo;

        TextView rightName;

        TextView rightDate;

        TextView rightCount;

        GokoichiIndicatorView rightIndicator;

        ImageView rightImage;

        View rightKoma;

        View rightIndicatorArea;

        ImageView rightHukidashi;

        ImageView rightHukidashiKo;

        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        /**
         * Last value from setUserVisibleHint; the indicators animate only while it is true.
         */
        private boolean visible = false;

        /**
         * Resets both indicators to 0. If the page is visible, each is animated over 700 ms to
         * floor(gaugeNum × 100 / realizedNum); for example, gauge 3 of 5 gives 60. A parse failure
         * leaves 0 over 0, which gives 0. A result of 0 or less starts no animation. When not
         * visible, the indicators are just redrawn at 0.
         */
        private void updateIndicators() {
            if (leftIndicator == null || rightIndicator == null || pair == null) {
                return;
            }
            leftIndicator.setPoint(0);
            rightIndicator.setPoint(0);

            if (visible) {
                int leftAchieve = 0;

                LotCampaignInfo.Pair florLotCampaignInfo = pair;
                if (florLotCampaignInfo!= null && florLotCampaignInfo.getLeft() != null) {
                    int realizedNum = 0;
                    int gaugeNum = 0;
                    try {
                        realizedNum = Integer.parseInt(pair.getLeft().getRealizedNum());
                        gaugeNum = Integer.parseInt(pair.getLeft().getGaugeNum());
                    } catch (Exception e) {
                        Log.d(getClass().getName(), "parse error.", e);
                    }
                    leftAchieve = (int)Math.floor((double)gaugeNum * 100 / realizedNum);
                }

                int rigthAcieve = 0;

                florLotCampaignInfo = pair;
                if (florLotCampaignInfo != null && florLotCampaignInfo.getRight() != null) {
                    String realizedNumParam = pair.getRight().getRealizedNum();
                    String gaugeNumParam = pair.getRight().getGaugeNum();

                    int realizedNum = 0;
                    int gaugeNum = 0;
                    try {
                        realizedNum = Integer.parseInt(pair.getRight().getRealizedNum());
                        gaugeNum = Integer.parseInt(pair.getRight().getGaugeNum());
                    } catch (Exception e) {
                        Log.d(getClass().getName(), "parse error.", e);
                    }
                    rigthAcieve = (int)Math.floor((double)gaugeNum * 100 / realizedNum);
                }



                if (leftAchieve > 0) {
                    GokoichiIndicatorView.FillAnimation a = new GokoichiIndicatorView.FillAnimation(leftIndicator, leftAchieve);
                    a.setDuration(700L);
                    leftIndicator.startAnimation(a);
                }

                if (rigthAcieve > 0) {
                    GokoichiIndicatorView.FillAnimation b = new GokoichiIndicatorView.FillAnimation(rightIndicator, rigthAcieve);
                    b.setDuration(700L);
                    rightIndicator.startAnimation(b);
                }

            } else {
                leftIndicator.invalidate();
                rightIndicator.invalidate();
            }
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }

        /**
         * Returns null when the arguments are missing. Each panel is filled from its side of the
         * pair or made INVISIBLE, which keeps its space so the other panel stays in place. A tap
         * stores that side's display-matter value and opens campaign details with request code
         * 1000.
         */
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            Bundle args = getArguments();

            if (args == null) {
                return null;
            }

            index = args.getInt("key_index");
            pair = (LotCampaignInfo.Pair)args.getSerializable("key_item");

            View home = inflater.inflate(R.layout.fragment_gokoichi, container, false);
            root = home;

            leftKoma      = home.findViewById(R.id.left_koma);
            leftName      = (TextView)leftKoma.findViewById(R.id.name);
            leftDate      = (TextView)leftKoma.findViewById(R.id.date);
            leftCount     = (TextView)leftKoma.findViewById(R.id.count);
            leftIndicator = (GokoichiIndicatorView)leftKoma.findViewById(R.id.indicator);
            leftImage     =  (ImageView)leftKoma.findViewById(R.id.image_view);
            leftIndicatorArea = leftKoma.findViewById(R.id.indicator_area);
            leftHukidashi = (ImageView)leftKoma.findViewById(R.id.hukidashi);
            leftHukidashiKo = (ImageView)leftKoma.findViewById(R.id.hukidashi_ko);

            rightKoma      = home.findViewById(R.id.right_koma);
            rightName      = (TextView)rightKoma.findViewById(R.id.name);
            rightDate      = (TextView)rightKoma.findViewById(R.id.date);
            rightCount     = (TextView)rightKoma.findViewById(R.id.count);
            rightIndicator = (GokoichiIndicatorView)rightKoma.findViewById(R.id.indicator);
            rightImage  = (ImageView)rightKoma.findViewById(R.id.image_view);
            rightIndicatorArea = rightKoma.findViewById(R.id.indicator_area);
            rightHukidashi = (ImageView)rightKoma.findViewById(R.id.hukidashi);
            rightHukidashiKo = (ImageView)rightKoma.findViewById(R.id.hukidashi_ko);

            // インジケーター領域の高さを幅の半分にする
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    ViewGroup.LayoutParams leftIndicatorAreaLayoutParams = leftIndicatorArea.getLayoutParams();
                    // The area keeps a 2:1 width to height ratio: 300 px wide gives 150 px high.
                    // Set only on a change: setLayoutParams asks for another layout pass, which runs this again.
                    if (leftIndicatorAreaLayoutParams.height != leftIndicatorArea.getWidth() / 2) {
                        leftIndicatorAreaLayoutParams.height = leftIndicatorArea.getWidth() / 2;
                        leftIndicatorArea.setLayoutParams(leftIndicatorAreaLayoutParams);
                    }

                    ViewGroup.LayoutParams rightIndicatorAreaLayoutParams = rightIndicatorArea.getLayoutParams();
                    if (rightIndicatorAreaLayoutParams.height != rightIndicatorArea.getWidth() / 2) {
                        rightIndicatorAreaLayoutParams.height = rightIndicatorArea.getWidth() / 2;
                        rightIndicatorArea.setLayoutParams(rightIndicatorAreaLayoutParams);
                    }
                }
            };
            home.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            // The panel is disabled for one second so a double tap does not open the details
            // twice.
            leftKoma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEJApplication app = getSejApplication();
                    app.disableViewBriefly(1000L, leftKoma);
                    if (pair != null && pair.getLeft() != null) {
                        AppPrefs.setLotCampaignDetailDispMttrRep(getContext(), pair.getLeft().getDispMttrRepNecessity());
                        startFragmentWithBundle(1000, LotCampaignDetailFragment.class, LotCampaignDetailFragment.newInstance(pair.getLeft().getId()));
                    }

                }
            });

            rightKoma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SEJApplication app = getSejApplication();
                    app.disableViewBriefly(1000L, rightKoma);
                    if (pair != null && pair.getRight() != null) {
                        AppPrefs.setLotCampaignDetailDispMttrRep(getContext(), pair.getRight().getDispMttrRepNecessity());
                        startFragmentWithBundle(1000, LotCampaignDetailFragment.class, LotCampaignDetailFragment.newInstance(pair.getRight().getId()));
                    }
                }
            });

            // End times are parsed with the first pattern and reformatted with the second; a parse
            // failure leaves the date text empty.
            SimpleDateFormat inFoFlorMat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            SimpleDateFormat outFoFlorMat = new SimpleDateFormat("yyyy/MM/dd\u307e\u3067");

            LotCampaignInfo.Pair florLotCampaignInfo = pair;

            if (florLotCampaignInfo != null && florLotCampaignInfo.getLeft() != null) {
                leftKoma.setVisibility(View.VISIBLE);
                leftName.setText(pair.getLeft().getName());

                String endDateStr = "";
                try {
                    Date date = inFoFlorMat.parse(pair.getLeft().getEndTime());
                    endDateStr  = outFoFlorMat.format(date);
                }catch(Exception e) {
                    Log.d(getClass().getName(), "parse error.", e);
                }

                leftDate.setText(endDateStr);

                int realizedNum = 0;
                int gaugeNum = 0;
                try {
                    realizedNum = Integer.parseInt(pair.getLeft().getRealizedNum());
                    gaugeNum = Integer.parseInt(pair.getLeft().getGaugeNum());
                } catch (Exception e) {
                    Log.d(getClass().getName(), "parse error.", e);
                }
                // The shown count is realizedNum − gaugeNum; for example, 5 and 3 show 2. If
                // realizedNum fails to parse, 0 is shown; if only gaugeNum fails, realizedNum is
                // shown.
                leftCount.setText("" +(realizedNum - gaugeNum));
                leftImage.setVisibility(View.INVISIBLE);

                // The indicator colour comes from the display-matter value. A value of "2" also
                // picks the ethical_hukidashi drawables, and any other value the
                // gokoichi_hukidashi ones.
                leftIndicator.setColor(GokoichiIndicatorView.colorOf(pair.getLeft().getDispMttrRepNecessity()));

                if ("2".equals(pair.getLeft().getDispMttrRepNecessity())) {
                    leftHukidashi.setImageResource(R.drawable.ethical_hukidashi);
                    leftHukidashiKo.setImageResource(R.drawable.ethical_hukidashi_ko);
                } else {
                    leftHukidashi.setImageResource(R.drawable.gokoichi_hukidashi);
                    leftHukidashiKo.setImageResource(R.drawable.gokoichi_hukidashi_ko);
                }

                // The image URL is built from the campaign id by AppCenterApiRequest.
                final String txUrl = AppCenterApiRequest.getGokoichiImageUrl(getActivity(), pair.getLeft().getId());
                Log.d(getClass().getName(), "load gokoichi image. " + txUrl);
                jp.co.sellalix.app.common.ImageLoader.loadImage(getActivity(), leftImage, txUrl);
            } else {
                leftKoma.setVisibility(View.INVISIBLE);
            }

            florLotCampaignInfo = pair;
            if (florLotCampaignInfo != null && florLotCampaignInfo.getRight() != null) {
                rightKoma.setVisibility(View.VISIBLE);
                rightName.setText(pair.getRight().getName());

                String endDateStr = "";
                try {
                    Date date = inFoFlorMat.parse(pair.getRight().getEndTime());
                    endDateStr  = outFoFlorMat.format(date);
                }catch(Exception e) {
                    Log.d(getClass().getName(), "parse error.", e);
                }

                rightDate.setText(endDateStr);

                int realizedNum = 0;
                int gaugeNum = 0;
                try {
                    realizedNum = Integer.parseInt(pair.getRight().getRealizedNum());
                    gaugeNum = Integer.parseInt(pair.getRight().getGaugeNum());
                } catch (Exception e) {
                    Log.d(getClass().getName(), "parse error.", e);
                }
                rightCount.setText("" +(realizedNum - gaugeNum));
                rightImage.setVisibility(View.INVISIBLE);

                rightIndicator.setColor(GokoichiIndicatorView.colorOf(pair.getRight().getDispMttrRepNecessity()));

                if ("2".equals(pair.getRight().getDispMttrRepNecessity())) {
                    rightHukidashi.setImageResource(R.drawable.ethical_hukidashi);
                    rightHukidashiKo.setImageResource(R.drawable.ethical_hukidashi_ko);
                } else {
                    rightHukidashi.setImageResource(R.drawable.gokoichi_hukidashi);
                    rightHukidashiKo.setImageResource(R.drawable.gokoichi_hukidashi_ko);
                }

                final String txUrl = AppCenterApiRequest.getGokoichiImageUrl(getActivity(), pair.getRight().getId());
                Log.d(getClass().getName(), "load gokoichi image. " + txUrl);
                jp.co.sellalix.app.common.ImageLoader.loadImage(getActivity(), rightImage, txUrl);
            } else {
                rightKoma.setVisibility(View.INVISIBLE);
            }
            // Indicators start empty; updateIndicators fills them on resume or when the page
            // becomes visible.
            leftIndicator.setPoint(0);
            rightIndicator.setPoint(0);
            leftIndicator.invalidate();
            rightIndicator.invalidate();

            return home;
        }

        /**
         * Releases both images and removes the layout listener from the root it was added to.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            leftImage.setImageDrawable(null);
            rightImage.setImageDrawable(null);

            if (layoutListener != null) {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListener = null;
            root = null;
        }

        @Override
        public SEJToolbar.ButtonType getRightButtonType() {
            return null;
        }

        @Override
        public String getToolbarTitle() {
            return null;
        }

        @Override
        public void onResume() {
            super.onResume();

            updateIndicators();
        }

        /**
         * This can run before onCreateView; updateIndicators returns early while its views or pair
         * are null. On becoming visible, the dot view is set to this page's index and redrawn.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            visible = isVisibleToUser;
            updateIndicators();
            if (visible) {
                pager.setCurrent(getIndex());
                pager.refresh();
            }
        }
    }

    /**
     * Supplies fragments for the looping campaign pager, keyed by pair. Next and previous wrap
     * around the pairs list: with pairs A, B, C, the one after C is A and the one before A is C.
     * saveKeys and restoreKeys return null, so no keys are kept with the pager state.
     */
    static class GokoichiPagerAdapter extends com.weldetia.eternalviewpager.EternalPagerAdapter<LotCampaignInfo.Pair> {

        private List<LotCampaignInfo.Pair> pairs;

        private GokoichiViewPager viewPager;

        public GokoichiPagerAdapter(Context context, FragmentManager fragmentManager, LotCampaignInfo.Pair initialPair) {
            super(fragmentManager, initialPair);
            new ArrayList<>();
        }

        @NonNull
        @Override
        public Fragment createFragment(LotCampaignInfo.Pair lotCampaignInfoPair) {
            // The page index is found with indexOf, so pairs that are equal all get the first
            // matching index.
            return GokoichiFragment.newInstance(pairs.indexOf(lotCampaignInfoPair), lotCampaignInfoPair, getViewPager());
        }

        // 末尾の次は先頭に戻る
        @Override
        @Nullable
        protected LotCampaignInfo.Pair getNextKey(@NonNull LotCampaignInfo.Pair lotCampaignInfoPair) {
            // indexOf compares with equals. A key not in the list gives −1 here, and −1 + 1 makes
            // the next key the first pair.
            int index = pairs.indexOf(lotCampaignInfoPair);
            if (index == (pairs.size() - 1)) {
                return pairs.get(0);
            } else {
                return  pairs.get(index + 1);
            }
        }

        public GokoichiViewPager getViewPager() {
            return viewPager;
        }

        // 先頭の前は末尾に戻る
        @Override
        @Nullable
        protected LotCampaignInfo.Pair getPreviousKey(@NonNull LotCampaignInfo.Pair lotCampaignInfoPair) {
            int index = pairs.indexOf(lotCampaignInfoPair);
            if (index == 0) {
                return pairs.get(pairs.size() -1);
            } else {
                return  pairs.get(index - 1);
            }
        }

        @Override
        @Nullable
        protected List<LotCampaignInfo.Pair> restoreKeys(@NonNull Bundle extra) {
            return null;
        }

        @Override
        @Nullable
        protected Bundle saveKeys(@NonNull ArrayList<LotCampaignInfo.Pair> items) {
            return null;
        }

        public void setPairs(ArrayList<LotCampaignInfo.Pair> pairs) {
            this.pairs = pairs;
        }

        public void setViewPager(GokoichiViewPager viewPager) {
            this.viewPager = viewPager;
        }
    }

    /**
     * A plain View, not a pager: it draws one dot per page, with the current page in a different
     * colour. setCount and setCurrent only store values, and refresh redraws. Nothing is drawn for
     * fewer than two pages.
     */
    public static class GokoichiViewPager extends View {

        private Paint paint = new Paint();

        private int count;

        private int current;

        public GokoichiViewPager(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public void refresh() {
            invalidate();
        }

        public int getCount() {
            return count;
        }

        public int getCurrent() {
            return current;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (count < 2) {
                return;
            }

            // Dots are 8 dp across with 10 dp gaps and the row is centred. At density 2 with 3
            // dots and a 400 px width, the row is 3 × 16 + 2 × 20 = 88 px, so startX is 156 and
            // the centres fall at 164, 200 and 236.
            float diameter = 8 * getResources().getDisplayMetrics().density;
            float margin = 10 * getResources().getDisplayMetrics().density;

            // ドット列を中央寄せで描画する
            float startX = (getWidth() - (diameter * count + (count - 1) * margin)) / 2;

            float cX = startX + diameter / 2;
            float cY = getHeight() / 2;

            for (int i = 0; i < count ; i++) {

                if (i == current) {
                    paint.setColor(Color.argb(255, 0x35, 0xA8, 0x63));
                } else {
                    paint.setColor(Color.argb(255, 0xD3, 0xD1, 0xDA));
                }

                canvas.drawCircle(cX, cY, diameter / 2, paint);

                cX += diameter + margin;
            }
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCurrent(int current) {
            this.current = current;
        }
    }

    /**
     * Supplies app.mypage.adapter.CouponAdapter with the use-end text of each coupon and whether
     * an empty text keeps its space.
     */
    public abstract static class CouponCallbacks {
        public boolean keepSpaceWhenEmpty;

        public abstract String formatUseEndDate(Context context, String useEnd);
    }

}
