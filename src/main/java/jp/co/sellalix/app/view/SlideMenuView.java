/*
 * Builds a slide-out menu from the menu_items layout, shows or hides rows by login state and by a
 * SlideMenuSetting, and forwards each row tap to a MenuListener. setupView inflates the layout and
 * registers this view as click handler for the rows. The three-argument constructor then stores
 * the login flag and listener and sets the initial visibility. onClick maps the tapped view's id
 * to one listener callback; a few items also send an analytics event or end with
 * onMenuItemFinished. The visibility setters and setSnsExpanded can be called later and override
 * the constructor's choices.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.NavigationListener;
import jp.co.sellalix.app.model.api.response.AppProperty;

/**
 * Also acts as a NavigationListener, so navigation events (back, close) reset the coupon row's
 * state and badge.
 */
public class SlideMenuView extends BaseFrameView implements View.OnClickListener, NavigationListener {

    /**
     * インターフェース
     */
    public interface MenuListener {
        /**
         * Each callback matches one menu row and is invoked from onClick; rows with a guest
         * variant share one callback.
         */
        void onLoginClick();

        void onLoginSettingClick();

        void onRegistClick();

        void onMyPageClick();

        void onMemberInfoClick();

        void onLotCampaignClick();

        void onCouponClick();

        void onPayPayMemberClick();

        void onAboutPayPayClick();

        void onContractAgreementPayPayClick();

        void onAppListClick();

        void onAppList2Click();

        void onNetShoppingClick();

        void onArbeitClick();

        void onIntroductionClick();

        void onChargeSpotClick();

        void onAppGuideClick();

        void onSevenHomePageClick();

        void onFacebookClick();

        void onTwitterClick();

        void onInstagramClick();

        void onFaqClick();

        void onReviewClick();

        void onLogoutClick();

        /**
         * Called by onClick only after the PayPay terms, 7iD terms and license rows, because only
         * those cases break out of the switch instead of returning.
         */
        void onMenuItemFinished();

        void onClearCachesClick();

        void onRentalBicycleClick();

        void onSmsClick();

        void onGiftClick();

        void onNewBadgeClick();

        void onNewStoreClick();

        void onProductListClick();

        void onTopicsClick();

        void onAppSettingsClick();

        void onSevenNowClick();

        void onContractAgreementClick();

        void onContractAgreement7IdClick();

        void onSmartphonePrepaidClick();

        void onLineIdLinkClick();

        void onLineClick();

        void onLicenseClick();
    }

    // ログタグに外側のクラス名を使うための入れ子クラス
    static class LogTagHolder {
    }

    /**
     * 定数定義
     */
    private static final String logTag = LogTagHolder.class.getEnclosingClass().getName();

    /**
     * Stays null when one of the two layout-inflation constructors is used, and onClick then
     * ignores every tap.
     */
    private MenuListener listener;
    /**
     * Fixed at construction and read again by setSnsExpanded, so a later login change is not
     * reflected unless a new menu is built.
     */
    private boolean loggedIn;
    /**
     * May be null; getSlideMenuSetting substitutes a default instance in that case.
     */
    private AppProperty.SlideMenuSetting slideMenuSetting;

