/*
 * Shows one coupon with its barcode for use at the till, plus a payment button. onCreate reads the
 * coupon ID, sequence number and state from the arguments. onViewCreated draws the member barcode
 * and, when online, requests coupon info. A successful reply becomes the activity result, and
 * state "0" triggers hold registration, whose barcode number is drawn as Codabar. The payment
 * button opens the SDK screen directly if a member barcode is stored, and otherwise fetches manage
 * info first, which stores the barcode and flags and then launches. Closing the SDK screen reloads
 * app properties, which can request payment status again.
 */
package jp.co.sellalix.app.fragment.coupon;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiError;
import app.api.PropertyListener;
import app.api.coupon.CouponSsiInfoTask;
import app.api.coupon.RegistHoldCouponTask;
import app.api.layout.PropertyLoader;
import app.api.manage.GetManageTask;
import app.dialog.ErrorDialogFragment;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.coupon.CouponSsiInfoInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.co.sellalix.app.model.api.response.manage.ServiceInfo;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.coupon.CouponUseView;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import sinm.oc.mz.exception.MbaasException;

/**
 * クーポン使用画面
 */
public class CouponUseFragment extends BaseFragment implements View.OnClickListener {

    // リクエストの種類
    private static final int GET_COUPON_DATA = 300;      // getCouponSsiInfo
    private static final int REGIST_COUPON_DATA = 301;   // registHoldCoupon
    /**
     * The two manage-info IDs decide which branch handles the reply. requestPayPayStatus uses
     * GET_MANAGE_INFO_CHK when a common ID is already stored and GET_MANAGE_INFO otherwise. Only a
     * GET_MANAGE_INFO success stores values and opens the payment screen.
     */
    private static final int GET_MANAGE_INFO_CHK = 311;  // getManageInfo コモンID有無がありの場合
    private static final int GET_MANAGE_INFO = 312;      // getManageInfo コモンID有無がなしの場合
    // アプリ側プロパティ情報
    private static final int PROPERTY_NETWORK_TASK_ID = 500;

    // リクエストダイアログの種類(ログイン画面に遷移)
    private static final int SSI_RESPONSE_ERROR = 298;
    /**
     * Request codes for the error dialogs. Closing either one with RESULT_OK logs the user out in
     * onResult.
     */
    private static final int RELOGIN_ERROR = 201;

    // プロパティ情報更新結果のリスナー
    private PropertyListener createResultListener() {
        // Only onPropertyResponse acts. After refreshing the stored property it requests payment
        // status again unless the maintenance flag or the forced-update flag is set. Property
        // errors, maintenance and network failures are ignored.
        return new PropertyListener() {
            @Override
            public void onPropertyResponse(int taskId, int requestId, AppProperty property) {
                // アプリ側のプロパティを更新
                if (getSEJApplication() != null) {
                    getSEJApplication().refreshAppProperty(property);
                    AppProperty appProperty = getSEJApplication().getAppProperty();
                    boolean mainFlg = appProperty.getMaintenanceFlg();
                    boolean forceFlg = appProperty.getForceUpdateFlg();
                    if (!mainFlg && !forceFlg) {
                        requestPayPayStatus();
                    }
                }
            }

            @Override
            public void onPropertyError(int taskId, int requestId) {
            }

            @Override
            public void onMaintenance(int taskId) {
            }

            @Override
            public void onNetworkError(int taskId) {
            }
        };
    }

    private CouponUseView couponUseView;

    /**
     * Copied from the arguments in onCreate and sent as they are in both coupon requests. They
     * stay null when the fragment has no arguments.
     */
    private String couponId;
    private String couponSeqNo;
    private String couponState;
    /**
     * Null until a coupon info reply carrying service info arrives. updateCouponView treats null
     * as an unused coupon with no texts.
     */
    private CouponInfo couponInfo;

    /**
     * Hidden by updateCouponView only after coupon data is rendered, so it stays visible while
     * couponInfo is null.
     */
    private View dummyView;
    private LinearLayout payPayButton;

    /**
     * The keys must match the ones onCreate reads back. Pass the bundle to setArguments before the
     * fragment is created.
     */
    public static Bundle newArguments(String couponId, String couponSeqNo, String couponState) {
        Bundle bundle = new Bundle();
        bundle.putString("couponId", couponId);
        bundle.putString("couponSeqNo", couponSeqNo);
        bundle.putString("couponState", couponState);
        return bundle;
    }

    @Override
    protected String getScreenName() {
        // The name uses the state from the arguments, not the state the server returns.
        return getString(R.string.screen_name_coupon_ticket, couponId, couponState);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        // ログインを促すダイアログが閉じられた時
        if ((SSI_RESPONSE_ERROR == requestCode || RELOGIN_ERROR == requestCode) && Activity.RESULT_OK == resultCode) {
            // ログアウト処理を行う
            logout();
        }
    }

