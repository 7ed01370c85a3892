/*
 * Supplies shared screen behavior: a toolbar rebuilt from overridable getters on each back stack
 * change, a loading indicator placed by subclass type, API, SSO and token error handling, logout,
 * link routing and Lorlevik ad events. Links enter through openUrlOrDeepLink, which starts a
 * native screen, the SSO path (openSsoUrlInternal, SsoAuthUrlRequest, createSsoCallback), a web
 * modal or the browser. When a call fails with the Rc or Fc pattern, its arguments or request code
 * are kept, AgreementFragment runs under request code 199 or 198, onActivityResult sets a flag,
 * and onResume republishes the Omni token and repeats the call. putCallback needs onCreate to have
 * run.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;
import app.api.banner.NotificationPermissionTask;
import app.api.login.RegistLogout;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.LogoutRequest;
import app.member.token.OmniTokenRepublishTask;
import app.member.token.SsoAuthUrlRequest;
import app.network.product.ServiceListFetcher;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalActivity;
import jp.co.sellalix.app.activity.ModalAnimationActivity;
import jp.co.sellalix.app.activity.SplashActivity;
import jp.co.sellalix.app.activity.TransModalActivity;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.ContentAreaTracker;
import jp.co.sellalix.app.common.ContentAreaTracker.ContentArea;
import jp.co.sellalix.app.common.UrlUtils.DeepLinkAction;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.common.UtmUrlHelper;
import jp.co.sellalix.app.exception.CenterLogoutException;
import jp.co.sellalix.app.fragment.biometric.BiometricPasswordFragment;
import jp.co.sellalix.app.fragment.biometrics.BiometricsProgressFragment;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.login.LoginModeSelectFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.fragment.introduction.IntroductionListFragment;
import jp.co.sellalix.app.fragment.menu.security.SecurityFragment;
import jp.co.sellalix.app.fragment.myseven.MemberBarcodeFragment;
import jp.co.sellalix.app.fragment.myseven.MySevenFragment;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeListFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.LorlevikContainerView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdView;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.dalronex.android.ext.sdk.PayPay;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * Base of the app's screens. It owns toolbar setup, the loading spinner, shared API and dialog
 * error handling, logout, the re-agreement and token-refresh retries, link routing and Lorlevik ad
 * tracking. Subclasses supply the title and the right button type.
 */
public abstract class BaseFragment extends Fragment implements ApiResponseListener, ActivityResultCallback {

    /**
     * Ad containers that trackLorlevikImpressions walks on each call; while this is null or empty
     * that method does nothing, so a screen showing ads must fill it before tracking starts.
     */
    protected LorlevikContainerView[] adContainers = null;
    /**
     * Tracker from ContentAreaTracker.getInstance; trackHomeContentScroll asks isTracked before
     * measuring an area and calls markTracked after sending its scroll event, so an area is not
     * reported again while the tracker still marks it.
     */
    protected ContentAreaTracker contentAreaTracker = ContentAreaTracker.getInstance();

    /**
     * Registered in onActivityCreated and removed in onDestroy; every push or pop recomputes the
     * toolbar, since getLeftButtonType depends on the back stack entry count and switches between
     * BACK and CLOSE or NONE.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            refreshToolbar();
        }
    };

    /**
     * Filled in onAttach only when the host context implements SecureScreenListener, and set back
     * to null in onDetach, so any use of it has to allow for null.
     */
    protected SecureScreenListener host;

    /**
     * The activity and URL are stored here by showBrowser when it asks for confirmation, because
     * the dialog's callback runs later and reads them from these fields rather than from the
     * call's arguments.
     */
    protected String browserUrl;
    protected Activity browserActivity;
    /**
     * Label of the calling screen; showBrowser stores it and uses it in the event label format
     * when a browser is opened, and a null value suppresses that event.
     */
    protected String callerScreenName;

    protected boolean isVisibleToUser;

    /**
     * Cached host activity, refreshed in onResume and openSsoUrlInternal and filled lazily by
     * startActivityForFragment; the SSO completion callback and openDetailFragment read this field
     * instead of calling getActivity.
     */
    private Activity currentActivity;

    /**
     * Arguments of an SSO open interrupted by re-agreement, replayed in onResume.
     */
    protected String savedUrl;
    protected String savedPaypayAmount;
    protected String savedPaypayPurpose;
    protected String savedSelectPaymentPurchaseAmount;
    protected String savedUserInfoAccessScope;

    protected boolean savedDim;
    protected boolean savedDisplayDeviceNavigationControl;
    protected boolean savedShowNewWindow;

    protected CallTarget savedCallType;
    protected int savedRequestCode;
    protected ResultCallback savedCallback;

    protected boolean isCreated;
    /** Set by a screen while its click handler starts another screen. */
    protected boolean isSpecialScreen;

    /**
     * True once startLoading ran its attached branch and false after endLoading did;
     * reloadIfLoading and refreshToolbarAndLoading use it to show or hide the indicator again, and
     * onStop to hide it when the screen leaves.
     */
    private boolean loading;
    /**
     * needsReauth replays the saved SSO open, and needsRelogin retries the AppCenterApiRequest under
     * pendingRequestCode. Both are set in onActivityResult and consumed in onResume.
     */
    private boolean needsReauth;
    private boolean needsRelogin;
    /**
     * Request code of the AppCenterApiRequest that retryRepublishToken repeats; 0 means none, and
     * onResume resets it to 0 right after starting the retry.
     */
    private int pendingRequestCode;
    /**
     * Request code to request map, created in onCreate; putCallback writes it and
     * retryRepublishToken reads it, so registering a request before onCreate has nothing to write
     * into.
     */
    private SparseArray<AppCenterApiRequest> pendingCallbacks;
    /**
     * Cleared by lockClicksBriefly and lockClicksLong, restored by their delayed runnable,
     * resetClickLock and onResume; the right toolbar button and openUrlOrDeepLink ignore taps
     * while it is false.
     */
    private boolean clickEnabled = true;
    /**
     * Window brightness saved by setScreenBrightnessMax(true) and written back by
     * setScreenBrightnessMax(false); the initial 1.0f is what a disable call writes when no enable
     * came first.
     */
    private float savedBrightness = 1.0f;

    /**
     * Wraps the target fragment class in a modal activity: the class goes under the
     * "fragmentClass" extra next to the given arguments, and startActivityForResult is called on
     * this fragment, so the result code comes back to this fragment's onActivityResult (198, 199,
     * 5001, 5002 and others).
     */
    private void startActivityForFragment(int requestCode, Class fragmentClass, Bundle args, boolean dim) {
        if(currentActivity == null) {
            currentActivity = getActivity();
        }
        Intent intent;
        // dim selects the translucent TransModalActivity; otherwise ModalActivity hosts the
        // fragment. startModalFragment passes true here and startModalForResult passes false.
        if (dim) {
            intent = new Intent(currentActivity, TransModalActivity.class);
        } else {
            intent = new Intent(currentActivity, ModalActivity.class);
        }
        intent.putExtra("fragmentClass", fragmentClass);
        intent.putExtras(args);

        startActivityForResult(intent, requestCode);
    }

