/*
 * Shows a coupon ready to use. onViewCreated draws the member barcode from the application, then
 * fetches the coupon detail (type 300) when online, or shows the unused layout at once when
 * offline. A detail in state "0", a missing detail or a failed fetch leads to a hold-registration
 * request (type 301), whose response provides the coupon barcode; loading is hidden once that
 * barcode is drawn or the chain ends. The payment button either opens the external QR screen,
 * opens the agreement screen (request 307), or first requests member data (type 311 or 312),
 * depending on stored preferences. host.setSecure is switched on in onResume and off in
 * onDestroyView.
 */
package jp.co.sellalix.app.fragment.menu.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.api.PropertyListener;
import app.api.coupon.CouponSsiInfoTask;
import app.api.coupon.RegistHoldCouponTask;
import app.api.manage.GetManageTask;
import app.api.layout.PropertyLoader;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.install.ContractAgreementFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.coupon.CouponUseBackgroundView;
import jp.co.sellalix.app.view.coupon.CouponUseView;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import sinm.oc.mz.exception.MbaasException;

/**
 * クーポン利用画面
 */
public class CouponUseFragment extends BaseFragment implements View.OnClickListener {

    private String couponId;                        // クーポンID

    private String couponSeqNo;                     // クーポンシーケンスNO

    /**
     * Only forwarded into the tracking screen name; display decisions use couponInfo.
     */
    private String couponState;                     // クーポン状態

    /**
     * Null until a detail response with service info arrives. It stays null offline or when the
     * response lacks data, and refreshCouponView then shows the unused layout with no title or
     * discount.
     */
    private CouponInfo couponInfo;                  // クーポン情報

    // View
    private CouponUseView couponUseView;
    private CouponUseBackgroundView backgroundView;
    /**
     * Hidden once coupon data is shown; it stays visible while couponInfo is null.
     */
    private View dummyView;
    /**
     * The payment button; each tap disables it for 1000 ms.
     */
    private LinearLayout payPayButton;

