/*
 * Hosts the main tabs and drives them from three inputs: tab-bar taps, slide-menu rows and parked
 * deep links. A tap or selectTab leads to showTabContent, which swaps in a freshly built
 * TabContentFragment and, one message-loop turn later, refreshes the toolbar of the page inside
 * it. couponSwitchLeft, productPosition and topicsPosition are read only when a tab or the topics
 * page is built, so they must be set before the selection. Most menu rows close the drawer, then
 * start a page or open a link URL taken from the app property. routeDeepLink maps each parked
 * action onto one of these paths.
 */
package jp.co.sellalix.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils.DeepLinkAction;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.DrawerController;
import jp.co.sellalix.app.fragment.ProductTabFragment;
import jp.co.sellalix.app.fragment.StoreTabWebViewFragment;
import jp.co.sellalix.app.fragment.TabContentFragment;
import jp.co.sellalix.app.fragment.biometric.BiometricPasswordFragment;
import jp.co.sellalix.app.fragment.campaign.TopicsTabFragment;
import jp.co.sellalix.app.fragment.coupon.CouponListFragment;
import jp.co.sellalix.app.fragment.introduction.IntroductionListFragment;
import jp.co.sellalix.app.fragment.license.LicenseFragment;
import jp.co.sellalix.app.fragment.linelink.LineIdLinkFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.fragment.lottery.LotCampaignListFragment;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.fragment.memberinfo.MemberInfoFragment;
import jp.co.sellalix.app.fragment.menu.sms.SmsFragment;
import jp.co.sellalix.app.fragment.mypage.MyPageFragment;
import jp.co.sellalix.app.fragment.myseven.GuestFragment;
import jp.co.sellalix.app.fragment.myseven.MySevenFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeListFragment;
import jp.co.sellalix.app.fragment.myseven.news.NewsListFragment;
import jp.co.sellalix.app.fragment.settings.AppSettingsFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.view.MainTabHost;
import jp.co.sellalix.app.view.MainTabView;
import jp.co.sellalix.app.view.SlideMenuView;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;

/**
 * The main screen: five tabs (0 My Seven, 1 coupons, 2 stores, 3 products, 4 my page), the slide
 * menu drawer and the toolbar. The selected tab's TabContentFragment sits in R.id.mainContent and
 * sub pages are pushed on its child manager. A deep link parked in the application
 * (getPendingDeepLinkAction) is routed on create and on every new intent.
 */