    /**
     * True only inside a MainActivity whose sub page is shown; getLeftButtonType then offers BACK
     * even when this fragment's own back stack is empty.
     */
    private boolean isMainActivityReady() {
        return getActivity() != null && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).isSubPageShown();
    }

    /**
     * Caps horizontal fling speed at 10000 pixels per second and keeps the sign: a velocity of
     * -15000 becomes -10000, while 8000 returns false and the default fling runs. Setting this
     * listener replaces any fling listener the RecyclerView already had.
     */
    public static void limitHorizontalFling(RecyclerView rv) {
        rv.setOnFlingListener(new RecyclerView.OnFlingListener() {
            int maxFling = 10000;

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityX) > maxFling) {
                    // Math.signum gives -1.0, 0.0 or 1.0, so the product is exactly plus or minus
                    // maxFling; when rv.fling asks this listener again, that value is not above
                    // the limit and the second call returns false.
                    int correctedVelocityX = maxFling * (int) Math.signum(velocityX);
                    rv.fling(correctedVelocityX, velocityY);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Same cap as limitHorizontalFling, applied to the vertical velocity only; the horizontal
     * velocity passes through unchanged, for example (300, 25000) is replaced by (300, 10000).
     */
    public static void limitVerticalFling(RecyclerView rv) {
        rv.setOnFlingListener(new RecyclerView.OnFlingListener() {
            int maxFling = 10000;

            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (Math.abs(velocityY) > maxFling) {
                    int correctedVelocityY = maxFling * (int) Math.signum(velocityY);
                    rv.fling(velocityX, correctedVelocityY);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Republishes the Omni token for the login token and session password, then on success stores
     * the new token and runs openSsoUrlInternal again with the same arguments. It is reached from
     * createSsoCallback when the SSO error is the site service Cf case, and from onResume when
     * needsReauth replays an SSO open saved before re-agreement.
     */
    private void refreshOmniTokenAndRetry(final String url, final CallTarget callType,
                                          final int requestCode,
                                          final String paypayAmount, final String paypayPurpose,
                                          final String selectPaymentPurchaseAmount,
                                          final boolean dim,
                                          final boolean displayDeviceNavigationControl,
                                          final boolean showNewWindow,
                                          final ResultCallback callback,
                                          final String userInfoAccessScope) {
        if (getActivity() == null) {
            return;
        }

        OmniTokenRepublishTask.create(getUserKey())
                .republish(((BaseActivity) getActivity()).getSEJVersion(), getSessionPassword(), new OmniResultCallback<RepublishOmniTokenOVO>() {
                    @Override
                    public void onError(RepublishOmniTokenOVO args, MbaasException e) {
                        if (getActivity() == null) {
                            return;
                        }
                        endLoading();
                        String message = ApiError.getExceptionMessage(getActivity(), e);
                        if (ApiError.isReloginRequired(e)) {
                            // Both the relogin case and the Nega flag case use request code 297,
                            // which onResult turns into logout once the dialog reports back to
                            // this fragment.
                            ErrorDialogFragment.showCommonErrorDialog(297, BaseFragment.this, getFragmentManager(), message, false);
                        } else if (e instanceof MbaasAuthException
                                && ApiError.hasNegaFlag((MbaasAuthException) e)) {
                            ErrorDialogFragment.showCommonErrorDialog(297, BaseFragment.this, getFragmentManager(), message, false);
                        } else if (e instanceof MbaasAuthException
                                && ApiError.isRcOrFcPattern((MbaasAuthException) e)) {
                            // Every argument is kept in the saved fields so that, after
                            // AgreementFragment returns under 199, onResume can pass the same
                            // values back into this method.
                            savedUrl = url;
                            savedCallType = callType;
                            savedRequestCode = requestCode;
                            savedPaypayAmount = paypayAmount;
                            savedPaypayPurpose = paypayPurpose;
                            savedSelectPaymentPurchaseAmount = selectPaymentPurchaseAmount;
                            savedDim = dim;
                            savedDisplayDeviceNavigationControl = displayDeviceNavigationControl;
                            savedShowNewWindow = showNewWindow;
                            savedCallback = callback;
                            savedUserInfoAccessScope = userInfoAccessScope;

                            // Request code 199 routes the result to the SSO replay path. Code 198
                            // instead retries a registered AppCenterApiRequest.
                            startAgreementFragment(199, (MbaasAuthException) e);
                        } else {
                            // Any other failure only shows the message; the caller's callback then
                            // gets onFinished so it can reset its own state, because no web screen
                            // will open.
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManagerCompat(), ApiError.getExceptionMessage(getActivity(), e));
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    }

                    @Override
                    public void onComplete(RepublishOmniTokenOVO args, MbaasException e) {
                        if (getActivity() == null) {
                            return;
                        }
                        // The new token is written to AppPrefs before the retry starts; the retry
                        // itself still passes getUserKey to SsoAuthUrlRequest.
                        AppPrefs.setOmniToken(getActivity(), args.getOmniToken());
                        openSsoUrlInternal(url, callType, requestCode,
                                paypayAmount, paypayPurpose, selectPaymentPurchaseAmount,
                                userInfoAccessScope, dim, displayDeviceNavigationControl, showNewWindow,
                                callback);
                    }
                });
    }

    /**
     * Null while detached, because getSeApplication returns null then; isRestrictedUrl treats that
     * null as restricted.
     */
    protected AppProperty getAppProperty() {
        SEJApplication app = getSeApplication();
        return app == null ? null : app.getAppProperty();
    }

    /**
     * Non-forced start of the indicator; startLoading(true) is used only by startAgreementFragment
     * in this class.
     */
    protected void showLoadingSpinner() {
        startLoading(false);
    }

    /**
     * Counterpart of startLoading; this class calls it before showing error dialogs or leaving the
     * screen so the indicator does not stay above them. While detached or without a view it
     * returns without touching the loading field.
     */
    protected void endLoading() {
        Logger.logDebug("endLoading() by " + getClass().getSimpleName());
        // Acts only while attached to a BaseActivity with a view, otherwise the loading flag keeps
        // its old value. WebViewFragment and BiometricsProgressFragment toggle their own progress
        // views, MySevenFragment shows none, and others use the activity overlay.
        if (getActivity() != null && getActivity() instanceof BaseActivity && getView() != null) {
            if (this instanceof WebViewFragment) {
                getView().findViewById(R.id.webViewloadingProgress).setVisibility(View.GONE);
            } else if (this instanceof BiometricsProgressFragment) {
                getView().findViewById(R.id.loadingProgress).setVisibility(View.GONE);
            } else if (this instanceof MySevenFragment) {
                // no op
            } else {
                ((BaseActivity) getActivity()).hideLoading();
                Logger.logDebug("endLoading activity by " + getClass().getSimpleName());
            }
            // Also clears the activity's loading state through setLoadingState, which
            // startLoading does not set.
            loading = false;

            setLoadingState(false);
        }
    }

    /**
     * The loading field is set only when attached to a BaseActivity with a view, so a call before
     * the view exists or after it is gone changes nothing. isForce reaches only the activity
     * overlay through BaseActivity.setLoadingState; the subclass progress views ignore it.
     */
    protected void startLoading(boolean isForce) {
        Logger.logDebug("startLoading("+ isForce +") by " + getClass().getSimpleName());
        if (getActivity() != null && getActivity() instanceof BaseActivity
                && getView() != null) {
            if (this instanceof WebViewFragment) {
                getView().findViewById(R.id.webViewloadingProgress).setVisibility(View.VISIBLE);
            } else if (this instanceof BiometricsProgressFragment) {
                getView().findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
            } else if (this instanceof MySevenFragment) {
                // no op
            } else {
                ((BaseActivity) getActivity()).setLoadingState(isForce);
                Logger.logDebug("startLoading activity by " + getClass().getSimpleName());
            }
            loading = true;
        }
    }

    /**
     * Sets the activity's loading flag directly; setupLogoutState raises it before logout, and
     * endLoading and onMaintenance lower it.
     */
    protected void setLoadingState(boolean isLoading) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setLoading(isLoading);
        }
    }

    /**
     * Returning false hides the toolbar: refreshToolbar still reports the toolbar and bottom
     * navigation visibility to the activity but then skips the title and button setup.
     */
    public boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Checked in order: a non-empty back stack or a shown sub page gives BACK, a ModalActivity
     * host gives CLOSE, and everything else gives NONE; a modal with one back stack entry
     * therefore shows BACK. MENU is not returned here, but bindLeftButton handles it for screens
     * that override this method.
     */
    public SEJToolbar.ButtonType getLeftButtonType() {
        if (( getFragmentManagerCompat() != null && getFragmentManagerCompat().getBackStackEntryCount() > 0) || isMainActivityReady()) {
            return SEJToolbar.ButtonType.BACK;
        } else if (getActivity() != null && getActivity() instanceof ModalActivity) {
            return SEJToolbar.ButtonType.CLOSE;
        } else if(getFragmentManagerCompat() != null && getFragmentManagerCompat().getBackStackEntryCount() > 0) {
            return SEJToolbar.ButtonType.BACK;
        } else {
            return SEJToolbar.ButtonType.NONE;
        }
    }

    public String getLeftButtonText() {
        return null;
    }

    /**
     * Read both by refreshToolbar when drawing the button and by bindRightButton at tap time,
     * which reacts to CLOSE and BARCODE.
     */
    public abstract SEJToolbar.ButtonType getRightButtonType();

    public String getRightButtonText() {
        return null;
    }

    /**
     * Passed with getTitleType to SEJToolbar.setTitleContent each time refreshToolbar runs.
     */
    public abstract String getToolbarTitle();

    public SEJToolbar.TitleType getTitleType() {
        return getRightButtonStyle();
    }

    /**
     * The title type as most screens give it; getTitleType reads it.
     */
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * -1 marks a screen that is not a main tab; isOnMainTab accepts 0 to 4, and onActivityCreated
     * refreshes the toolbar when this index equals the application's default value.
     */
    public int getMainTabIndex() {
        return -1;
    }

    protected int getDefaultTabIndex() {
        return -1;
    }

    /**
     * Lays the screen out again; the tab screens that load on start override it.
     */
    public void refreshLayout() {
    }

    /**
     * Called on the content of a tab page when that page is left.
     */
    public void onViewPrepared() {
    }

    public void onMainTabSelected(){
    }

    /**
     * Example: index 2 gives true; the default -1 and any value above 4, such as 5, give false.
     */
    public boolean isOnMainTab() {
        Logger.logDebug("isOnMainTab:" + getMainTabIndex());
        return getMainTabIndex() > -1 && getMainTabIndex() <= 4;
    }

    /**
     * Adds to isOnMainTab that the host is a MainActivity reporting this tab index as the selected
     * one.
     */
    public boolean isOnMainTabSelected() {
        return isOnMainTab() && getActivity() != null && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).isTabSelected(getMainTabIndex());
    }

    /**
     * Reported to the activity through setBottomNavVisible on every refreshToolbar call, before
     * the isToolbarEnabled check.
     */
    public boolean isBottomNavVisible() {
        return true;
    }

    /**
     * True only when the user has turned the app's notifications off and no biometric
     * authentication is running; the static authInProgress flags are consulted only when this
     * screen is a BiometricPasswordFragment or SecurityFragment, and other screens count as not
     * authenticating.
     */
    protected boolean shouldAutoRefresh() {
        boolean isBiometricsAuth = false;
        if (BaseFragment.this instanceof BiometricPasswordFragment) {
            isBiometricsAuth = BiometricPasswordFragment.authInProgress;
        } else if (BaseFragment.this instanceof SecurityFragment) {
            isBiometricsAuth = SecurityFragment.authInProgress;
        }

        return !areNotificationsEnabled() && !isBiometricsAuth;
    }

    /**
     * Asks NotificationManagerCompat for the current context, so it needs an attached fragment.
     */
    public boolean areNotificationsEnabled() {
        // アプリの通知が許可されているか
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * 再同意後のトークン再発行とリトライ
     */
    protected void retryRepublishToken() {
        // Only runs when a positive request code is pending and a request was registered under it;
        // the request's own Omni token goes to the republish call, and on success the new token is
        // stored in AppPrefs and in the request before it executes again.
        if(pendingRequestCode > 0 && pendingCallbacks != null) {
            AppCenterApiRequest callback = pendingCallbacks.get(pendingRequestCode);
            if(callback != null) {
                final OmniTokenRepublishTask tokenApi = OmniTokenRepublishTask.create(callback.getOmniToken());
                // Copied into a local before the asynchronous call, because onResume sets
                // pendingRequestCode to 0 as soon as this method returns.
                final int requestCode = pendingRequestCode;

                tokenApi.republish(((BaseActivity) getActivity()).getSEJVersion(), getSessionPassword(), new OmniResultCallback<RepublishOmniTokenOVO>() {
                    @Override
                    public void onError(RepublishOmniTokenOVO args, MbaasException e) {
                        if (getActivity() == null) {
                            return;
                        }
                        endLoading();
                        String message = ApiError.getExceptionMessage(getActivity(), e);
                        if (ApiError.isReloginRequired(e)) {
                            ErrorDialogFragment.showCommonErrorDialog(297, BaseFragment.this, getFragmentManager(), message, false);
                        } else if (e instanceof MbaasAuthException
                                && ApiError.hasNegaFlag((MbaasAuthException) e)) {
                            ErrorDialogFragment.showCommonErrorDialog(297, BaseFragment.this, getFragmentManager(), message, false);
                        } else if (e instanceof MbaasAuthException
                                && ApiError.isRcOrFcPattern((MbaasAuthException) e)) {
                            // Another Rc or Fc failure starts the agreement again under 198 with
                            // the same request code, so the cycle through onActivityResult and
                            // onResume repeats until the republish succeeds or fails in another
                            // way.
                            startAgreementFragment(198, (MbaasAuthException) e, requestCode);
                        } else {
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManagerCompat(), ApiError.getExceptionMessage(getActivity(), e));
                        }
                    }

                    @Override
                    public void onComplete(RepublishOmniTokenOVO args, MbaasException e) {
                        if (getActivity() == null) {
                            return;
                        }

                        endLoading();
                        AppPrefs.setOmniToken(getActivity(), args.getOmniToken());
                        callback.setOmniToken(args.getOmniToken());
                        // The request runs again under its original code, so its result arrives at
                        // whichever listener it was created with.
                        callback.execute(requestCode);
                    }
                });
            }
        }
    }

    protected void startAgreementFragment(int requestCode, MbaasAuthException e) {
        // Logout request code 0 means no AppCenterApiRequest waits. retryRepublishToken ignores codes
        // not above zero.
        startAgreementFragment(requestCode, e, 0);
    }

    /**
     * Copies the exception's agreement display division, registration type and auth pattern number
     * into the activity's ReAgreeVersion object, forces the indicator on and opens
     * AgreementFragment in the dim modal. logoutRequestCode travels in the arguments and comes
     * back through AgreementFragment.getApiRequestCode, which is how the 198 path knows which
     * request to retry. Nothing happens outside a BaseActivity.
     */
    protected void startAgreementFragment(int requestCode, MbaasAuthException e, int logoutRequestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof BaseActivity)) {
            return;
        }
        ReAgreeVersion saveData = ((BaseActivity) activity).getAgreeVersion();
        saveData.setAgreementDispDivision(e.getAgreementDispDivision());
        saveData.setMemberRegistrationType(e.getMemberRegistrationType());
        saveData.setMemberAuthPatternNo(e.getMemberAuthPatternNo());
        startLoading(true);
        startModalFragment(requestCode, AgreementFragment.class, AgreementFragment.createReAgreeArgumentsWithCode(saveData, logoutRequestCode));
    }

    /**
     * Stores the ReAgreeVersion returned by AgreementFragment on the activity; onActivityResult
     * calls it for both 198 and 199 before setting its replay flag.
     */
    protected void saveAgreeVersion(ReAgreeVersion ov) {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) activity).setAgreeVersion(ov);
    }

    //エラー画面共通処理
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // 297 and 298 are the request codes this class gives its logout-confirming error dialogs,
        // so any such dialog reporting back here ends in logout; dialogs opened with code 0 or
        // another listener do not.
        if (requestCode == 298
                || requestCode == 297) {
            //ログアウト処理
            this.logout();
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        endLoading();
        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }

    @Override
    public void onMaintenance(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        endLoading();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setLoading(false);
        }
    }

    @Override
    public void onResponseError(int apiId, int resultCode, CommonInfo commonInfo, MbaasException e) {
        endLoading();

        if (apiId == 399) {
            getSeApplication().logout(getActivity(), false);
            startLoginModal();
        } else if (apiId == 320) {
        } else {
            if (ApiError.isError052(commonInfo)) {
                String errorMessage = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
                ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), errorMessage, false);
            } else if (e instanceof MbaasAuthException
                    && ApiError.isRcOrFcPattern((MbaasAuthException) e)) {
                startAgreementFragment(198, (MbaasAuthException) e, apiId);
            } else if (ApiError.isMemberNegaError(commonInfo)) {
                String errorMessage = getString(R.string.appcenter_error_unauthorized_member);
                ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), errorMessage, false);
            } else if (ApiError.isAppNegaError(commonInfo)) {
                String errorMessage = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
                ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), errorMessage, false);
            } else if (ApiError.isError054(commonInfo)) {
                // 処理なし
            } else {
                String errorMessage = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
            }
        }
    }

    @Override
    public void onResponseSuccess(int apiId, int resultCode, ResponseModel vo) {
        if (getActivity() == null || getSeApplication() == null) {
            return;
        }

        SEJApplication app = getSeApplication();
        if (apiId == 399) {
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onComplete(MbaasMember args, MbaasException e) {
                    getSeApplication().logout(getActivity(), false);
                    startLoginModal();
                }

                @Override
                public void onError(MbaasMember args, MbaasException e) {
                    getSeApplication().logout(getActivity(), false);
                    startLoginModal();
                }
            });
        } else if (apiId == 320) {
            if (vo != null && vo.getCommonInfo() != null && vo.getCommonInfo().getResultCode() != null && vo.getCommonInfo().validate()) {
                AppPrefs.setBiometricAuthLog(app, false);
            }
        }
    }

    /**
     * Returns the FragmentManager this fragment was added to; every toolbar, back stack and dialog
     * call in this class goes through it so a subclass can supply another manager.
     */
    public FragmentManager getFragmentManagerCompat() {
        return getFragmentManager();
    }

    // アプリケーションの強制クローズ
    protected void restartSplash() {
        endLoading();
        Intent intent = new Intent();
        intent.setClass(getActivity(), SplashActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
        androidx.core.app.ActivityCompat.finishAffinity(getActivity());
    }

    /**
     * 画面遷移関連
     */
    protected void startLoginModal() {
        endLoading();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", LoginModeSelectFragment.class);
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
        getActivity().setResult(Activity.RESULT_CANCELED);
        androidx.core.app.ActivityCompat.finishAffinity(getActivity());
    }

    /**
     * Unlike startLoginModal this opens RegisterMailFragment on top without finishing anything and
     * without asking for a result.
     */
    protected void startSecondaryModal() {
        endLoading();
        Intent intent = new Intent();
        intent.setClass(getActivity(), ModalActivity.class);
        intent.putExtra("fragmentClass", RegisterMailFragment.class);
        startActivity(intent);
    }

    // エラー画面から共通的にログアウトする処理
    protected void logout() {
        //Fragment共通のログアウト処理
        setupLogoutState();

        SEJApplication app = getSeApplication();
        PayPay.INSTANCE.logout(app, result -> {});
        AppPrefs.clearPaypayData(app);
        AppPrefs.setLoggingIn(app, false);
        // MBaaSログアウトAPIのコール
        String userKey = getUserKey();
        try {
            RegistLogout.create(app, 399, userKey, this);
        } catch (CenterLogoutException e) {
            Logger.logError(e);
            app.logout(getActivity(), false);
            startLoginModal();
        }

    }

    /**
     * Raises the activity loading flag, which isNavigationBlocked reads through isLoading, and
     * shows the spinner, so the left toolbar button is ignored while logout runs.
     */
    protected void setupLogoutState() {
        setLoadingState(true);
        showLoadingSpinner();
    }

    /**
     * False when the host is not a BaseActivity; bindLeftButton consults it on every tap.
     */
    public boolean isNavigationBlocked() {
        return getActivity() != null && getActivity() instanceof BaseActivity
                && ((BaseActivity) getActivity()).isLoading();
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /**
     * Stores the current time minus DateUtils.HOUR_IN_MILLIS, that is 3,600,000 ms earlier, as the
     * last home view time.
     */
    public void updateLastAccess() {
        // 最終アクセス時刻を1時間前にする
        AppPrefs.setLastHomeViewTime(getSeApplication(),
                System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Runs only when both MySevenFragment static flags are set. For each content area not yet
     * tracked, a present and not GONE view that getOverlapType finds fully or partly inside the
     * container sends one scroll event with the area's title and is then marked tracked.
     */
    protected void trackHomeContentScroll(View contentsAccountView) {
        if (!MySevenFragment.contentAreasVisible || !MySevenFragment.contentAreasReady) {
            return;
        }
        for (ContentArea area : ContentArea.values()) {
            if(!contentAreaTracker.isTracked(area)) {
                View contentsAreaView = contentsAccountView.findViewById(area.getViewId());
                if (contentsAreaView != null
                        && contentsAreaView.getVisibility() != View.GONE) {
                    // スクロールを検知
                    int overlapType = getOverlapType(contentsAccountView, contentsAreaView);
                    if ((overlapType == 2 || overlapType == 1)) {
                        getSeApplication().sendEvent(getString(R.string.event_category_home_contents_area), getString(R.string.event_action_myseven_contents_area_scroll), getString(area.getTitleRes()));
                        contentAreaTracker.markTracked(area);
                    }
                }
            }
        }
    }

    /**
     * Chooses the residence code by member type: no member info uses the application's code, an
     * SNS registration uses the AppCmnInfoMstInfo residence code, an Omni registration uses
     * address code 1, and any other member leaves it null. The value is then padded to two digits
     * and prefixed with 99: 13 gives 9913, 5 gives 9905 and 123 gives 99123.
     */
    public void updateResidenceCode() {
        SEJApplication app = getSeApplication();
        if (app == null) {
            return;
        }
        MemberInfo memberInfo = AppPrefs.getMemberInfo(app);

        String residenceCode = null;
        if (memberInfo == null || memberInfo.getOVO() == null) {
            // 会員情報がない場合
            residenceCode = app.getResidenceCode();
        }else if(OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
            if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                residenceCode = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
            }
        } else if(OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
            residenceCode = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
        }

        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so both fall to the catch branch and set 9913.
            residenceCode = String.format("%02d", Integer.parseInt(residenceCode));
            getSeApplication().setRegionCode("99" + residenceCode);
        } catch(NumberFormatException ex) {
            getSeApplication().setRegionCode("9913");
        }
    }

    /**
     * The login token, or null while detached; the token republish, SSO and logout calls in this
     * class all send it as the user key.
     */
    protected String getUserKey() {
        SEJApplication app = getSeApplication();
        return app == null ? null : app.getLoginToken();
    }

    /**
     * Same login token as getUserKey but read only through a BaseActivity host; getApiKey returns
     * this value.
     */
    protected String getSessionId() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getSEJApplication().getLoginToken();
        } else {
            return null;
        }
    }

    /**
     * Returns the host's getSevenIdVersion, which the two republish calls pass as their second
     * argument; null outside a BaseActivity.
     */
    protected String getSessionPassword() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getSevenIdVersion();
        } else {
            return null;
        }
    }

    /**
     * Null only while detached, so methods that chain on it without a check, such as hasMemberInfo
     * and getStoredToken, need the fragment attached.
     */
    protected SEJApplication getSeApplication() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        } else if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSEJApplication();
        }

        return (SEJApplication) activity.getApplication();
    }

    // The names most screens call the members of this class by.

    protected SEJApplication getSEJApplication() {
        return getSeApplication();
    }

    protected SEJApplication getApp() {
        return getSeApplication();
    }

    protected SEJApplication getSejApplication() {
        return getSeApplication();
    }

    protected SEJApplication getMainApplication() {
        return getSeApplication();
    }

    protected void stopLoading() {
        endLoading();
    }

    protected void hideLoading() {
        endLoading();
    }

    protected void showLoading() {
        showLoadingSpinner();
    }

    protected void prepareLoading() {
        showLoadingSpinner();
    }

    protected void resetLoading() {
        showLoadingSpinner();
    }

    /**
     * Alias that disables clicks for the one second of lockClicksBriefly; disableNavTemporarily
     * below does the same.
     */
    protected void disableNavigationShort() {
        lockClicksBriefly();
    }

    protected void disableNavTemporarily() {
        lockClicksBriefly();
    }

    public boolean isNavigationEnabled() {
        return isClickEnabled();
    }

    public boolean isNavEnabled() {
        return isClickEnabled();
    }

    public boolean isLoadingBlocked() {
        return isNavigationBlocked();
    }

    protected void navigateBack() {
        goBack();
    }

    public void closeActivity() {
        finishActivity();
    }

    protected boolean isNetworkConnected() {
        return hasNetwork();
    }

    protected String getApiKey() {
        return getSessionId();
    }

    public void openNotLoggedInModal() {
        startLoginModal();
    }

    protected void openUrlDefault(String url) {
        openUrl(url);
    }

    public void openUrlNewTab(String url, String title, String callerScreenName, String paypayPurpose, boolean dim, boolean displayDeviceNav) {
        openWebPageWithOptions(url, title, callerScreenName, paypayPurpose, dim, displayDeviceNav);
    }

    protected void openInWebViewWithOptions(String url, String title, String callerScreenName, String paypayPurpose, boolean dim, boolean displayDeviceNav) {
        openWebPageWithOptions(url, title, callerScreenName, paypayPurpose, dim, displayDeviceNav);
    }

    protected void handleDeepLink(String deepUrl, String title, String label, boolean dim) {
        openUrlOrDeepLink(deepUrl, title, label, dim);
    }

    protected void startFragmentWithBundle(int requestCode, Class fragmentClass, Bundle args) {
        startModalFragment(requestCode, fragmentClass, args);
    }

    protected void startFragmentWithArgs(int requestCode, Class fragmentClass, Bundle args) {
        startModalFragment(requestCode, fragmentClass, args);
    }

    protected void putPendingFragment(int requestCode, AppCenterApiRequest request) {
        putCallback(requestCode, request);
    }

    protected void registerCallback(int requestCode, AppCenterApiRequest request) {
        putCallback(requestCode, request);
    }

    public void updateLoadingState() {
        reloadIfLoading();
    }

    /**
     * Forwards to openSsoUrlSimple with the arguments in the same order; openSsoUrl takes the
     * access scope in a different position.
     */
    protected void startSsoAuthWithFlags(String deepLinkUrl, CallTarget callType, int openMode, String userInfoAccessScope,
                                         String paypayAmount, String paypayPurpose, boolean displayDeviceNavigationControl, boolean showNewWindow) {
        openSsoUrlSimple(deepLinkUrl, callType, openMode, userInfoAccessScope, paypayAmount, paypayPurpose, displayDeviceNavigationControl, showNewWindow);
    }

    /**
     * Empty arguments and the dim TransModalActivity; startFragmentForResult below instead uses
     * ModalActivity.
     */
    protected void startFragment(int requestCode, Class fragmentClass) {
        startModalFragment(requestCode, fragmentClass, new Bundle());
    }

    protected void startFragmentForResult(int requestCode, Class fragmentClass) {
        startModalForResult(requestCode, fragmentClass, new Bundle());
    }

    /**
     * Dim host. Both this and startModalForResult call startActivityForResult, so both report back
     * to onActivityResult.
     */
    protected void startModalFragment(int requestCode, Class fragmentClass, Bundle args) {
        startActivityForFragment(requestCode, fragmentClass, args, true);
    }

    /**
     * Goes through startFragmentForResult to the three-argument startModalForResult with an empty
     * Bundle, ending in ModalActivity.
     */
    protected void startModalForResult(int requestCode, Class fragmentClass) {
        startFragmentForResult(requestCode, fragmentClass);
    }

    protected void startModalForResult(int requestCode, Class fragmentClass, Bundle args) {
        startActivityForFragment(requestCode, fragmentClass, args, false);
    }

    /**
     * Opens the fragment in ModalAnimationActivity with slide-in and slide-out animation resources
     * in its extras; the result returns to onActivityResult under requestCode, where 5001 and 5002
     * let that activity finish with the goto value.
     */
    public void startModalAnimated(int requestCode, Class fragmentClass, Bundle args) {
        Intent intent = new Intent(getActivity(), ModalAnimationActivity.class);
        intent.putExtra("fragmentClass", fragmentClass);
        intent.putExtra("openAnim", R.anim.slide_in_top);
        intent.putExtra("closeAnim", R.anim.slide_out_bottom);
        intent.putExtras(args);

        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns false, opening nothing, when detached or when the application has no barcode number,
     * so the caller can handle that case; otherwise the barcode screen opens as a dim modal under
     * code 0.
     */
    public boolean openMySeven() {
        SEJApplication app = getSeApplication();
        String barcodeNo = (app == null) ? null : app.getBarcodeNo();

        if(!TextUtils.isEmpty(barcodeNo)) {
            startModalFragment(0, MemberBarcodeFragment.class, MemberBarcodeFragment.createArguments(barcodeNo));
            return true;
        }
        return false;
    }

    /**
     * A second request under the same code replaces the first; the code used must match the API id
     * that onResponseError passes to startAgreementFragment for the retry to find the request.
     */
    protected void putCallback(int requestCode, AppCenterApiRequest callback) {
        pendingCallbacks.put(requestCode, callback);
    }

    /**
     * Fetches the notification permission banner setting. The result comes back as request 327.
     */
    protected void requestPermissionBanner() {
        NotificationPermissionTask.create(getContext(), 327, this);
    }

    /**
     * Decodes the link once, accepts only the survey scheme host, takes the base from the
     * survey_domain property and appends the raw key query value, then decodes the result again.
     * Example: key abc produces the survey_domain value followed by abc. Returns null for an empty
     * link, another host or an invalid base.
     */
    protected String parseSurveyUrl(String url) {
        String charset = StandardCharsets.UTF_8.name();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            url = URLDecoder.decode(url, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AppProperty property = getAppProperty();

        if (url.contains(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_survey))) {
            String baseUrl = property.getLinkURL(getActivity(), "survey_domain");

            if (!URLUtil.isValidUrl(baseUrl)) {
                return null;
            }

            // deepUrlのクエリパラメータを取得し、WebViewのURLに付加する
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter("key");
            String parsed = baseUrl + key;
            try {
                parsed = URLDecoder.decode(parsed, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Logger.logDebug("parseUrl: " + parsed);
            return parsed;
        } else {
            return null;
        }
    }

    /**
     * @return メール新着利用登録schemeUrl又は、プレゼントinboxschemeUrlを変換し、該当ドメインと連結する
     */
    protected String parseSmsOrGiftUrl(String url) {
        String charset = StandardCharsets.UTF_8.name();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            url = URLDecoder.decode(url, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        AppProperty property = getAppProperty();
        String baseUrl;
        String parameterUrl;

        if (url.contains(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_sms))) {
            //メール新着利用登録
            baseUrl = property.getLinkURL(getActivity(), "new_sms_domain");
        } else if (url.contains(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_gift))) {
            //プレゼントinbox
            baseUrl = property.getLinkURL(getActivity(), "gift_domain");
        } else {
            return null;
        }
        if (!URLUtil.isValidUrl(baseUrl)) {
            return null;
        }

        String appId = "?appid=sejapp&browser=on";
        // Tested as plain text, so "path" anywhere in the link enables the parsing; the parameters
        // are read from everything after the first question mark.
        if (url.contains("path")) {
            String pathAndQueryString = url.substring(url.indexOf("?") + 1);
            if (pathAndQueryString.contains("&")) {
                Map<String, String> queryParameters = new HashMap<>();
                // Splits on each &, keeps the first value seen for a repeated key and skips
                // segments without an equals sign; the piece after the last & is handled after the
                // loop. Example: path=a&x=1&path=b keeps path=a.
                while (pathAndQueryString.contains("&")) {
                    int endIndex = pathAndQueryString.indexOf("&");
                    String queryAndValue = pathAndQueryString.substring(0, endIndex);
                    pathAndQueryString = pathAndQueryString.substring(endIndex + 1);
                    int i = queryAndValue.indexOf("=");
                    if (i < 0) {
                        continue;
                    }
                    String query = queryAndValue.substring(0, i);
                    if (!queryParameters.containsKey(query)) {
                        queryParameters.put(query, queryAndValue.substring(i + 1));
                    }
                }
                int i = pathAndQueryString.indexOf("=");
                if (i >= 0) {
                    String query = pathAndQueryString.substring(0, i);
                    if (!queryParameters.containsKey(query)) {
                        queryParameters.put(query, pathAndQueryString.substring(i + 1));
                    }
                }
                parameterUrl = queryParameters.get("path");
            } else {
                // Without any &, the value is everything after the first equals sign in the whole
                // link. Example: a link encoding path=list%3Fid%3D3 was decoded to path=list?id=3,
                // so parameterUrl is list?id=3 and the result ends
                // /list?id=3&appid=sejapp&browser=on.
                parameterUrl = url.substring(url.indexOf("=") + 1);
            }
            if (!baseUrl.endsWith("/")) {
                parameterUrl = "/" + parameterUrl;
            }
        } else {
            parameterUrl = "";
        }

        // deepUrlのクエリパラメータを取得し、WebViewのURLに付加する
        String parsed;
        if (parameterUrl != null && parameterUrl.contains("?")) {
            parsed = baseUrl + parameterUrl + "&" + "appid=sejapp&browser=on";
        } else {
            parsed = baseUrl + parameterUrl + appId;
        }
        try {
            parsed = URLDecoder.decode(parsed, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        Logger.logDebug("parseUrl: " + parsed);
        return parsed;
    }

    /**
     * Opens in WebViewFragment with no title through openUrlInWebView and openBundleUrl.
     */
    protected void openUrl(String url) {
        openUrlWithTitle(url,null);
    }

    protected void openUrlWithTitle(String url, String title) {
        openUrlInWebView(url, title, false);
    }

    /**
     * Cookie variant used by the survey deep link; the cookie string reaches WebViewFragment
     * through createArgsWithCookie.
     */
    protected void openUrlWithCookies(String url, String cookies) {
        if(getActivity() == null || url == null) {
            return;
        }
        openBundleUrl(WebViewFragment.createArgsWithCookie(getActivity(), url, cookies));
    }

    /**
     * changeTitleOnly is accepted but not read; null activity or URL returns without opening
     * anything.
     */
    protected void openUrlInWebView(String url, String title, boolean changeTitleOnly) {
        if(getActivity() == null || url == null) {
            return;
        }
        openBundleUrl(WebViewFragment.createArgsWithTitle(getActivity(), url, title));
    }

    /**
     * The listener asks getLeftButtonType at tap time, not at bind time, so a back stack change
     * after the last refresh still takes effect. Taps are dropped while navigation is blocked;
     * MENU opens the drawer only inside MainActivity.
     */
    public void bindLeftButton(SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNavigationBlocked()) {
                    return;
                }
                switch (getLeftButtonType()) {
                    case BACK:
                        goBack();
                        break;
                    case CLOSE:
                        finishActivity();
                        break;
                    case MENU:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).openDrawer();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Taps are dropped during a click lock; the type is read at tap time, CLOSE finishes the
     * activity and BARCODE casts the host to MainActivity to show the news list.
     */
    public void bindRightButton(SEJToolbar toolbar) {
        toolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickEnabled()) {
                    return;
                }

                switch (getRightButtonType()) {
                    case CLOSE:
                        finishActivity();
                        break;
                    case BARCODE:
                        ((MainActivity)getActivity()).showNewsList();
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Last step of refreshToolbar, after the buttons and listeners are set; the default only
     * resets the browser buttons, so an override can add its own controls on top.
     */
    public void setupToolbar(SEJToolbar toolbar) {
        toolbar.resetBrowserButtons();
    }

    /**
     * Runs only when added to a BaseActivity that has a toolbar. When the pre-deeplink clear-view
     * flag is set, this call clears the flag and changes nothing else. Visibility of the toolbar
     * and bottom navigation is reported before the isToolbarEnabled check, so a screen without a
     * toolbar still hides it.
     */
    public void refreshToolbar() {
        if(isAdded()
                && getActivity() instanceof BaseActivity
                && ((BaseActivity)getActivity()).hasToolbar() == true) {

            if(AppPrefs.isPreDeeplinkInfoClearView(getContext())) {
                AppPrefs.setPreDeeplinkInfoClearView(getContext(),false);
                return;
            }

            final SEJToolbar toolbar = ((BaseActivity) getActivity()).getToolbar();
            // フッターの設定値を更新：一番最初に行う
            ((BaseActivity) getActivity()).setToolbarShown(isToolbarEnabled());
            ((BaseActivity) getActivity()).setBottomNavVisible(isBottomNavVisible());

            if (!isToolbarEnabled()) {
                return;
            }

            // タイトルをセット
            toolbar.setTitleContent(getTitleType(),getToolbarTitle());

            // 左右のボタンをセット
            toolbar.setLeftButton(getLeftButtonType(), getLeftButtonText());
            toolbar.setRightButton(getRightButtonType(), getRightButtonText());

            bindLeftButton(toolbar);
            bindRightButton(toolbar);
            setupToolbar(toolbar);
        }
    }

    /**
     * Reapplies the loading field to the current view; updateLoadingState calls it, and
     * refreshToolbarAndLoading does the same after refreshing the toolbar.
     */
    public void reloadIfLoading() {
        if(loading) {
            showLoadingSpinner();
        } else {
            endLoading();
        }
    }

    public void refreshToolbarAndLoading() {
        // Refresh toolbar
        refreshToolbar();
        if(loading) {
            showLoadingSpinner();
        } else {
            endLoading();
        }
    }

    /**
     * Leaves the choice between popping the back stack and finishing to the activity's own back
     * handling.
     */
    protected void goBack() {
        if(getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Silently ignored unless attached, resumed, with a view and a manager, which keeps the commit
     * away from a saved state. The fragment in mainContent is hidden and replaced, and the
     * transaction joins the back stack, so back returns to it and backStackListener turns the left
     * button to BACK.
     */
    protected void replaceFragment(Fragment newFg) {
        if(getActivity() == null
                || (!isAdded() || !isResumed()) || getView() == null
                || getFragmentManagerCompat() == null) {
            return;
        }

        final FragmentTransaction transaction = getFragmentManagerCompat().beginTransaction();
        transaction.hide(getFragmentManagerCompat().findFragmentById(R.id.mainContent));
        transaction.replace(R.id.mainContent, newFg);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Needs a "url" entry. A restricted URL opens in the external browser without a label;
     * otherwise WebViewFragment opens in the dim modal while the clear-view flag is set, and in
     * ModalActivity when it is not, both under code 0.
     */
    protected void openBundleUrl(Bundle args) {
        if (getActivity() == null || args == null
                || !args.containsKey("url")) {
            return;
        }
        String url = args.getString("url");

        if(isRestrictedUrl(url)) {
            Logger.logDebug("The URL is restricted to show WebView: " + url);
            openInBrowser(url, null);
        }else if(AppPrefs.isPreDeeplinkInfoClearView(getContext())) {
            startModalFragment(0, WebViewFragment.class, args);
        } else {
            startModalForResult(0, WebViewFragment.class, args);
        }
    }

    /**
     * Builds WebFragment arguments with true and false as the last two flags, the slots
     * openWebPageWithOptions fills with displayDeviceNavigationControl and showNewWindow false.
     */
    protected void openWebPage(String url, String title, String callerScreenName, String paypayPurpose,
                               boolean dim) {
        if (getActivity() == null || url == null) {
            return;
        }
        Bundle args = WebFragment.newArguments(getActivity(), url, title, paypayPurpose,
                dim, true, false);
        openWebPageBundle(args, callerScreenName);
    }

    protected void openWebPageWithOptions(String url, String title, String callerScreenName, String paypayPurpose,
                                          boolean dim, boolean displayDeviceNavigationControl) {
        if (getActivity() == null || url == null) {
            return;
        }
        Bundle args = WebFragment.newArguments(getActivity(), url, title, paypayPurpose,
                dim, displayDeviceNavigationControl, false);
        openWebPageBundle(args, callerScreenName);
    }

    /**
     * A restricted URL goes to the browser with callerScreenName as the event label; any other
     * opens WebFragment in ModalActivity under code 0.
     */
    protected void openWebPageBundle(Bundle args, String callerScreenName) {
        if (getActivity() == null || args == null
                || !args.containsKey("url")) {
            return;
        }
        String url = args.getString("url");

        if(isRestrictedUrl(url)) {
            Logger.logDebug("The URL is restricted to show WebView: " + url);
            openInBrowser(url, callerScreenName);
        }else{
            startModalForResult(0, WebFragment.class, args);
        }
    }

    /**
     * Marks the Omni initialization as failed and shows the error in a dialog with code 0; when it
     * reports back, the spinner shows while the Omni SDK initializes again and is hidden
     * afterwards if still attached.
     */
    protected void showAuthErrorAndLogout(MbaasException e) {
        getSeApplication().markOmniInitError();

        String message = ApiError.getExceptionMessage(getActivity(), e);
        ErrorDialogFragment.showCommonErrorDialog(0, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Bundle data) {
                        showLoadingSpinner();
                        getSeApplication().initOmniSdkAsync(new SEJApplication.OmniInitListener() {
                            @Override
                            public void onOmniInit(boolean isSuccessful) {
                                if (getActivity() == null) {
                                    return;
                                }
                                endLoading();
                            }
                        });
                    }
                },
                getFragmentManager(), message, false);
    }

    protected String getStoredToken() {
        return getSeApplication().getLoginToken();
    }

    /**
     * Ignored during a click lock, and each accepted call starts a one second lock even when the
     * URL is empty. The action comes from UrlUtils.resolveDeepLink; recognized actions send an
     * event when a label is given, then each action opens its screen, logs out, or falls through
     * to web opening for DeepLinkAction.None.
     */
    public void openUrlOrDeepLink(String deepUrl, String title, String label, boolean dim) {
        if(!isClickEnabled()) return;

        lockClicksBriefly();
        Logger.logDebug("showurl " + deepUrl);
        if (!TextUtils.isEmpty(deepUrl)) {
            Uri deepUri = Uri.parse(deepUrl);
            DeepLinkAction type = UrlUtils.resolveDeepLink(getResources(), deepUri);
            if (type != DeepLinkAction.None && label != null) {
                getSeApplication().sendEvent(getString(R.string.event_category_call_deep_link), getString(R.string.event_action_open_deep_link), getString(R.string.event_label_format2, label, deepUrl));
            }
            if (type == DeepLinkAction.NewSms || type == DeepLinkAction.Gift) {
                // メール新着利用登録あるいはプレゼントinboxを開く
                //↓schemeUrl変換
                deepUrl = parseSmsOrGiftUrl(deepUrl);
                // The converted link is then handled as an ordinary web link; a null from
                // parseSmsOrGiftUrl makes the SSO domain check further down receive null.
                type = DeepLinkAction.None;
            }
            if (type == DeepLinkAction.StartPage) {
                // The start page action runs the full logout, ending at the login modal.
                logout();
            } else if (type == DeepLinkAction.BadgeList) {
                startFragmentForResult(103, BadgeListFragment.class);
            } else if (type == DeepLinkAction.MemberInfo){
                // Guests without a login token get an information dialog that does nothing on
                // return; members send an ACTION_VIEW intent for the original link.
                SEJApplication sejApplication = ((BaseActivity)getActivity()).getSEJApplication();
                if (sejApplication.getLoginToken() == null){
                    String message = getString(R.string.guest_mile_message);
                    ErrorDialogFragment.showCommonErrorWithListener(0,getFragmentManagerCompat(), message, new ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Bundle data) {
                        }
                    });
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, deepUri);
                    startActivity(intent);
                }
            } else if (type == DeepLinkAction.StoreMap) {
                // 店舗マップを表示
                startFragmentForResult(210, StoreListFragment.class);
            } else if (type == DeepLinkAction.StoreMapFilter) {
                // 絞り込み条件付きで店舗マップを表示
                getSeApplication().setPendingDeepLinkAction(type);
                startFragmentForResult(216, StoreListFragment.class);
            } else if (type == DeepLinkAction.Mgm) {
                // 友達紹介画面にジャンプ
                SEJApplication sejApplication = ((BaseActivity)getActivity()).getSEJApplication();
                // Opens the introduction list only for logged-in users when the slide menu setting
                // shows it; otherwise the link does nothing.
                if (sejApplication.getLoginToken() != null
                        && getSeApplication().getAppProperty().getSlideMenuSetting().isDisplayMgm()) {
                    startFragmentForResult(212, IntroductionListFragment.class);
                }
            } else if (type == DeepLinkAction.Survey) {
                // Each missing piece, member info, a parsed survey URL, a member ID or the key,
                // ends the call silently; the tap event is sent before the member ID and key
                // checks. The cookie string is memberId=<id>; path=/<key>; secure.
                if (!hasMemberInfo()) {
                    return;
                }

                String baseUrl = parseSurveyUrl(deepUrl);
                if (baseUrl == null) {
                    return;
                }

                getSeApplication().sendEvent(getString(R.string.event_category_smc_survey), getString(R.string.event_action_survey_tap), baseUrl);

                StringBuilder deepUrlCookies = new StringBuilder();

                SEJApplication app = getSeApplication();
                String memberId = app.getMemberId();
                if (memberId == null) {
                    return;
                }
                deepUrlCookies.append("memberId=" + memberId + "; ");

                String key = deepUri.getQueryParameter("key");
                if (key == null) {
                    return;
                }
                deepUrlCookies.append("path=/"+ key +"; ");
                deepUrlCookies.append("secure");

                openUrlWithCookies(baseUrl, deepUrlCookies.toString());
            } else if (type != DeepLinkAction.None) {
                Intent intent = new Intent(Intent.ACTION_VIEW, deepUri);
                startActivity(intent);
            } else {
                int openMode = 1; // default webview;
                if(hasBrowserQueryFlag(deepUrl)) {
                    // 「browser=on」に対応
                    deepUrl = removeQueryParameter(deepUrl, getString(R.string.url_query_key_browser));
                    openMode = 2; // open browser;
                }

                if (getAppProperty().isSsoDomainUrl(deepUrl)) {
                    CallTarget callType = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;

                    StringBuilder sb = new StringBuilder(deepUrl);
                    // A bpc link or OMNI7 sign-in URL is rewritten and switches to the call
                    // type that adds no UTM parameters.
                    if (UrlUtils.isBpcRenkeiUrl(sb.toString())) {
                        deepUrl = UrlUtils.addUtmParams(sb.toString());
                        callType = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
                    } else if (UrlUtils.isOmni7AuthUrl(sb.toString())) {
                        deepUrl = UrlUtils.appendAcc7idParams(sb.toString());
                        callType = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
                    }

                    // For members, the URL, open mode, title and UTM choice are stored in prefs
                    // before the SSO URL opens. The clear-view flag also makes openBundleUrl use
                    // the dim modal and refreshToolbar skip one refresh. Users without member info
                    // open the URL directly, with UTM parameters unless either of those matched.
                    if (hasMemberInfo()) {
                        AppPrefs.setPreDeeplinkInfoUrl(getContext(), deepUrl);
                        AppPrefs.setPreDeeplinkInfoCellType(getContext(), openMode);
                        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), title);
                        AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
                        if (callType == CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM) {
                            AppPrefs.setPreDeeplinkInfoSsoApiCallType(getContext(), true);
                        }else{
                            AppPrefs.setPreDeeplinkInfoSsoApiCallType(getContext(), false);
                        }

                        SEJApplication app = getSeApplication();
                        // The link opens through openUrl and openBundleUrl in both open modes; the
                        // browser choice travels only in the stored cell type.
                        String parsed = app.getEncodedLinkUrl(deepUrl);
                        openUrl(parsed);
                    }else{
                        // パラメータ追加
                        if (callType == CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM) {
                            deepUrl = UtmUrlHelper.addUtmParams(deepUrl);
                        }
                        if (openMode == 2) {
                            openInBrowser(deepUrl, label);
                        }else if (openMode == 1) {
                            openWebPage(deepUrl, title, label, null, dim);
                        }
                    }
                } else {
                    if (openMode == 2) {
                        openInBrowser(deepUrl, label);
                    }else if (openMode == 1) {
                        openWebPage(deepUrl, title, label, null, dim);
                    }
                }
            }
        }
    }

    /**
     * clickEnabled returns to true after 1000 ms on a Handler bound to the calling thread's
     * Looper. A second lock does not extend the first: locking at 0 s and 0.8 s re-enables clicks
     * at 1.0 s.
     */
    protected void lockClicksBriefly() {
        clickEnabled = false;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetClickLock();
            }
        }, 1000L);
    }

    /**
     * Same as lockClicksBriefly with a 2000 ms delay.
     */
    protected void lockClicksLong() {
        clickEnabled = false;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetClickLock();
            }
        }, 2000L);
    }

    /**
     * onResume calls this too, so a lock still running when the screen was left does not survive a
     * return to it.
     */
    protected void resetClickLock() {
        clickEnabled = true;
    }

    /**
     * Opens the system app details screen for this package through a package: URI; needs an
     * attached activity.
     */
    public void openAppSettings(){
        Intent intent=new Intent();
        //リスト画面に遷移
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * Never asks for confirmation; the label becomes callerScreenName, so it also decides whether
     * an open-browser event is sent.
     */
    protected void openInBrowser(String url, String label) {
        showBrowser(url, label, false);
    }

    /**
     * Detached, a null URL or missing app properties all count as restricted, which sends callers
     * such as openBundleUrl and openSsoUrlInternal to the external browser.
     */
    protected boolean isRestrictedUrl(String url) {
        if (getActivity() == null || url == null) {
            return true;
        }

        AppProperty property = getAppProperty();
        if (property == null) {
            return true;
        }

        return property.shouldShowBrowserByWebViewRestricted(url);
    }

    /**
     * Matches the scheme followed by :// anywhere in the text, not only at its start.
     */
    protected boolean isSchemeUrl(String url){
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(getString(R.string.url_scheme) + "://");

    }

    /**
     * Needs an attached fragment, since getSeApplication is not null-checked here.
     */
    protected boolean hasMemberInfo() {
        return getSeApplication().getMemberInfo() != null;
    }

    /**
     * False while detached or without member info; otherwise the member info decides.
     */
    protected boolean isRegularMember() {
        SEJApplication app = getSeApplication();
        MemberInfo info = (app == null) ? null : app.getMemberInfo();
        return info != null && info.isRegularMember();
    }

    /**
     * "connectivity" is Context.CONNECTIVITY_SERVICE; true only when an active network reports
     * connected, and false while detached. openSsoUrlInternal shows the default error when this is
     * false.
     */
    protected boolean hasNetwork() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the cached currentActivity, so the MainActivity detail flag is set only when that
     * cache holds a MainActivity; the text is shown by SnackbarFragment in the dim modal under
     * code 0.
     */
    public void openDetailFragment(String data) {
        if (currentActivity instanceof MainActivity) {
            ((MainActivity)currentActivity).setDetailShowing(true);
        }

        startModalFragment(0, SnackbarFragment.class, SnackbarFragment.newArguments(data));
    }

    public void copyToClipboard(Context context, String label, String text, String category, String action,
                                String eventLabel) {
        // "clipboard" is Context.CLIPBOARD_SERVICE. Nothing is copied or logged unless both label
        // and text are non-empty, and success shows the copy message over the screen.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
        if (clipboardManager == null) {
            return;
        }
        if (label != null && !label.isEmpty() && text != null && !text.isEmpty()) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
            getSeApplication().sendEvent(category, action, eventLabel);
            openDetailFragment(context.getString(R.string.barcode_copy_snackbar_text));
        }
    }

    /**
     * The fetched list returns as id 327 through onResponseSuccess or onResponseError, which have
     * no 327 branch here; a subclass override handles it and must end the spinner on success.
     */
    protected void callServiceApi() {
        showLoadingSpinner();
        ServiceListFetcher.create(getActivity(), 327, this);
    }

    /**
     * API 21 and later remove all cookies asynchronously with no callback and then flush to
     * storage; older versions go through CookieSyncManager around removeAllCookie. Detached calls
     * do nothing.
     */
    protected void clearCookies() {
        if (getActivity() == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(getActivity());
            syncManager.startSync();
            cookieManager.removeAllCookie();
            syncManager.stopSync();
            syncManager.sync();
        }
    }

    /**
     * Enabling stores the current brightness and sets 1.0f; disabling writes the stored value
     * back, so a negative window default saved before the enable is restored as is.
     */
    protected void setScreenBrightnessMax(boolean enable) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (enable) {
            savedBrightness = window.getAttributes().screenBrightness;
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = 1.0f;
            window.setAttributes(attributes);
        } else {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = savedBrightness;
            window.setAttributes(attributes);
        }
    }

    /**
     * Each map key is a regular expression, so a key such as a.b also matches a-b; only its first
     * match is linked to the value's ACTION_VIEW, and no match leaves empty spans at offset 0. The
     * TextView needs a movement method such as LinkMovementMethod for the spans to receive taps.
     */
    protected SpannableString createClickableText(String text, Map<String, String> links) {
        SpannableString spannable = new SpannableString(text);
        for (Map.Entry<String, String> entry : links.entrySet()) {
            Matcher matcher = Pattern.compile(entry.getKey()).matcher(text);
            int start = 0;
            int end;
            if (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            } else {
                end = 0;
            }
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, start, end, 18);
            spannable.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.textColor, null)), start, end, 18);
        }
        return spannable;
    }

    // 0:非表示 1:全体が表示 2:一部が表示
    protected int getOverlapType(View containerView, View targetView) {
        Activity activity = getActivity();
        if (activity != null) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            int appBarSize = getResources().getDimensionPixelSize(R.dimen.app_action_bar_size);
            int actionBarHeight = (int) activity.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize})
                    .getDimension(0, 0.0f);
            int containerBottom = containerView.getHeight() + actionBarHeight;
            int targetTop = location[1];
            int targetBottom = targetView.getHeight() + targetTop;
            boolean topVisible = containerBottom > targetTop && targetTop > appBarSize;
            boolean bottomVisible = containerBottom > targetBottom && targetBottom > appBarSize;
            if (topVisible || bottomVisible) {
                if (topVisible && bottomVisible) {
                    return 1;
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Sizes the ad area to the screen width minus both side paddings and to width times
     * aspectRatio minus one pixel. Example: 1080 pixels, padding 48 and density 3 give 984 pixels
     * or 328 dp; aspectRatio 0.5 gives a height of 491 pixels and 163 dp. Loading times out after
     * 2000 ms, and targeting carries the member ID hash.
     */
    protected void loadLorlevikAd(LorlevikContainerView container) {
        Logger.logDebug("[Lorlevik] \u5e83\u544a\u8868\u793a\u3092\u958b\u59cb");
        SEJApplication application = getSeApplication();
        LinearLayout adArea = (LinearLayout) container.findViewById(R.id.lorlevik_area);
        LorlevikAdView.Settings settings = new LorlevikAdView.Settings();
        settings.setLoadTimeoutMillis(2000L);
        LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
        targeting.setPublisherProvidedId(MbaasMember.getMemberIdHash());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float padding = getResources().getDimensionPixelSize(R.dimen.home_foryou_new_list_area_padding_left_right);
        float widthPx = displayMetrics.widthPixels - padding * 2.0f;
        float widthDp = widthPx / displayMetrics.density;
        float heightDp = container.aspectRatio * widthDp;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adArea.getLayoutParams();
        layoutParams.width = (int) widthPx;
        layoutParams.height = (int) (widthPx * container.aspectRatio) - 1;
        adArea.setLayoutParams(layoutParams);
        LorlevikAdView adView = new LorlevikAdView(application, container.adTitle, container.adDescription, (int) widthDp,
                (int) heightDp - 1, settings, targeting, new LorlevikAdView.Listener() {
            @Override
            public void onLeftApplication() {
                Logger.logDebug("[Lorlevik] \u5e83\u544a\u3078\u9077\u79fb\u3057\u307e\u3059");
            }

            @Override
            public void onLoaded() {
                Logger.logDebug("[Lorlevik] \u5e83\u544a\u8868\u793a\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f");
                // After a load the area switches to match parent and wrap content, the container
                // is marked loaded, and impressions are checked at once so an ad already on screen
                // is counted.
                if (getContext() != null && isAdded()) {
                    RelativeLayout.LayoutParams loadedParams = (RelativeLayout.LayoutParams) adArea.getLayoutParams();
                    loadedParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    loadedParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    adArea.setLayoutParams(loadedParams);
                    container.adLoaded = true;
                    application.sendEvent(container.adUnitId, getString(R.string.event_action_lorlevik_normal), null);
                    trackLorlevikImpressions();
                }
            }

            @Override
            public void onFailedToLoad(@NonNull LorlevikErrorCode code) {
                // The container is hidden even when detached; the error event and removal of the
                // failed view happen only while attached, and the stored view reference is cleared
                // with it.
                container.setVisibility(View.GONE);
                String errorName;
                switch (code) {
                    case ADVERTISING_ID_UNAVAILABLE:
                        errorName = "ADVERTISING_ID_UNAVAILABLE";
                        break;
                    case UNSUPPORTED_OPERATION:
                        errorName = "UNSUPPORTED_OPERATION";
                        break;
                    case CONNECTION_TIMEOUT:
                        errorName = "CONNECTION_TIMEOUT";
                        break;
                    case NO_ADS:
                        errorName = "NO_ADS";
                        break;
                    case LOAD_FAILED:
                        errorName = "LOAD_FAILED";
                        break;
                    case BAD_REQUEST:
                        errorName = "BAD_REQUEST";
                        break;
                    case WEBVIEW_CRASHED:
                        errorName = "WEBVIEW_CRASHED";
                        break;
                    case UNEXPECTED_WEBVIEW_RELEASE:
                        errorName = "UNEXPECTED_WEBVIEW_RELEASE";
                        break;
                    case SERVER_ERROR:
                        errorName = "SERVER_ERROR";
                        break;
                    case UNKNOWN:
                        errorName = "UNKNOWN";
                        break;
                    default:
                        errorName = "OTHER";
                        break;
                }
                Logger.logDebug("[Lorlevik] \u30ed\u30fc\u30c9\u306b\u5931\u6557 : " + errorName);
                if (getContext() != null && isAdded()) {
                    application.sendEvent(container.adUnitId, getString(R.string.event_action_lorlevik_error), errorName);
                    LorlevikAdView failedView = container.lorlevikAdView;
                    if (failedView != null) {
                        adArea.removeView(failedView);
                        container.lorlevikAdView = null;
                    }
                }
            }

            @Override
            public void onUnloaded() {
                Logger.logDebug("[Lorlevik] \u5e83\u544a\u304c\u7834\u68c4\u3055\u308c\u307e\u3057\u305f");
            }
        });
        // Any earlier ad view is dropped first, so a container holds at most one. The ad is not
        // requested here: trackLorlevikImpressions calls loadAd once the container is on screen.
        adArea.removeAllViews();
        container.lorlevikAdView = adView;
        adArea.addView(adView);
    }

    /**
     * For each container, loadAd runs only when impressionSent is already true, a view exists that
     * is neither loading nor loaded, and the container is at least partly inside its adContainer.
     * After loading, the first full view sends the impression event and the first partial view the
     * partial one, once each; a container seen fully first sends no partial event.
     */
    protected void trackLorlevikImpressions() {
        LorlevikContainerView[] containers = this.adContainers;
        if (containers != null && containers.length > 0) {
            SEJApplication application = getSeApplication();
            for (LorlevikContainerView view : this.adContainers) {
                int overlapType = getOverlapType(view.adContainer, view);
                if (view.impressionSent) {
                    LorlevikAdView adView = view.lorlevikAdView;
                    if (adView != null && !adView.isLoading() && !view.lorlevikAdView.isLoaded() && !view.adLoaded
                            && (overlapType == 1 || overlapType == 2)) {
                        view.lorlevikAdView.loadAd();
                    }
                }
                if (view.adLoaded && view.impressionSent) {
                    boolean partSent = view.partImpressionSent;
                    if (!partSent || !view.fullImpressionSent) {
                        if (overlapType == 1 && !view.fullImpressionSent) {
                            Logger.logDebug("[Lorlevik GA] \u5168\u4f53\u304c\u8868\u793a\u3055\u308c\u307e\u3057\u305f : "
                                    + view.adTitle + ":" + view.adDescription);
                            view.fullImpressionSent = true;
                            application.sendEvent(view.adUnitId, getString(R.string.event_action_lorlevik_imp), null);
                        } else if (overlapType == 2 && !partSent) {
                            Logger.logDebug("[Lorlevik GA] \u4e00\u90e8\u304c\u8868\u793a\u3055\u308c\u307e\u3057\u305f : "
                                    + view.adTitle + ":" + view.adDescription);
                            view.partImpressionSent = true;
                            application.sendEvent(view.adUnitId, getString(R.string.event_action_lorlevik_part_imp), null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // "input_method" is Context.INPUT_METHOD_SERVICE; the keyboard is hidden for every
        // transition animation, before the animation is chosen.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        if (getView() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 2);
        }
        // Two transit values get slide animations in opposite directions; any other value keeps
        // the default animation.
        if (transit == 4097) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        }
        if (transit == 8194) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
            }
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Removing the listener here stops a destroyed fragment from refreshing the shared toolbar on
     * later back stack changes.
     */
    @Override
    public void onDestroy() {
        if(getFragmentManagerCompat() != null) {
            getFragmentManagerCompat().removeOnBackStackChangedListener(backStackListener);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    @Override
    public void onResume(){
        resetClickLock();

        super.onResume();
        currentActivity = getActivity();
        Logger.logDebug(getClass().getSimpleName() + " onResume");

        if(needsReauth) {
            showLoadingSpinner();
            refreshOmniTokenAndRetry(savedUrl, savedCallType, savedRequestCode, savedPaypayAmount, savedPaypayPurpose,
                    savedSelectPaymentPurchaseAmount, savedDim, savedDisplayDeviceNavigationControl, savedShowNewWindow,
                    savedCallback, savedUserInfoAccessScope);
            needsReauth = false;
        }else if(needsRelogin) {
            retryRepublishToken();
            needsRelogin = false;
            pendingRequestCode = 0;
        }

        // isCreated is set in onCreate, so every resume reports the screen. getScreenName returns
        // null unless overridden.
        if(isCreated) {
            getSeApplication().sendScreenView(getScreenName());
        }
    }

    /**
     * Default returns getTrackingScreenName, null unless overridden, and onResume passes that
     * value to sendScreenView.
     */
    protected String getScreenName() {
        return getTrackingScreenName();
    }

    /**
     * The screen name as most screens give it; getScreenName reads it.
     */
    protected String getTrackingScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingCallbacks = new SparseArray<>();

        Logger.logDebug(getClass().getSimpleName() + " onCreate");
        isCreated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setHasOptionsMenu(true);

        if (getActivity() instanceof MainActivity
                && getMainTabIndex() == ((MainActivity) getActivity()).getSEJApplication().getDefaultValue()) {
            refreshToolbar();
        }

        if(getActivity() instanceof ModalActivity) {
            refreshToolbar();
        }

        if(getActivity() instanceof ModalAnimationActivity) {
            refreshToolbar();
        }

        if(getFragmentManagerCompat() != null) {
            getFragmentManagerCompat().removeOnBackStackChangedListener(backStackListener);
            getFragmentManagerCompat().addOnBackStackChangedListener(backStackListener);
        }
    }

    @Override
    public void onStop() {
        Logger.logDebug(getClass().getSimpleName() + " onStop");

        if(loading && !(this instanceof LoginFragment)) {
            endLoading();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("lifeCycle BaseFragment.onActivityResult");
        switch (requestCode) {
            // Result of an agreement started for a AppCenterApiRequest. The request code read from
            // the result is retried in onResume.
            case 198:
                if(getActivity() == null) {
                    return;
                }
                ReAgreeVersion ov = ReAgreeVersion.getSavedInfo(data);
                saveAgreeVersion(ov);
                needsRelogin = true;
                pendingRequestCode = AgreementFragment.getApiRequestCode(data);
                break;
            case 199:
                if(getActivity() == null) {
                    return;
                }
                ov = ReAgreeVersion.getSavedInfo(data);
                saveAgreeVersion(ov);
                needsReauth = true;
                break;
            // ModalAnimationActivity handles the goto value itself and MainActivity shows its store
            // tab. Other BaseActivity types close their sub screens and reopen the store map
            // under 210.
            case 5001:
            case 5002:
                try {
                    // A null data intent throws here and is caught by the catch below, so the
                    // result is dropped without reaching the host checks.
                    String strgoto = data.getStringExtra("goto");
                    if (strgoto != null && !strgoto.isEmpty()) {
                        Activity main = getActivity();
                        if (main instanceof ModalAnimationActivity) {
                            ModalAnimationActivity modalAnimationActivity = (ModalAnimationActivity) main;
                            modalAnimationActivity.finishWithResult(strgoto);
                        } else if (main instanceof MainActivity) {
                            ((MainActivity) main).showStoreTab();
                        } else if (main instanceof BaseActivity) {
                            ((BaseActivity) main).closeSubScreens();
                            startFragmentForResult(210, StoreListFragment.class);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof SecureScreenListener) {
            // Set only when the host implements SecureScreenListener, otherwise it stays null.
            host = (SecureScreenListener) context;
        }
    }

    /**
     * Fixed defaults: no purchase amount, no dim, device navigation control on, no new window and
     * no callback; note the scope comes after the PayPay values here but before them in
     * openSsoUrlSimple.
     */
    public void openSsoUrl(String deepLinkUrl, CallTarget callType, int openMode,
                           String paypayAmount, String paypayPurpose, String userInfoAccessScope) {
        openSsoUrlInternal(deepLinkUrl, callType, openMode, paypayAmount, paypayPurpose,
                null, userInfoAccessScope, false, true, false, null);
    }

    public void openSsoUrlSimple(String deepLinkUrl, CallTarget callType, int openMode,
                                 String userInfoAccessScope, String paypayAmount, String paypayPurpose,
                                 boolean displayDeviceNavigationControl,
                                 boolean showNewWindow) {
        openSsoUrlInternal(deepLinkUrl, callType, openMode, paypayAmount, paypayPurpose,
                null, userInfoAccessScope, false, displayDeviceNavigationControl, showNewWindow, null);
    }

    /**
     * True when any browser parameter has the on value, so a link with browser=off&browser=on also
     * counts.
     */
    protected boolean hasBrowserQueryFlag(String deepUrl) {
        if (TextUtils.isEmpty(deepUrl)) {
            return false;
        }
        Uri deepUri = Uri.parse(deepUrl);
        List<String> parmas = deepUri.getQueryParameters(getString(R.string.url_query_key_browser));
        return parmas != null && parmas.contains(getString(R.string.url_query_value_on));
    }


    /**
     * Rebuilds the query without removeKey and keeps the other keys in first appearance order with
     * all their values; appendQueryParameter encodes them again, and a key without a value comes
     * back as key=.
     */
    public String removeQueryParameter(String url, String removeKey) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals(removeKey)) {
                continue;
            }
            for (String value : uri.getQueryParameters(key)) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.toString();
    }

    /**
     * Truncates: 10 dp at density 2.625 is 26.25 and returns 26; a null context returns 0.
     */
    public int dpToPx(Context context, int dps) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dps * scale);
    }

    /**
     * Confirmation is asked only when both a caller name and confirmBeforeOpen are given;
     * openInBrowser passes false, so that dialog comes only from direct calls. A dialog result of
     * 0 opens nothing. The direct path catches the exception thrown when no app can handle the
     * URL.
     */
    protected void showBrowser(String url, String callerScreenName, boolean confirmBeforeOpen) {
        if (url == null) {
            return;
        }

        Activity activity = this.getActivity();
        if(activity == null) {
            return;
        }
        Logger.logDebug(getClass().getSimpleName() + " showBrowser callerScreenName:" + callerScreenName);
        this.callerScreenName = callerScreenName;
        if (callerScreenName != null && confirmBeforeOpen) {
            browserActivity = activity;
            browserUrl = url;

            ErrorDialogFragment.showTwoButtonDialog(0, getFragmentManager(), 0, R.string.news_open_at_external_browser, R.string.yes, R.string.no, new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Bundle data) {
                    if (resultCode == 0) {
                        return;
                    }
                    // logging
                    if (browserActivity != null && BaseFragment.this.callerScreenName != null) {
                        getSeApplication().sendEvent(
                                getString(R.string.event_category_call_web_browser),
                                getString(R.string.event_action_open_browser),
                                getString(R.string.event_label_format2, BaseFragment.this.callerScreenName, browserUrl)
                        );
                    }
                    Logger.logDebug("open browser : " + browserUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                    browserActivity.startActivity(i);
                }
            });
        } else {
            // logging
            if (activity != null  && callerScreenName != null) {
                getSeApplication().sendEvent(
                        getString(R.string.event_category_call_web_browser),
                        getString(R.string.event_action_open_browser),
                        getString(R.string.event_label_format2, callerScreenName, url)
                );
            }
            Logger.logDebug("open browser : " + url);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                activity.startActivity(i);
            } catch (Exception e) {// URLがおかしいと例外がでるので対応
                e.printStackTrace();
            }
        }
    }



    /**
     * Null when there is no view, the id is not an EditText, or the field is empty; otherwise the
     * text as typed.
     */
    protected String getEditTextValue(int editTextId) {
        if (getView() != null) {
            if (getView().findViewById(editTextId) instanceof EditText &&
                    ((EditText) getView().findViewById(editTextId)).getText().length() != 0) {
                return ((EditText)getView().findViewById(editTextId)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Without network only the default error shows. Otherwise the spinner starts and, except for
     * CALL_MILE, open mode 2 or a restricted URL goes straight to the browser without SSO;
     * everything else asks SsoAuthUrlRequest for an SSO URL and hands the result to
     * createSsoCallback. Open mode 1 means web view and 2 browser.
     */
    protected void openSsoUrlInternal(final String url, final CallTarget callType,
                                      final int actionTypeOfReturnValueFromBrowser,
                                      final String paypayAmount, final String paypayPurpose,
                                      final String selectPaymentPurchaseAmount,
                                      final String userInfoAccessScope,
                                      final boolean dim,
                                      final boolean displayDeviceNavigationControl, final boolean showNewWindow,
                                      final ResultCallback callback) {
        if(!hasNetwork()) {
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        } else {
            showLoadingSpinner();

            currentActivity = getActivity();
            // SSOを行わずブラウザで開く
            if(callType != CallTarget.CALL_MILE && (actionTypeOfReturnValueFromBrowser == 2 || isRestrictedUrl(url))) {
                Logger.logDebug("showBrowser without sso : " + url);
                openInBrowser(url, paypayPurpose);
                return;
            }

            SsoAuthUrlRequest.create(getUserKey(), callType, url, userInfoAccessScope)
                    .coordinateAuthUrl(createSsoCallback(url, callType, actionTypeOfReturnValueFromBrowser,
                            paypayAmount, paypayPurpose, selectPaymentPurchaseAmount,
                            dim, displayDeviceNavigationControl, showNewWindow, callback,
                            userInfoAccessScope));
        }
    }

    /**
     * On error, relogin shows the 297 dialog, the site service Cf case republishes the token and
     * retries with the spinner still up, and other errors end the spinner, show a dialog whose
     * return removes this fragment, then call callback.onFinished. On success an empty SSO URL
     * opens nothing, and the callback may claim the URL first.
     */
    protected OmniResultCallback<SSOAuthUrlCoordinateOVO> createSsoCallback(final String url, final CallTarget callType,
                                                           final int requestCode, final String paypayAmount, final String paypayPurpose,
                                                           final String selectPaymentPurchaseAmount, final boolean dim,
                                                           final boolean displayDeviceNavigationControl, final boolean showNewWindow,
                                                           final ResultCallback callback,
                                                           final String userInfoAccessScope) {
        final BaseFragment self = this;
        return new OmniResultCallback<SSOAuthUrlCoordinateOVO>() {
            @Override
            public void onError(SSOAuthUrlCoordinateOVO args, MbaasException e) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (ApiError.isReloginRequired(e)) {
                    String message = ApiError.getExceptionMessage(getActivity(), e);
                    ErrorDialogFragment.showCommonErrorDialog(297, self, getFragmentManager(), message, false);
                } else if (ApiError.isSiteServiceCf(e)) {
                    refreshOmniTokenAndRetry(url, callType, requestCode,
                            paypayAmount, paypayPurpose, selectPaymentPurchaseAmount,
                            dim,
                            displayDeviceNavigationControl, showNewWindow,
                            callback, userInfoAccessScope);
                } else {
                    endLoading();

                    ErrorDialogFragment.showCommonErrorDialog(0, new ActivityResultCallback() {
                                @Override
                                public void onResult(int requestCode, int resultCode, Bundle data) {
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.remove(self);
                                    transaction.commit();
                                }
                            },
                            getFragmentManager(), ApiError.getExceptionMessage(activity, e), false);

                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onComplete(SSOAuthUrlCoordinateOVO args, MbaasException e) {
                if (currentActivity == null) {
                    return;
                }
                endLoading();

                // A null result is treated as an empty URL, so nothing opens after the spinner
                // ends.
                String ssoAuthUrl = (args == null) ? "" : args.getSsoAuthUrl();
                if (callback != null && !TextUtils.isEmpty(ssoAuthUrl)) {
                    boolean intercepted = callback.shouldInterceptUrl(ssoAuthUrl);
                    if (intercepted) {
                        return;
                    }
                }

                if (!TextUtils.isEmpty(ssoAuthUrl)) {
                    if (requestCode == 2) {
                        openInBrowser(ssoAuthUrl, paypayPurpose);
                    } else if (requestCode == 1) {
                        // The restriction check uses the original URL, not the SSO URL; a
                        // restricted one still opens the SSO URL, but in the browser. Open modes
                        // other than 1 and 2 open nothing.
                        if (isRestrictedUrl(url)) {
                            Logger.logDebug("The sso URL is restricted to show WebView: " + url);
                            openInBrowser(ssoAuthUrl, paypayPurpose);
                        }else {
                            Bundle webBrowserArgs = WebFragment.newArguments(currentActivity,
                                    ssoAuthUrl, paypayAmount, selectPaymentPurchaseAmount, dim, displayDeviceNavigationControl, showNewWindow);
                            // SSO中間画面
                            if(paypayAmount != null && paypayAmount.contains("user_info_")) {
                                // 中間画面のfragment差し替え
                                startModalForResult(0, WebFragment.class, webBrowserArgs);
                            } else {
                                startModalForResult(0, WebFragment.class, webBrowserArgs);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * shouldInterceptUrl returning true stops createSsoCallback from opening the SSO URL;
     * onFinished is called only on the failure paths of the SSO request and token republish that
     * open no screen.
     */
    public interface ResultCallback {
        boolean shouldInterceptUrl(String url);
        void onFinished();
    }
}
