/*
 * Builds the member's My Page screen from several server requests, each tagged with an integer
 * request code, whose replies all come back through onResponseSuccess or onResponseError and are
 * routed by that code. The top aggregation request (100) returns per-content flags. Types that
 * came back unfetched are asked for once more with code 110, and refreshSections then draws each
 * area, with campaign and recommendation images downloaded on a worker thread and handed back
 * through the main-thread handler. Favourite shops pass through a chain (101, 102, then 103 and
 * 109 as needed) that reconciles stored names and registrations before showFavoriteShops draws a
 * paging carousel. Three loaded flags decide when updateLorlevikVisibility marks the ad
 * containers, and the loading and archiveLoading flags hold back overlapping requests.
 */
package jp.co.sellalix.app.fragment.mypage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.mypage.adapter.CampaignAdapter;
import app.mypage.adapter.GokoichiAdapter;
import app.mypage.adapter.LotteryAdapter;
import app.mypage.adapter.OssmeAdapter;
import app.mypage.adapter.ProductAdapter;
import app.mypage.adapter.ShopAdapter;
import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.badge.BadgeListLoader;
import app.api.badge.BadgeTimeLineLoader;
import app.api.favorite.FavoriteShopLoader;
import app.api.favorite.FavoriteShopNameUpdateLoader;
import app.api.favorite.FavoriteShopUpdateLoader;
import app.api.favorite.ShopListByCodeLoader;
import app.api.mypage.TopAggregationTask;
import app.api.news.GetNewsUnreadNumberTask;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.network.product.FavoriteListCall;
import app.network.product.ItemListByCodeCall;
import app.network.product.ShopInfoDetailFetcher;
import app.dialog.ErrorDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.ScrollIdleDetector;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.FavoriteLimitDialog;
import jp.co.sellalix.app.fragment.PointHistoryFragment;
import jp.co.sellalix.app.fragment.ProductDetailFragment;
import jp.co.sellalix.app.fragment.ProductListFragment;
import jp.co.sellalix.app.fragment.StoreDetailFragment;
import jp.co.sellalix.app.fragment.StoreListFragment;
import jp.co.sellalix.app.fragment.campaign.TopicsTabFragment;
import jp.co.sellalix.app.fragment.linelink.LineIdLinkFragment;
import jp.co.sellalix.app.fragment.introduction.IntroductionListFragment;
import jp.co.sellalix.app.fragment.lottery.LotCampaignDetailFragment;
import jp.co.sellalix.app.fragment.lottery.LotteryWebFragment;
import jp.co.sellalix.app.fragment.memberinfo.MemberInfoFragment;
import jp.co.sellalix.app.fragment.paypay.PayPayDisplaySettingFragment;
import jp.co.sellalix.app.fragment.settings.AppSettingsFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeDetailFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeGaugeView;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeListFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.mypage.ContentTypeInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.api.response.badge.BadgeListInfo;
import jp.co.sellalix.app.model.api.response.badge.BadgeTimeLineInfo;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeListResponse;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeTimeLineResponse;
import jp.co.sellalix.app.model.api.response.badge.TimeLine;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteShopUpdate;
import jp.co.sellalix.app.model.api.response.mypage.Campaign;
import jp.co.sellalix.app.model.api.response.mypage.Gokoichi;
import jp.co.sellalix.app.model.api.response.mypage.LotteryTrgt;
import jp.co.sellalix.app.model.api.response.mypage.LoyaltyPrg;
import jp.co.sellalix.app.model.api.response.mypage.Ossme;
import jp.co.sellalix.app.model.api.response.mypage.TopAggregation;
import jp.co.sellalix.app.model.api.response.mypage.TopAggregationResponse;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.api.response.news.NewsUnreadNumber;
import jp.co.sellalix.app.model.api.response.product.FavoriteList;
import jp.co.sellalix.app.model.api.response.product.FavoriteListResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemListByCodeResponse;
import jp.co.sellalix.app.model.api.response.product.ShopInfoDetailResponse;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShop;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopInfo;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopInfoResponse;
import jp.co.sellalix.app.model.api.response.shop.FavoriteShopUpdateResponse;
import jp.co.sellalix.app.model.api.response.shop.Shop;
import jp.co.sellalix.app.model.api.response.shop.ShopListByCodeResponse;
import jp.co.sellalix.app.model.api.response.shop.UpdateShop;
import jp.co.sellalix.app.model.app.badge.BadgeDetailInfo;
import jp.co.sellalix.app.model.app.badge.BadgeInfo;
import jp.co.sellalix.app.util.IndicatorGroup;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.LorlevikContainerView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;

/**
 * Each adapter listener interface lets the matching adapter report taps on its rows back to this
 * fragment, and ApiResponseListener receives every network reply sent with this as listener, so
 * one fragment instance is the single callback target for all of them.
 */
