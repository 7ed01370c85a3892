/*
 * Shared behaviour of the app's activities: loading views, a periodic app property refresh,
 * maintenance and update dialogs, deep link dispatch, SSO URL opening and API error handling.
 * Property state flows from runGetPropertyApi or the cache into handleAppPropertyUpdate, and
 * refreshHandler reposts one shared runnable until the cache expires; onPause stops it and
 * onResume restarts it. Auth failures open AgreementFragment with 299 or 198; onActivityResult
 * sets a pending flag and onResume replays the stored SSO open or the saved API request. Dialog
 * results return through onResult by request code.
 */
package jp.co.sellalix.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import com.squareup.picasso.Callback;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.PropertyListener;
import app.api.layout.PropertyLoader;
import app.api.login.RegistLogout;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.member.token.OmniTokenRepublishTask;
import app.member.token.SsoAuthUrlRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.io.Serializable;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.ModalLauncher;
import jp.co.sellalix.app.common.ReloadListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.exception.CenterLogoutException;
import jp.co.sellalix.app.fragment.SecureScreenListener;
import jp.co.sellalix.app.fragment.WebFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.agreement.LoginModeSelectFragment;
import jp.co.sellalix.app.fragment.coupon.CouponMultipleUseFragment;
import jp.co.sellalix.app.fragment.coupon.CouponUseFragment;
import jp.co.sellalix.app.fragment.linelink.LineIdLinkFragment;
import jp.co.sellalix.app.fragment.myseven.InducedModalFragment;
import jp.co.sellalix.app.fragment.myseven.MemberBarcodeFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeAchieveFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.badge.BadgeAchieveInfo;
import jp.co.sellalix.app.util.ReviewHelper;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