    /**
     * Bundle生成
     *
     * @param couponId    クーポンID
     * @param couponSeqNo クーポンシーケンスNO
     * @param couponState クーポン状態
     * @return Bundle
     */
    public static Bundle createArguments(String couponId, String couponSeqNo, final String couponState) {

        // The keys must match those read in onCreate, the same scheme CouponDetailFragment uses.
        Bundle bundle = new Bundle();
        bundle.putString("couponId", couponId);
        bundle.putString("couponSeqNo", couponSeqNo);
        bundle.putString("couponState", couponState);

        return bundle;
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_coupon_ticket, couponId, couponState);
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle args) {

        // Codes 201 (the login-required dialog) and 295 (the dialog shown when isMemberNegaError
        // holds) both lead to logout when the result is RESULT_OK.
        if ((requestCode == 201 || requestCode == 295) && resultCode == Activity.RESULT_OK) {
            logout();
        }
    }

    @Override
    public String getToolbarTitle() {

        return null;
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {

        return null;
    }

    @Override
    public boolean isToolbarEnabled() {

        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {

        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 画面の明るさを最大にする
        setScreenBrightnessMax(true);

        if (getArguments() != null) {
            couponId = getArguments().getString("couponId");
            couponSeqNo = getArguments().getString("couponSeqNo");
            couponState = getArguments().getString("couponState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_coupon_use, container, false);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Clears the secure flag that onResume sets; host may be null, so both calls are guarded.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }

        if (couponUseView != null) {
            // The payment button visibility is re-read on every resume, so the change is picked up
            // after returning from the external screen.
            couponUseView.setDisplayPayPayButton(PayPay.INSTANCE.isAuthenticated());
        }

        // backgroundView is assigned in onViewCreated, which runs before any onResume, so no null
        // check is done here.
        backgroundView.startAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        couponUseView = (CouponUseView) view.findViewById(R.id.couponUseView);
        backgroundView = (CouponUseBackgroundView) view.findViewById(R.id.backgroundView);
        dummyView = view.findViewById(R.id.dummy_view);

        // The close button uses the platform ID android.R.id.closeButton, which onClick handles.
        view.findViewById(android.R.id.closeButton).setOnClickListener(this);
        payPayButton = (LinearLayout) view.findViewById(R.id.pay_pay_button);
        payPayButton.setOnClickListener(this);

        SEJApplication application = getSEJApplication();
        // The member barcode is drawn as Codabar only when the application exists and returns a
        // non-empty number.
        String memberBarcode = application == null ? null : application.getBarcodeNo();
        // 会員バーコード
        if (!TextUtils.isEmpty(memberBarcode)) {
            BarcodeView barcodeView = (BarcodeView) view.findViewById(R.id.memberBarcodeView);
            barcodeView.showCodabar(memberBarcode, null);
        }

        // When offline, no request is made, and refreshCouponView shows the unused layout with
        // empty texts because couponInfo is still null.
        if (isNetworkConnected()) {
            // クーポン情報
            couponInfo = null;
            requestCouponInfo();
        } else {
            refreshCouponView();
        }
    }

    /**
     * 会員バーコード取得
     */
    private void requestMemberBarcode() {
        // The request type depends on stored state. With no stored member barcode it is 312 and
        // the three optional fields stay null. Otherwise it is 311, the two flags are sent as "1"
        // or "0" (authenticated true and linked false give "1" and "0"), and the stored common ID
        // is added.
        if (getSEJApplication() != null) {
            // 会員ID(仲間コード)
            String memberCode = getSEJApplication().getLoginToken();
            // PayPay開通フラグ
            boolean isAuthenticated = AppPrefs.isPaypayEnableKey(getActivity());
            // PayPay連動フラグ
            boolean isPayPayLinked = AppPrefs.isPaypayLinkAgreement(getActivity());


            String bool1 = null;
            String bool2 = null;
            String ppCmnId = null;
            int requestType = 311;

            if (TextUtils.isEmpty(AppPrefs.getPaypayObfuscatedBarcode(getActivity()))) {
                requestType = 312;
            } else {
                bool1 = isAuthenticated ? "1" : "0";
                bool2 = isPayPayLinked ? "1" : "0";
                ppCmnId = AppPrefs.getPaypayCommonId(getActivity());
            }

            // Only the 312 response is acted on: it stores the barcode and flags. The 311 branch
            // only checks for service info and returns.
            putCallback(requestType, GetManageTask.create(getActivity()
                    , requestType
                    , memberCode
                    , bool1
                    , bool2
                    , ppCmnId
                    , this));

        }
    }

    /**
     * クーポン情報取得
     */
    private void requestCouponInfo() {

        // The loading shown here stays until the registration chain hides it, or until a state
        // other than "0" is found.
        showLoading();
        String apiKey = getApiKey();
        putCallback(300
            , CouponSsiInfoTask.create(getActivity(), 300, apiKey, couponId, couponSeqNo, this));
    }

    /**
     * クーポン保有登録要求を実行する
     */
    private void requestRegistHoldCoupon() {
        String apiKey = getApiKey();
        // Unlike the delete in the detail screen, registration takes a single request-model
        // CouponInfo, not a list.
        jp.co.sellalix.app.model.api.request.coupon.CouponInfo requestCouponInfo = new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponId, couponSeqNo);
        putCallback(301
            , RegistHoldCouponTask.create(getActivity(), 301, apiKey, requestCouponInfo, this));
    }

    /**
     * CouponViewにデータを設定する
     */
    private void refreshCouponView() {
        // Returns early once the view is gone, since responses can arrive after onDestroyView.
        if (getView() == null) {
            return;
        }

        couponUseView.setDisplayPayPayButton(PayPay.INSTANCE.isAuthenticated());

        if (couponInfo == null) {
            couponUseView.showUnused();
        } else {
            // "1" shows the already-used layout; every other state, including "3" and "4", shows
            // the unused one.
            if ("1".equals(couponInfo.getState())) {
                couponUseView.showAlreadyUsed();
            } else {
                couponUseView.showUnused();
            }

            // クーポンタイトル
            couponUseView.setTitleText(couponInfo.getSalesPromotion());
            // クーポン内容
            couponUseView.setDiscountText(couponInfo.getSpecialMttr());

            // Stores the current time minus 3,600,000 ms (1000 × 3600) as the last home view time,
            // so 10:00:00 becomes 09:00:00. This runs each time coupon data is shown.
            long lastCheckTime = System.currentTimeMillis() - 1000L * 3600L; // 1時間前に設定
            AppPrefs.setLastHomeViewTime(getContext(), lastCheckTime);

            dummyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseError(final int requestType, final int responseId, final CommonInfo info, final MbaasException exception) {
        // This member check comes first and applies to every request type. It hides loading, shows
        // a dialog with request code 295 whose OK leads to logout in onResult, and skips the base
        // handling.
        if (ApiError.isMemberNegaError(info)) {
            hideLoading();
            String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, info);
            CommonDialogFactory.showErrorWithTitle(295, this, getFragmentManager(), errorMessage, false);
            return;
        } else if (300 == requestType) {
            // A failed detail fetch still attempts hold registration, so a barcode can appear
            // without coupon details.
            refreshCouponView();
            requestRegistHoldCoupon();
        } else if (requestType == 301) {
            // A login-required result on registration shows a dialog with code 201 and skips the
            // base handling; other type 301 errors go on to the base class.
            if (ApiError.COUPON_LOGIN_REQUIRED.matchesResult(info)) {
                String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, info);
                CommonDialogFactory.showErrorWithTitle(201, this, getFragmentManager(), errorMessage, false);
                hideLoading();
                return;
            }
        }

        super.onResponseError(requestType, responseId, info, exception);
    }

    @Override
    public void onResponseSuccess(final int requestType, final int responseId, final ResponseModel response) {

        super.onResponseSuccess(requestType, responseId, response);

        if (300 == requestType) {
            // クーポン詳細取得
            GetCouponSsiInfoResponse couponSsiInfoResponse = (GetCouponSsiInfoResponse) response;
            // Missing detail data still goes on to registration, while a coupon in any state other
            // than "0" only hides loading and is not registered.
            if (couponSsiInfoResponse == null || couponSsiInfoResponse.getServiceInfo() == null) {
                requestRegistHoldCoupon();
            } else {
                couponInfo = new CouponInfo(couponId, couponSeqNo, couponSsiInfoResponse.getServiceInfo());

                // 未利用時は保有登録要求を行う
                if (!couponInfo.getState().equals("0")) {
                    hideLoading();
                } else {
                    requestRegistHoldCoupon();
                }
            }
            // The view is refreshed in every branch, so the title and discount appear before the
            // barcode arrives.
            refreshCouponView();
            Logger.log(couponSsiInfoResponse);
        } else if (301 == requestType) {
            // クーポン保有登録要求
            RegistHoldCouponResponse registHoldCouponResponse = (RegistHoldCouponResponse) response;
            // If any level of the registration response is missing, loading is hidden and no
            // barcode is drawn.
            if (registHoldCouponResponse == null || registHoldCouponResponse.getServiceInfo() == null
                || registHoldCouponResponse.getServiceInfo().getCouponInfo() == null) {
                hideLoading();
                return;
            }
            String barcodeNo = registHoldCouponResponse.getServiceInfo().getCouponInfo().getBarcodeNo();
            // バーコード表示
            View view = getView();
            if (view != null && !TextUtils.isEmpty(barcodeNo)) {
                BarcodeView barcodeView = (BarcodeView) view.findViewById(R.id.barcodeView);
                // Loading is hidden in the completion listener, after the barcode has rendered;
                // the activity check stops this from running on a detached fragment.
                barcodeView.showCodabar(barcodeNo, new BarcodeView.BarcodeCompleteListener() {
                    @Override
                    public void onComplete() {
                        if (getActivity() == null) {
                            return;
                        }
                        hideLoading();
                    }
                });
            } else {
                // With no view or an empty barcode, loading is hidden directly.
                hideLoading();
            }
        } else if (311 == requestType) {
            if (response == null || response.getServiceInfo() == null) {
                return;
            }
        } else if (312 == requestType) {
            if (response == null || response.getServiceInfo() == null) {
                return;
            }

            GetManageResponse managResponse = (GetManageResponse) response;


            // An empty member barcode leaves every preference unchanged and opens nothing.
            String memberBarcode = managResponse.getServiceInfo().getMbrBarcode();
            if (!TextUtils.isEmpty(memberBarcode)) {
                AppPrefs.setPaypayObfuscatedBarcode(getActivity(), memberBarcode);
                String ppRenkSameFlg = managResponse.getServiceInfo().getPpRenkSameFlg();
                // A flag counts as true only when it is exactly "1"; null, empty or any other
                // value gives false.
                boolean isAuthenticatePayPay = !TextUtils.isEmpty(ppRenkSameFlg) && ppRenkSameFlg.equals("1");
                AppPrefs.setPaypayEnableKey(getActivity(), isAuthenticatePayPay);

                String ppTyingFlg = managResponse.getServiceInfo().getPpTyingFlg();
                boolean isLinkedPayPay = !TextUtils.isEmpty(ppTyingFlg) && ppTyingFlg.equals("1");
                AppPrefs.setPaypayLinkAgreement(getActivity(), isLinkedPayPay);

                AppPrefs.setPaypayCommonId(getActivity(), managResponse.getServiceInfo().getPpCmnId());
                // The flag just stored decides the next step: when it is set, the external QR
                // screen opens with the common ID; otherwise the agreement screen opens with
                // request code 307.
                if (AppPrefs.isPaypayEnableKey(getActivity())) {
                    showPayPayScreen(managResponse.getServiceInfo().getPpCmnId());
                } else {
                    startFragmentWithArgs(307, ContractAgreementFragment.class, ContractAgreementFragment.createMemberInfoLinkArguments("1"));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.closeButton:
                // The application is notified before the activity finishes.
                Activity activity = getActivity();
                if (activity != null) {
                    ((SEJApplication) activity.getApplication()).notifyStop();
                    activity.finish();
                }
                break;

            case R.id.pay_pay_button:
                Logger.log("PayPayButton Tapped");
                // The button is disabled for 1000 ms, so repeated taps within that time are
                // ignored.
                getSEJApplication().disableViewBriefly(1000L, payPayButton);
                // イベントトラッキング
                getSEJApplication().sendEvent(getString(R.string.event_category_pay_pay_btn),
                    getString(R.string.event_action_pay_btn_coupon_ticket), null);

                // The same decision runs after a 312 response and when request 307 returns: with
                // no stored common ID, member data is fetched first.
                String ppCmnId = AppPrefs.getPaypayCommonId(getActivity());
                if (TextUtils.isEmpty(ppCmnId)) {
                    requestMemberBarcode();
                } else {
                    if (AppPrefs.isPaypayEnableKey(getActivity())) {
                        showPayPayScreen(ppCmnId);
                    } else {
                        startFragmentWithArgs(307, ContractAgreementFragment.class, ContractAgreementFragment.createMemberInfoLinkArguments("1"));
                    }


                }

                break;
        }
    }

    private void showPayPayScreen(String memberBarcode) {
        // The dismiss callback uses the application context rather than the fragment or activity.
        Context context = getActivity().getApplicationContext();

        // When the external screen is dismissed, the link-agreement preference is overwritten with
        // the SDK's current authentication state. App properties are then reloaded as type 500,
        // and their listener may request member data again.
        PayPayScreen.Companion.setDidDismiss(new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> isGranted) {
                AppPrefs.isPaypayLinkAgreement(context);
                boolean isAuthenticatePayPay = PayPay.INSTANCE.isAuthenticated();
                AppPrefs.setPaypayLinkAgreement(context, isAuthenticatePayPay);
                PropertyLoader.create(context, 500, createAppPropertyListener());
                return Unit.INSTANCE;
            }
        });

        // A temporary WebView is created only to call resumeTimers, which resumes WebView timers
        // for the whole process, before the external screen opens.
        new WebView(getActivity()).resumeTimers();



        // The argument is embedded as a JSON string value, so "ABC" gives {"membership_number":
        // "ABC"}. Both callers pass the stored common ID.
        String screenInfo =
            "{" +
                "\"membership_number\": \"" + memberBarcode + "\"" +
                "}";
        PayPayScreen.Companion.show(getActivity(), screenInfo, Screen.QRCODE);
    }

    private PropertyListener createAppPropertyListener() {
        return new PropertyListener() {
            @Override
            public void onPropertyError(final int requestType, final int responseType) {
                // 処理なし
            }

            @Override
            public void onPropertyResponse(final int requestType, final int responseType, final AppProperty response) {
                if (getSEJApplication() != null) {
                    getSEJApplication().refreshAppProperty(response);

                    AppProperty AppPropertyResponse = getSEJApplication().getAppProperty();

                    // Member data is requested again only when the refreshed properties report
                    // neither maintenance nor a forced update; the other callbacks do nothing.
                    if (!AppPropertyResponse.getMaintenanceFlg() && !AppPropertyResponse.getForceUpdateFlg()) {
                        requestMemberBarcode();
                    }
                }
            }

            @Override
            public void onMaintenance(final int requestType) {
                // 処理なし
            }

            @Override
            public void onNetworkError(final int requestType) {
                // 処理なし
            }
        };
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // クーポン「利用した」Flgを設定
        Intent resultIntent = new Intent();
        // RESULT_OK is set as soon as the activity is created, with couponInfo as it is at that
        // moment under the "couponUse" extra.
        resultIntent.putExtra("couponUse", couponInfo);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // When the agreement screen returns RESULT_OK, the same common-ID check as in onClick
            // runs again; if the payment flag is still not set, the agreement screen opens once
            // more. Other results are ignored.
            case 307:
                if (resultCode == Activity.RESULT_OK) {
                    String ppCmnId = AppPrefs.getPaypayCommonId(getActivity());
                    if (TextUtils.isEmpty(ppCmnId)) {
                        requestMemberBarcode();
                    } else {
                        if (AppPrefs.isPaypayEnableKey(getActivity())) {
                            showPayPayScreen(ppCmnId);
                        } else {
                            startFragmentWithArgs(307, ContractAgreementFragment.class, ContractAgreementFragment.createMemberInfoLinkArguments("1"));
                        }
                    }
                }
                break;

            default:
                // そのほかの処理
                break;
        }
    }
}