public class MyPageFragment extends BaseFragment implements ApiResponseListener, View.OnClickListener, ShopAdapter.ShopListener,
        ProductAdapter.ProductListener, CampaignAdapter.CampaignListener,
        OssmeAdapter.OssmeListener,
        GokoichiAdapter.GokoichiListener,
        LotteryAdapter.LotteryListener {

    /**
     * Used as the log tag when a banner tap throws inside bannerClickListener.
     */
    private String tag = getClass().getName();
    private View rootView;
    /**
     * Rebuilt by every requestTopData call with all six ContentType entries, and handed over whole
     * as the retry list when the first top request fails.
     */
    private List<ContentTypeInfo> defaultContentTypes;
    /**
     * Set true when a top, item or delete request goes out, and reset to false at the top of both
     * response callbacks for any request code, so it means only that some reply is still awaited.
     * onDeleteShopConfirmed and toggleArchive read it to hold back new work.
     */
    public boolean loading = false;
    /**
     * True from a tap on the archive title until the timeline reply, its error, the offline path,
     * a skipped request or a close clears it. onClick ignores title taps while it is set.
     */
    public boolean archiveLoading = false;
    SEJApplication application;
    /**
     * Filled only when an aggregate reply flags loyalty as "1". showLoyaltyRank dereferences it,
     * and refreshSections calls that only while loyaltyArea is visible, and loyaltyArea is hidden
     * whenever this is null.
     */
    private LoyaltyPrg loyaltyProgram;
    private View loyaltyArea;
    private View gokoichiArea;
    private View campaignArea;
    private View otokuArea;
    private View ossmeArea;
    /**
     * Tracks whether the archive panel is open, so toggleArchive knows which way to switch on the
     * next tap.
     */
    public boolean archiveOpened = false;
    /**
     * The favourites list from reply 101. Reply 102 walks it in order to decide which shops to
     * show, rename or register again.
     */
    private List<FavoriteShop> favoriteShopInfos;
    /**
     * Shop details from reply 102 for the favourite IDs. The reconciliation loop matches these
     * against favoriteShopInfos by shop ID.
     */
    private List<Shop> shopList;
    private List<Ossme> ossmeList;
    private List<Campaign> campaignList;
    /**
     * Shops whose server name differs from the stored favourite name. Sent in one batch with
     * request 103.
     */
    List<UpdateShop> shopsToRename;
    /**
     * Used as a stack: syncLastShop sends its last entry with code 109, and each 109 reply or
     * error removes that last entry before sending the next one.
     */
    List<UpdateShop> shopsToRegister;
    /**
     * The shops the carousel shows, built by reply 102 in the order of favoriteShopInfos. A
     * confirmed delete (108) removes one and redraws.
     */
    private List<Shop> favoriteShops;
    private List<Gokoichi> gokoichiList;
    private List<LotteryTrgt> lotteryList;
    private List<Item> favoriteItems;
    private List<BadgeGetInfo> badgeList;
    private List<TimeLine> timeLineList;
    /**
     * Set in onViewCreated. Without a login token it holds the application's getPopinfoId value
     * with flag "1". With a token it is null with flag "0". Both go into every top aggregation
     * request.
     */
    String userCode;
    String userCodeFlag;
    private View favoriteItemButton;
    private View noFavoriteItemText;
    private View noFavoriteItemButton;
    private List<ContentTypeInfo> contentTypeInfos;
    /**
     * Parsed from getLotteryTrgtNumb in aggregate replies. showLotteries compares it with
     * ContentType.LOTTERY's count to choose the wording of the total line.
     */
    private int lotteryTargetCount = 0;
    private View badgeArea;
    /**
     * The position of the centred shop within favoriteShops, kept in the range 0 to size minus 1
     * by the carousel scroll listener and used for the display analytics hit.
     */
    private int currentShopIndex;
    /**
     * The child view the scroll listener last took as centred. The idle check compares its edges
     * with the screen width, and skips the hit while it is still null.
     */
    private View currentShopView;
    /**
     * Set by showLoyaltyRank in both rank branches and sent with the timeline request 107.
     */
    public String rankBadgeId;
    /**
     * Bound to the main looper in onViewCreated. The image-loading threads post their finished
     * lists through it, because views may be touched only on the main thread.
     */
    private Handler handler;
    private CampaignAdapter otokuAdapter;
    private ShopAdapter favoriteShopAdapter;
    private RecyclerView favoriteShopRecycler;
    private RecyclerView favoriteItemRecycler;
    private ProductAdapter favoriteItemAdapter;
    private RecyclerView otokuRecycler;
    private RecyclerView gokoichiRecycler;
    private GokoichiAdapter gokoichiAdapter;
    private RecyclerView campaignRecycler;
    private LotteryAdapter campaignAdapter;
    private RecyclerView ossmeRecycler;
    private OssmeAdapter ossmeAdapter;
    /**
     * Holds only the recommendations whose images downloaded. It replaces ossmeList for display,
     * so items without an image are left out.
     */
    private List<Ossme> ossmeListWithImages;
    private List<Campaign> campaignListWithImages;
    /**
     * Public and not reset by requestTopData, so once one retry has gone out, later top requests
     * from this instance take the refresh path without retrying.
     */
    public int topAggregateRetryCount = 0;
    AppProperty appProperty;
    /**
     * 20dp in pixels from dpToPx; at density 3 it is 60.
     */
    public int paddingPx;
    /**
     * Screen width minus paddingPx. On a 1080 px wide screen at density 3 it is 1080 - 60 = 1020,
     * and most widths and heights on this screen are fractions of it.
     */
    public int contentWidth;
    /**
     * These three flags start false, and each is set once its request chain ends, by success or
     * error. updateLorlevikVisibility marks the ad containers only when all three are true.
     */
    private boolean favoriteShopLoaded = false;
    private boolean favoriteItemLoaded = false;
    private boolean badgeLoaded = false;

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public String getToolbarTitle() {
        return "マイページ";
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.BARCODE;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

    }

    /**
     * Switches the activity's bottom tab icons so that only the My Page icon uses its active
     * drawable. The coupon icon is reset only when its badge view is not visible, so a coupon icon
     * shown with the badge is left as it is.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.INVISIBLE);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home)).setImageResource(R.drawable.fthome);
        // Looks the badge view up on the activity, so this assumes the hosting activity is
        // MainActivity, as every cast in this method does.
        if (((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).getVisibility() != View.VISIBLE) {
            ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon)).setImageResource(R.drawable.ftcupon);
        }
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_product)).setImageResource(R.drawable.ftproducts);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mypage)).setImageResource(R.drawable.ftmypageact);
        return inflater.inflate(R.layout.fragment_my_page, container, false);
    }


    /**
     * Created and started in onViewCreated with a 500 ms idle delay. It calls onScrollIdle once
     * the scroll view has been still for that long.
     */
    private ScrollIdleDetector scrollIdleDetector;

    @Override
    public void onDestroy() {
        // Stopped here to match the start in onViewCreated. The null check covers a fragment
        // destroyed before its view was created.
        if (scrollIdleDetector != null) {
            scrollIdleDetector.stop();
        }
        super.onDestroy();
    }



    /**
     * Every resume reloads the whole page, so returning from any modal screen refreshes all
     * sections, favourites and badges. The unread-news request (305) is queued even when offline,
     * while the rest are sent only when a network is connected.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSEJApplication().sendScreenName(getString(R.string.screen_name_mypage));

        updateResidenceCode();
        // With a session ID the login-token variant of the unread-count task is used; otherwise
        // the anonymous variant is used. Both replies come back under code 305.
        if (getSessionId() != null) {
            putPendingFragment(305,
                    GetNewsUnreadNumberTask.createForContent(getContext(), 305,
                            getSEJApplication().getLoginToken(), "0", this));
        } else {
            putPendingFragment(305,
                    GetNewsUnreadNumberTask.create(getContext(), 305, "0", this));
        }
        // Offline, none of the four content requests is sent, so the loaded flags stay as they
        // were and no ad marking runs from this resume.
        if (isNetworkConnected()) {
            requestTopData();
            // Starts the favourite-shop chain. Reply 101 leads to 102, then to 103 and 109 when
            // needed, and finally to showFavoriteShops.
            FavoriteShopLoader.create(getContext(), 101, getSEJApplication().getLoginToken(), this);
            FavoriteListCall.newInstance(getContext(), 104, getSEJApplication().getLoginToken(), 5, null, this);

            // Reply 106 fills badgeList and calls showBadges. An error hides the badge area, and
            // either way badgeLoaded becomes true.
            BadgeListLoader.createDefault(getContext(), 106, getSEJApplication().getLoginToken(), null, this);
        }
    }

    /**
     * トップ集約情報を取得する。
     */
    public void requestTopData() {
        // Builds a fresh request for all six content types, each with the item count from its
        // ContentType, and sends it with code 100. The reply goes to handleTopAggregateResponse,
        // which decides per type whether a second request with code 110 is needed.
        stopLoading();

        defaultContentTypes = new ArrayList<>();
        defaultContentTypes.add(new ContentTypeInfo(ContentType.ICHIOSHI.getType(), ContentType.ICHIOSHI.getNum()));
        defaultContentTypes.add(new ContentTypeInfo(ContentType.CAMPAIGN.getType(), ContentType.CAMPAIGN.getNum()));
        defaultContentTypes.add(new ContentTypeInfo(ContentType.GOKOICHI.getType(), ContentType.GOKOICHI.getNum()));
        defaultContentTypes.add(new ContentTypeInfo(ContentType.LOTTERY.getType(), ContentType.LOTTERY.getNum()));
        defaultContentTypes.add(new ContentTypeInfo(ContentType.OSSME.getType(), ContentType.OSSME.getNum()));
        defaultContentTypes.add(new ContentTypeInfo(ContentType.ROYALTY.getType(), ContentType.ROYALTY.getNum()));

        // Raised before the request so that a delete or archive tap arriving meanwhile is held
        // back until any reply resets it.
        loading = true;

        TopAggregationTask.create(getContext(),
                100,
                getSEJApplication().getLoginToken(),
                userCode,
                userCodeFlag,
                defaultContentTypes,
                this);
    }

    /**
     * type is the content code sent to the server and matched as a literal in
     * handleTopAggregateUpdate. num is how many items are requested; LOTTERY's 5 also sets the
     * threshold for the "or more" wording in showLotteries.
     */
    public enum ContentType {
        ICHIOSHI("001", 5),
        CAMPAIGN("002", 5),
        GOKOICHI("004", 19),
        LOTTERY("005", 5),
        OSSME("008", 6),
        ROYALTY("009", 1);

        private String type;
        private int num;

        ContentType(String type, int num) {
            this.type = type;
            this.num = num;
        }

        String getType() {
            return this.type;
        }

        int getNum() {
            return this.num;
        }

    }

    /**
     * Caches the area views that the response handlers toggle, sizes the fixed controls from the
     * screen width, decides the user code for top requests, sets up the optional banners, and
     * wires the scroll idle detector and the three ad containers. It runs before onResume, so
     * these fields are in place before any request is sent.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because every response handler and show method looks views up through rootView
        // instead of the method parameter.
        rootView = view;
        loyaltyArea = view.findViewById(R.id.loyaltyProgramArea);
        gokoichiArea = view.findViewById(R.id.campaignGokoichiArea);
        campaignArea = view.findViewById(R.id.campaignArea);
        otokuArea = view.findViewById(R.id.otokuArea);
        ossmeArea = view.findViewById(R.id.ossmeArea);
        view.findViewById(R.id.memberButton).setOnClickListener(this);
        view.findViewById(R.id.settingsButton).setOnClickListener(this);
        view.findViewById(R.id.paymentButton).setOnClickListener(this);
        favoriteItemButton = view.findViewById(R.id.favoriteItemButton);
        noFavoriteItemText = view.findViewById(R.id.noFavoriteItemText);
        noFavoriteItemButton = view.findViewById(R.id.noFavoriteItemButton);
        noFavoriteItemButton.setOnClickListener(this);
        favoriteItemArea = view.findViewById(R.id.favoriteItemArea);
        badgeArea = view.findViewById(R.id.badgeArea);
        favoriteShopArea = view.findViewById(R.id.favoriteShopArea);
        view.findViewById(R.id.archiveTitle).setOnClickListener(this);
        rootView.findViewById(R.id.loyaltyGetCouponBtn).setOnClickListener(this);
        favoriteItemRecycler = rootView.findViewById(R.id.favoriteItemRecyclerView);
        final LinearLayout mypage3BtnLayout =
                (LinearLayout) view.findViewById(R.id.mypage3BtnLayout);
        // Created here, before any request, so that threads started by loadImagesAndShow always
        // have a main-thread handler to post to.
        handler = new Handler(Looper.getMainLooper());
        // 端末の横幅を取得
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // 取得したサイズを代入する
        Point point = new Point();
        display.getSize(point);
        // dpToPx truncates: at density 2.625, 20dp gives 52.5, stored as 52.
        paddingPx = dpToPx(getContext(), 20);
        contentWidth = point.x - paddingPx;
        ViewGroup.LayoutParams params = mypage3BtnLayout.getLayoutParams();
        // The three-button row is one third of contentWidth tall: for 1020 that is 340 px.
        params.height = (int) (contentWidth / 3);
        mypage3BtnLayout.setLayoutParams(params);
        final ViewGroup.LayoutParams memberBtnParams = view.findViewById(R.id.memberButton).getLayoutParams();
        // The member and payment buttons each take a third of the full screen width, and settings
        // takes a third minus 50 px: on a 1080 px screen that is 360, 310 and 360.
        memberBtnParams.width = point.x / 3;
        final ViewGroup.LayoutParams settingBtnParams = view.findViewById(R.id.settingsButton).getLayoutParams();
        settingBtnParams.width = point.x / 3 - 50;
        final ViewGroup.LayoutParams paymentBtnParams = view.findViewById(R.id.paymentButton).getLayoutParams();
        paymentBtnParams.width = point.x / 3;
        view.findViewById(R.id.memberButton).setLayoutParams(memberBtnParams);
        view.findViewById(R.id.settingsButton).setLayoutParams(settingBtnParams);
        view.findViewById(R.id.paymentButton).setLayoutParams(paymentBtnParams);
        final ViewGroup.LayoutParams familyBenefitParams = rootView.findViewById(R.id.loyaltyGetCouponBtn).getLayoutParams();
        // The coupon button is 40% of contentWidth: 1020 × 0.4 = 408 px.
        familyBenefitParams.width = (int) (contentWidth * 0.4);
        rootView.findViewById(R.id.loyaltyGetCouponBtn).setLayoutParams(familyBenefitParams);
        application = getSEJApplication();
        // The popinfo ID with flag "1" is the default. A logged-in user instead sends a null code
        // with flag "0", and requestTopData and both retry paths pass these two fields on
        // unchanged.
        userCode = application.getPopinfoId();
        userCodeFlag = "1";
        if (getSEJApplication().getLoginToken() != null) {
            userCode = null;
            userCodeFlag = "0";
        }
        // The banners are prepared only with a network connection, so offline the line-link and
        // friend images stay in their layout state. appProperty is assigned on this path too.
        if (isNetworkConnected()) {
            appProperty = getSEJApplication().getAppProperty();
            AppProperty.SlideMenuSetting setting = appProperty.getSlideMenuSetting();
            // The banner bitmap is scaled to exactly contentWidth while keeping its aspect ratio:
            // a 750×200 bitmap with contentWidth 1020 gives rate 1.36 and a height of 272 px.
            if (getAppProperty().isMyPageBanner(getContext(), "is_display_line")) {
                final ImageView lineLinkImage =
                        (ImageView) view.findViewById(R.id.LineLinkImage);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.link_with_line_id_banner);
                // Float division is needed here; integer division would round the rate down to 1
                // or 0.
                float rate = (float) contentWidth / (float) bitmap.getWidth();
                lineLinkImage.setImageBitmap(bitmap);
                int bannerWidth = contentWidth;
                int bannerHeight = (int) (rate * bitmap.getHeight());
                ViewGroup.LayoutParams linkLineLayoutParams = lineLinkImage.getLayoutParams();
                linkLineLayoutParams.width = bannerWidth;
                linkLineLayoutParams.height = bannerHeight;
                lineLinkImage.setLayoutParams(linkLineLayoutParams);
                view.findViewById(R.id.LineLinkImage).setVisibility(View.VISIBLE);

                lineLinkImage.setOnClickListener(bannerClickListener);
            }
            // Shown when the slide menu setting enables it, using the same width-based scaling as
            // the banner above. Its divider is made visible alongside it.
            if (setting.isDisplayMgm()) {
                final ImageView friendImage =
                        (ImageView) view.findViewById(R.id.friendImage);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.friend_area);
                float rate = (float) contentWidth / (float) bitmap.getWidth();
                friendImage.setImageBitmap(bitmap);
                int bannerWidth = contentWidth;
                int bannerHeight = (int) (rate * bitmap.getHeight());
                ViewGroup.LayoutParams linkLineLayoutParams = friendImage.getLayoutParams();
                linkLineLayoutParams.width = bannerWidth;
                linkLineLayoutParams.height = bannerHeight;
                friendImage.setLayoutParams(linkLineLayoutParams);
                view.findViewById(R.id.friendImageDivider).setVisibility(View.VISIBLE);
                friendImage.setVisibility(View.VISIBLE);
                friendImage.setOnClickListener(bannerClickListener);
            }
        }

        // The idle detector is also the scroll change listener, so every scroll restarts its 500
        // ms timer, and only a pause of that length calls onScrollIdle.
        final ScrollView scrollView = view.findViewById(R.id.MypageScrollView);
        scrollIdleDetector = new ScrollIdleDetector(scrollView, 500L, v -> onScrollIdle(v));
        scrollView.setOnScrollChangeListener(scrollIdleDetector);
        scrollIdleDetector.start();


        // There are three ad containers: the first has aspectRatio 5/16 (0.3125) and the other two
        // 9/16 (0.5625). updateLorlevikVisibility iterates this array, and it is filled here before
        // onResume sends any request.
        adContainers = new LorlevikContainerView[3];
        LorlevikContainerView lorlevik_container1 = (LorlevikContainerView) rootView.findViewById(R.id.lorlevik_container1);
        lorlevik_container1.adContainer = rootView;
        lorlevik_container1.adTitle = getString(R.string.Mypage1LorlevikGroupId);
        lorlevik_container1.adDescription = getString(R.string.Mypage1LorlevikUnitId);
        lorlevik_container1.aspectRatio = 5f / 16f;
        lorlevik_container1.adUnitId = getString(R.string.event_category_mypage_advertisement1);
        adContainers[0] = lorlevik_container1;
        // Each container's fields are assigned before loadLorlevikAd runs for it, and the
        // container is stored in adContainers so that updateLorlevikVisibility can reach all three
        // later.
        loadLorlevikAd(lorlevik_container1);


        LorlevikContainerView lorlevik_container2 = (LorlevikContainerView) rootView.findViewById(R.id.lorlevik_container2);
        lorlevik_container2.adContainer = rootView;
        lorlevik_container2.adTitle = getString(R.string.Mypage2LorlevikGroupId);
        lorlevik_container2.adDescription = getString(R.string.Mypage2LorlevikUnitId);
        lorlevik_container2.aspectRatio = 9f / 16f;
        lorlevik_container2.adUnitId = getString(R.string.event_category_mypage_advertisement2);

        adContainers[1] = lorlevik_container2;
        loadLorlevikAd(lorlevik_container2);


        LorlevikContainerView lorlevik_container3 = (LorlevikContainerView) rootView.findViewById(R.id.lorlevik_container3);
        lorlevik_container3.adContainer = rootView;
        lorlevik_container3.adTitle = getString(R.string.Mypage3LorlevikGroupId);
        lorlevik_container3.adDescription = getString(R.string.Mypage3LorlevikUnitId);
        lorlevik_container3.aspectRatio = 9f / 16f;
        lorlevik_container3.adUnitId = getString(R.string.event_category_mypage_advertisement3);
        adContainers[2] = lorlevik_container3;
        loadLorlevikAd(lorlevik_container3);
    }

    /**
     * Shared by both optional banners and routed on the view ID. isSpecialScreen is true only
     * while the analytics hit and the modal start run, and the finally block resets it even when
     * they throw. Exceptions are logged, not passed on.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                isSpecialScreen = true;
                if (view != null) {
                    // A tap on any view other than the two banners falls through the switch
                    // without effect.
                    switch (view.getId()) { // クリックされたボタンに従って処理を行う
                        case R.id.LineLinkImage:
                            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_contents_btn),
                                    getString(R.string.event_action_line_link_tap), null);
                            // The line-link modal uses request code 323. onResult acts only on 298
                            // and 297, so its result changes nothing here.
                            startModalForResult(323, LineIdLinkFragment.class);
                            break;
                        case R.id.friendImage:
                            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_contents_btn),
                                    getString(R.string.event_action_mgm_tap), null);
                            startModalForResult(0, IntroductionListFragment.class);
                            break;
                    }
                }
            } catch (Exception ex) {
                Log.e(tag, "Exception:" + ex.toString());

            } finally {
                isSpecialScreen = false;
            }
        }
    };

    /**
     * Multiplies by the display density and truncates toward zero: 20dp at density 3 gives 60 px,
     * and at density 1.5 gives 30 px.
     */
    @Override
    public int dpToPx(Context context, int dp) {

        float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale);

        return pixels;
    }

    /**
     * Fires after the scroll view has been idle for 500 ms, so impressions are tracked for the ads
     * visible where scrolling stopped.
     */
    private void onScrollIdle(View v) {
        trackLorlevikImpressions();
    }


    /**
     * Called from the carousel's onScrolled with a position already reduced to 0 through size
     * minus 1, matching the dots that populate created.
     */
    private void setIndicatorPage(int position) {
        final IndicatorGroup indicatorGroup = rootView.findViewById(R.id.indicator_view);
        indicatorGroup.setPagePosition(position);
    }

    /**
     * Error dialogs in this fragment that report login or member errors are opened with request
     * code 298 and report back here, so dismissing them logs the user out. Request code 297 has
     * the same effect.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == 298 || requestCode == 297) {
            logout();
        }
    }

    /**
     * Shows at most the first three badges in fixed slots, with each image a square of a quarter
     * of contentWidth. An empty or null list hides the whole badge area.
     */
    public void showBadges() {

        if (badgeList != null && !badgeList.isEmpty()) {
            badgeArea.setVisibility(View.VISIBLE);
            View[] space = new View[3];
            space[0] = rootView.findViewById(R.id.badgeSpace1);
            space[1] = rootView.findViewById(R.id.badgeSpace2);
            space[2] = rootView.findViewById(R.id.badgeSpace3);

            ImageView[] badgeImage = new ImageView[3];
            badgeImage[0] = (ImageView) rootView.findViewById(R.id.badgeImage1);
            badgeImage[1] = (ImageView) rootView.findViewById(R.id.badgeImage2);
            badgeImage[2] = (ImageView) rootView.findViewById(R.id.badgeImage3);

            TextView[] badgeText = new TextView[3];
            badgeText[0] = (TextView) rootView.findViewById(R.id.badgeName1);
            badgeText[1] = (TextView) rootView.findViewById(R.id.badgeName2);
            badgeText[2] = (TextView) rootView.findViewById(R.id.badgeName3);

            // The sizing runs for all three slots even when fewer badges exist, so empty slots
            // keep the same dimensions.
            for (int i = 0; i < 3; i++) {
                ViewGroup.LayoutParams layoutParams = badgeImage[i].getLayoutParams();
                layoutParams.height = (int) (contentWidth * 0.25);
                layoutParams.width = (int) (contentWidth * 0.25);
                badgeImage[i].setLayoutParams(layoutParams);
            }


            // With two badges, i = 2 finds size 2 < 3 and breaks, leaving the third space in its
            // layout state.
            for (int i = 0; i < 3; i++) {

                if (badgeList.size() < i + 1) {

                    break;
                }

                BadgeInfo badgeInfo = new BadgeInfo(badgeList.get(i));
                AppProperty appProperty = getAppProperty();
                space[i].setVisibility(View.VISIBLE);
                ImageView image = badgeImage[i];
                TextView text = badgeText[i];

                // A hidden badge shows the placeholder image and name from the app property, and
                // its click listener is cleared so that a listener left from an earlier render
                // cannot open details for it.
                if (badgeInfo.hasHiddenBadge()) {
                    // 未達成のバッジ
                    ImageLoader.loadInto(getContext(), image, appProperty.getBadgeHiddenImage(getContext()));
                    text.setText(appProperty.getBadgeHiddenName());
                    image.setOnClickListener(null);
                } else {
                    ImageLoader.loadInto(getContext(), image, badgeInfo.getImage());
                    text.setText(badgeInfo.getTitle());
                    // The index is captured rather than the badge, so onBadgeClick reads badgeList
                    // at tap time. After a newer 106 reply, a tap opens the badge now at that
                    // index.
                    final int badgeIndex = i;
                    image.setOnClickListener((View v) -> onBadgeClick(badgeIndex, v));

                }

            }
            // Half of contentWidth: 510 px when contentWidth is 1020.
            ViewGroup.LayoutParams badgeBtnLayoutParams = rootView.findViewById(R.id.badgeButton).getLayoutParams();
            badgeBtnLayoutParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.badgeButton).setLayoutParams(badgeBtnLayoutParams);

            rootView.findViewById(R.id.badgeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_badge),
                            getString(R.string.event_action_badge_tap), getString(R.string.event_label_badge_list));

                    // Request code 103 here belongs to startModalForResult and comes back through
                    // onResult, not through the API callbacks that use 103 for the name update.
                    startModalForResult(103, BadgeListFragment.class);
                }
            });
        } else {
            badgeArea.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the badge ID as the analytics label, then opens the detail modal built from the same
     * list entry.
     */
    private void onBadgeClick(int index, View v) {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_badge),
                getString(R.string.event_action_badge_tap), badgeList.get(index).getBadgeId());

        startModalFragment(0, BadgeDetailFragment.class,
                BadgeDetailFragment.createArguments(
                        new BadgeDetailInfo(badgeList.get(index))));
    }


    /**
     * Rebuilds the lottery adapter from lotteryList on each call, so refreshSections can run it
     * again after the retry without stacking adapters.
     */
    public void showLotteries() {
        if (lotteryList != null && !lotteryList.isEmpty()) {
            campaignArea.setVisibility(View.VISIBLE);
            campaignRecycler = (RecyclerView) rootView.findViewById(R.id.campaignRecyclerView);
            campaignAdapter = new LotteryAdapter(getContext(), this, lotteryList);
            campaignRecycler.setAdapter(campaignAdapter);

            final ViewGroup.LayoutParams lotteryButtonParams = rootView.findViewById(R.id.lotteryAllButton).getLayoutParams();
            lotteryButtonParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.lotteryAllButton).setLayoutParams(lotteryButtonParams);


            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            campaignRecycler.setLayoutManager(horizontalLayoutManagaer);
            // Applies the shared horizontal fling limit from BaseFragment to this recycler, as
            // every horizontal list on this screen does.
            BaseFragment.limitHorizontalFling(campaignRecycler);

            rootView.findViewById(R.id.lotteryAllButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_lottery),
                            getString(R.string.event_action_lottery_tap), getString(R.string.event_label_lottery_list));

                    ((MainActivity) getActivity()).showTab(1);
                }
            });

            // The server is asked for at most five lotteries, so a count of 3 reads
            // "3件の抽選に参加できます", while 5 or more reads "5件以上の抽選に参加できます".
            if (lotteryTargetCount < ContentType.LOTTERY.getNum()) {
                ((TextView) rootView.findViewById(R.id.totalLotteryText)).setText(lotteryTargetCount + "件の抽選に参加できます");
            } else {

                ((TextView) rootView.findViewById(R.id.totalLotteryText)).setText(lotteryTargetCount + "件以上の抽選に参加できます");

            }

        } else {
            campaignArea.setVisibility(View.GONE);
        }

    }

    /**
     * Draws only the areas that handleTopAggregateResponse or handleTopAggregateUpdate left
     * visible. Campaigns and recommendations go through loadImagesAndShow, which draws them later
     * on the main thread, so endLoading runs before their images are in.
     */
    public void refreshSections() {
        if (loyaltyArea.getVisibility() == View.VISIBLE) {
            showLoyaltyRank();
        }
        if (gokoichiArea.getVisibility() == View.VISIBLE) {
            showGokoichi();
        }
        if (campaignArea.getVisibility() == View.VISIBLE) {
            showLotteries();
        }

        // Passes the content code rather than calling showCampaigns, because the images must be
        // downloaded before the adapter is built.
        if (otokuArea.getVisibility() == View.VISIBLE) {
            loadImagesAndShow(ContentType.CAMPAIGN.getType());
        }

        if (ossmeArea.getVisibility() == View.VISIBLE) {
            loadImagesAndShow(ContentType.OSSME.getType());
        }
        endLoading();
    }

    /**
     * Rebuilds the favourite item list with a new adapter each time it is called, first from reply
     * 105 and again on every later 105 reply.
     */
    public void showFavoriteItems() {
        if (favoriteItems != null && !favoriteItems.isEmpty()) {
            favoriteItemArea.setVisibility(View.VISIBLE);
            favoriteItemRecycler = (RecyclerView) rootView.findViewById(R.id.favoriteItemRecyclerView);
            favoriteItemAdapter = new ProductAdapter(getContext(), this, favoriteItems, ProductAdapter.ProductListType.FAVORITE);
            favoriteItemRecycler.setAdapter(favoriteItemAdapter);

            ViewGroup.LayoutParams favoriteLayoutParams = favoriteItemRecycler.getLayoutParams();
            // Integer arithmetic from left to right: 1020 / 3 = 340, × 4 = 1360, / 3 = 453 px.
            favoriteLayoutParams.height = contentWidth / 3 * 4 / 3;
            favoriteItemRecycler.setLayoutParams(favoriteLayoutParams);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            favoriteItemRecycler.setLayoutManager(horizontalLayoutManagaer);
            BaseFragment.limitHorizontalFling(favoriteItemRecycler);

            ViewGroup.LayoutParams favoriteItemBtnLayoutParams = rootView.findViewById(R.id.favoriteItemButton).getLayoutParams();
            favoriteItemBtnLayoutParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.favoriteItemButton).setLayoutParams(favoriteItemBtnLayoutParams);
            // The list button is wired only when there are more than three items; with three or
            // fewer it is hidden.
            if (favoriteItems.size() > 3) {
                rootView.findViewById(R.id.favoriteItemButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_favorite),
                                getString(R.string.event_action_favorite_tap), getString(R.string.event_label_favorite_list));

                        ((MainActivity) getActivity()).showProductTab(1);
                    }
                });
            } else {

                rootView.findViewById(R.id.favoriteItemButton).setVisibility(View.GONE);
            }

        } else {
            favoriteItemArea.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one of three states from favoriteShops: a snapping, looping carousel with indicator
     * dots for two or more shops, a plain list for exactly one, and the empty state with the add
     * button for none. It expects favoriteShops to have been built by reply 102, and it runs again
     * after rename, register and delete replies.
     */
    public void showFavoriteShops() {
        favoriteShopArea.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.favoriteShopRecyclerView).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.indicator_view).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.favoriteShopNoDisp).setVisibility(View.GONE);
        rootView.findViewById(R.id.addFavoriteShopBtn2).setVisibility(View.GONE);
        rootView.findViewById(R.id.addFavoriteShopBtn1).setOnClickListener(this);
        // With ten shops the add button is replaced by the limit marker; below ten the add button
        // stays active.
        if (favoriteShops.size() > 1) {
            if (favoriteShops.size() == 10) {
                rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.GONE);
                rootView.findViewById(R.id.addFavoriteShopBtnMax).setVisibility(View.VISIBLE);
            } else {

                rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.addFavoriteShopBtn1).setOnClickListener(this);
                rootView.findViewById(R.id.addFavoriteShopBtnMax).setVisibility(View.GONE);
            }

            // Side padding is 8% of contentWidth: 81 px on each side for 1020, which leaves part
            // of the neighbouring cards in view.
            favoriteShopRecycler = (RecyclerView) rootView.findViewById(R.id.favoriteShopRecyclerView);
            favoriteShopRecycler.setPadding((int) (contentWidth * 0.08), 0, (int) (contentWidth * 0.08), 0);
            favoriteShopAdapter = new ShopAdapter(getContext(), this, favoriteShops);
            favoriteShopRecycler.setAdapter(favoriteShopAdapter);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            favoriteShopRecycler.setLayoutManager(horizontalLayoutManagaer);

            // 無限スクロールのため中央付近の位置から開始する
            int firstIndex = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % favoriteShops.size();
            // firstIndex is always a multiple of the list size near the middle of the int range.
            // Integer.MAX_VALUE / 2 is 1073741823: with three shops the remainder is 0 and
            // firstIndex stays 1073741823, and with four the remainder is 3, giving 1073741820. In
            // both cases firstIndex modulo the size is 0, so the carousel opens on the first shop.
            horizontalLayoutManagaer.scrollToPosition(firstIndex);

            rootView.findViewById(R.id.indicator_view).setVisibility(View.VISIBLE);

            final IndicatorGroup indicatorGroup = rootView.findViewById(R.id.indicator_view);
            indicatorGroup.populate(favoriteShops.size(), R.drawable.indicator_mypage_shop);
            // showFavoriteShops runs again after every rename, register and delete response, so
            // the same recycler can reach this point several times. The fling listener is cleared
            // on the next line, and the scroll listeners on the line after, for that reason, before
            // the snap helper attaches again.
            SnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
            // 二重でSnapHelperがセットされないようにする
            favoriteShopRecycler.setOnFlingListener(null);
            favoriteShopRecycler.clearOnScrollListeners();
            // PagerSnapHelper snaps one card into the centre after each swipe, which is what the
            // centre checks in the scroll listener below rely on.
            snapHelper.attachToRecyclerView(favoriteShopRecycler);
            BaseFragment.limitHorizontalFling(favoriteShopRecycler);
            // 表示されているidxを設定
            currentShopIndex = firstIndex % favoriteShops.size();
            // The listener's onScrolled updates the centred index, the view and the dots, and
            // onScrollStateChanged sends a display hit once scrolling stops on a centred card.
            favoriteShopRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Only the idle state is handled, and the application object is checked
                    // because the callback may arrive after the fragment has lost its host.
                    super.onScrollStateChanged(recyclerView, newState);
                    // アイドル状態のみでチェックする
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        SEJApplication application = getSEJApplication();
                        if (application == null) {
                            return;
                        }
                        // Stays null until onScrolled has run at least once.
                        if (currentShopView == null) {
                            return;
                        }
                        // 画面のセンターにViewのセンターが来ていない場合はスキップ
                        if (currentShopView.getLeft() != getResources().getDisplayMetrics().widthPixels - currentShopView.getRight()) {
                            // A card is centred when its left gap equals its right gap: on a 1080
                            // px screen a card from 81 to 999 has 81 px on each side and passes,
                            // while one from 70 to 988 does not.
                            return;
                        }
                        // Reads currentShopIndex as last set by onScrolled, so the hit names the
                        // shop under the centre.
                        application.sendGaHitOrScreen(getString(R.string.event_category_mypage_store),
                                favoriteShops.get(currentShopIndex).getShopId(), getString(R.string.event_label_display));
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // 3つ以上Viewが取れる場合は何もしない
                    if (recyclerView.getChildCount() > 2) {
                        // With three or more children on screen the carousel is between cards, and
                        // the index is left until at most two remain.
                        return;
                    }
                    // The first visible adapter position is the base index. Because the positions
                    // start near the middle of the int range, they are never small.
                    LinearLayoutManager lm = (LinearLayoutManager) favoriteShopRecycler.getLayoutManager();
                    int index = lm.findFirstVisibleItemPosition();
                    View view = recyclerView.getChildAt(0);
                    if (view == null) {
                        return;
                    }
                    // 最初に表示されていてセンターに来ているViewのindexを取得
                    if (view.getRight() - (getResources().getDisplayMetrics().widthPixels / 2) < 0) {
                        // If the first child's right edge is left of the screen centre, the
                        // centred card is the second one: with centre 540 and right edge 300, 300
                        // - 540 < 0, so the index and the view move on by one.
                        index += 1;
                        view = recyclerView.getChildAt(1);
                    }

                    // The position is reduced to a shop index: position 1073741825 with three
                    // shops gives 2. Math.abs keeps the result non-negative even for a negative
                    // position.
                    int idx = index % favoriteShops.size();
                    idx = Math.abs(idx);
                    setIndicatorPage(idx);
                    currentShopIndex = idx;
                    currentShopView = view;
                }
            });

            // Sends the first display hit right away, for the shop at currentShopIndex.
            SEJApplication application = getSEJApplication();
            if (application != null) {
                application.sendGaHitOrScreen(getString(R.string.event_category_mypage_store), favoriteShops.get(currentShopIndex).getShopId(),
                        getString(R.string.event_label_display));
            }
        } else if (favoriteShops.size() == 1) {
            // A single shop gets a plain horizontal list with no snap helper, scroll listener or
            // dots, and the indicator stays invisible from the top of the method.
            favoriteShopRecycler = (RecyclerView) rootView.findViewById(R.id.favoriteShopRecyclerView);
            favoriteShopRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            favoriteShopAdapter = new ShopAdapter(getContext(), this, favoriteShops);
            favoriteShopRecycler.setAdapter(favoriteShopAdapter);
            favoriteShopRecycler.setPadding((int) (contentWidth * 0.08), 0, (int) (contentWidth * 0.08), 0);
            rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.addFavoriteShopBtn1).setOnClickListener(this);
            rootView.findViewById(R.id.addFavoriteShopBtnMax).setVisibility(View.GONE);
        } else {
            // No favourites: the area stays visible and shows the empty message and the second add
            // button instead of the list.
            favoriteShopArea.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.favoriteShopRecyclerView).setVisibility(View.GONE);
            rootView.findViewById(R.id.indicator_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.GONE);
            rootView.findViewById(R.id.favoriteShopNoDisp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.addFavoriteShopBtn2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.addFavoriteShopBtn2).setOnClickListener(this);
        }
    }

    /**
     * Rebuilds the gokoichi list and button from gokoichiList. An empty or null list hides the
     * area.
     */
    public void showGokoichi() {
        if (gokoichiList != null && !gokoichiList.isEmpty()) {
            gokoichiArea.setVisibility(View.VISIBLE);
            gokoichiRecycler = (RecyclerView) rootView.findViewById(R.id.campaignGokoichiRecyclerView);
            gokoichiAdapter = new GokoichiAdapter(getContext(), this, gokoichiList);
            gokoichiRecycler.setAdapter(gokoichiAdapter);

            final ViewGroup.LayoutParams lotteryButtonParams = rootView.findViewById(R.id.gokoichiButton).getLayoutParams();
            lotteryButtonParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.gokoichiButton).setLayoutParams(lotteryButtonParams);


            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            gokoichiRecycler.setLayoutManager(horizontalLayoutManagaer);
            BaseFragment.limitHorizontalFling(gokoichiRecycler);

            // The button and the adapter's footer (onFooterClick) send the same analytics hit and
            // open the same coupon tab.
            rootView.findViewById(R.id.gokoichiButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_poicore),
                            getString(R.string.event_action_poicore_tap), getString(R.string.event_label_poicore_list));


                    ((MainActivity) getActivity()).showCouponTab(1, true);
                }
            });
        } else {
            gokoichiArea.setVisibility(View.GONE);
        }
    }

    /**
     * Draws one of two loyalty layouts depending on loyaltyProgram.isRankMax: the progress layout
     * with counts and a gauge, or the top-rank layout with its own link. Both record rankBadgeId
     * for the timeline request.
     */
    public void showLoyaltyRank() {
        loyaltyArea.setVisibility(View.VISIBLE);
        if (!loyaltyProgram.isRankMax()) {

            rootView.findViewById(R.id.rankArea).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rankMaxArea).setVisibility(View.GONE);
            // The rank name text is limited to 30% of contentWidth, 306 px for 1020.
            final ViewGroup.LayoutParams rankMaxTextParams = rootView.findViewById(R.id.rankName).getLayoutParams();
            rankMaxTextParams.width = (int) (contentWidth * 0.3);
            rootView.findViewById(R.id.rankName).setLayoutParams(rankMaxTextParams);
            rankBadgeId = loyaltyProgram.getBadgeId();
            // The rank image is loaded from the program's badge image URL; the top-rank branch
            // uses the same URL for rankMaxImage.
            ImageLoader.loadInto(getContext(),
                    (ImageView) rootView.findViewById(R.id.loyaltyRankImage),
                    loyaltyProgram.getBadgeImgUrl());
            ((TextView) rootView.findViewById(R.id.rankName)).setText(
                    Html.fromHtml((loyaltyProgram.getLastBadgeRnkNm() != null
                            && !"".equals(loyaltyProgram.getLastBadgeRnkNm())) ?
                            ("サンプルマートアプリ特典<br><b>" + loyaltyProgram.getLastBadgeRnkNm() + "会員様</b>") :
                            ("サンプルマートアプリ特典")));
            // BadgeGaugeView を取得
            final TextView badgeRankNum = (TextView) rootView.findViewById(R.id.badgeRankNum);
            // The three counters show the current badge count, the threshold and how many remain,
            // and all three fall back to "-" when the data is missing or not numeric.
            final TextView badgeRankMaxNum = (TextView) rootView.findViewById(R.id.badgeRankNumMax);
            final TextView nextRankNum = (TextView) rootView.findViewById(R.id.nextRankNum);
            BadgeGaugeView progress = (BadgeGaugeView) rootView.findViewById(R.id.progress);
            // Both the display count and the threshold string must be present and non-empty.
            // Otherwise the counters show "-" and the progress area is hidden.
            if (loyaltyProgram.getDispBadgeNum() != null && !"".equals(loyaltyProgram.getDispBadgeNum()) && loyaltyProgram.getDispBadgeRnkAchievTrsld() != null && !"".equals(loyaltyProgram.getDispBadgeRnkAchievTrsld())) {
                try {
                    // Only the threshold is parsed from a string. A non-numeric value jumps to the
                    // catch, which resets all three counters to "-".
                    int maxRnkNum = Integer.parseInt(loyaltyProgram.getDispBadgeRnkAchievTrsld());
                    badgeRankNum.setText(loyaltyProgram.getDispBadgeNum().toString());
                    badgeRankMaxNum.setText(loyaltyProgram.getDispBadgeRnkAchievTrsld());
                    // Example: count 3 and threshold "10" show 3, 10 and 7 remaining, and the
                    // gauge animates to 3 / 10 = 0.3.
                    nextRankNum.setText(maxRnkNum - loyaltyProgram.getDispBadgeNum() + "");

                    // BadgeGaugeView に色を設定
                    progress.fillColor = Color.argb(255, 11, 177, 54);
                    // Zero padding lets the gauge fill its whole view.
                    progress.paddingX = 0;
                    progress.paddingY = 0;

                    // プログレスを設定
                    progress.animateToProgress((float) loyaltyProgram.getDispBadgeNum() / (float) maxRnkNum);
                } catch (NumberFormatException e) {
                    // The counters are reset here because the count may already have been set
                    // before the parse failed.
                    badgeRankNum.setText("-");
                    badgeRankMaxNum.setText("-");
                    nextRankNum.setText("-");

                    rootView.findViewById(R.id.loyaltyProgressArea).setVisibility(View.GONE);

                }
            } else {
                badgeRankNum.setText("-");
                badgeRankMaxNum.setText("-");
                nextRankNum.setText("-");

                rootView.findViewById(R.id.loyaltyProgressArea).setVisibility(View.GONE);

            }

            // This replaces the listener that onViewCreated set to this fragment, so once the
            // progress layout has been drawn, the onClick case for this button no longer runs. The
            // link is looked up on each tap.
            rootView.findViewById(R.id.loyaltyGetCouponBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String couponURL = getAppProperty().getLinkURL(getContext(), "sejapp_about_benefit_mypage");
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_royalty),
                            getString(R.string.event_action_royalty_content_tap), couponURL);
                    // A missing link still sends the analytics hit, with a null label, but opens
                    // nothing.
                    if (couponURL != null) {
                        handleDeepLink(couponURL, getString(R.string.screen_name_mypage), getString(R.string.screen_name_mypage), false);

                    }
                }
            });


        } else {
            // ランクが上限
            rankBadgeId = loyaltyProgram.getBadgeId();
            // The top-rank layout swaps the two areas and uses the maxrank link key instead of the
            // benefit key.
            rootView.findViewById(R.id.rankArea).setVisibility(View.GONE);
            rootView.findViewById(R.id.rankMaxArea).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rankMaxImage).setVisibility(View.VISIBLE);
            ImageLoader.loadInto(getContext(),
                    (ImageView) rootView.findViewById(R.id.rankMaxImage),
                    loyaltyProgram.getBadgeImgUrl());
            // Same pattern as the benefit button: the link is read at tap time, and handleDeepLink
            // runs only when it exists.
            rootView.findViewById(R.id.rankMaxButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String couponURL = getAppProperty().getLinkURL(getContext(), "maxrank_reach_cp_mypage");
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_royalty),
                            getString(R.string.event_action_royalty_content_tap), couponURL);
                    if (couponURL != null) {
                        handleDeepLink(couponURL, getString(R.string.screen_name_mypage), getString(R.string.screen_name_mypage), false);

                    }
                }
            });

        }
    }

    /**
     * Called only from onClick after archiveLoading has been raised. Opening sends timeline
     * request 107 for rankBadgeId, which leads through onResponseSuccess to showTimeLine. Closing
     * drops every row that was added.
     */
    public void toggleArchive() {
        if (!archiveOpened) {// 開いて無い場合（今から開く場合）
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_royalty),
                    getString(R.string.event_action_royal_history_tap), getString(R.string.event_label_open));
            archiveOpened = true;
            rootView.findViewById(R.id.archiveImageOpen).setVisibility(View.GONE);
            rootView.findViewById(R.id.archiveImageClose).setVisibility(View.VISIBLE);
            // Offline shows the error view at once, and clears archiveLoading because no reply
            // will come to clear it.
            if (isNetworkConnected()) {
                // While another request is pending, the timeline is not requested. The panel shows
                // as open but empty, and archiveLoading is cleared so the next tap can close it.
                if (!loading) {
                    BadgeTimeLineLoader.createDefault(getContext(), 107,
                            getSEJApplication().getLoginToken(), rankBadgeId, null, this);
                } else {
                    archiveLoading = false;
                }
            } else {
                rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.GONE);
                rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.GONE);
                archiveLoading = false;
            }
        } else {//開いている場合（閉じる場合）
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_royalty),
                    getString(R.string.event_action_royal_history_tap), getString(R.string.event_label_close));
            // The rows are removed on close because showTimeLine appends to the container; without
            // this, each reopen would add another five rows below the old ones.
            archiveOpened = false;
            ((LinearLayout) rootView.findViewById(R.id.loyaltyArchiveContainer)).removeAllViews();
            // Every archive view is reset to gone, so the next open starts from a blank panel.
            rootView.findViewById(R.id.archiveImageOpen).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.archiveImageClose).setVisibility(View.GONE);
            rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.GONE);
            rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.GONE);
            archiveLoading = false;
        }
    }

    private View favoriteShopArea;

    private View favoriteItemArea;

    /**
     * Takes a content code: "008" loads recommendation images and "002" loads campaign images, and
     * any other code does nothing. Each branch downloads images one by one on a new thread, keeps
     * only the items whose image arrived, and posts that list to the main thread, where it is
     * drawn or the area is hidden.
     */
    public void loadImagesAndShow(String target) {
        if (ContentType.OSSME.getType().equals(target)) {
            // The shown list is cleared before the empty check, so an empty source leaves nothing
            // from an earlier load.
            ossmeListWithImages = new ArrayList<Ossme>();
            if (ossmeList == null || ossmeList.isEmpty()) {
                return;
            }
            // The latch starts at the list size, and every item counts it down exactly once on
            // success, skip or failure. The loop finishes those countdowns before await is
            // reached.
            CountDownLatch countDownLatch = new CountDownLatch(ossmeList.size());
            final List<Ossme> loadedOssmes = new ArrayList<Ossme>();
            // A plain Thread is started on each call, so two quick refreshes run two downloads,
            // and the post that runs last decides what is shown.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Bitmap image = null;
                    // The loop reads ossmeList from the field while it runs, so a new aggregate
                    // reply assigned meanwhile changes what the remaining steps see.
                    for (int i = 0; i < ossmeList.size(); i++) {

                        Ossme ossme = ossmeList.get(i);
                        // Items without an image URL are counted down and skipped, so they never
                        // reach the display list.
                        if (ossme.getImgUrl() != null && !"".equals(ossme.getImgUrl())) {
                            URL imageUrl = null;
                            HttpURLConnection con = null;
                            InputStream in = null;
                            try {
                                imageUrl = new URL(ossme.getImgUrl());
                                con = (HttpURLConnection) imageUrl.openConnection();
                                // With the fragment detached, getContext returns null, the
                                // download is skipped and the item is left out, but the latch is
                                // still counted down.
                                Context context = getContext();
                                if (context != null) {
                                    // The User-Agent is "Android " followed by the user_agent
                                    // string resource formatted with the installed versionName.
                                    // Looking up the package info can throw NameNotFoundException,
                                    // which is caught below.
                                    con.setRequestProperty("User-Agent", "Android " + context.getString(R.string.user_agent,
                                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
                                    con.setDoInput(true);
                                    con.connect();
                                    in = con.getInputStream();
                                    image = BitmapFactory.decodeStream(in);
                                    ossme.setImage(image);
                                    // Added in list order, because the single worker thread
                                    // handles items one after another.
                                    loadedOssmes.add(ossme);
                                }
                                countDownLatch.countDown();
                            } catch (MalformedURLException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (IOException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (Exception e) {
                                // Any other failure, such as a stream that decodes to nothing,
                                // still counts down and drops the item, and the finally block
                                // closes the stream and the connection.
                                countDownLatch.countDown();
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (con != null) {
                                    con.disconnect();
                                }
                            }

                        } else {
                            countDownLatch.countDown();
                        }
                    }
                    try {
                        // Kept after the loop; every countdown has already run on this thread by
                        // then.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Views may be touched only on the main thread, so the result is handed to the
                    // main-looper handler from onViewCreated.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The field now holds only the downloaded items. When none arrived,
                            // the whole recommendation area is hidden instead of showing an empty
                            // list.
                            ossmeListWithImages = loadedOssmes;
                            try {
                                if (ossmeListWithImages != null && !ossmeListWithImages.isEmpty()) {
                                    showOssmes();
                                } else {
                                    ossmeArea.setVisibility(View.GONE);
                                }
                            } catch (IllegalStateException e) {

                            }
                        }
                    });
                }
            };
            thread.start();

        } else if (ContentType.CAMPAIGN.getType().equals(target)) {
            // Same flow as the recommendation branch, using campaignList and the otoku area.
            campaignListWithImages = new ArrayList<Campaign>();
            if (campaignList == null || campaignList.isEmpty()) {
                return;
            }
            // One countdown per campaign, reached on every path just as in the branch above.
            CountDownLatch countDownLatch = new CountDownLatch(campaignList.size());
            final List<Campaign> loadedCampaigns = new ArrayList<Campaign>();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Bitmap image = null;
                    for (int i = 0; i < campaignList.size(); i++) {

                        Campaign campaign = campaignList.get(i);
                        if (campaign.getImgUrl() != null && !"".equals(campaign.getImgUrl())) {
                            URL imageUrl = null;
                            HttpURLConnection con = null;
                            InputStream in = null;
                            try {
                                imageUrl = new URL(campaign.getImgUrl());
                                con = (HttpURLConnection) imageUrl.openConnection();
                                Context context = getContext();
                                // A detached fragment skips the download and leaves the campaign
                                // out.
                                if (context != null) {
                                    con.setRequestProperty("User-Agent", "Android " + context.getString(R.string.user_agent,
                                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
                                    con.setDoInput(true);
                                    con.connect();
                                    in = con.getInputStream();
                                    image = BitmapFactory.decodeStream(in);
                                    campaign.setImage(image);
                                    // Only campaigns whose bitmap was set reach the adapter.
                                    loadedCampaigns.add(campaign);
                                }
                                countDownLatch.countDown();
                            } catch (MalformedURLException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (IOException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (PackageManager.NameNotFoundException e) {
                                Log.d("画像取得失敗 : ", e.getMessage());
                                countDownLatch.countDown();
                            } catch (Exception e) {
                                countDownLatch.countDown();
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (con != null) {
                                    con.disconnect();
                                }
                            }

                        } else {
                            countDownLatch.countDown();
                        }
                    }
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Posted to the main thread so that showCampaigns and the visibility change
                    // run on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result hides the otoku area rather than drawing an empty
                            // list.
                            campaignListWithImages = loadedCampaigns;
                            try {
                                if (campaignListWithImages != null && !campaignListWithImages.isEmpty()) {
                                    showCampaigns();
                                } else {
                                    otokuArea.setVisibility(View.GONE);
                                }
                            } catch (IllegalStateException e) {

                            }
                        }
                    });
                }
            };
            thread.start();

        }
    }


    /**
     * Draws from ossmeListWithImages only, so it is meant to be called after loadImagesAndShow has
     * posted its result.
     */
    public void showOssmes() {
        if (ossmeListWithImages != null && !ossmeListWithImages.isEmpty()) {
            ossmeRecycler = (RecyclerView) rootView.findViewById(R.id.ossmeRecyclerView);
            ossmeAdapter = new OssmeAdapter(getContext(), this, ossmeListWithImages);
            ossmeRecycler.setAdapter(ossmeAdapter);


            ViewGroup.LayoutParams ossmeRecyclerLayoutParams = ossmeRecycler.getLayoutParams();
            // Integer division happens first: 1020 / 3 = 340, × 0.8 = 272 px.
            ossmeRecyclerLayoutParams.height = (int) (contentWidth / 3 * 0.8);
            ossmeRecycler.setLayoutParams(ossmeRecyclerLayoutParams);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            ossmeRecycler.setLayoutManager(horizontalLayoutManagaer);
            BaseFragment.limitHorizontalFling(ossmeRecycler);

            ViewGroup.LayoutParams ossmeBtnLayoutParams = rootView.findViewById(R.id.ossmeButton).getLayoutParams();
            ossmeBtnLayoutParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.ossmeButton).setLayoutParams(ossmeBtnLayoutParams);

            rootView.findViewById(R.id.ossmeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_pickup),
                            getString(R.string.event_action_pickup_tap), getString(R.string.event_label_pickup_list));

                    // Tab position 0 of the topics screen is used for recommendations, and
                    // showCampaigns opens position 1.
                    Bundle b = new Bundle();
                    b.putInt("topicsTabPosition", 0);
                    startModalAnimated(0, TopicsTabFragment.class, b);
                }
            });
        } else {
            ossmeArea.setVisibility(View.GONE);
        }

    }

    /**
     * Same layout as showOssmes, reading campaignListWithImages and targeting the otoku recycler
     * and button.
     */
    public void showCampaigns() {
        if (campaignListWithImages != null && !campaignListWithImages.isEmpty()) {
            otokuRecycler = (RecyclerView) rootView.findViewById(R.id.otokuRecyclerView);
            otokuAdapter = new CampaignAdapter(getContext(), this, campaignListWithImages);
            otokuRecycler.setAdapter(otokuAdapter);

            ViewGroup.LayoutParams otokuRecyclerLayoutParams = otokuRecycler.getLayoutParams();
            // Same height rule as the recommendations: 272 px for a contentWidth of 1020.
            otokuRecyclerLayoutParams.height = (int) (contentWidth / 3 * 0.8);
            otokuRecycler.setLayoutParams(otokuRecyclerLayoutParams);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            otokuRecycler.setLayoutManager(horizontalLayoutManagaer);
            BaseFragment.limitHorizontalFling(otokuRecycler);

            ViewGroup.LayoutParams otokuBtnLayoutParams = rootView.findViewById(R.id.otokuButton).getLayoutParams();
            otokuBtnLayoutParams.width = (int) (contentWidth * 0.5);
            rootView.findViewById(R.id.otokuButton).setLayoutParams(otokuBtnLayoutParams);

            rootView.findViewById(R.id.otokuButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_campaign),
                            getString(R.string.event_action_campaign_tap), getString(R.string.event_label_campaign_list));

                    // Opens the topics screen on tab 1; the adapter's more link,
                    // onCampaignMoreClick, does the same.
                    Bundle b = new Bundle();
                    b.putInt("topicsTabPosition", 1);
                    startModalAnimated(0, TopicsTabFragment.class, b);
                }
            });
        } else {
            otokuArea.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the lottery campaign ID as the label, then opens the lottery web screen with arguments
     * built from the target and the session ID.
     */
    @Override
    public void onItemSelected(LotteryTrgt lotteryTrgt) {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_lottery),
                getString(R.string.event_action_lottery_tap), lotteryTrgt.getLotteryCampaignId());


        // Request code 101 belongs to the modal result here and reaches onResult, not the
        // favourite-shop API handler that uses the same number.
        startModalAnimated(101, LotteryWebFragment.class, LotteryWebFragment.createArgsFromLotteryTrgt(getContext(), lotteryTrgt, getSessionId()));
    }

    /**
     * Opens the store detail with the shop ID and a from_fragment marker of "mypage".
     */
    @Override
    public void onShopClick(Shop shop) {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_store),
                shop.getShopId(), getString(R.string.event_label_store_detaile));
        Bundle b = new Bundle();
        b.putString("shop_id", shop.getShopId());
        // The same marker is set when opening the product list from onZaikoClick.
        b.putString("from_fragment", "mypage");
        startModalAnimated(0, StoreDetailFragment.class, b);
    }

    /**
     * Set when a delete is confirmed and read by the 108 reply, which compares its ID and name
     * with the server's answer before removing the shop from the carousel.
     */
    private Shop deletingShop;

    /**
     * 店舗の削除ボタンを押下した際の処理を行う。
     *
     * @param shop
     */
    @Override
    public void onDeleteClick(Shop shop) {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_store),
                shop.getShopId(), getString(R.string.event_label_delete));
        // Deletion waits for the two-button dialog; its result goes to onDeleteShopConfirmed
        // together with the shop that was tapped.
        ErrorDialogFragment.showTwoButtonDialog(0, getFragmentManager(), 0, R.string.mypage_delete_shop_dialog_text, R.string.ok, R.string.cancel, (requestCode, resultCode, data) -> onDeleteShopConfirmed(shop, requestCode, resultCode, data));

    }

    /**
     * 店舗削除が確定した
     *
     * @param shop        対象店舗
     * @param requestCode リクエストコード
     * @param resultCode  リザルトコード
     * @param data        データ
     */
    private void onDeleteShopConfirmed(Shop shop, int requestCode, int resultCode, Bundle data) {
        // A result code of 0 is taken as cancel. The delete is also refused while loading is true,
        // so it cannot start while another tracked request is in flight.
        if (resultCode == 0 || loading) {
            return;
        }
        // Stored before the request so that the 108 reply can check the server's answer against
        // this shop.
        deletingShop = shop;
        loading = true;
        stopLoading();
        // Sends the shop's ID and name with flag "1". The 108 reply redraws only when its returned
        // ID, name and getRgstKaijoFlg all match, with the flag again "1".
        FavoriteShopUpdateLoader.create(getContext(), 108, getSEJApplication().getLoginToken(),
                shop.getShopId(), shop.getShopName(), "1", this);
    }

    /**
     * 商品一覧を表示する。
     *
     * @param shop
     */
    @Override
    public void onZaikoClick(final Shop shop) {
        // Looks up the shop's details and, when the result allows it, opens the product list for
        // that shop. The error, maintenance and network callbacks are left empty, so those cases
        // show nothing from here.
        ShopInfoDetailFetcher.create(getActivity(), 0, shop.getShopId(), new ApiResponseListener() {
            @Override
            public void onResponseSuccess(int requestCode, int statusCode, ResponseModel model) {
                final ShopInfoDetailResponse response = (ShopInfoDetailResponse) model;
                String errorCode = "";
                // Result codes "100" and "500" stop here with a dialog built from the response's
                // error list.
                if ("100".equals(response.getResultCode()) || "500".equals(response.getResultCode())) {
                    ErrorDialogFragment.showCommonErrorDialog(402, (requestCode2, resultCode2, data2) -> {
                    }, getFragmentManager(), ProductErrorMessages.getErrorMessage(response.getErrors()), false);
                    return;
                }
                CommonInfo commonInfo = response.getCommonInfo();
                // Only the first error's code is used in the checks below.
                if (response.getErrors() != null && response.getErrors().length > 0) {
                    errorCode = response.getErrors()[0].getErrorCode();
                }
                String code = response.getResultCode();
                // Inside HTTP 200, "000" and "050" go on to the product list, except "050" with
                // PROD_AW_00001, which shows the no-store-info dialog and stops. Other codes show
                // an error dialog and stop.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if ("000".equals(code) || "050".equals(code)) {
                        if ("050".equals(code) && "PROD_AW_00001".equals(errorCode)) {
                            // 取り扱い無しの場合
                            ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), 0,
                                    R.string.no_store_info, R.string.ok, (requestCode2, resultCode2, data2) -> {
                                // イベントなし
                            });
                            return;
                        }
                    } else {
                        if ("PROD_AE_00012".equals(errorCode) && "500".equals(code)) {
                            String messageMsg = getString(R.string.appcenter_error_internal_server_error_prod_000078);
                            ErrorDialogFragment.showCommonErrorDialog(0, (requestCode2, resultCode2, data2) -> {
                                // イベントなし
                            }, getFragmentManager(), messageMsg, false);
                        } else {
                            ErrorDialogFragment.showCommonErrorDialog(402, (requestCode2, resultCode2, data2) -> {
                            }, getFragmentManager(),
                                    ProductErrorMessages.getErrorMessage(response.getErrors()), false);
                        }
                        return;
                    }
                }
                // Reached on success and on any non-200 status; the analytics hit comes before
                // navigation.
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_store),
                        shop.getShopId(), getString(R.string.event_label_products_stock));

                // Written with its full name because Shop in this file is the shop package's type,
                // while the detail reply carries the product package's Shop.
                jp.co.sellalix.app.model.api.response.product.Shop productShop = response.getResult().getShop();
                //商品一覧へ遷移
                Bundle bundle = ProductListFragment.createArguments(
                        getContext(),
                        1,
                        productShop.getTodoufuken() + "　商品一覧",
                        productShop.getShopId(),
                        productShop.getLat(),
                        productShop.getLon(),
                        productShop.getTodoufukenCd(),
                        productShop.getStockNoDispFlg());
                // The same from_fragment marker used by onShopClick, added after the arguments are
                // built.
                bundle.putString("from_fragment", "mypage");
                startModalAnimated(0, ProductListFragment.class, bundle);

            }

            @Override
            public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException error) {

            }

            @Override
            public void onMaintenance(int errorCode) {

            }

            @Override
            public void onNetworkError(int errorCode) {

            }
        });


    }

    /**
     * The stock flag passed on is the inverse of the item's button flag: "1" gives "0", and any
     * other value, null included, gives "1". The product detail opens with request code 5001.
     */
    @Override
    public void onFavoriteClick(Item item) {

        // 商品詳細画面へ遷移
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_favorite),
                getString(R.string.event_action_favorite_tap), item.getCode());

        String code = item.getCode();
        String regionCode = getSEJApplication().getRegionCode();
        String stockFlg = "1".equals(item.getBtnDispFlg()) ? "0" : "1";
        startModalAnimated(5001, ProductDetailFragment.class,
                ProductDetailFragment.createArgumentsWithLocation(code, regionCode, stockFlg,
                        "ProductList", "000000",
                        null, null, null, null, "0"));


    }

    @Override
    public void onClick(View v) {
        // One click handler for every plain button on the screen, switching on the view ID.
        switch (v.getId()) {
            // This case has no break, so it falls through into addFavoriteShopBtn2; both add
            // buttons send the same analytics hit and open the store list.
            case R.id.addFavoriteShopBtn1:
                //店舗情報一覧画面へ遷移

            case R.id.addFavoriteShopBtn2:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_store),
                        getString(R.string.event_action_store_list_tap), null);
                startModalForResult(0, StoreListFragment.class);
                break;

            case R.id.archiveButton:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_royalty),
                        getString(R.string.event_action_royal_history_tap), getString(R.string.event_label_list));
                // Without a loaded program the tap sends its analytics hit but opens nothing.
                if (loyaltyProgram != null) {
                    Bundle b = new Bundle();
                    b.putString("badge_id", loyaltyProgram.getBadgeId());
                    startModalAnimated(0, PointHistoryFragment.class, b);
                }
                break;

            // Reached only while the button still has the listener from onViewCreated;
            // showLoyaltyRank replaces it with its own. This path uses openUrl and also rejects an
            // empty link.
            case R.id.loyaltyGetCouponBtn:

                String couponURL = appProperty.getLinkURL(getContext(), "sejapp_about_benefit_mypage");
                if (couponURL != null && !couponURL.isEmpty()) {
                    openUrl(couponURL);
                }
                break;
            case R.id.memberButton:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_setting_menu),
                        getString(R.string.event_action_member_information), null);


                // Both member states open MemberInfoFragment, with the same request code.
                if (isRegularMember()) {
                    startModalForResult(0, MemberInfoFragment.class);

                } else {
                    startModalForResult(0, MemberInfoFragment.class);
                }
                break;
            case R.id.settingsButton:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_setting_menu),
                        getString(R.string.event_action_app_setting), null);
                startModalForResult(0, AppSettingsFragment.class);
                break;
            case R.id.paymentButton:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_setting_menu),
                        getString(R.string.event_action_payment_setting), null);
                startModalForResult(0, PayPayDisplaySettingFragment.class);
                break;
            case R.id.archiveTitle:
                // archiveLoading blocks further taps on the title until something clears it: the
                // timeline response, its error, the offline path, a skipped request or a close.
                if (!archiveLoading) {
                    archiveLoading = true;
                    toggleArchive();
                }
                break;
            // Tab 0 of the product screen is opened for users with no favourites, while the
            // favourite list buttons open tab 1.
            case R.id.noFavoriteItemButton:
                ((MainActivity) getActivity()).showProductTab(0);
                break;
            default:
        }
    }

    /**
     * Called by the favourite adapter; it does the same as the favourite list button wired in
     * showFavoriteItems.
     */
    @Override
    public void onFavoriteMore() {


        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_favorite),
                getString(R.string.event_action_favorite_tap), getString(R.string.event_label_favorite_list));
        ((MainActivity) getActivity()).showProductTab(1);

    }

    /**
     * ProductListener callbacks for ranking and new products have no action on this screen.
     */
    @Override
    public void onRankingMore() {

    }

    @Override
    public void onRankingClick(Item item) {

    }

    @Override
    public void onNewProductMore() {

    }

    @Override
    public void onNewProductClick(Item item) {

    }

    /**
     * The gokoichi adapter's footer does the same as gokoichiButton.
     */
    @Override
    public void onFooterClick() {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_poicore),
                getString(R.string.event_action_poicore_tap), getString(R.string.event_label_poicore_list));

        ((MainActivity) getActivity()).showCouponTab(1, true);


    }

    /**
     * The lottery adapter's more link does the same as lotteryAllButton.
     */
    @Override
    public void onMoreClick() {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_lottery),
                getString(R.string.event_action_lottery_tap), getString(R.string.event_label_lottery_list));

        ((MainActivity) getActivity()).showTab(1);

    }

    /**
     * The same as ossmeButton's listener, topics tab 0.
     */
    @Override
    public void onOssmeMoreClick() {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_pickup),
                getString(R.string.event_action_pickup_tap), getString(R.string.event_label_pickup_list));


        Bundle b = new Bundle();
        b.putInt("topicsTabPosition", 0);
        startModalAnimated(0, TopicsTabFragment.class, b);
    }

    /**
     * The same as otokuButton's listener, topics tab 1.
     */
    @Override
    public void onCampaignMoreClick() {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_campaign),
                getString(R.string.event_action_campaign_tap), getString(R.string.event_label_campaign_list));

        Bundle b = new Bundle();
        b.putInt("topicsTabPosition", 1);
        startModalAnimated(0, TopicsTabFragment.class, b);

    }

    /**
     * The display flag is written to preferences before the detail screen opens, so it is already
     * stored when that screen starts.
     */
    @Override
    public void onDetailClick(Gokoichi gokoichi) {
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_poicore),
                getString(R.string.event_action_poicore_tap), gokoichi.getLotteryCampaignId());

        // Written on every tap, so the stored value always belongs to the last gokoichi opened.
        AppPreferences.setLotCampaignDetailDispMttrRep(getContext(), gokoichi.getDispMttrRepNecessity());
        startModalAnimated(0, LotCampaignDetailFragment.class, LotCampaignDetailFragment.newInstance(gokoichi.getLotteryCampaignId()));
    }

    /**
     * For a scheme URL whose host is the survey host, the analytics label uses the parsed form,
     * while handleDeepLink still receives the raw URL.
     */
    @Override
    public void onCampaignClick(Campaign campaign) {
        // This variable holds only the analytics label; it may be replaced by the parsed survey
        // form.
        String scanSurveyUrl=campaign.getNextLyoutUrl();
        if (isSchemeUrl(scanSurveyUrl) && scanSurveyUrl.contains(getString(R.string.url_scheme_host_survey))) {
            scanSurveyUrl = parseSurveyUrl(scanSurveyUrl);
        }
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_campaign),
                getString(R.string.event_action_campaign_tap), scanSurveyUrl);


        handleDeepLink(campaign.getNextLyoutUrl(), getString(R.string.screen_name_mypage), getString(R.string.screen_name_mypage), false);


    }

    /**
     * The same label and deep-link handling as onCampaignClick, under the pickup category.
     */
    @Override
    public void onOssmeClick(Ossme ossme) {
        String scanSurveyUrl=ossme.getNextLyoutUrl();
        if (isSchemeUrl(scanSurveyUrl) && scanSurveyUrl.contains(getString(R.string.url_scheme_host_survey))) {
            scanSurveyUrl = parseSurveyUrl(scanSurveyUrl);
        }
        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_mypage_pickup),
                getString(R.string.event_action_pickup_tap), scanSurveyUrl);
        handleDeepLink(ossme.getNextLyoutUrl(), getString(R.string.screen_name_mypage), getString(R.string.screen_name_mypage), false);
    }

    /**
     * The loading flag is reset and endLoading called for every reply before anything else, and
     * replies that arrive after the fragment is detached are dropped. Each request code has its
     * own branch, and 305, 109 and 399 are checked in a second chain below.
     */
    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel response) {
        loading = false;
        endLoading();
        // isAdded guards every branch below, all of which touch views or the fragment manager.
        if (!isAdded()) {
            return;
        }
        // 100 is the first top request and 110 the one-time retry; both carry a
        // TopAggregationResponse.
        if (requestCode == 100) {

            handleTopAggregateResponse((TopAggregationResponse) response);

        }else if (requestCode == 110) {

            handleTopAggregateUpdate((TopAggregationResponse) response);

        } else if (requestCode == 105) {
            // Item details for the favourite IDs. "050" switches to the no-favourite view, "100"
            // and "500" show a dialog and hide the area, and anything else draws the list.
            final ItemListByCodeResponse itemListByCodeResponse = (ItemListByCodeResponse) response;

            if ("050".equals(itemListByCodeResponse.getResultCode())) {
                // 取り扱いなし
                favoriteItemArea.setVisibility(View.VISIBLE);
                favoriteItemRecycler.setVisibility(View.GONE);
                favoriteItemButton.setVisibility(View.GONE);
                noFavoriteItemText.setVisibility(View.VISIBLE);
                noFavoriteItemButton.setVisibility(View.VISIBLE);
            } else if ("100".equals(itemListByCodeResponse.getResultCode())
                    || "500".equals(itemListByCodeResponse.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), ProductErrorMessages.getErrorMessage(itemListByCodeResponse.getErrors()), false);
                favoriteItemArea.setVisibility(View.GONE);
            } else {
                favoriteItems = itemListByCodeResponse.getResult().getItems();
                showFavoriteItems();
            }
            // Set on every path of this branch, so the item chain counts as finished even after an
            // error dialog.
            favoriteItemLoaded = true;
            updateLorlevikVisibility();

        } else if (requestCode == 104) {
            // The favourite ID list. "000" with IDs sends 105 and returns early, leaving
            // favoriteItemLoaded for that reply to set.
            final FavoriteListResponse favoriteListResponse = (FavoriteListResponse) response;
            CommonInfo commonInfo = favoriteListResponse.getCommonInfo();
            // Here the result code is read from the common info; the 105 branch reads it from the
            // response itself.
            if ("050".equals(favoriteListResponse.getCommonInfo().getResultCode())) {
                // 取り扱いなし
                favoriteItemArea.setVisibility(View.VISIBLE);
                favoriteItemRecycler.setVisibility(View.GONE);
                favoriteItemButton.setVisibility(View.GONE);
                noFavoriteItemText.setVisibility(View.VISIBLE);
                noFavoriteItemButton.setVisibility(View.VISIBLE);
            } else if ("000".equals(commonInfo.getResultCode())) {
                FavoriteList favoriteList = (FavoriteList) favoriteListResponse.getServiceInfo();
                boolean isFavoriteExist = favoriteList.getFavoriteIdList() != null
                        && !favoriteList.getFavoriteIdList().isEmpty();
                // With IDs present the area is set gone and the list parts visible;
                // showFavoriteItems makes the area visible again once reply 105 succeeds.
                favoriteItemArea.setVisibility(isFavoriteExist ? View.GONE : View.VISIBLE);
                favoriteItemRecycler.setVisibility(isFavoriteExist ? View.VISIBLE : View.GONE);
                favoriteItemButton.setVisibility(isFavoriteExist ? View.VISIBLE : View.GONE);
                noFavoriteItemText.setVisibility(isFavoriteExist ? View.GONE : View.VISIBLE);
                noFavoriteItemButton.setVisibility(isFavoriteExist ? View.GONE : View.VISIBLE);
                if (isFavoriteExist) {
                    List<String> stringsList = favoriteList.getFavoriteIdList();
                    loading = true;
                    // The residence code is refreshed just before the region code is read for the
                    // 105 request.
                    updateResidenceCode();

                    ItemListByCodeCall.newInstance(getContext(), 105,
                            getSEJApplication().getRegionCode(), stringsList, this);
                    // Returns before the loaded flag, which reply 105 sets later.
                    return;
                }
            } else {
                favoriteItemArea.setVisibility(View.GONE);

                // エラー表示
                String resultMsg = ApiError.getDisplayMessage(getActivity(), statusCode, (CommonInfo) commonInfo);
                // Member and login errors open a 298 dialog whose dismissal logs the user out
                // through onResult, and they return without setting favoriteItemLoaded.
                if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                    if (ApiError.isError052(commonInfo)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0,
                                resultMsg, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), resultMsg, false);
                    }
                    return;
                }
                // Any other error shows a plain dialog with request code 402 and still ends the
                // chain.
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), resultMsg, false);
            }
            favoriteItemLoaded = true;
            updateLorlevikVisibility();

        } else if (requestCode == 106) {

            // A missing service info gives an empty list, which makes showBadges hide the badge
            // area.
            final GetBadgeListResponse badgeListResponse = (GetBadgeListResponse) response;
            BadgeListInfo badgeListInfo = badgeListResponse.getServiceInfo();
            badgeList = badgeListInfo != null ? badgeListInfo.getBadgeGetLstLst() : new ArrayList<BadgeGetInfo>();


            showBadges();
            badgeLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 101) {
            final FavoriteShopInfoResponse favoriteShopInfoResponse =
                    (FavoriteShopInfoResponse) response;
            CommonInfo commonInfo = favoriteShopInfoResponse.getCommonInfo();
            if ("050".equals(commonInfo.getResultCode())) {
                favoriteShopArea.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.favoriteShopRecyclerView).setVisibility(View.GONE);
                rootView.findViewById(R.id.indicator_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.GONE);
                rootView.findViewById(R.id.favoriteShopNoDisp).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.addFavoriteShopBtn2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.addFavoriteShopBtn2).setOnClickListener(this);
            } else if ("000".equals(commonInfo.getResultCode())) {
                FavoriteShopInfo favoriteShopInfo = (FavoriteShopInfo) favoriteShopInfoResponse.getServiceInfo();
                favoriteShopInfos = favoriteShopInfo.getShopInfoList();
                if (favoriteShopInfos != null && !favoriteShopInfos.isEmpty()) {
                    List<String> idList = new ArrayList<String>();
                    for (FavoriteShop favoriteShop : favoriteShopInfos) {
                        idList.add(favoriteShop.getShopId());
                    }
                    // Returns before favoriteShopLoaded, which the 102 reply sets.
                    ShopListByCodeLoader.create(getContext(), 102, idList, this);
                    return;
                } else {
                    favoriteShopArea.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.favoriteShopRecyclerView).setVisibility(View.GONE);
                    rootView.findViewById(R.id.indicator_view).setVisibility(View.GONE);
                    rootView.findViewById(R.id.addFavoriteShopBtn1).setVisibility(View.GONE);
                    rootView.findViewById(R.id.favoriteShopNoDisp).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.addFavoriteShopBtn2).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.addFavoriteShopBtn2).setOnClickListener(this);
                }
            } else {
                // エラーの場合
                favoriteShopArea.setVisibility(View.GONE);

                String resultMsg = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
                // As in the 104 branch, login-related errors return without setting the loaded
                // flag.
                if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                    if (ApiError.isError052(commonInfo)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0,
                                resultMsg, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), resultMsg, false);
                    }
                    return;
                }
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), resultMsg, false);
            }
            // Reached after the "050" state, an empty list, or a non-login error dialog.
            favoriteShopLoaded = true;
            updateLorlevikVisibility();

        } else if (requestCode == 102) {
            // Shop details for the favourite IDs. Every early exit hides the shop area and still
            // marks the chain finished, so the ads are not held up by it.
            final ShopListByCodeResponse shopListByCodeResponse = (ShopListByCodeResponse) response;
            if ("050".equals(shopListByCodeResponse.getResultCode())) {
                favoriteShopArea.setVisibility(View.GONE);
                favoriteShopLoaded = true;
                updateLorlevikVisibility();
                return;
            } else if ("100".equals(shopListByCodeResponse.getResultCode()) || "500".equals(shopListByCodeResponse.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), ProductErrorMessages.getErrorMessage(shopListByCodeResponse.getErrors()), false);
                favoriteShopArea.setVisibility(View.GONE);
                favoriteShopLoaded = true;
                updateLorlevikVisibility();
                return;
            }
            // The message and result code pairs checked below each hide the area; the second also
            // shows the service warning dialog.
            if (shopListByCodeResponse.getCommonInfo() != null) {
                CommonInfo commJnfo = shopListByCodeResponse.getCommonInfo();
                if ("PROD_AE_00001".equals(commJnfo.getMessageCode()) && "100".equals(commJnfo.getResultCode())) {
                    favoriteShopArea.setVisibility(View.GONE);
                    favoriteShopLoaded = true;
                    updateLorlevikVisibility();
                    return;

                } else if ("ME_SZZ_AW00004".equals(commJnfo.getMessageCode())
                        && "900".equals(commJnfo.getResultCode())) {
                    String warnMsg = getString(R.string.appcenter_error_service_warning);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), warnMsg, false);
                    favoriteShopArea.setVisibility(View.GONE);
                    favoriteShopLoaded = true;
                    updateLorlevikVisibility();
                    return;
                }
            }
            // Each favourite is matched by ID against the details, in favourite order. Example:
            // favourite A is stored as "X" but the server says "Y", so A goes to shopsToRename and
            // is shown. Favourite B has the same name but a no-display flag of "0", so B goes to
            // shopsToRegister and is not shown. Favourite C is missing from the reply, so C goes
            // to shopsToRegister.
            shopList = shopListByCodeResponse.getResult().getItems();
            if (shopList != null && !shopList.isEmpty()) {
                shopList = shopListByCodeResponse.getResult().getItems();
                //情報の更新が必要なショップのリスト
                shopsToRename = new ArrayList<>();
                //未登録、または廃止されているショップのリスト
                shopsToRegister = new ArrayList<>();
                favoriteShops = new ArrayList<Shop>();
                // An ID that appears twice in favoriteShopInfos is handled twice and can be added
                // twice.
                for (FavoriteShop favoriteShop : favoriteShopInfos) {
                    boolean matched = false;
                    for (Shop shop : shopList) {
                        // The first detail with a matching ID is used, because of the break below.
                        if (shop.getShopId().equals(favoriteShop.getShopId())) {
                            matched = true;
                            // A renamed shop is always shown, whatever its flags. The flag checks
                            // apply only when the name is unchanged.
                            if (!("".equals(shop.getShopName())) && shop.getShopName() != null) {
                                if (!(shop.getShopName().equals(favoriteShop.getShopNm()))) {
                                    UpdateShop updateShop = new UpdateShop();
                                    updateShop.setTnpoId(shop.getShopId());
                                    updateShop.setTnpoNm(shop.getShopName());
                                    shopsToRename.add(updateShop);
                                    favoriteShops.add(shop);
                                } else if ("0".equals(shop.getFavoriteShopNoDispFlg())) {
                                    // Re-registered under the stored favourite name, not under the
                                    // server name.
                                    UpdateShop updateShop = new UpdateShop();
                                    updateShop.setTnpoId(shop.getShopId());
                                    updateShop.setTnpoNm(favoriteShop.getShopNm());
                                    shopsToRegister.add(updateShop);
                                } else if ("0".equals(shop.getSejDispFlg()) &&
                                        "0".equals(shop.getShopStatus())) {
                                    // A shop with both the display flag and the status "0" is
                                    // treated like the no-display case.
                                    UpdateShop updateShop = new UpdateShop();
                                    updateShop.setTnpoId(shop.getShopId());
                                    updateShop.setTnpoNm(favoriteShop.getShopNm());
                                    shopsToRegister.add(updateShop);
                                } else
                                    favoriteShops.add(shop);
                            } else {
                                // With an empty or null server name, the stored favourite name is
                                // written into the detail object and the shop is shown.
                                shop.setShopName(favoriteShop.getShopNm());
                                favoriteShops.add(shop);
                            }
                            break;
                        }
                    }
                    // A favourite missing from the reply is queued for registration under its
                    // stored ID and name.
                    if (!matched) {
                        UpdateShop updateShop = new UpdateShop();
                        updateShop.setTnpoId(favoriteShop.getShopId());
                        updateShop.setTnpoNm(favoriteShop.getShopNm());
                        shopsToRegister.add(updateShop);
                    }
                }
                // Renames go first, and reply 103 then starts the registration queue, so both
                // lists are finished before showFavoriteShops runs.
                if (!shopsToRename.isEmpty()) {
                    FavoriteShopNameUpdateLoader.create(getContext(), 103, getSEJApplication().getLoginToken(), shopsToRename, this);
                } else if (!shopsToRegister.isEmpty()) {
                    syncLastShop();
                } else {
                    // Nothing to sync, so the carousel is drawn straight away.
                    showFavoriteShops();
                }
            } else {
                favoriteShopArea.setVisibility(View.GONE);
            }
            // Set even while 103 or 109 replies are still pending; the ads do not wait for the
            // sync.
            favoriteShopLoaded = true;
            updateLorlevikVisibility();


        } else if (requestCode == 103) {
            // The rename reply's content is not read; it only moves the chain on to registration
            // or drawing.
            if (!shopsToRegister.isEmpty()) {
                syncLastShop();
            } else {
                showFavoriteShops();
            }
        } else if (requestCode == 108) {
            // Both flags are reset again for the delete reply.
            endLoading();
            loading = false;

            final FavoriteShopUpdateResponse favoriteShopUpdateResponse =
                    (FavoriteShopUpdateResponse) response;
            final FavoriteShopUpdate favoriteShopUpdate =
                    favoriteShopUpdateResponse.getServiceInfo();
            // A reply without service info leaves the carousel as it is.
            if (favoriteShopUpdate == null) {
                return;
            }
            // Any difference in ID, name or flag from deletingShop leaves the list untouched.
            if (!deletingShop.getShopId().equals(favoriteShopUpdate.getId())
                    || !deletingShop.getShopName().equals(favoriteShopUpdate.getName())
                    || !"1".equals(favoriteShopUpdate.getRgstKaijoFlg())) {
                return;
            }
            if (deletingShop != null) {
                // List.remove(Object) drops the first element that equals deletingShop, and the
                // carousel is then rebuilt.
                favoriteShops.remove(deletingShop);
                showFavoriteShops();
            }
        } else if (requestCode == 107) {
            // A timeline reply with no service info shows the no-history view; otherwise
            // showTimeLine draws up to five rows. Both paths clear archiveLoading.
            final GetBadgeTimeLineResponse timelineResponse = (GetBadgeTimeLineResponse) response;
            if (timelineResponse.getServiceInfo() == null) {
                //何もない場合も一応ある　表示するものなし
                rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.GONE);
                rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.GONE);
            } else {
                BadgeTimeLineInfo timeLineInfo = (BadgeTimeLineInfo) timelineResponse.getServiceInfo();
                timeLineList = timeLineInfo.getBadgeGetLstLst();
                showTimeLine(timeLineList);
            }
            archiveLoading = false;
        }

        // Checked apart from the chain above, so the unread-count reply is handled by its code and
        // still needs an application object.
        if (requestCode == 305
                && getSEJApplication() != null) {
            // A reply with no service info leaves the badge and the stored count unchanged.
            if (response == null || response.getServiceInfo() == null) {
                return;
            }
            GetNewsUnreadNumberResponse getNewsUnreadNumberResponse =
                    (GetNewsUnreadNumberResponse) response;
            // Stop listeners are notified only when there is something unread.
            if (((NewsUnreadNumber) getNewsUnreadNumberResponse.getServiceInfo()).getOsrseUnreadNumb() > 0) {
                getSEJApplication().notifyStopListeners();
            }
            MainActivity mainActivity = (MainActivity) getActivity();
            int count = ((NewsUnreadNumber) getNewsUnreadNumberResponse.getServiceInfo()).getOsrseUnreadNumb();
            // With unread items the badge shows the count; with zero, the badge is cleared
            // instead. The count is stored in preferences in both cases.
            if (count > 0) {
                mainActivity.setNewsBadgeCount(count);
            } else {
                mainActivity.clearNewsBadge();
            }
            AppPreferences.setNewsUnread(getContext(), count);
        } else if (requestCode == 109) {
            // "050" with ME_SFM_AE00001 opens the favourite-limit dialog. "050" also fails the
            // "000" check below, so the error handling there runs as well. Either way the shop is
            // dropped from the queue, as onResponseError does, and the queue goes on.
            CommonInfo commonInfo = response.getCommonInfo();
            // The limit dialog is shown in addition to the error handling below, not instead of
            // it.
            if ("050".equals(commonInfo.getResultCode())
                    && "ME_SFM_AE00001".equals(commonInfo.getMessageCode())) {

                FavoriteLimitDialog dialog = new FavoriteLimitDialog();
                dialog.show(getFragmentManager(), null);

            }

            // Member errors open a 298 dialog that leads to logout. Other failures show the
            // server's dialog message with code 402.
            if (!"000".equals(commonInfo.getResultCode())) {
                if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo)) {
                    // エラー表示
                    String resultMsg = ApiError.getDisplayMessage(getActivity(), statusCode, (CommonInfo) commonInfo);

                    if (ApiError.isError052(commonInfo)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0,
                                resultMsg, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), resultMsg, false);
                    }
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), commonInfo.getDialogErrorMessage(), false);
                }
            }
            // The last entry is the one syncLastShop sent. Example: [A, B] sends B; this reply
            // removes B and sends A; the next removes A and, with the list empty, draws the
            // carousel.
            shopsToRegister.remove(shopsToRegister.size() - 1);
            if (!shopsToRegister.isEmpty()) {
                syncLastShop();
            } else {
                showFavoriteShops();
            }

        } else if (requestCode == 399) {
            // 成否を問わずログアウト処理を行う
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onComplete(MbaasMember result, MbaasException error) {
                    // Both outcomes log out locally and open the not-logged-in modal, so the
                    // server result does not change what the user sees.
                    getSEJApplication().logout(getActivity(), false);
                    openNotLoggedInModal();
                }

                @Override
                public void onError(MbaasMember result, MbaasException error) {
                    getSEJApplication().logout(getActivity(), false);
                    openNotLoggedInModal();

                }
            });
        }
    }

    /**
     * Reads one flag per content type. "0" means the type was not returned and queues it for a
     * retry, and "1" stores its data and shows its area. Any other value leaves both untouched. It
     * then sends the single retry (110) or draws the sections.
     */
    public void handleTopAggregateResponse(TopAggregationResponse response) {
        // Collects only the types that came back unfetched, so the retry asks for just those.
        contentTypeInfos = new ArrayList<>();
        // Despite its name, this becomes true when any type is flagged "0", not only the loyalty
        // one.
        boolean royaltyFlg = false;
        //Royalt プログラム
        if ("0".equals(response.getServiceInfo().getLoyaltyGetFlg())) {
            // The retry for loyalty asks for ROYALTY's count of 1.
            contentTypeInfos.add(new ContentTypeInfo(ContentType.ROYALTY.getType(), ContentType.ROYALTY.getNum()));
            royaltyFlg = true;
        } else if ("1".equals(response.getServiceInfo().getLoyaltyGetFlg())) {
            // The area is shown and then hidden again when the program object is missing, so a "1"
            // flag without data shows nothing.
            loyaltyProgram = response.getServiceInfo().getLoyaltyPrg();
            loyaltyArea.setVisibility(View.VISIBLE);
            // Hiding the area here also keeps refreshSections from calling showLoyaltyRank with a
            // null program.
            if (loyaltyProgram == null) {
                loyaltyArea.setVisibility(View.GONE);

            }
        }
        //ゴコイチ
        if ("0".equals(response.getServiceInfo().getLotteryCampaignGetFlg())) {
            // The gokoichi retry asks for 19 items, ContentType.GOKOICHI's count.
            contentTypeInfos.add(new ContentTypeInfo(ContentType.GOKOICHI.getType(), ContentType.GOKOICHI.getNum()));
            royaltyFlg = true;

        } else if ("1".equals(response.getServiceInfo().getLotteryCampaignGetFlg())) {

            // The area is shown even when the list is empty; showGokoichi later hides it again if
            // so.
            gokoichiArea.setVisibility(View.VISIBLE);
            gokoichiList = ((TopAggregation) response.getServiceInfo()).getLotteryCampaignList();
            Integer.parseInt(response.getServiceInfo().getLotteryCampaignTotalNumb());

        }

        //抽選
        if ("0".equals(response.getServiceInfo().getLotteryTrgtFlg())) {
            // The lottery retry asks for 5 items.
            contentTypeInfos.add(new ContentTypeInfo(ContentType.LOTTERY.getType(), ContentType.LOTTERY.getNum()));

            royaltyFlg = true;

        } else if ("1".equals(response.getServiceInfo().getLotteryTrgtFlg())) {
            // The lottery total comes as a string and is parsed into lotteryTargetCount for
            // showLotteries.
            campaignArea.setVisibility(View.VISIBLE);
            lotteryList = ((TopAggregation) response.getServiceInfo()).getLotteryTrgtList();
            // Integer.parseInt throws NumberFormatException on a null or non-numeric total.
            lotteryTargetCount = Integer.parseInt(response.getServiceInfo().getLotteryTrgtNumb());
        }

        //キャンペーン
        if ("0".equals(response.getServiceInfo().getCampaignGetFlg())) {
            // Campaigns and recommendations decide their visibility from the list right away,
            // because their drawing waits for the image downloads.
            contentTypeInfos.add(new ContentTypeInfo(ContentType.CAMPAIGN.getType(), ContentType.CAMPAIGN.getNum()));
            royaltyFlg = true;
        } else if ("1".equals(response.getServiceInfo().getCampaignGetFlg())) {

            // A non-empty list shows the otoku area, which tells refreshSections to start the
            // campaign image download.
            campaignList = ((TopAggregation) response.getServiceInfo()).getCampaignList();
            if (campaignList != null && !campaignList.isEmpty()) {
                otokuArea.setVisibility(View.VISIBLE);
            } else {
                otokuArea.setVisibility(View.GONE);
            }
        }

        //おすすめ
        if ("0".equals(response.getServiceInfo().getOssmeGetFlg())) {


            // The recommendation retry asks for 6 items.
            contentTypeInfos.add(new ContentTypeInfo(ContentType.OSSME.getType(), ContentType.OSSME.getNum()));
            royaltyFlg = true;

        } else if ("1".equals(response.getServiceInfo().getOssmeGetFlg())) {
            // Same rule as campaigns: visible only with a non-empty list.
            ossmeList = ((TopAggregation) response.getServiceInfo()).getOssmeList();
            if (ossmeList != null && !ossmeList.isEmpty()) {
                ossmeArea.setVisibility(View.VISIBLE);
            } else {
                ossmeArea.setVisibility(View.GONE);
            }
        }

        // 未取得のコンテンツがあれば一度だけ再取得する
        if (royaltyFlg && topAggregateRetryCount == 0) {
            // Example: with only recommendations flagged "0", the retry asks for type "008" alone.
            // Areas already made visible are not drawn until the 110 reply reaches
            // refreshSections, so the whole page appears at once.
            loading = true;
            TopAggregationTask.create(getContext(),
                    110,
                    getSEJApplication().getLoginToken(),
                    userCode,
                    userCodeFlag,
                    contentTypeInfos,
                    this);
            // Counted right after sending, so a second "0" flag on the 110 reply cannot start a
            // third request.
            topAggregateRetryCount++;
        } else {
            // No types are missing, or a retry was already made, so drawing begins at once.
            refreshSections();
        }

    }

    /**
     * Only the types queued in contentTypeInfos by handleTopAggregateResponse, or the full default
     * list after a failed first request, are re-read here. A
     * type still flagged "0" after the retry is hidden rather than requested again. The case
     * labels repeat the ContentType codes as literals, so a change to a code in the enum must be
     * made here too.
     */
    public void handleTopAggregateUpdate(TopAggregationResponse response) {

        // The loop walks the types that were requested, not the reply, so types that came back in
        // the first reply keep the areas and data set then.
        for (ContentTypeInfo info : contentTypeInfos) {

            // A type with no case, such as "001" from the default list, is skipped.
            switch (info.getCntnsType()) {
                case "002":
                    //キャンペーン
                    if ("0".equals(response.getServiceInfo().getCampaignGetFlg())) {
                        // A type still flagged "0" after the retry is hidden for this load.
                        otokuArea.setVisibility(View.GONE);
                    } else if ("1".equals(response.getServiceInfo().getCampaignGetFlg())) {

                        campaignList = ((TopAggregation) response.getServiceInfo()).getCampaignList();
                        if (campaignList != null && !campaignList.isEmpty()) {
                            otokuArea.setVisibility(View.VISIBLE);
                        } else {
                            otokuArea.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Gokoichi: visible with data, hidden when still missing.
                case "004":

                    //ゴコイチ
                    if ("0".equals(response.getServiceInfo().getLotteryCampaignGetFlg())) {
                        gokoichiArea.setVisibility(View.GONE);

                    } else if ("1".equals(response.getServiceInfo().getLotteryCampaignGetFlg())) {

                        gokoichiArea.setVisibility(View.VISIBLE);
                        gokoichiList = ((TopAggregation) response.getServiceInfo()).getLotteryCampaignList();
                        Integer.parseInt(response.getServiceInfo().getLotteryCampaignTotalNumb());

                    }
                    break;
                // Lottery: the list and the total are replaced only when the flag is "1".
                case "005":
                    //抽選
                    if ("0".equals(response.getServiceInfo().getLotteryTrgtFlg())) {
                        campaignArea.setVisibility(View.GONE);

                    } else if ("1".equals(response.getServiceInfo().getLotteryTrgtFlg())) {
                        campaignArea.setVisibility(View.VISIBLE);
                        lotteryList = ((TopAggregation) response.getServiceInfo()).getLotteryTrgtList();
                        lotteryTargetCount = Integer.parseInt(response.getServiceInfo().getLotteryTrgtNumb());
                    }
                    break;
                // Recommendations: visible only when the list has items.
                case "008":
                    //おすすめ
                    if ("0".equals(response.getServiceInfo().getOssmeGetFlg())) {
                        ossmeArea.setVisibility(View.GONE);
                    } else if ("1".equals(response.getServiceInfo().getOssmeGetFlg())) {
                        ossmeList = ((TopAggregation) response.getServiceInfo()).getOssmeList();
                        if (ossmeList != null && !ossmeList.isEmpty()) {
                            ossmeArea.setVisibility(View.VISIBLE);
                        } else {
                            ossmeArea.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Loyalty: as in the first pass, a "1" flag without a program object hides the
                // area.
                case "009":

                    //Royalt プログラム
                    if ("0".equals(response.getServiceInfo().getLoyaltyGetFlg())) {
                        loyaltyArea.setVisibility(View.GONE);

                    } else if ("1".equals(response.getServiceInfo().getLoyaltyGetFlg())) {
                        loyaltyProgram = response.getServiceInfo().getLoyaltyPrg();
                        loyaltyArea.setVisibility(View.VISIBLE);
                        if (loyaltyProgram == null) {
                            loyaltyArea.setVisibility(View.GONE);
                        }

                    }
                    break;
            }

        }
        // Draws every visible area once, whatever the retry brought back.
        refreshSections();

    }

    /**
     * Resets loading and endLoading for every code, then handles each code's own fallback. Codes
     * that do not return early also pass through the shared error handling at the end: login
     * errors lead to a 298 dialog and logout, and the rest go to the base class.
     */
    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException error) {
        Logger.logInfo("AppCenter.onError requestCode:" + requestCode);
        loading = false;
        endLoading();
        // Without an activity there are no views or dialogs to update, so the error is dropped.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (requestCode == 100) {
            // A failed first request retries once with the full default list. contentTypeInfos is
            // set to that list so that handleTopAggregateUpdate walks all six types.
            if (topAggregateRetryCount == 0) {
                contentTypeInfos = defaultContentTypes;
                loading = true;
                TopAggregationTask.create(getContext(),
                        110,
                        getSEJApplication().getLoginToken(),
                        userCode,
                        userCodeFlag,
                        defaultContentTypes,
                        this);
                topAggregateRetryCount++;
                // Returns so that no error dialog is shown for the failure that is being retried.
                return;
            } else {
                // A second failure hides every aggregate area. No refreshSections call follows, so
                // nothing is drawn for them.
                loyaltyArea.setVisibility(View.GONE);
                gokoichiArea.setVisibility(View.GONE);
                campaignArea.setVisibility(View.GONE);
                otokuArea.setVisibility(View.GONE);
                ossmeArea.setVisibility(View.GONE);
            }
        } else if (requestCode == 110) {
            // A failed retry hides all five areas, including types that had already arrived in the
            // first reply.
            loyaltyArea.setVisibility(View.GONE);
            gokoichiArea.setVisibility(View.GONE);
            campaignArea.setVisibility(View.GONE);
            otokuArea.setVisibility(View.GONE);
            ossmeArea.setVisibility(View.GONE);
        } else if (requestCode == 104) {
            // Item and shop errors hide their area and mark their chain finished so the ad check
            // can still pass.
            favoriteItemArea.setVisibility(View.GONE);
            favoriteItemLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 105) {
            favoriteItemArea.setVisibility(View.GONE);
            favoriteItemLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 106) {
            // A badge list error hides the badge area and counts the badges as loaded.
            badgeArea.setVisibility(View.GONE);
            badgeLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 101) {
            favoriteShopArea.setVisibility(View.GONE);
            favoriteShopLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 102) {
            favoriteShopArea.setVisibility(View.GONE);
            favoriteShopLoaded = true;
            updateLorlevikVisibility();
        } else if (requestCode == 103) {
            // A failed rename still moves on to registration or drawing, so one failure does not
            // leave the carousel blank.
            if (!shopsToRegister.isEmpty()) {
                syncLastShop();
            } else {
                showFavoriteShops();
            }
        } else if (requestCode == 107) {
            // A timeline error shows the archive error view and clears archiveLoading so the title
            // can be tapped again.
            rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.GONE);
            archiveLoading = false;
        } else if (requestCode == 109) {
            // The base class handles the error, then the failed shop is dropped from the queue and
            // the next one is sent. The return keeps the shared handling below from running for
            // the same error.
            super.onResponseError(requestCode, statusCode, commonInfo, error);
            shopsToRegister.remove(shopsToRegister.size() - 1);
            if (!shopsToRegister.isEmpty()) {
                syncLastShop();
            } else {
                showFavoriteShops();
            }
            return;
        }
        // The logout request's failure still logs out locally, the same as its success callback.
        if (requestCode == 399) {
            getSEJApplication().logout(getActivity(), false);
            openNotLoggedInModal();
        } else if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo)
                || ApiError.isLoginRequired(commonInfo)) {
            // Member and login errors use the 298 dialog code, which onResult turns into a logout
            // once the dialog is dismissed.
            String resultMsg = ApiError.getDisplayMessage(activity, statusCode, commonInfo);
            if (ApiError.isError052(commonInfo)) {
                ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0,
                        resultMsg, false);
            } else {
                ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), resultMsg, false);
            }
        } else {
            // Every other error goes to BaseFragment's handling.
            super.onResponseError(requestCode, statusCode, commonInfo, error);
        }
    }

    /**
     * Adds up to five timeline rows to the archive container and shows the history button only
     * when there are more than five. A null or empty list shows the no-history view.
     */
    public void showTimeLine(List<TimeLine> timeLineList) {
        if (timeLineList == null || timeLineList.isEmpty()) {
//履歴無し
            rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
            rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.GONE);
            return;
        }

        // All the other archive views are reset first, so an earlier error or empty state does not
        // stay visible beside the rows.
        rootView.findViewById(R.id.loyaltyArchiveContainer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.loyaltyArchiveError).setVisibility(View.GONE);
        rootView.findViewById(R.id.loyaltyArchiveNoDisp).setVisibility(View.GONE);
        rootView.findViewById(R.id.archiveButton).setVisibility(View.GONE);
        // Six or more entries show the button, which opens the full history in onClick; the rows
        // shown here stop at five.
        if (timeLineList.size() > 5) {
            rootView.findViewById(R.id.archiveButton).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.archiveButton).setOnClickListener(this);

        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getLayoutInflater();
        // Counts the rows added; the loop stops at five.
        int cnt = 0;

        List<View> timeLines = new ArrayList<>();
        for (TimeLine timeline : timeLineList) {
            // With seven entries only the first five are drawn; the rest are reached through the
            // history button.
            if (cnt == 5) {
                break;
            }
            View archiveView = layoutInflater.inflate(R.layout.view_mypage_achive, null);
            String time = "";
            // The timestamp is read with seconds and written back without them. A value that
            // cannot be parsed is logged and shown as an empty date.
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat f2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                // A null timestamp also ends in the catch, leaving the date text empty.
                Date date = f1.parse(timeline.getBadgeGaugeGetTmp());
                time = f2.format(date);
            } catch (Exception e) {
                Log.d(getClass().getName(), "parse error.", e);
            }
            ((TextView) archiveView.findViewById(R.id.achiveDate)).setText(time);
            ((TextView) archiveView.findViewById(R.id.achiveMessage)).setText(timeline.getTimeLineMsg());
            // The rows are collected first and added to the container together after the loop.
            timeLines.add(archiveView);
            cnt = cnt + 1;
        }
        // Rows are appended to whatever the container already holds; toggleArchive empties it on
        // close.
        for (View archiveView : timeLines) {
            ((LinearLayout) rootView.findViewById(R.id.loyaltyArchiveContainer)).addView(archiveView);
        }
    }

    /**
     * Sends a registration (109) for the last queued shop, with flag "1". The 109 reply or error
     * removes that entry and calls this again, until the queue is empty and the carousel is drawn.
     */
    private void syncLastShop() {
        // An empty queue sends nothing, so callers can call this without checking.
        if (shopsToRegister.isEmpty()) {
            return;
        }
        // Reads the last entry without removing it; the reply handler does the removal.
        FavoriteShopUpdateLoader.create(getContext(),
                109, getSEJApplication().getLoginToken(),
                shopsToRegister.get(shopsToRegister.size() - 1).getTnpoId(),
                shopsToRegister.get(shopsToRegister.size() - 1).getTnpoNm(), "1", this);
    }

    /**
     * Called after each content chain ends. After 500 ms on the main looper, every container's
     * impressionSent is set to whether favourite items, favourite shops and badges have all
     * finished, and impressions are then tracked.
     */
    protected void updateLorlevikVisibility() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Assumes onViewCreated has filled all three slots of adContainers.
                for (LorlevikContainerView lorlevikContainerView : adContainers) {
                    // Example: shops and badges finished but items pending gives false for all
                    // three; the item reply's own call, 500 ms later, then sets true.
                    lorlevikContainerView.impressionSent = favoriteItemLoaded && favoriteShopLoaded && badgeLoaded;
                }
                trackLorlevikImpressions();
            }
        }, 500);
    }


}