public class BaseActivity extends AppCompatActivity
        implements
        ApiResponseListener,
        ReloadListener,
        ActivityResultCallback,
        SEJApplication.BadgeListener,
        SecureScreenListener {
    /**
     * Static, so every BaseActivity instance shares one agreement state. launchAgreementScreen
     * fills it from an auth exception, onActivityResult replaces it with the screen's returned
     * value, and onSaveInstanceState writes it out.
     */
    protected static ReAgreeVersion agreeVersion = new ReAgreeVersion();
    /**
     * Created lazily in scheduleRefresh. onResult, showErrorMessage, handleAppPropertyUpdate and
     * the property callbacks post to it, so they assume onResume has already run.
     */
    private Handler refreshHandler;
    /**
     * Created in onResume and reused afterwards.
     */
    private Handler uiHandler;
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Read in onCreate from the show_badge_achieve intent extra, defaulting to true, also when
     * there is no intent.
     */
    private boolean badgeAchieveEnabled;
    private Runnable refreshRunnable;
    /**
     * Request code of the API call to replay after the agreement screen returns with 198. Zero or
     * less means there is nothing to replay.
     */
    private int pendingCallbackId;
    /**
     * Set by onActivityResult for 299. onResume then replays the SSO open held in the pending
     * fields.
     */
    private boolean pendingRetry;
    /**
     * Set by onActivityResult for 198. onResume then calls retryWithOmniToken.
     */
    private boolean pendingAgreementRetry;
    /**
     * Requests registered through putPendingCallback, keyed by request code, so that
     * retryWithOmniToken can run one again.
     */
    private SparseArray<AppCenterApiRequest> pendingCallbacks;
    /**
     * True between onPause and onResume. While it holds, the refresh runnable does nothing and
     * onResponseError shows no dialog.
     */
    private boolean paused = false;

    /**
     * Blocks onBackPressed while true. It changes only through setLoading and is separate from the
     * loading views that setLoadingState drives.
     */
    private boolean loading;
    /**
     * These pending fields hold the arguments of an SSO open that failed with an RC/FC auth error,
     * so that onResume can replay it.
     */
    protected CallTarget pendingCallType;
    protected String pendingUrl;
    protected int pendingBrowserOrWebView;
    protected String pendingTitle;
    protected String pendingLabel;
    protected String pendingOpenIndicator;
    protected OmniResultCallback<SSOAuthUrlCoordinateOVO> pendingCallback;
    protected String pendingSubject;

    /**
     * Static flags shared by all activities. This class only sets and reads them through the
     * static accessors.
     */
    private static boolean sessionExpired = false;
    private static boolean restartFlag = false;
    private static boolean guestMode = false;

    public static void setGuestMode(boolean guestMode) {
        BaseActivity.guestMode = guestMode;
    }

    private void postUiRunnable(Runnable runnable) {
        // Dialogs are posted 300 ms later. uiHandler is null until the first onResume, so this
        // must not be called before then.
        uiHandler.postDelayed(runnable, 300);
    }

    public static boolean getRestartFlag() {
        return restartFlag;
    }

    public static boolean isSessionExpired() {
        return sessionExpired;
    }

    private void startActivityInternal(int requestCode, Class fragmentClass, Bundle arguments, boolean modal, int flags) {
        ModalLauncher.startModal(this, requestCode, fragmentClass, arguments, modal, flags);
    }

    public static boolean isGuestMode() {
        return guestMode;
    }

    private void showPendingBadgeAchieve() {
        // Barcode and coupon screens never show badge popups.
        if (isLaunchedForSpecialFragment()) return;
        SEJApplication app = getSEJApplication();
        String loginToken = app.getLoginToken();
        // The listener is set only for a logged-in user with a token and badge popups enabled.
        // onPause clears it under the same conditions, so only a resumed activity stays
        // registered.
        if (AppPreferences.isLoggingIn(app) && badgeAchieveEnabled && loginToken != null) {
            app.setBadgeListener(this);
            if (app.isBadgeChecking() && !app.isLegacyRank()) {
                app.refreshBadges();
            }
        }
    }

    private boolean isLaunchedForSpecialFragment() {
        Bundle bundle = getIntent().getExtras();
        // The fragmentClass extra is compared by canonical name. A missing bundle or extra gives
        // false.
        Serializable fragmentClass = bundle != null ? bundle.getSerializable("fragmentClass") : null;
        return fragmentClass != null
                && (((Class) fragmentClass).getCanonicalName().equals(MemberBarcodeFragment.class.getCanonicalName())
                || ((Class) fragmentClass).getCanonicalName().equals(CouponUseFragment.class.getCanonicalName())
                || ((Class) fragmentClass).getCanonicalName().equals(CouponMultipleUseFragment.class.getCanonicalName()));
    }

    public static void setRestartFlag(boolean restartFlag) {
        BaseActivity.restartFlag = restartFlag;
    }

    public static void setSessionExpired(boolean sessionExpired) {
        BaseActivity.sessionExpired = sessionExpired;
    }

    /**
     * The toolbar is hidden with GONE, so its space collapses. The app bar is expanded or
     * collapsed with animation. Either view may be absent.
     */
    public void setToolbarShown(boolean shown) {
        if (hasToolbar()) {
            getToolbar().setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (hasAppBarLayout()) {
            getAppBarLayout().setExpanded(shown, true);
        }
    }

    protected void putPendingCallback(int requestCode, AppCenterApiRequest request) {
        // pendingCallbacks is created in onCreate, so this needs onCreate to have run. A second
        // request with the same code replaces the first.
        pendingCallbacks.put(requestCode, request);
    }

    protected boolean isWebViewRestricted(String url) {
        // A null url or a missing application counts as restricted, so callers fall back to the
        // browser path. There openUrlInternal drops the invalid URL.
        if (url == null || getSEJApplication() == null) return true;
        return getSEJApplication().getAppProperty().shouldShowBrowserByWebViewRestricted(url);
    }

    /**
     * Hides both the inline progress and the full-screen loading view, whichever exist. The
     * loading flag that blocks back press is left unchanged.
     */
    public void hideLoading() {
        if (findViewById(R.id.loadingProgress) != null) {
            findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        }
        if (findViewById(R.id.fullScreenLoading) != null) {
            findViewById(R.id.fullScreenLoading).setVisibility(View.GONE);
        }

        Logger.logInfo("endLoading() by " + getClass().getSimpleName());
    }

    protected void showBadgeAchieve(@NonNull BadgeAchieveInfo badge) {
        // The popup opens only after the badge image has loaded into the cache, so it appears with
        // its image. A load failure is only logged, and that badge is not shown.
        ImageLoader.loadWithCache(this, badge.badgeImgUrl, new Callback() {
            @Override
            public void onSuccess() {
                startActivityForResultFragment(296, BadgeAchieveFragment.class, BadgeAchieveFragment.createArguments(badge), -1);
            }

            @Override
            public void onError(Exception e) {
                Logger.logError(e);
            }
        });
    }

    protected void openInBrowser(String url, String title) {
        openUrl(url, false, null, title, "");
    }

    public void showLogoutModal() {
        // Replaces the task with the login mode selection. The modal starts without a transition,
        // then finishAffinity closes this activity and those below it with the same affinity.
        hideLoading();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ModalActivity.class);
        intent.putExtra("fragmentClass", LoginModeSelectFragment.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        setResult(RESULT_CANCELED);
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    protected void openUrl(String url, boolean isSsoRequired, CallTarget callType, String title, String eventLabel) {
        openUrlInternal(url, isSsoRequired, callType, title, eventLabel, false);
    }

    /**
     * setLoading(true) blocks back press during logout, and stopLoading switches to the inline
     * progress. The request uses code 398; onResponseSuccess and onResponseError both end in a
     * local logout and the login modal for it. If the request cannot be created, the same happens
     * at once.
     */
    protected void executeLogout() {
        setLoading(true);
        stopLoading();
        SEJApplication app = getSEJApplication();
        String loginToken = app.getLoginToken();

        try {
            RegistLogout.create(app, 398, loginToken, this);
        } catch (CenterLogoutException e) {
            Logger.logError(e);
            app.logout(this, false);
            showLogoutModal();
        }
    }

    /**
     * With SSO, the caller's title becomes the label and eventLabel becomes the subject of
     * openUrlWithSso, which always asks for the browser (mode 2). Without SSO, invalid URLs are
     * ignored and an analytics event is sent only when a title is given. clearIntent starts the
     * browser with CLEAR_TOP and NEW_TASK.
     */
    protected void openUrlInternal(String url, boolean isSsoRequired, CallTarget callType, String title, String eventLabel, boolean clearIntent) {
        if (isSsoRequired) {
            if (getSEJApplication().getLoginToken() == null || url == null) {
                // SSO needs both a login token and a URL. If either is missing, this throws
                // instead of requesting an auth URL.
                throw new NullPointerException();
            }
            openUrlWithSso(callType, url, 2, null, title, null, eventLabel);
        } else {
            Logger.logInfo("showBrowser without sso : " + url);
            if (!URLUtil.isValidUrl(url)) return;
            if (title != null) {
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_call_web_browser), getString(R.string.event_action_open_browser),
                        getString(R.string.event_label_format2, title, url));
            }
            Logger.logInfo("open browser : " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (clearIntent) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
    }

    /**
     * Runs the action stored by getPendingDeepLinkAction. Always returns true, including when there is no
     * action.
     */
    public boolean handleLinkType() {
        SEJApplication app = getSEJApplication();
        UrlUtils.DeepLinkAction action = app.getPendingDeepLinkAction();
        if (action == null) {
            return true;
        }
        String loginToken = app.getLoginToken();
        // needsRefresh is set for every pending action, including ones that end without opening
        // anything.
        if (this instanceof MainActivity) {
            ((MainActivity) this).needsRefresh = true;
        }
        switch (action) {
            case Oidc7Now:
                if (isNetworkConnected()) {
                    // Logged in: the target URL is parked in app.lastUrl, and app.openChromeTab
                    // opens the state issue URL with a deepLink back to the app's oidc-state host;
                    // the OidcState and OidcSso branches below continue from there. Logged out:
                    // the sso-off URL opens directly in the browser, here with clearIntent.
                    if (app.getLoginToken() != null) {
                        app.lastUrl = app.getAppProperty().getLinkURL(this, "oidc_universal_link", "7now_android_sso_on_url");
                        Uri uri = Uri.parse(app.getAppProperty().getLinkURL("oidc_state_issue_url")).buildUpon()
                                .appendQueryParameter("appid", "idp_oidc")
                                .appendQueryParameter("deepLink", getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_oidc_state))
                                .build();
                        app.openChromeTab(uri.toString());
                    } else {
                        openUrlInternal(app.getAppProperty().getLinkURL(this, "oidc_universal_link", "7now_android_sso_off_url"), false, null, null, "", true);
                    }
                } else {
                    // Offline, only a network error dialog appears; its result listener does
                    // nothing.
                    ErrorDialogFragment.showNetworkErrorDialog(getSupportFragmentManager(), (requestCode, resultCode, data) -> {
                    });
                }
                return true;
            case OidcRegister:
                if (isNetworkConnected()) {
                    if (app.getLoginToken() != null) {
                        // Same flow as Oidc7Now, but the logged-out URL opens through
                        // openInBrowser without clearIntent.
                        app.lastUrl = app.getAppProperty().getLinkURL(this, "oidc_universal_link", "register_android_sso_on_url");
                        Uri uri = Uri.parse(app.getAppProperty().getLinkURL("oidc_state_issue_url")).buildUpon()
                                .appendQueryParameter("appid", "idp_oidc")
                                .appendQueryParameter("deepLink", getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_oidc_state))
                                .build();
                        app.openChromeTab(uri.toString());
                    } else {
                        openInBrowser(app.getAppProperty().getLinkURL(this, "oidc_universal_link", "register_android_sso_off_url"), null);
                    }
                } else {
                    ErrorDialogFragment.showNetworkErrorDialog(getSupportFragmentManager(), (requestCode, resultCode, data) -> {
                    });
                }
                return true;
            case OidcIyns:
                if (isNetworkConnected()) {
                    if (app.getLoginToken() != null) {
                        // Same flow for the iyns links.
                        app.lastUrl = app.getAppProperty().getLinkURL(this, "oidc_universal_link", "iyns_android_sso_on_url");
                        Uri uri = Uri.parse(app.getAppProperty().getLinkURL("oidc_state_issue_url")).buildUpon()
                                .appendQueryParameter("appid", "idp_oidc")
                                .appendQueryParameter("deepLink", getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_oidc_state))
                                .build();
                        app.openChromeTab(uri.toString());
                    } else {
                        openInBrowser(app.getAppProperty().getLinkURL(this, "oidc_universal_link", "iyns_android_sso_off_url"), null);
                    }
                } else {
                    ErrorDialogFragment.showNetworkErrorDialog(getSupportFragmentManager(), (requestCode, resultCode, data) -> {
                    });
                }
                return true;
            case OidcState:
                if (!isNetworkConnected()) {
                    ErrorDialogFragment.showNetworkErrorDialog(getSupportFragmentManager(), (requestCode, resultCode, data) -> {
                    });
                } else if (loginToken != null) {
                    // The state query parameter is passed as the SSO subject with CALL_IDP_OIDC,
                    // which always requests an auth URL. The result opens through
                    // app.openChromeTab with a deepLink to the oidc-sso host. Request errors are
                    // handled by openUrlInternalWithSso's own dialogs, and failures while building
                    // the URL are swallowed.
                    String state = app.getDeepLinkUri().getQueryParameter("state");
                    Logger.logInfo("[OIDC] OidcState state = " + state);
                    this.openUrlInternalWithSso(CallTarget.CALL_IDP_OIDC, null, 2, null, null, null, state,
                            new OmniResultCallback<SSOAuthUrlCoordinateOVO>() {
                                @Override
                                public void onError(SSOAuthUrlCoordinateOVO result, MbaasException e) {
                                }

                                @Override
                                public void onComplete(SSOAuthUrlCoordinateOVO result, MbaasException e) {
                                    Logger.logInfo("SEJOmniCallback.onComplete");
                                    try {
                                        String url = result.getSsoAuthUrl();
                                        String callback = getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_oidc_sso);
                                        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("deepLink", callback).build();
                                        app.openChromeTab(uri.toString());
                                    } catch (Exception e2) {
                                    }
                                }
                            });
                }
                return true;
            case OidcSso:
                if (!isNetworkConnected()) {
                    ErrorDialogFragment.showNetworkErrorDialog(getSupportFragmentManager(), (requestCode, resultCode, data) -> {
                    });
                } else if (loginToken != null) {
                    // Opens the URL parked by the Oidc branches once, then clears it. clearIntent
                    // is used only when it is the 7now sso-on URL. If no URL is parked, nothing
                    // opens.
                    String url = app.lastUrl;
                    if (url != null) {
                        String sevenNowUrl = app.getAppProperty().getLinkURL(this, "oidc_universal_link", "7now_android_sso_on_url");
                        boolean clearIntent = url.equals(sevenNowUrl);
                        openUrlInternal(app.lastUrl, false, null, null, "", clearIntent);
                        app.lastUrl = null;
                    }
                }
                return true;
            case LineLink:
                // LINE linking and topics links act only when logged in.
                if (loginToken != null) {
                    startFragment(323, LineIdLinkFragment.class);
                }
                return true;
            case TopicsLink:
                if (loginToken != null) {
                    String topicsUrl = app.getDeepLinkUri().getQueryParameter("url");
                    try {
                        Uri link = Uri.parse(topicsUrl);
                        // A restricted or missing topics URL opens nothing. This differs from
                        // openWebFragment, which falls back to the browser.
                        if (isWebViewRestricted(topicsUrl)) return true;
                        app.sendGaHitOrScreen(getString(R.string.event_category_call_deep_link), getString(R.string.event_action_open_topics_link), topicsUrl);
                        openWebViewWithUrl(link.toString(), "", "", null, false);
                    } catch (Exception ignore) {
                    }
                }
                return true;
            case Nanaco:
                // Nanaco works without login. The pre-deeplink preferences are recorded and
                // clear-view is set, which makes startFragmentWithBundle open the web view
                // modally.
                String url = app.getAppProperty().getLinkURL(app, "7id_omni7_change_nanaco");
                AppPreferences.setPreDeeplinkInfoClearView(app, true);
                AppPreferences.setPreDeeplinkInfo(app, "7id_omni7_change_nanaco");
                AppPreferences.setPreDeeplinkInfoUrl(app, url);
                AppPreferences.setPreDeeplinkInfoCellTypeText(app, "");
                openUrlFragment(app.getEncodedLinkUrl(url));
                return true;
        }
        return true;
    }

    public AppBarLayout getAppBarLayout() {
        return hasAppBarLayout() ? (AppBarLayout) findViewById(R.id.appBarLayout) : null;
    }

    protected boolean openMyAccount() {
        startActivityInternal(197, InducedModalFragment.class, InducedModalFragment.createArguments(""), true, 0);
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Dialog results by request code: 3 with RESULT_OK needs nothing; 2 when cancelled goes to
        // handleNetworkError; any other result for 2 or 3 reloads the property with full-screen
        // loading; 295 waits 30 s on the refresh runnable; 297 and 298 log out. Example: a
        // recommended update (3) dismissed without OK reloads the property, and since the shown
        // flag is set, that dialog is skipped this time.
        if (requestCode != 3 || resultCode != RESULT_OK) {
            if (requestCode == 2 && resultCode == RESULT_CANCELED) {
                handleNetworkError(2);
            } else if (requestCode != 2 && requestCode != 3) {
                if (requestCode == 295) {
                    refreshHandler.postDelayed(getRefreshRunnable(), 30000);
                } else if (requestCode == 298 || requestCode == 297) {
                    executeLogout();
                }
            } else {
                setLoadingState(true);
                runGetPropertyApi();
            }
        }
    }

    protected boolean openMemberFragment() {
        SEJApplication app = (SEJApplication) getApplication();
        String barcode = app.getBarcodeNo();
        // The barcode screen opens modally with request 197. With no stored barcode this returns
        // false, which handleNetworkError uses to decide whether to reload the property.
        if (!TextUtils.isEmpty(barcode)) {
            startActivityInternal(197, MemberBarcodeFragment.class, MemberBarcodeFragment.createArguments(barcode), true, 0);
            return true;
        }
        return false;
    }

    @Override
    public void onMaintenance(int requestCode) {
        // Maintenance hides loading and reloads the property. The handling of that reply shows the
        // maintenance dialog if the flag is set.
        hideLoading();
        runGetPropertyApi();
    }

    protected void startFragment(int requestCode, Class fragmentClass) {
        startFragmentWithBundle(requestCode, fragmentClass, new Bundle());
    }

    protected void startFragmentWithBundle(int requestCode, Class fragmentClass, Bundle argument) {
        // A pending clear-view deep link forces a modal launch; otherwise the fragment opens
        // non-modally.
        if (AppPreferences.isPreDeeplinkInfoClearView(this)) {
            startActivityInternal(requestCode, fragmentClass, argument, true, 0);
        } else {
            startActivityInternal(requestCode, fragmentClass, argument, false, 0);
        }
    }

    protected String getAppBaseUrl() {
        return getSEJApplication().getLoginStateLabel();
    }

    protected void openWebFragment(Bundle args) {
        // Restricted URLs open in the external browser; others open WebViewFragment with request
        // code 0. Bundles without a url key are ignored.
        if (args != null && args.containsKey("url")) {
            String url = args.getString("url");
            if (isWebViewRestricted(url)) {
                Logger.logInfo("The URL is restricted to show WebView: " + url);
                openInBrowser(url, null);
            } else {
                startFragmentWithBundle(0, WebViewFragment.class, args);
            }
        }
    }

    protected Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    protected void openUrlFragment(String url) {
        if (url == null) return;
        Bundle args = WebViewFragment.createArgs(this, url);
        openWebFragment(args);
    }

    protected void openWebViewFragment(Bundle args, String title) {
        if (args != null && args.containsKey("url")) {
            String url = args.getString("url");

            // Same check as openWebFragment, but the title goes to the browser analytics event,
            // and allowed URLs open WebFragment.
            if (isWebViewRestricted(url)) {
                Logger.logInfo("The URL is restricted to show WebView: " + url);
                openInBrowser(url, title);
            } else {
                startFragmentWithBundle(0, WebFragment.class, args);
            }
        }
    }

    public ReAgreeVersion getAgreeVersion() {
        return agreeVersion;
    }

    protected void openWebViewWithUrl(String url, String rshpMstnwNo, String title, String eventLabel, boolean autoLink) {
        Bundle args = WebFragment.newArguments(this, url, rshpMstnwNo, eventLabel, autoLink, true, false);
        openWebViewFragment(args, title);
    }

    public String getSEJVersion() {
        if (agreeVersion == null) return null;
        return agreeVersion.getSEJVersion();
    }

    public void checkAgreementThen(Function0<Unit> function) {
        SEJApplication app = getSEJApplication();
        // PayPay authentication comes from the SDK singleton. When it is authenticated and
        // offline, the function runs at once with no property or agreement check.
        boolean paypayEnabled = PayPay.INSTANCE.isAuthenticated();

        if (paypayEnabled && !isNetworkConnected()) {
            function.invoke();
            return;
        }

        String loginToken = app.getLoginToken();
        // This activity is passed both as the callback's activity and as its host.
        AgreementCheckCallback callback = new AgreementCheckCallback(this, app, paypayEnabled, function, loginToken, this);
        PropertyLoader.create(this, 0, callback);
    }

    public String getSevenIdVersion() {
        if (agreeVersion == null) return null;
        return agreeVersion.getSevenIdVersion();
    }

    /**
     * Checks the cached property in this order: maintenance, force update, then a recommended
     * update not yet shown. It returns true when one of them was handled, so callers skip
     * scheduling the next refresh. Barcode and coupon screens get no dialog; they hide loading and
     * retry through the refresh runnable after 300000 ms (5 minutes). Elsewhere, full-screen
     * loading and the back-press block stay on behind the dialog.
     */
    public boolean handleAppPropertyUpdate() {
        AppProperty property = getSEJApplication().getAppProperty();

        if (property.getMaintenanceFlg()) {
            // メンテナンス
            if (isLaunchedForSpecialFragment()) {
                hideLoading();
                refreshHandler.postDelayed(getRefreshRunnable(), 300000);
            } else {
                postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String title = property.getMaintenanceTitle();
                        String message = property.getMaintenanceMessage();
                        // Request code 2 is the one onResult and handleNetworkError treat as the
                        // maintenance reload.
                        ErrorDialogFragment.showPropertyErrorWithoutPositive(
                                2,
                                title, message, BaseActivity.this, BaseActivity.this);
                    }
                });
                setLoading(true);
                setLoadingState(true);
            }
            return true;
        }

        if (property.getForceUpdateFlg()) {
            // 強制アップデート
            if (isLaunchedForSpecialFragment()) {
                hideLoading();
                refreshHandler.postDelayed(getRefreshRunnable(), 300000);
            } else {
                postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Force update uses code 4. onResult ignores 4, while handleNetworkError
                        // reloads the property for it.
                        ErrorDialogFragment.showPropertyErrorWithMessage(4, property.getForceUpdateTitle(), property.getForceUpdateMessage(), BaseActivity.this);
                    }
                });
                setLoading(true);
                setLoadingState(true);
            }

            return true;
        }

        // Skipped once the application's recommended-update flag is set. The dialog runnable sets that flag,
        // so the recommended update shows at most once while the flag holds.
        if (property.getRecommendUpdateFlg() && !getSEJApplication().isRecommendUpdateShown()) {
            postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    ErrorDialogFragment.showPropertyErrorDialog(
                            3,
                            property.getRecommendUpdateTitle(),
                            property.getRecommendUpdateMessage(),
                            BaseActivity.this,
                            BaseActivity.this, true);
                    getSEJApplication().setRecommendUpdateShown(true);
                }
            });
            setLoading(true);
            setLoadingState(true);
            return true;
        }

        return false;
    }

    protected Runnable getRefreshRunnable() {
        // Created once and reused, so removeCallbacks in removeRefreshCallback matches the posted
        // instance. Each run does nothing while paused, reloads the property once the cache has
        // expired, or waits the remaining time. Example: with 120000 ms left it reposts itself for
        // two minutes.
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (paused)
                        return;
                    long remainingMillis = getSEJApplication().getRefreshRemainingMillis();
                    if (remainingMillis <= 0L) {
                        runGetPropertyApi();
                    } else {
                        refreshHandler.postDelayed(this, getSEJApplication().getRefreshRemainingMillis());
                    }
                }
            };
        }
        return refreshRunnable;
    }

    public void showAuthError(int requestCode, MbaasAuthException ex) {
        // Passes errorTag 0, since no saved API request is involved.
        launchAgreementScreen(requestCode, ex, 0);
    }

    @Override
    public void onNetworkError(int requestCode) {
        // The default error uses the content fragment manager, so it attaches inside the main
        // fragment when there is one.
        hideLoading();
        ErrorDialogFragment.showDefaultError(getContentFragmentManager());
    }

    public void launchAgreementScreen(int requestCode, MbaasAuthException ex, int errorTag) {
        // The display division, registration type and auth pattern of the exception go into the
        // shared agreeVersion, and the agreement arguments are built from it. onActivityResult for
        // 198 reads a request code back through AgreementFragment.getApiRequestCode to find the
        // request to replay.
        agreeVersion.setAgreementDispDivision(ex.getAgreementDispDivision());
        agreeVersion.setMemberRegistrationType(ex.getMemberRegistrationType());
        agreeVersion.setMemberAuthPatternNo(ex.getMemberAuthPatternNo());

        setLoadingState(true);
        startActivityForResultFragment(requestCode, AgreementFragment.class, AgreementFragment.createReAgreeArgumentsWithCode(agreeVersion, errorTag), -1);
    }

    public SEJApplication getSEJApplication() {
        return (SEJApplication) getApplication();
    }

    public void setFullScreen(boolean fullScreen) {
        if (getWindow() == null) return;
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public FragmentManager getContentFragmentManager() {
        // The main fragment's child manager, when there is one, holds the nested pages.
        // onBackPressed and closeSubScreens pop this manager.
        FragmentManager defaultFm = getSupportFragmentManager();
        Fragment mainContent = getMainFragment();
        return mainContent != null ? mainContent.getChildFragmentManager() : defaultFm;
    }

    protected void startActivityForResultFragment(int requestCode, Class fragmentClass, Bundle argument, int flag) {
        // Always modal. The flag is passed to ModalLauncher; the callers here pass -1.
        startActivityInternal(requestCode, fragmentClass, argument, true, flag);
    }

    public SEJToolbar getToolbar() {
        return hasToolbar() ? (SEJToolbar) findViewById(R.id.toolbar) : null;
    }

    public void clearSession() {
        // clearSession and restartSession both record the location permission as set. They differ
        // only in whether page listeners are told to refresh or to pause.
        AppPreferences.setLocationPermissionSet(this);
        getSEJApplication().notifyPageListenersRefresh();
    }

    public void stopLoading() {
        // setLoadingState(false) switches to the inline progress view rather than hiding it;
        // hideLoading hides both views.
        setLoadingState(false);
    }

    @Override
    public void onBadgeAchieved(BadgeAchieveInfo badge) {
        showBadgeAchieve(badge);
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        // Only the logout request (398) is handled here. The session logout runs next, and both
        // its success and its failure end in the local logout and the login modal.
        if (requestCode == 398) {
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onComplete(MbaasMember mbaasMember, MbaasException e) {
                    getSEJApplication().logout(BaseActivity.this, false);
                    showLogoutModal();
                }

                @Override
                public void onError(MbaasMember t, MbaasException e) {
                    getSEJApplication().logout(BaseActivity.this, false);
                    showLogoutModal();
                }
            });
        }
    }

    public void showErrorMessage(String msg) {
        SEJApplication app = getSEJApplication();
        // With a cached, unexpired property, the message is not shown. The cached state is checked
        // again, and if nothing blocks, the refresh runs after the refresh_property_duration
        // resource. Without such a property, after 300 ms, barcode and coupon screens retry
        // silently in 30 s, while other screens get network dialog 295.
        if (app.hasAppProperty() && app.getRefreshRemainingMillis() > 0) {
            if (handleAppPropertyUpdate()) {
                setLoading(true);
                setLoadingState(true);
            } else {
                refreshHandler.postDelayed(getRefreshRunnable(), getResources().getInteger(R.integer.refresh_property_duration));
                hideLoading();
                setLoading(false);
            }
        } else {
            postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isLaunchedForSpecialFragment()) {
                        refreshHandler.postDelayed(getRefreshRunnable(), 30000);
                    } else {
                        ErrorDialogFragment.showNetworkErrorIfNeeded(295, BaseActivity.this, getSupportFragmentManager(), msg, getResources());
                    }
                }
            });

        }
    }

    /**
     * The flag picks which view shows. True shows the full-screen loading and hides the inline
     * progress; false shows the inline progress and hides the full-screen view. If the view to
     * show is missing, nothing changes.
     */
    public void setLoadingState(boolean loading) {
        Logger.logInfo("startLoading(" + loading + ") by " + getClass().getSimpleName());

        View loadingProgress = findViewById(R.id.loadingProgress);
        View fullScreenLoading = findViewById(R.id.fullScreenLoading);
        if (!loading && loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
            if (fullScreenLoading != null) {
                findViewById(R.id.fullScreenLoading).setVisibility(View.GONE);
            }
        } else if (loading && fullScreenLoading != null) {
            fullScreenLoading.setVisibility(View.VISIBLE);
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }

    public void restartSession() {
        AppPreferences.setLocationPermissionSet(this);
        getSEJApplication().notifyPageListenersPause();
    }

    protected void removeRefreshCallback() {
        // There is nothing to remove before scheduleRefresh has created the handler.
        if (refreshHandler == null)
            return;
        refreshHandler.removeCallbacks(getRefreshRunnable());
    }

    public boolean hasAppBarLayout() {
        return findViewById(R.id.appBarLayout) != null && findViewById(R.id.appBarLayout) instanceof AppBarLayout;
    }

    public void setAgreeVersion(ReAgreeVersion agreeVersion) {
        BaseActivity.agreeVersion = agreeVersion;
    }

    public boolean hasToolbar() {
        return findViewById(R.id.toolbar) != null && findViewById(R.id.toolbar) instanceof SEJToolbar;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isVersionOlder(String apiVersion) {
        // Compares the dot-separated numeric parts, in order, against the saved PayPay agreed
        // version. Anything it cannot compare counts as older: null on either side, a different
        // number of parts, or a non-numeric part. Example: saved 1.2 and fetched 1.10 compare 1
        // with 1, then 2 with 10, giving true. Saved 1.2 against 1.2.0 is true because the lengths
        // differ, and equal versions give false.
        if (apiVersion == null) return true;
        SEJApplication app = getSEJApplication();
        String localVersionString = AppPreferences.getPaypayAgreedVersion(app);
        if (localVersionString == null) return true;
        String[] localVersion = localVersionString.split("\\.");
        String[] fetchedVersion = apiVersion.split("\\.");
        if (localVersion.length != fetchedVersion.length) return true;
        try {
            for (int index = 0; index < localVersion.length; index++) {
                int localOption = Integer.parseInt(localVersion[index]);
                int fetchedOption = Integer.parseInt(fetchedVersion[index]);
                if (localOption < fetchedOption) return true;
                if (localOption > fetchedOption) return false;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    protected boolean isNetworkConnected() {
        Context context = getApplicationContext();
        // A missing context or connectivity service counts as offline.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            connected = true;
        }
        return connected;
    }

    @Override
    public void setSecure(boolean secureFlag) {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if (secureFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    protected boolean isPaused() {
        return paused;
    }

    /**
     * Hides loading, then opens the member barcode when one is stored. Only without a barcode do
     * codes 2 and 4 reload the property with full-screen loading.
     */
    public final void handleNetworkError(int requestCode) {
        hideLoading();
        if (!openMemberFragment()) {
            if (requestCode == 4 || requestCode == 2) {
                setLoadingState(true);
                runGetPropertyApi();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideLoading();

        // 299 marks an SSO replay and 198 an API request replay. Both take the agreement version
        // returned by the screen, and both replays run later in onResume.
        ReAgreeVersion agreementVersion = ReAgreeVersion.getSavedInfo(data);

        if (requestCode == 299) {
            setAgreeVersion(agreementVersion);
            pendingRetry = true;
        } else if (requestCode == 198) {
            setAgreeVersion(agreementVersion);
            pendingCallbackId = AgreementFragment.getApiRequestCode(data);
            pendingAgreementRetry = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }

        ReviewHelper.closeTargetWebView(this);
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            // Back is ignored while the loading flag is set. Otherwise the web view history goes
            // back first, then the nested back stack is popped, then the default handling runs.
            if (loading) return;
            FragmentManager fm = getContentFragmentManager();
            if (fm != null) {
                Fragment mainContent = getMainFragment();
                if (mainContent != null && mainContent instanceof WebViewFragment) {
                    WebViewFragment webFragment = (WebViewFragment) mainContent;
                    if (webFragment.canGoBack2()) {
                        webFragment.goBack2();
                        return;
                    }
                }

                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSEJApplication().addListener(this);
        badgeAchieveEnabled = getIntent() == null || getIntent().getBooleanExtra("show_badge_achieve", true);
        pendingCallbacks = new SparseArray<>();
        if (savedInstanceState != null) {
            // After a restore from saved state, the application reloads its login state.
            getSEJApplication().reloadLoginState();
        }
    }

    @Override
    protected void onDestroy() {
        getSEJApplication().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        String loginToken = getSEJApplication().getLoginToken();
        if (AppPreferences.isLoggingIn(getApplicationContext()) && badgeAchieveEnabled && loginToken != null) {
            getSEJApplication().setBadgeListener(null);
        }
        paused = true;
        super.onPause();
        // Stops the refresh loop; onResume restarts it through scheduleRefresh.
        removeRefreshCallback();
    }

    @Override
    protected void onResume() {
        boolean isFromBackground = getSEJApplication().isNotInForeground();
        Logger.logInfo("lifecycle " + getClass().getSimpleName() + ":onResume +isFromBackground:" + isFromBackground);

        super.onResume();

        // At most one replay runs per resume, with the SSO replay first; a pending API replay then
        // waits for a later resume. retryWithOmniToken copies pendingCallbackId before
        // republishing, so resetting it here does not affect that call.
        if (pendingRetry) {
            stopLoading();
            republishAndRetry(pendingCallType, pendingUrl, pendingBrowserOrWebView, pendingTitle, pendingLabel,
                    pendingOpenIndicator, getSEJVersion(), getSevenIdVersion(), pendingCallback, pendingSubject);
            pendingRetry = false;
        } else if (pendingAgreementRetry) {
            retryWithOmniToken();
            pendingAgreementRetry = false;
            pendingCallbackId = 0;
        }

        if (isFromBackground) {
            getSEJApplication().syncPopinfoPush();
        }

        if (uiHandler == null) {
            uiHandler = new Handler();
        }

        paused = false;
        // scheduleRefresh may show a maintenance or update dialog instead of restarting the
        // refresh loop.
        scheduleRefresh();
        showPendingBadgeAchieve();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        agreeVersion.saveInfo(outState);
        super.onSaveInstanceState(outState);
    }

    protected void retryWithOmniToken() {
        // Replays the API request registered under pendingCallbackId. Its omni token is
        // republished with the saved agreement versions, then the new token is stored and set on
        // the request, and the request runs again with the same code. A missing id, map or request
        // means no replay.
        if (pendingCallbackId <= 0)
            return;
        SparseArray<AppCenterApiRequest> callbacks = pendingCallbacks;
        if (callbacks == null) return;
        AppCenterApiRequest request = callbacks.get(pendingCallbackId);
        if (request == null) return;
        // Copied because onResume resets pendingCallbackId as soon as this method returns.
        final int codeRep = pendingCallbackId;
        OmniTokenRepublishTask
                .create(request.getOmniToken())
                .republish(getSEJVersion(), getSevenIdVersion(), new OmniResultCallback<RepublishOmniTokenOVO>() {
                    @Override
                    public void onError(RepublishOmniTokenOVO result, MbaasException e) {
                        hideLoading();
                        String message = ApiError.getExceptionMessage(BaseActivity.this, e);
                        // Relogin or nega-flag errors show dialog 297, whose result logs out.
                        // RC/FC errors reopen the agreement screen for the same request code, so
                        // the replay can happen again.
                        if (ApiError.isReloginRequired(e)) {
                            ErrorDialogFragment.showCommonErrorDialog(
                                    297,
                                    BaseActivity.this, getSupportFragmentManager(), message, false);
                        } else {
                            if (e instanceof MbaasAuthException) {
                                MbaasAuthException authEx = (MbaasAuthException) e;
                                if (ApiError.hasNegaFlag(authEx)) {
                                    ErrorDialogFragment.showCommonErrorDialog(
                                            297,
                                            BaseActivity.this, getSupportFragmentManager(), message, false);
                                    return;
                                }
                                if (ApiError.isRcOrFcPattern(authEx)) {
                                    launchAgreementScreen(198, authEx, codeRep);
                                    return;
                                }
                            }
                            ErrorDialogFragment.showCommonErrorMessage(getContentFragmentManager(), ApiError.getExceptionMessage(BaseActivity.this, e));
                        }
                    }

                    @Override
                    public void onComplete(RepublishOmniTokenOVO result, MbaasException e) {
                        hideLoading();
                        AppPreferences.setOmniToken(BaseActivity.this, result.getOmniToken());
                        request.setOmniToken(result.getOmniToken());
                        request.execute(codeRep);
                    }
                });
    }

    protected void openUrlWithSso(CallTarget callType, String url, int browserOrWebView, String title, String label, String openIndicator, String subject) {
        openUrlInternalWithSso(callType, url, browserOrWebView, title, label, openIndicator, subject, null);
    }

    public void openUrlInternalWithSso(CallTarget callType, String url, int browserOrWebView, String title, String label, String openIndicator,
                                       String subject, OmniResultCallback<SSOAuthUrlCoordinateOVO> callback) {
        // Ordinary calls skip SSO and open the raw URL when the browser is requested (mode 2) or
        // the URL is restricted. Mile and OIDC calls always request an SSO auth URL. Mode 1 means
        // the web view.
        if (callType != CallTarget.CALL_MILE && callType != CallTarget.CALL_IDP_OIDC && (browserOrWebView == 2 || isWebViewRestricted(url))) {
            Logger.logInfo("showBrowser without sso : " + url);
            openInBrowser(url, label);
            return;
        }

        SsoAuthUrlRequest.create(getSEJApplication().getLoginToken(), callType, url, subject)
                .coordinateAuthUrl(new OmniResultCallback<SSOAuthUrlCoordinateOVO>() {
                    @Override
                    public void onError(SSOAuthUrlCoordinateOVO result, MbaasException e) {
                        String message = ApiError.getExceptionMessage(getApplicationContext(), e);
                        if (ApiError.isReloginRequired(e)) {
                            ErrorDialogFragment.showCommonErrorDialog(297,
                                    BaseActivity.this, getSupportFragmentManager(), message, false);
                        } else if (ApiError.isSiteServiceCf(e)) {
                            republishAndRetry(callType, url, browserOrWebView, title, label, openIndicator, null, null, callback, subject);
                        } else {
                            ErrorDialogFragment.showCommonErrorMessage(getSupportFragmentManager(), message);
                            hideLoading();
                        }
                    }

                    @Override
                    public void onComplete(SSOAuthUrlCoordinateOVO result, MbaasException e) {
                        hideLoading();
                        // A supplied callback receives the result, and no screen is opened.
                        // Without one, mode 2 opens the browser, mode 1 a web view, and any other
                        // mode only hides loading.
                        if (callback != null) {
                            callback.onComplete(result, e);
                            return;
                        }
                        if (browserOrWebView == 2) {
                            Logger.logInfo("showBrowser with sso : " + result.getSsoAuthUrl());
                            openInBrowser(result.getSsoAuthUrl(), label);
                        } else if (browserOrWebView == 1) {
                            Logger.logInfo("showNewWebView with sso : " + result.getSsoAuthUrl());
                            if (TextUtils.isEmpty(result.getSsoAuthUrl())) return;
                            // The restriction check uses the original url, not the SSO auth URL.
                            if (isWebViewRestricted(url)) {
                                Logger.logInfo("The sso URL is restricted to show WebView: " + url);
                                openInBrowser(result.getSsoAuthUrl(), label);
                            } else {
                                // Without a title or label, the plain WebViewFragment is used;
                                // otherwise WebFragment receives the title and openIndicator.
                                if (title == null && label == null) {
                                    Bundle args = WebViewFragment.createArgs(BaseActivity.this, result.getSsoAuthUrl());
                                    startFragmentWithBundle(0, WebViewFragment.class, args);
                                } else {
                                    Bundle args = WebFragment.newArguments(BaseActivity.this, result.getSsoAuthUrl(), title, openIndicator, false, true, false);
                                    startFragmentWithBundle(0, WebFragment.class, args);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * 052 and login-required errors show dialog 298, and onResult logs out on its result. RC/FC
     * auth errors open the agreement screen with 198 and pass this requestCode as the replay id.
     * Other errors show no dialog while paused.
     */
    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo commonInfo, MbaasException e) {
        // A failed logout request still ends in a local logout and the login modal.
        if (requestCode == 398) {
            getSEJApplication().logout(this, false);
            showLogoutModal();
        } else if (ApiError.isError052(commonInfo)) {
            String message = ApiError.getDisplayMessage(this, resultCode, commonInfo);
            ErrorDialogFragment.showErrorWithTitleId(298, this, getSupportFragmentManager(), 0, message, false);
        } else if (ApiError.isLoginRequired(commonInfo)) {
            String message = ApiError.getDisplayMessage(this, resultCode, commonInfo);
            ErrorDialogFragment.showErrorWithTitleId(298, this, getSupportFragmentManager(), 0, message, false);
        } else {
            if (e instanceof MbaasAuthException) {
                MbaasAuthException authEx = (MbaasAuthException) e;
                if (ApiError.isRcOrFcPattern(authEx)) {
                    launchAgreementScreen(198, authEx, requestCode);
                    return;
                }
            }
            String errorMessage = ApiError.getDisplayMessage(this, resultCode, commonInfo);
            if (!paused) {
                ErrorDialogFragment.showCommonErrorMessage(getSupportFragmentManager(), errorMessage);
            }
        }
    }

    /**
     * Offline, it does nothing: no dialog appears and no retry is scheduled. A reply refreshes the
     * cached property; if nothing blocks, the next refresh is posted for the remaining lifetime
     * and loading is cleared. Maintenance, network and property errors all go to showErrorMessage
     * with a matching message.
     */
    public void runGetPropertyApi() {
        Logger.logInfo("runGetPropertyAPI at " + getClass().getSimpleName());
        if (this.isNetworkConnected()) {
            PropertyLoader.create(this, 0, new PropertyListener() {
                @Override
                public void onPropertyResponse(int requestCode, int responseCode, AppProperty property) {
                    Logger.logInfo("success GetPropertyAPI");
                    SEJApplication application = getSEJApplication();
                    if (application == null) return;
                    application.refreshAppProperty(property);
                    if (!handleAppPropertyUpdate()) {
                        refreshHandler.postDelayed(getRefreshRunnable(), application.getRefreshRemainingMillis());
                        hideLoading();
                        setLoading(false);
                    }
                }

                @Override
                public void onMaintenance(int requestCode) {
                    showErrorMessage(getString(R.string.appcenter_error_common));
                }

                @Override
                public void onNetworkError(int requestCode) {
                    showErrorMessage(getString(R.string.network_error_message));
                }

                @Override
                public void onPropertyError(int requestCode, int responseCode) {
                    String message = getString(R.string.appcenter_error_common);
                    if (getApplicationContext() != null) {
                        message = ApiError.getDisplayMessage(getApplicationContext(), responseCode, null);
                    }
                    showErrorMessage(message);
                }
            });
        }
    }

    protected void retryOpenUrl(CallTarget callType, String url, int browserOrWebView, String title, String label, String openIndicator, String subject) {
        republishAndRetry(callType, url, browserOrWebView, title, label, openIndicator, null, null, null, subject);
    }

    /**
     * Republishes the omni token from the login token, stores the new token and retries
     * openUrlInternalWithSso with the same arguments. RC/FC errors save the arguments and open the
     * agreement screen with 299, so onResume calls this again with the returned versions. Relogin
     * or nega-flag errors show dialog 297.
     */
    protected void republishAndRetry(final CallTarget callType, final String url, final int browserOrWebView, final String title, final String label,
                                     final String openIndicator, String sejVer, String sevenVer, final OmniResultCallback<SSOAuthUrlCoordinateOVO> callback,
                                     String subject) {
        OmniTokenRepublishTask.create(getSEJApplication().getLoginToken())
                .republish(sejVer, sevenVer, new OmniResultCallback<RepublishOmniTokenOVO>() {
                    @Override
                    public void onError(RepublishOmniTokenOVO result, MbaasException e) {
                        hideLoading();
                        String message = ApiError.getExceptionMessage(BaseActivity.this, e);
                        if (ApiError.isReloginRequired(e)) {
                            ErrorDialogFragment.showCommonErrorDialog(297,
                                    BaseActivity.this, getSupportFragmentManager(), message, false);
                        } else {
                            if (e instanceof MbaasAuthException) {
                                MbaasAuthException authEx = (MbaasAuthException) e;
                                if (ApiError.hasNegaFlag(authEx)) {
                                    ErrorDialogFragment.showCommonErrorDialog(297,
                                            BaseActivity.this, getSupportFragmentManager(), message, false);
                                    return;
                                }
                                if (ApiError.isRcOrFcPattern(authEx)) {
                                    // kept so that onResume can retry after the agreement screen
                                    pendingCallType = callType;
                                    pendingUrl = url;
                                    pendingBrowserOrWebView = browserOrWebView;
                                    pendingTitle = title;
                                    pendingLabel = label;
                                    pendingOpenIndicator = openIndicator;
                                    pendingCallback = callback;
                                    pendingSubject = subject;
                                    showAuthError(299, authEx);
                                    return;
                                }
                            }
                            ErrorDialogFragment.showCommonErrorMessage(getContentFragmentManager(), message);
                        }
                    }

                    @Override
                    public void onComplete(RepublishOmniTokenOVO result, MbaasException e) {
                        AppPreferences.setOmniToken(getApplicationContext(), result.getOmniToken());
                        openUrlInternalWithSso(callType, url, browserOrWebView, title, label, openIndicator, subject, callback);
                    }
                });
    }

    @Override
    public void onRetry() {
        // onRetry finishes this activity rather than reloading it.
        finish();
    }

    protected void scheduleRefresh() {
        if (refreshHandler == null) refreshHandler = new Handler();
        long delay = getSEJApplication().getRefreshRemainingMillis();
        // A negative remaining time is clamped to 0, so an expired cache refreshes at once. With a
        // cached, unexpired property and no error dialog showing, the cached state is checked
        // first, and a handled maintenance or update state leaves the loop stopped. Example: with
        // -5000 ms left, the delay is 0 and the runnable then calls runGetPropertyApi.
        delay = delay < 0 ? 0 : delay;

        boolean processShowError = true;
        SEJApplication app = getSEJApplication();
        if (app.hasAppProperty() && app.getRefreshRemainingMillis() > 0 && !ErrorDialogFragment.isErrorDialogShowing(getSupportFragmentManager())) {
            processShowError = !handleAppPropertyUpdate();
        }

        if (processShowError) {
            refreshHandler.postDelayed(getRefreshRunnable(), delay);
        }
    }

    public void requestLocationPermissions() {
        // Runtime permission requests exist from Android M on, here with request code 400. When
        // the permission is not denied, or on older versions, restartSession runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LocationUtils.isLocationPermissionDenied(this)) {
            requestPermissions(LOCATION_PERMISSIONS, 400);
        } else {
            restartSession();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Only MainActivity has a tab bar to show or hide.
     */
    public void setBottomNavVisible(boolean visible) {
    }

    /**
     * Drops the pages pushed over the main content.
     */
    public void closeSubScreens() {
        // This uses the content manager, so when there is a main fragment, only its nested back
        // stack is cleared.
        getContentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBadgeChanged(boolean isEarned) {
    }
}