    @Override
    public void onResponseSuccess(int taskId, int requestId, ResponseModel response) {
        super.onResponseSuccess(taskId, requestId, response);

        if (GET_COUPON_DATA == taskId) {
            // 成功時
            GetCouponSsiInfoResponse getCouponSsiInfoResponse = (GetCouponSsiInfoResponse) response;
            // A reply with no service info is treated as a coupon not yet held, so it goes
            // straight to registration instead of showing an error.
            if (getCouponSsiInfoResponse == null || getCouponSsiInfoResponse.getServiceInfo() == null) {
                requestHoldCoupon();
            } else {
                couponInfo = new CouponInfo(couponId, couponSeqNo,
                        (CouponSsiInfoInfo) getCouponSsiInfoResponse.getServiceInfo());
                // Replaces the activity result set in onActivityCreated with the coupon as the
                // server now reports it.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent data = new Intent();
                    data.putExtra("couponUse", couponInfo);
                    activity.setResult(Activity.RESULT_OK, data);
                }
                // State "0" starts registration, which keeps loading until the barcode is drawn.
                // Any other state ends loading here, e.g. state "1" is shown as already used and
                // no barcode is requested.
                if ("0".equals(couponInfo.getState())) {
                    requestHoldCoupon();
                } else {
                    endLoading();
                }
            }
            // Runs on both branches, so the coupon texts appear even while registration is still
            // pending.
            updateCouponView();
            Logger.logObject(getCouponSsiInfoResponse);
        } else if (REGIST_COUPON_DATA == taskId) {
            // 成功時
            RegistHoldCouponResponse registHoldCouponResponse = (RegistHoldCouponResponse) response;
            // A missing reply, service info or coupon info ends loading silently and leaves the
            // coupon barcode area empty.
            if (registHoldCouponResponse == null || registHoldCouponResponse.getServiceInfo() == null ||
                    ((RegistHoldCouponInfo) registHoldCouponResponse.getServiceInfo()).getCouponInfo() == null) {
                endLoading();
                return;
            }
            String barcodeNo = ((RegistHoldCouponInfo) registHoldCouponResponse.getServiceInfo()).getCouponInfo().getBarcodeNo();

            View view = getView();
            // The view is null when the reply arrives after the view was destroyed. An empty
            // barcode number also skips drawing.
            if (view == null || TextUtils.isEmpty(barcodeNo)) {
                endLoading();
                return;
            }

            BarcodeView barcodeView = (BarcodeView) view.findViewById(R.id.barcodeView);
            // Loading ends only in the completion callback, after the Codabar is rendered, and not
            // at all if the activity is gone by then.
            barcodeView.showCodabar(barcodeNo, new BarcodeView.BarcodeCompleteListener() {
                @Override
                public void onComplete() {
                    if (getActivity() == null) return;
                    endLoading();
                }
            });
        } else if (GET_MANAGE_INFO_CHK == taskId) {
            // This branch only checks that a body exists. It stores nothing and does not open the
            // payment screen.
            if (response == null || response.getServiceInfo() == null) {
                return;
            }
        } else if (GET_MANAGE_INFO == taskId) {
            if (response != null && response.getServiceInfo() != null) {
                GetManageResponse getManageResponse = (GetManageResponse) response;
                final String barcode = ((ServiceInfo) getManageResponse.getServiceInfo()).getMbrBarcode();
                // Values are stored only when the member barcode is non-empty. Each flag is saved
                // as true only for the exact string "1", so null, "" and "0" all become false.
                if (!TextUtils.isEmpty(barcode)) {
                    // 会員コード保存
                    AppPreferences.setPaypayObfuscatedBarcode(getActivity(), barcode);

                    String rengFlag = ((ServiceInfo) ((GetManageResponse) response).getServiceInfo()).getPpRenkSameFlg();
                    // 紐付き同一フラグ保存
                    boolean sameLinkFlag = !TextUtils.isEmpty(rengFlag) && rengFlag.equals("1");
                    AppPreferences.setPaypayLinkAgreement(getActivity(), sameLinkFlag);

                    String zokuseiFlag = ((ServiceInfo) ((GetManageResponse) response).getServiceInfo()).getPpTyingFlg();

                    // 統合フラグ保存
                    boolean savZokuseiFlag = !TextUtils.isEmpty(zokuseiFlag) && zokuseiFlag.equals("1");
                    AppPreferences.setPaypayEnableKey(getActivity(), savZokuseiFlag);
                    String ppCmnID = ((ServiceInfo) ((GetManageResponse) response).getServiceInfo()).getPpCmnId();
                    AppPreferences.setPaypayCommonId(getActivity(), ppCmnID);

                    ((BaseActivity) getActivity()).checkAgreementThen(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            launchPayPay();
                            return null;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResponseError(int taskId, int requestId, CommonInfo infoData, MbaasException e) {
        // This check runs first for every task ID, and this case never reaches the base handler.
        // Closing its dialog with OK logs out through onResult.
        if (ApiError.isMemberNegaError(infoData)) {
            endLoading();
            // あり得ないが会員ネガの場合にはログインを促す
            String message = ApiError.getDisplayMessage(getActivity(), requestId, infoData);
            ErrorDialogFragment.showCommonErrorDialog(SSI_RESPONSE_ERROR, this, getFragmentManager(), message, false);
            return;
        }

        // APIエラーでも処理は継続
        if (GET_COUPON_DATA == taskId) {
            // A failed coupon info call still renders the screen from the current couponInfo and
            // still tries registration, so the barcode can appear without the coupon texts.
            updateCouponView();
            requestHoldCoupon();
        } else if (REGIST_COUPON_DATA == taskId && ApiError.COUPON_LOGIN_REQUIRED.matchesResult(infoData)) {
            String message = ApiError.getDisplayMessage(getActivity(), requestId, infoData);
            ErrorDialogFragment.showCommonErrorDialog(RELOGIN_ERROR, this, getFragmentManager(), message, false);
            endLoading();
            return;
        }

        super.onResponseError(taskId, requestId, infoData, e);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets couponInfo as the activity result at this point. A later coupon info success
        // overwrites it.
        Intent data = new Intent();
        data.putExtra("couponUse", couponInfo);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than OK, is ignored.
        switch (requestCode) {
            // PayPay認証からの戻り
            case 307:
                if (resultCode == Activity.RESULT_OK) {
                    launchPayPay();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maximum brightness is requested as soon as the fragment is created, before its view
        // exists.
        setScreenBrightnessMax(true);

        // Without arguments the three fields stay null.
        if (getArguments() != null) {
            couponId = getArguments().getString("couponId");
            couponSeqNo = getArguments().getString("couponSeqNo");
            couponState = getArguments().getString("couponState");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_coupon_use, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the host's secure flag that onResume sets.
        if (null != this.host) {
            this.host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != this.host) {
            this.host.setSecure(true);
        }

        // Re-read on every resume so the button follows the SDK's current authentication state,
        // e.g. after returning from the payment screen.
        if (couponUseView != null) {
            if (PayPay.INSTANCE.isAuthenticated()) {
                couponUseView.setDisplayPayPayButton(true);
            } else {
                couponUseView.setDisplayPayPayButton(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponUseView = (CouponUseView) view.findViewById(R.id.couponUseView);

        dummyView = view.findViewById(R.id.dummy_view);

        view.findViewById(android.R.id.closeButton).setOnClickListener(this);
        this.payPayButton = (LinearLayout) view.findViewById(R.id.pay_pay_button);
        payPayButton.setOnClickListener(this);

        SEJApplication appInstance = getSEJApplication();
        // The member barcode comes from the application object and is drawn as Code 128 only when
        // non-empty. Loading does not wait on it.
        String barcodeNo = appInstance == null ? null : appInstance.getBarcodeNo();
        if (!TextUtils.isEmpty(barcodeNo)) {
            BarcodeView mbrBarcodeView = (BarcodeView) view.findViewById(R.id.memberBarcodeView);
            mbrBarcodeView.showCode128(barcodeNo, null);
        }

        // Online, couponInfo is cleared before the request so old data is not shown. Offline, the
        // screen renders at once, which gives the unused layout when couponInfo is null.
        if (isNetworkConnected()) {
            couponInfo = null;
            requestCouponSsiInfo();
        } else {
            updateCouponView();
        }
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_pay_button:
                Logger.logInfo("PayPayButton Tapped");
                // Disables the button for 1000 ms to absorb repeated taps.
                getSEJApplication().disableViewBriefly(1000L, payPayButton);
                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_pay_pay_btn),
                        getString(R.string.event_action_pay_btn_coupon_ticket),
                        null
                );
                getSEJApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_paypay_payment));
                // An empty stored member barcode means manage info must be fetched first, and that
                // reply stores it and launches. Otherwise the stored value is used directly.
                if (TextUtils.isEmpty(AppPreferences.getPaypayObfuscatedBarcode(getActivity()))) {
                    requestPayPayStatus();
                } else {
                    ((BaseActivity) getActivity()).checkAgreementThen(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            launchPayPay();
                            return null;
                        }
                    });
                }
                break;
            case android.R.id.closeButton:
                Activity activity = getActivity();
                if (null != activity) {
                    ((SEJApplication) activity.getApplication()).notifyStop();
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    private void requestCouponSsiInfo() {
        stopLoading();
        String sessionId = getSessionId();
        // The task is registered under GET_COUPON_DATA, and its reply reaches onResponseSuccess or
        // onResponseError with that task ID.
        putCallback(
                GET_COUPON_DATA,
                CouponSsiInfoTask.create(getActivity(), GET_COUPON_DATA, sessionId,
                        couponId, couponSeqNo, this)
        );
    }

    private void requestHoldCoupon() {
        String sessionId = getSessionId();
        // The request-model CouponInfo has the same simple name as the imported app-model
        // CouponInfo, so it is fully qualified here.
        jp.co.sellalix.app.model.api.request.coupon.CouponInfo info = new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponId, couponSeqNo);
        putCallback(
                REGIST_COUPON_DATA,
                RegistHoldCouponTask.create(getActivity(),REGIST_COUPON_DATA,sessionId,info,this)
        );
    }

    // クーポン画面に再表示する
    private void updateCouponView() {
        View view = getView();
        if (view == null) {
            return;
        }

        // Same visibility rule as onResume, applied again after each coupon reply.
        if (PayPay.INSTANCE.isAuthenticated()) {
            couponUseView.setDisplayPayPayButton(true);
        } else {
            couponUseView.setDisplayPayPayButton(false);
        }

        // With null couponInfo it returns early, so the titles are not set and dummyView stays
        // visible.
        if (couponInfo == null) {
            this.couponUseView.showUnused();
            return;
        }

        // Only state "1" is shown as used. "0" and any other value render as unused.
        if ("1".equals(couponInfo.getState())) {
            this.couponUseView.showAlreadyUsed();
        } else {
            this.couponUseView.showUnused();
        }

        this.couponUseView.setTitleText(couponInfo.getSalesPromotion());
        this.couponUseView.setDiscountText(couponInfo.getSpecialMttr());

        // クーポンのタイムスタンプを 60 分前に設定する
        AppPreferences.setLastHomeViewTime(getSEJApplication(), System.currentTimeMillis() - 3600000L);

        dummyView.setVisibility(View.GONE);
    }

    // PayPayステータスチェック
    private void requestPayPayStatus() {

        // Nothing is requested when the application object is unavailable.
        if (getSEJApplication() != null) {
            String sessionId = getSEJApplication().getLoginToken();
            boolean link = AppPreferences.isPaypayLinkAgreed(getActivity()); // 紐付き同一フラグ
            boolean join = AppPreferences.isPaypayEnabled(getActivity()); // 統合フラグ
            String ppcmnId = AppPreferences.getPaypayCommonId(getActivity());

            // A stored common ID selects the check request, sent with the stored flags and member
            // barcode. Without one, the plain request sends nulls, and its reply saves the values.
            if (!TextUtils.isEmpty(ppcmnId)) {
                String linkString;
                String joinString;
                // Each boolean is sent as "1" or "0", e.g. link true and join false become "1" and
                // "0".
                if (link) linkString = "1";
                else linkString = "0";

                if (join) joinString = "1";
                else joinString = "0";
                String commonCard = AppPreferences.getPaypayObfuscatedBarcode(getActivity());
                this.putCallback(GET_MANAGE_INFO_CHK, GetManageTask.create(getActivity(), GET_MANAGE_INFO_CHK, sessionId, linkString, joinString, commonCard, this));
            } else {
                this.putCallback(GET_MANAGE_INFO, GetManageTask.create(getActivity(), GET_MANAGE_INFO, sessionId, null, null, null, this));
            }
        }
    }

    private void launchPayPay() {
        // The membership number is the stored member barcode, placed into the one-field JSON
        // string built below.
        String membershipId = AppPreferences.getPaypayObfuscatedBarcode(getActivity());
        final Context appContext = getActivity().getApplicationContext();

        final PayPayScreen.Companion paPayScreen = PayPayScreen.Companion;
        // The dismiss callback is set on the shared companion before show and replaces any earlier
        // one. It stores the SDK's authentication state as the enable key and reloads app
        // properties, whose listener may request payment status again.
        paPayScreen.setDidDismiss(new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> strings) {
                AppPreferences.isPaypayEnabled(appContext);

                boolean isAuthenticated = PayPay.INSTANCE.isAuthenticated();
                AppPreferences.setPaypayEnableKey(appContext, isAuthenticated);

                // プロパティ情報を再取得する
                PropertyLoader.create(appContext, PROPERTY_NETWORK_TASK_ID, createResultListener());

                return Unit.INSTANCE;
            }
        });

        // A temporary WebView is created only to call resumeTimers, which resumes timers for all
        // WebViews in the process before the screen opens.
        WebView webView = new WebView(getActivity());
        webView.resumeTimers();

        final String json = "{\"membership_number\": \"" + membershipId + "\"}";
        // The SDK screen opens on its QR code view.
        Screen screen = Screen.QRCODE;
        paPayScreen.show(getActivity(), json, screen);
    }

}