    public SlideMenuView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0.
        this(context, attrs, 0);
    }

    public SlideMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The findViewById lookups below expect the menu_items layout to be inflated into this view
     * already; a missing id would return null and throw here.
     */
    public SlideMenuView(Context context, MenuListener listener, boolean loggedIn) {
        this(context, null);
        // ログイン状態を保持
        this.loggedIn = loggedIn;
        // インターフェース設定
        setListener(listener);
        // ログイン状態でのUI制御
        findViewById(R.id.loginHeader).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // Login and logout headers are mutually exclusive, e.g. loggedIn=false shows logoutHeader
        // and hides loginHeader and the logout row.
        findViewById(R.id.logoutHeader).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.logout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        ((MenuItemCell) findViewById(R.id.contractAgreement7Id)).setDividerVisible(true);
        // The PayPay member row is shown only to logged-in users, and when logged out the
        // about-PayPay row also loses its divider.
        findViewById(R.id.memberPayPay).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (!loggedIn) ((MenuItemCell) findViewById(R.id.aboutPayPay)).setDividerVisible(false);
        // ログイン設定は常に非表示
        findViewById(R.id.loginSetting).setVisibility(View.GONE);

        // アイコンの色を設定
        ((MenuItemCell) findViewById(R.id.memberInfo)).setIconTint(ResourcesCompat.getColor(getResources(), R.color.menu_icon, null), PorterDuff.Mode.SRC_IN);
        ((MenuItemCell) findViewById(R.id.coupon)).setIconTint(ResourcesCompat.getColor(getResources(), R.color.menu_icon, null), PorterDuff.Mode.SRC_IN);

        // 未ログイン時のみゲスト向けヘッダーを表示
        findViewById(R.id.Header_for_guest).setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        // 特定の機能を未ログイン時は隠す
        if (!loggedIn) {
            // LINE ID 連携ボタンを隠す
            findViewById(R.id.line_id_link).setVisibility(View.GONE);
            // LINE 公式アカウント ボタンを隠す
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    /**
     * Never returns null. When no setting was set, it builds a fresh default object on each call,
     * which is not stored back into the field.
     */
    public AppProperty.SlideMenuSetting getSlideMenuSetting() {
        return (slideMenuSetting != null) ? slideMenuSetting :
               new AppProperty.SlideMenuSetting();
    }

    public void setSlideMenuSetting(AppProperty.SlideMenuSetting slideMenuSetting) {
        // Passing null is allowed and makes the getter fall back to a default.
        this.slideMenuSetting = slideMenuSetting;
    }

    /**
     * インターフェースの設定
     *
     * @param listener インターフェース
     */
    private void setListener(MenuListener listener) {
        // Only called from the three-argument constructor, so the listener cannot be replaced
        // afterwards.
        this.listener = listener;
    }

    /**
     * Back navigation resets the coupon cell's state.
     */
    @Override
    public void onBack() {
        ((MenuItemCell) findViewById(R.id.coupon)).clearState();
    }

    /**
     * Closing the menu hides the coupon badge.
     */
    @Override
    public void onClose() {
        ((MenuItemCell) findViewById(R.id.coupon)).hideBadge();
    }

    @Override
    public void onHome() {
    }

    @Override
    public void onSearch() {
    }

    @Override
    protected void setupView(Context context) {
        // Inflating with this as root attaches the menu_items views directly to this FrameLayout,
        // so the findViewById calls below and elsewhere find them.
        FrameLayout.inflate(context, R.layout.menu_items, this);

        // クリックリスナーの設定
        findViewById(R.id.login).setOnClickListener(this);
        // Every registered row routes to the single onClick below, which tells them apart by view
        // id.
        findViewById(R.id.memberRegist).setOnClickListener(this);
        findViewById(R.id.myPage).setOnClickListener(this);
        findViewById(R.id.memberInfo).setOnClickListener(this);
        findViewById(R.id.coupon).setOnClickListener(this);
        findViewById(R.id.lot_campaign).setOnClickListener(this);
        findViewById(R.id.memberPayPay).setOnClickListener(this);
        findViewById(R.id.aboutPayPay).setOnClickListener(this);
        findViewById(R.id.memberArbeit).setOnClickListener(this);

        findViewById(R.id.memberChargeSpot).setOnClickListener(this);
        findViewById(R.id.memberSevenAppList).setOnClickListener(this);
        findViewById(R.id.memberSevenAppList2).setOnClickListener(this);
        findViewById(R.id.memberRentalBicycle).setOnClickListener(this);
        findViewById(R.id.memberSMS).setOnClickListener(this);

        findViewById(R.id.memberSevenGift).setOnClickListener(this);
        findViewById(R.id.memberSevenNetShoppingNew).setOnClickListener(this);
        findViewById(R.id.memberSevenHomePage).setOnClickListener(this);
        // The SNS section header only toggles the expanded state instead of calling the listener.
        findViewById(R.id.sectionSns).setOnClickListener(this);

        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.instagram).setOnClickListener(this);
        findViewById(R.id.faq).setOnClickListener(this);
        findViewById(R.id.contractAgreement).setOnClickListener(this);
        findViewById(R.id.contractAgreement7Id).setOnClickListener(this);
        findViewById(R.id.contractAgreementPayPay).setOnClickListener(this);
        findViewById(R.id.license).setOnClickListener(this);
        findViewById(R.id.review).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.clearCaches).setOnClickListener(this);
        // The debug label and cache-clearing row are always hidden here, so onClearCachesClick is
        // unreachable unless something shows the row again.
        findViewById(R.id.debugLabel).setVisibility(View.GONE);
        findViewById(R.id.clearCaches).setVisibility(View.GONE);

        findViewById(R.id.new_badge).setOnClickListener(this);
        findViewById(R.id.new_store).setOnClickListener(this);
        findViewById(R.id.app_guide).setOnClickListener(this);
        findViewById(R.id.product_list).setOnClickListener(this);
        findViewById(R.id.introduction).setOnClickListener(this);

        // ゲスト向けメニュー
        findViewById(R.id.new_store_for_guest).setOnClickListener(this);
        findViewById(R.id.product_list_for_guest).setOnClickListener(this);

        findViewById(R.id.topics).setOnClickListener(this);
        findViewById(R.id.topics_for_guest).setOnClickListener(this);
        findViewById(R.id.app_settings).setOnClickListener(this);
        findViewById(R.id.seven_now).setOnClickListener(this);
        // loginSetting is wired here although the three-argument constructor hides it.
        findViewById(R.id.loginSetting).setOnClickListener(this);

        // LINE ID 連携
        findViewById(R.id.line_id_link).setOnClickListener(this);

        // LINE 公式アカウント
        findViewById(R.id.line).setOnClickListener(this);

        // スマートフォン プリペイド
        findViewById(R.id.smartphonePrepaid).setOnClickListener(this);
    }

    public void setSnsExpanded(boolean expanded) {
        // Open and close indicators swap, and the spacer shows only while collapsed.
        findViewById(R.id.openSns).setVisibility(expanded ? View.GONE : View.VISIBLE);
        findViewById(R.id.closeSns).setVisibility(expanded ? View.VISIBLE : View.GONE);
        findViewById(R.id.snsMargin).setVisibility(expanded ? View.GONE : View.VISIBLE);
        findViewById(R.id.facebook).setVisibility(expanded ? View.VISIBLE : View.GONE);
        findViewById(R.id.twitter).setVisibility(expanded ? View.VISIBLE : View.GONE);
        findViewById(R.id.instagram).setVisibility(expanded ? View.VISIBLE : View.GONE);
        // LINE 公式アカウント
        findViewById(R.id.line).setVisibility(expanded ? View.VISIBLE : View.GONE);

        // LINE 公式アカウントは設定とログイン状態で表示を切り替える
        if(getSlideMenuSetting().is_display_line_official() && this.loggedIn){
            // The LINE row appears only when expanded, the setting allows it and the user is
            // logged in. For example, expanded=true with loggedIn=false leaves it GONE.
            findViewById(R.id.line).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }else{
            findViewById(R.id.line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Requires the view's context to be a BaseActivity, because that class supplies the
        // analytics tracker used below.
        BaseActivity activity = (BaseActivity) getContext();
        // Taps before a listener is set, or with no activity or view, are dropped silently.
        if (listener == null || activity == null || view == null) return;
        Log.d(logTag, "onClick.");
        try {
            // Most cases return at once. The cases that break fall through to onMenuItemFinished,
            // and unknown ids hit default and return.
            switch (view.getId()) {
                case R.id.login:
                    listener.onLoginClick();
                    return;
                case R.id.memberRegist:
                    listener.onRegistClick();
                    return;
                case R.id.myPage:
                    // No return here, on purpose: after the event is sent, execution falls into
                    // the memberInfo case. So a My Page tap fires onMyPageClick, the my_page
                    // event, then onMemberInfoClick.
                    listener.onMyPageClick();
                    // イベント送信
                    activity.getSEJApplication().trackEvent(activity.getString(R.string.event_category_slide_menu), activity.getString(R.string.event_action_my_page), null);
                    // マイページ選択時は会員情報の処理も続けて行う
                case R.id.memberInfo:
                    listener.onMemberInfoClick();
                    return;
                // Coupon taps also log a coupon-list event under the slide-menu category.
                case R.id.coupon:
                    listener.onCouponClick();
                    // イベント送信
                    activity.getSEJApplication().trackEvent(activity.getString(R.string.event_category_slide_menu), activity.getString(R.string.event_action_coupon_list), null);
                    return;
                case R.id.lot_campaign:
                    listener.onLotCampaignClick();
                    // イベント送信
                    activity.getSEJApplication().trackEvent(activity.getString(R.string.event_category_slide_menu), activity.getString(R.string.event_action_lottery_campaign_btn), null);
                    return;
                case R.id.memberPayPay:
                    listener.onPayPayMemberClick();
                    return;
                case R.id.aboutPayPay:
                    listener.onAboutPayPayClick();
                    return;
                case R.id.contractAgreementPayPay:
                    listener.onContractAgreementPayPayClick();
                    // break, not return, so onMenuItemFinished runs after this callback.
                    break;
                case R.id.memberArbeit:
                    listener.onArbeitClick();
                    return;
                case R.id.memberChargeSpot:
                    listener.onChargeSpotClick();
                    return;
                case R.id.memberSevenHomePage:
                    listener.onSevenHomePageClick();
                    return;
                case R.id.memberSevenAppList:
                    listener.onAppListClick();
                    return;
                case R.id.memberSevenAppList2:
                    listener.onAppList2Click();
                    return;
                case R.id.memberSevenNetShoppingNew:
                    listener.onNetShoppingClick();
                    return;
                case R.id.memberRentalBicycle:
                    listener.onRentalBicycleClick();
                    return;
                case R.id.memberSMS:
                    listener.onSmsClick();
                    return;
                case R.id.memberSevenGift:
                    listener.onGiftClick();
                    return;
                case R.id.new_badge:
                    listener.onNewBadgeClick();
                    return;
                case R.id.new_store:
                // The guest and logged-in new-store rows share one callback.
                case R.id.new_store_for_guest:
                    listener.onNewStoreClick();
                    return;
                case R.id.product_list:
                // Both product-list rows share the callback and the products event.
                case R.id.product_list_for_guest:
                    listener.onProductListClick();
                    // イベント送信
                    activity.getSEJApplication().trackEvent(activity.getString(R.string.event_category_slide_menu), activity.getString(R.string.event_action_products_btn), null);
                    return;
                case R.id.topics:
                case R.id.topics_for_guest:
                    listener.onTopicsClick();
                    return;
                case R.id.app_settings:
                    listener.onAppSettingsClick();
                    return;
                case R.id.contractAgreement:
                    listener.onContractAgreementClick();
                    return;
                case R.id.contractAgreement7Id:
                    listener.onContractAgreement7IdClick();
                    // break, not return, so onMenuItemFinished follows.
                    break;
                case R.id.introduction:
                    listener.onIntroductionClick();
                    return;
                case R.id.app_guide:
                    listener.onAppGuideClick();
                    return;
                case R.id.seven_now:
                    listener.onSevenNowClick();
                    return;
                case R.id.loginSetting:
                    listener.onLoginSettingClick();
                    return;
                case R.id.facebook:
                    listener.onFacebookClick();
                    return;
                case R.id.twitter:
                    listener.onTwitterClick();
                    return;
                case R.id.instagram:
                    listener.onInstagramClick();
                    return;
                case R.id.faq:
                    listener.onFaqClick();
                    return;
                case R.id.review:
                    listener.onReviewClick();
                    return;
                case R.id.sectionSns:
                    // A visible openSns means the section is collapsed, so the tap expands it, and
                    // vice versa.
                    setSnsExpanded(findViewById(R.id.openSns).getVisibility() == View.VISIBLE);
                    return;
                case R.id.logout:
                    listener.onLogoutClick();
                    return;
                case R.id.clearCaches:
                    listener.onClearCachesClick();
                    return;
                // LINE ID 連携
                case R.id.line_id_link:
                    listener.onLineIdLinkClick();
                    return;
                case R.id.line:
                    listener.onLineClick();
                    return;
                case R.id.smartphonePrepaid:
                    listener.onSmartphonePrepaidClick();
                    return;
                case R.id.license:
                    listener.onLicenseClick();
                    // break, so the license row also ends with onMenuItemFinished.
                    break;
                default:
                    return;
            }
            // Reached only by the three breaking cases above. An exception in their callback skips
            // it.
            listener.onMenuItemFinished();
        } catch (Exception e) {
            // Any exception from a callback or tracker is logged and swallowed, so the menu stays
            // usable after a failing handler.
            Log.e(logTag, "Exception:" + e.toString());
        } finally {
        }
    }

    public void setSmsView(boolean isVisible){
        // Unlike the constructor's login checks, these setters do not look at loggedIn. For
        // example, setLineIdLinkView(true) shows the LINE ID link row even when logged out.
        findViewById(R.id.memberSMS).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setGiftView(boolean isVisible){
        findViewById(R.id.memberSevenGift).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setMgmView(boolean isVisible){
        // The "Mgm" flag controls the introduction row.
        findViewById(R.id.introduction).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setLineIdLinkView(boolean isVisible){
        findViewById(R.id.line_id_link).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    // LINE 公式アカウント
    public void setLineView(boolean isVisible){
        // Calling setSnsExpanded afterwards recomputes this row from the setting and login state
        // and can override this value.
        findViewById(R.id.line).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setNetShoppingNewView(boolean isVisible){
        // Controls the net-shopping row, whose taps reach onNetShoppingClick.
        findViewById(R.id.memberSevenNetShoppingNew).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