public class MainActivity extends BaseActivity
        implements SlideMenuView.MenuListener, MainTabHost.MainTabListener, SEJApplication.DrawerOpenListener, DrawerController {
    /**
     * The tab views of MainTabView, in tab order.
     */
    private static final int[] TAB_IDS = {R.id.mySevenTab, R.id.couponTab, R.id.storeTab, R.id.productTab, R.id.mypageTab};
    /**
     * Set by handleLinkType; the next resume refreshes the current tab's toolbar.
     */
    public boolean needsRefresh;
    private DrawerLayout drawerLayout;
    private MainTabView mainTab;
    private SlideMenuView slideMenu;
    /**
     * -1 means no tab has been shown yet, so isTabSelected is false for every index until
     * showTabContent runs.
     */
    private int currentTab = -1;
    /**
     * The section handed to the topics page as "topicsTabPosition". It defaults to 0 and is
     * written by selectSection, setTopicsPosition and onTopicsTabSelected.
     */
    private int topicsPosition;
    /**
     * Read only when tab 3 is built in createTab. Changing it alone does not move a product tab
     * that is already shown.
     */
    private int productPosition;
    /**
     * Read only when tab 1 is built. showCouponTab(int, boolean) sets it just before selecting the
     * tab.
     */
    private boolean couponSwitchLeft;
    private boolean firstOpen = true;
    private boolean throughMySeven;
    /**
     * Kept even when there is no toolbar, so that refreshNewsIndicator can decide later from the
     * stored count.
     */
    private int newsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The application builds this listener with the activity as its DrawerOpenListener.
        drawerLayout.addDrawerListener(getSEJApplication().createDrawerListener(this));
        // Login state is read once here. Only the two rows handled in onDrawerOpen are re-checked
        // against the login token afterwards.
        slideMenu = new SlideMenuView(this, this, isLoggedIn());
        ((ViewGroup) findViewById(R.id.slideMenuContainer)).addView(slideMenu);
        mainTab = findViewById(R.id.mainTabView);
        mainTab.setOnMainTabListener(this);
        // A tap selects its tab through the tab bar's rate-limited setCurrentTab, as TabWidget wires its tabs on a device.
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A per-iteration copy of i; the lambda can capture only an effectively final local.
            int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> mainTab.setCurrentTab(index));
        }
        // Both steps run only on a fresh start. After a recreation the restored fragments stay,
        // currentTab stays -1 until a tab is shown again, and a parked deep link waits for the
        // next new intent.
        if (savedInstanceState == null) {
            // The application's default value is used as the starting tab index. Any value outside
            // 1 to 4 ends in createTab's default case, tab 0.
            showTabContent(getSEJApplication().getDefaultValue());
            routeDeepLink();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for later readers. The deep link itself is taken from the
        // application, not from this intent.
        setIntent(intent);
        routeDeepLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the refresh so that one handleLinkType call gives exactly
            // one refresh.
            needsRefresh = false;
            refreshHeader();
        }
    }

    private boolean isLoggedIn() {
        return getSEJApplication().getLoginToken() != null;
    }

    /**
     * Tab contents. Tab 0 is the guest home without a login token.
     */
    private TabContentFragment createTab(int index) {
        switch (index) {
            case 1:
                // Each tab fragment's own arguments are passed into TabContentFragment, so the
                // coupon page is created with couponSwitchLeft as it was at this moment.
                return TabContentFragment.createWithArgs(CouponListFragment.class, CouponListFragment.newInstance(couponSwitchLeft).getArguments());
            case 2:
                return TabContentFragment.createWithArgs(StoreTabWebViewFragment.class, StoreTabWebViewFragment.newInstance(this, null, 2).getArguments());
            case 3:
                return TabContentFragment.createWithArgs(ProductTabFragment.class, ProductTabFragment.newInstance(productPosition).getArguments());
            case 4:
                return TabContentFragment.create(MyPageFragment.class);
            default:
                // Both an index of 0 and any index outside 1 to 4 land here, for example -1 or 5.
                // The login token decides between the member home and the guest home.
                return TabContentFragment.create(isLoggedIn() ? MySevenFragment.class : GuestFragment.class);
        }
    }

    /**
     * Replaces the content with a new tab, dropping its sub pages. The toolbar follows the new
     * content once it has been created.
     */
    private void showTabContent(int index) {
        currentTab = index;
        // This must be read before the commit. Building the coupon or product tab may clear the
        // parked action, and afterwards the posted step could no longer tell whether a link
        // brought the user here.
        boolean deepLink = getSEJApplication().getPendingDeepLinkAction() != null;
        // commitNow attaches the new tab synchronously, so currentTab and the fragment manager
        // agree before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, createTab(index)).commitNow();
        // The page inside the tab is looked up one message-loop turn later, after the tab has set
        // its content up. Until then getCurrentContent can return null.
        new Handler().post(() -> {
            refreshHeader();
            // The product tab sets its pages up itself only for a deep link.
            if (!deepLink && getCurrentContent() instanceof ProductTabFragment) ((ProductTabFragment) getCurrentContent()).refreshTabs();
            // The store map asks for the location first.
            if (index == 2) requestLocationPermissions();
        });
    }

    /**
     * The store map's location request (400): granted, it waits for a fix; refused, it shows the
     * residence's map.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 400) return;
        // An empty result, as when the permission request is interrupted, takes the refused
        // branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            restartSession();
        } else {
            clearSession();
        }
    }

    private BaseFragment getCurrentContent() {
        Fragment main = getMainFragment();
        // Null when the content area holds anything other than a tab. Every caller here checks for
        // null or uses instanceof.
        if (!(main instanceof TabContentFragment)) return null;
        Fragment top = main.getChildFragmentManager().findFragmentById(R.id.mainContent);
        return top instanceof BaseFragment ? (BaseFragment) top : null;
    }

    /**
     * Pushes a page over the current tab; back returns to the tab.
     */
    private void showSubPage(Class<? extends Fragment> fragmentClass, Bundle args) {
        closeDrawer();
        // The page is added to the back stack, which is what isSubPageShown counts. commit is
        // asynchronous, so the page is not yet there when this returns.
        getContentFragmentManager().beginTransaction().replace(R.id.mainContent, fragmentClass, args).addToBackStack(null).commit();
    }

    /**
     * Routes the parked deep link. The coupon, lottery and product tabs read and clear their own
     * actions; every other action is cleared here.
     */
    private void routeDeepLink() {
        SEJApplication app = getSEJApplication();
        DeepLinkAction action = app.getPendingDeepLinkAction();
        if (action == null) return;
        Uri uri = app.getDeepLinkUri();
        // Cases that return leave the action parked for the tab or page they open to read and
        // clear. Cases that break fall through to the clear at the end.
        switch (action) {
            case CouponList:
            case CouponDetail:
                selectTab(1);
                return;
            case StoreMap:
                selectTab(2);
                // The store tab does not read the action, so this case breaks and the action is
                // cleared below.
                break;
            case ProductItem:
            case Favorite:
            case Ranking:
            case NewItem:
                selectTab(3);
                return;
            case LotCampaign:
            case LotCampaign2:
            case LotCampaignDetail:
                startFragment(0, LotCampaignListFragment.class);
                return;
            case Pickup:
            case Campaign:
                // Pickup opens section 0, Campaign section 2. The position must be set before
                // onTopicsClick, which reads topicsPosition when it builds the page's arguments.
                selectSection(action == DeepLinkAction.Pickup ? 0 : 2);
                onTopicsClick();
                break;
            case MyPage:
                selectTab(4);
                break;
            case Mile:
            case MemberInfo:
                // A guest gets the message the app's own link handlers give (WebViewFragment.handleAppScheme).
                if (!isLoggedIn()) {
                    // Request code 0 with an empty listener: the dialog only informs the user and
                    // triggers nothing when closed.
                    ErrorDialogFragment.showCommonErrorWithListener(0, getSupportFragmentManager(), getString(R.string.guest_mile_message),
                            (requestCode, resultCode, data) -> {
                            });
                } else if (action == DeepLinkAction.Mile) {
                    openMileScreen();
                } else {
                    onMemberInfoClick();
                }
                break;
            case BadgeList:
                onNewBadgeClick();
                break;
            case PayPay:
                // The SDK's callback is moved onto the UI thread before the toolbar is touched.
                PayPay.INSTANCE.handleDeepLink(uri.toString(), success -> runOnUiThread(this::refreshHeader));
                break;
            case OpenPayPay:
                showPayPay();
                break;
            case Info:
                startFragment(0, NewsListFragment.class);
                break;
            case AppSettings:
                onAppSettingsClick();
                break;
            case OptoutStop:
            case OptoutResume:
                // The target screen is chosen by a string resource passed as the intent's data
                // URI.
                startActivity(new Intent(this, OptoutChangeActivity.class).setData(Uri.parse(getString(action == DeepLinkAction.OptoutStop
                        ? R.string.web_button_optout_stop : R.string.web_button_optout_resume))));
                break;
            case NewSms:
            case Gift:
            case Survey:
            case Mgm:
                // The content page turns these links into their web pages, and opens the introduction for members only (BaseFragment.openUrlOrDeepLink).
                new Handler().post(() -> {
                    if (getCurrentContent() != null) getCurrentContent().openUrlOrDeepLink(uri.toString(), null, null, false);
                });
                break;
            case OpenWebView:
                // getQueryParameter returns null when the link has no "url" parameter, and that
                // null is passed on unchanged.
                openUrlFragment(uri.getQueryParameter("url"));
                break;
            case StartPage:
                executeLogout();
                break;
            case MySeven:
                selectTab(0);
                break;
            default:
                // Any other action goes to handleLinkType, which sets needsRefresh so that the
                // next resume redraws the toolbar.
                handleLinkType();
                break;
        }
        // After this clear, routing again with no new link returns at the null check at the top.
        app.clearPendingDeepLinkAction();
    }

    private void openLink(String key) {
        closeDrawer();
        AppProperty property = getSEJApplication().getAppProperty();
        // Without an app property a null URL is passed on, after the drawer has been closed.
        openUrlFragment(property != null ? property.getLinkURL(this, key) : null);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isTabSelected(int index) {
        return currentTab == index;
    }

    public boolean isSubPageShown() {
        // Counts the entries added by showSubPage, and anything else put on the same back stack.
        return getContentFragmentManager().getBackStackEntryCount() > 0;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void openDrawerMenu() {
        openDrawer();
    }

    public void closeDrawerAndRefresh() {
        closeDrawer();
        refreshHeader();
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void setBottomNavVisible(boolean visible) {
        mainTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's right button: its icon is the news icon with the unread badge.
     */
    public void showNewsList() {
        startFragment(0, NewsListFragment.class);
    }

    public void showMemberBarcode() {
        openMemberFragment();
    }

    public void setDetailShowing(boolean showing) {
    }

    public void showStoreTab() {
        onNewStoreClick();
    }

    public void showNewStore() {
        onNewStoreClick();
    }

    public void showFaq() {
        onFaqClick();
    }

    public void showPayPay() {
        onPayPayMemberClick();
    }

    public void openMileScreen() {
        openUrl("", true, CallTarget.CALL_MILE, getString(R.string.screen_name_mile), "");
    }

    public void closeSlideMenu() {
        closeDrawer();
    }

    public void onPaymentPageSelected(int position) {
        // The position is saved only while the member home is the current page. Otherwise it is
        // dropped.
        if (getCurrentContent() instanceof MySevenFragment) ((MySevenFragment) getCurrentContent()).saveSetting(position);
    }

    /**
     * Re-applies the current content's toolbar.
     */
    public void refreshHeader() {
        BaseFragment content = getCurrentContent();
        if (content != null) content.refreshToolbar();
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public boolean isThroughMySeven() {
        return throughMySeven;
    }

    public void setThroughMySeven(boolean throughMySeven) {
        this.throughMySeven = throughMySeven;
    }

    public void showNewsBadge(int count) {
        newsCount = count;
        // The count is kept even without a toolbar. A later refreshNewsIndicator then still knows
        // whether news is unread.
        if (hasToolbar()) getToolbar().setRightBadgeCount(count);
    }

    public void hideNewsBadge() {
        newsCount = 0;
        if (hasToolbar()) getToolbar().clearBadge();
    }

    /**
     * The dot beside the menu button shows while news is unread.
     */
    public void refreshNewsIndicator() {
        if (!hasToolbar()) return;
        // A count above zero calls onSearch; zero calls onHome, as does a negative count.
        if (newsCount > 0) {
            getToolbar().onSearch();
        } else {
            getToolbar().onHome();
        }
    }

    /**
     * The four methods below are aliases: the set pair calls showNewsBadge and the clear pair
     * calls hideNewsBadge.
     */
    public void setNewsBadgeCount(int count) {
        showNewsBadge(count);
    }

    public void clearNewsBadge() {
        hideNewsBadge();
    }

    public void setNewsUnreadCount(int count) {
        showNewsBadge(count);
    }

    public void clearNewsUnreadCount() {
        hideNewsBadge();
    }

    /**
     * Selects a main tab by index; selecting the current tab returns it to its root.
     */
    public void selectTab(int index) {
        // The check compares against the tab bar's own selection, not currentTab. Say a detail
        // page sits on tab 1: selectTab(1) rebuilds tab 1 and drops the detail, while selectTab(3)
        // lets the tab bar switch, which comes back through onTabSelected.
        if (index == mainTab.getCurrentTab()) {
            showTabContent(index);
        } else {
            mainTab.selectTab(index);
        }
    }

    public void showTab(int index) {
        selectTab(index);
    }

    public void selectSection(int position) {
        topicsPosition = position;
    }

    public void showCouponTab() {
        selectTab(1);
    }

    public void showCouponTab(int position, boolean left) {
        // Set before the selection, so the coupon tab is created with it. This also holds when tab
        // 1 is already shown, because that path rebuilds it.
        couponSwitchLeft = left;
        selectTab(1);
    }

    public void setCouponSwitchLeft(boolean left) {
        couponSwitchLeft = left;
    }

    public void showProductTab(int page) {
        // Set before the selection so that createTab(3) reads it. Reselecting tab 3 rebuilds the
        // tab with the new page.
        productPosition = page;
        selectTab(3);
    }

    public void setProductPosition(int page) {
        productPosition = page;
    }

    public void setTopicsPosition(int position) {
        topicsPosition = position;
    }

    public void onTopicsTabSelected(int position) {
        topicsPosition = position;
    }

    @Override
    public void onTabSelected(int tabViewId) {
        // The tab view id is mapped back to its index in TAB_IDS. An id not in the array shows
        // nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == tabViewId) showTabContent(i);
        }
    }

    @Override
    public boolean allowTabChange(int position) {
        // Tab changes are refused while a load is in progress, so a switch cannot replace content
        // that is still loading.
        return !isLoading();
    }

    /**
     * Applies the menu rows the app property switches on or off, each time the drawer opens.
     */
    @Override
    public void onDrawerOpen() {
        AppProperty property = getSEJApplication().getAppProperty();
        // Without an app property the menu keeps the rows it already shows.
        if (property == null) return;
        AppProperty.SlideMenuSetting setting = property.getSlideMenuSetting();
        slideMenu.setSlideMenuSetting(setting);
        slideMenu.setSmsView(setting.isDisplaySms());
        slideMenu.setGiftView(setting.isDisplayGift());
        slideMenu.setMgmView(setting.isDisplayMgm());
        slideMenu.setNetShoppingNewView(setting.isDisplayNetShopping_New());
        // These two rows need both the property switch and a login token, so a guest never sees
        // them.
        slideMenu.setLineIdLinkView(setting.is_display_line_register() && isLoggedIn());
        slideMenu.setLineView(setting.is_display_line_official() && isLoggedIn());
    }

    @Override
    public void onLoginClick() {
        startFragment(0, LoginFragment.class);
    }

    @Override
    public void onLoginSettingClick() {
        closeDrawer();
        startFragment(0, BiometricPasswordFragment.class);
    }

    @Override
    public void onRegistClick() {
        // Stored member information is cleared before registration starts, so the new member's
        // data does not mix with earlier data.
        SEJApplication.clearMemberInfo();
        startFragment(0, RegisterMailFragment.class);
    }

    @Override
    public void onMyPageClick() {
        closeDrawer();
        selectTab(4);
    }

    @Override
    public void onMemberInfoClick() {
        closeDrawer();
        startFragment(0, MemberInfoFragment.class);
    }

    @Override
    public void onLotCampaignClick() {
        closeDrawer();
        startFragment(0, LotCampaignListFragment.class);
    }

    @Override
    public void onCouponClick() {
        closeDrawer();
        selectTab(1);
    }

    /**
     * Opens the PayPay payment code once the agreements allow it.
     */
    @Override
    public void onPayPayMemberClick() {
        closeDrawer();
        // The block runs only when checkAgreementThen lets it; it returns Unit.INSTANCE because it
        // is a Kotlin function type.
        checkAgreementThen(() -> {
            String json = "{\"membership_number\": \"" + AppPreferences.getPaypayCommonId(this) + "\"}";
            // The home's PayPay card parks the screen it asked for (qrcode or charge) until the terms are agreed.
            Screen screen = "charge".equals(AppPreferences.getPaypayScreen(this)) ? Screen.CHARGE : Screen.QRCODE;
            // The stored screen is cleared after being read, so the next open without a new
            // request shows QRCODE.
            AppPreferences.setPaypayScreen(this, null);
            PayPayScreen.Companion.show(this, json, screen);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onAboutPayPayClick() {
        openLink(AppProperty.PAYPAY_SERVICE);
    }

    @Override
    public void onContractAgreementPayPayClick() {
        openLink(AppProperty.PAYPAY_COVENANT);
    }

    @Override
    public void onAppListClick() {
        openLink(AppProperty.SEVEN_AI_APP_LIST_ANDROID);
    }

    @Override
    public void onAppList2Click() {
        openLink(AppProperty.SEVEN_ELEVEN_APP_LIST_ANDROID);
    }

    @Override
    public void onNetShoppingClick() {
        openLink(AppProperty.SEVEN_NET_SHOPPING_NEW);
    }

    @Override
    public void onArbeitClick() {
        openLink(AppProperty.ARBEIT_INFO);
    }

    @Override
    public void onIntroductionClick() {
        closeDrawer();
        startFragment(0, IntroductionListFragment.class);
    }

    @Override
    public void onChargeSpotClick() {
        openLink(AppProperty.CHARGE_SPOT);
    }

    @Override
    public void onAppGuideClick() {
        openLink(AppProperty.USER_APP_GUIDE);
    }

    @Override
    public void onSevenHomePageClick() {
        openLink(AppProperty.SEVEN_ELEVEN);
    }

    @Override
    public void onFacebookClick() {
        openLink(AppProperty.FACEBOOK);
    }

    @Override
    public void onTwitterClick() {
        openLink(AppProperty.TWITTER);
    }

    @Override
    public void onInstagramClick() {
        openLink(AppProperty.INSTAGRAM);
    }

    @Override
    public void onFaqClick() {
        openLink(AppProperty.USER_GUIDE);
    }

    @Override
    public void onReviewClick() {
        closeDrawer();
        // The app's page in the store, as the update dialogs open it (the in-app review sheet shows once at most).
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_play, getPackageName()))));
    }

    @Override
    public void onLogoutClick() {
        closeDrawer();
        executeLogout();
    }

    @Override
    public void onMenuItemFinished() {
        closeDrawer();
    }

    @Override
    public void onClearCachesClick() {
    }

    @Override
    public void onRentalBicycleClick() {
        openLink(AppProperty.RENTAL_BICYCLE_ANDROID);
    }

    @Override
    public void onSmsClick() {
        closeDrawer();
        AppProperty property = getSEJApplication().getAppProperty();
        // With no app property nothing opens, apart from closing the drawer.
        if (property != null) startFragmentWithBundle(0, SmsFragment.class, SmsFragment.createArguments(getSEJApplication(), this, property.getLinkURL(this, AppProperty.SMS)));
    }

    @Override
    public void onGiftClick() {
        openLink(AppProperty.SEVEN_GIFT);
    }

    @Override
    public void onNewBadgeClick() {
        closeDrawer();
        startFragment(103, BadgeListFragment.class);
    }

    @Override
    public void onNewStoreClick() {
        closeDrawer();
        selectTab(2);
    }

    @Override
    public void onProductListClick() {
        closeDrawer();
        showProductTab(0);
    }

    @Override
    public void onTopicsClick() {
        Bundle args = new Bundle();
        args.putInt("topicsTabPosition", topicsPosition);
        // showSubPage closes the drawer and pushes the page over the current tab, so back returns
        // to that tab.
        showSubPage(TopicsTabFragment.class, args);
    }

    @Override
    public void onAppSettingsClick() {
        closeDrawer();
        startFragment(0, AppSettingsFragment.class);
    }

    @Override
    public void onSevenNowClick() {
        openLink(AppProperty.SEVEN_NOW);
    }

    @Override
    public void onContractAgreementClick() {
        openLink(AppProperty.USER_TERMS_LIST);
    }

    @Override
    public void onContractAgreement7IdClick() {
        openLink(AppProperty.SEVEN_ID_USER_TERMS_LIST);
    }

    @Override
    public void onSmartphonePrepaidClick() {
        openLink(AppProperty.SMARTPHONE_PREPAID);
    }

    @Override
    public void onLineIdLinkClick() {
        closeDrawer();
        startFragment(323, LineIdLinkFragment.class);
    }

    @Override
    public void onLineClick() {
        openLink(AppProperty.LINE_OFFICIAL);
    }

    @Override
    public void onLicenseClick() {
        startFragment(0, LicenseFragment.class);
    }
}
