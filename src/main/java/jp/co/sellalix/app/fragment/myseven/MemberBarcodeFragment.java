/*
 * Full-screen member barcode screen. The barcode string comes from the fragment arguments and is
 * drawn as Code 128. While the screen is resumed, host.setSecure(true) is applied and brightness
 * is raised; the brightness is restored on pause and the secure flag is cleared when the view is
 * destroyed. A payment button is shown when the payment SDK reports an authenticated session. A
 * tap opens the SDK's QR screen, or first fetches service info as request 311 or 312 when no
 * common id is stored. A 312 reply stores the returned barcode, flags and common id, then opens
 * the QR screen through the activity's agreement check. Dismissing that screen saves the
 * authentication state and reloads app properties, which can lead to another service-info request.
 */
package jp.co.sellalix.app.fragment.myseven;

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

import app.api.ApiResponseListener;
import app.api.PropertyListener;
import app.api.layout.PropertyLoader;
import app.api.manage.GetManageTask;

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
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.MemberBarcodeView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import sinm.oc.mz.exception.MbaasException;

/**
 * 会員バーコード表示画面
 */

public class MemberBarcodeFragment extends BaseFragment implements ApiResponseListener, View.OnClickListener {

    /**
     * The barcode to draw, read in onCreate from the "member_barcode" argument.
     */
    private String memberBarcode;
    private MemberBarcodeView memberBarcodeView;
    private LinearLayout payPayButtonLayout;
    /**
     * A boxed flag with no initial value. onResume sets it to true before any onPause unboxes it,
     * and a long-press copy clears it so the next pause leaves brightness as it is.
     */
    private Boolean barcodeShown;

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_member_code);
    }

    /**
     * Both factories turn null into an empty string, which onViewCreated treats as no barcode and
     * so skips drawing.
     */
    public static Bundle createArguments(String memberBarcode) {
        Bundle args = new Bundle();
        args.putString("member_barcode", memberBarcode != null ? memberBarcode : "");
        return args;
    }

    // イニシャライズから起動された場合は、パラメーターを追加
    public static Bundle createSplashArguments(String memberBarcode) {
        Bundle args = new Bundle();
        args.putString("member_barcode", memberBarcode != null ? memberBarcode : "");
        // Later code only checks whether this key is present, using containsKey; the stored true
        // value is never read.
        args.putBoolean("from_splash", true);
        return args;
    }

    @NonNull
    private PropertyListener createPropertyCallback() {
        // Only onPropertyResponse acts; the network error, maintenance and property error
        // callbacks do nothing.
        return new PropertyListener() {
            @Override
            public void onNetworkError(int requestCode) {
            }

            @Override
            public void onPropertyResponse(int requestCode, int mstVer, AppProperty appProperty) {
                if (getApp() != null) {
                    // The new property is stored first and then read back through getAppProperty.
                    // Service info is requested only when neither the maintenance flag nor the
                    // force-update flag is set.
                    getApp().refreshAppProperty(appProperty);
                    AppProperty property = getApp().getAppProperty();
                    if (property.getMaintenanceFlg() || property.getForceUpdateFlg()) {

                    } else {
                        requestServiceInfo();
                    }
                }
            }

            @Override
            public void onMaintenance(int requestCode) {
            }

            @Override
            public void onPropertyError(int requestCode, int resultCode) {
            }
        };
    }

    /**
     * Sends one of two GetManageTask requests. If a payment barcode is already stored, request 311
     * sends the login token, the link-agreed and enabled flags as "1" or "0", and the stored
     * common id. For example, agreed true and enabled false gives "1" and "0". Otherwise request
     * 312 sends only the token. Each task is registered with putPendingFragment under its request
     * code.
     */
    private void requestServiceInfo() {
        // Nothing is sent when the application object is unavailable.
        if (getApp() != null) {
            String password = getApp().getLoginToken();
            boolean isLock = AppPreferences.isPaypayLinkAgreed(getActivity());
            boolean isPayPayEnabled = AppPreferences.isPaypayEnabled(getActivity());
            String strIsLock = isLock ? "1" : "0";
            String strPayPayEnabled = isPayPayEnabled ? "1" : "0";
            String commonId = "";
            if (!TextUtils.isEmpty(AppPreferences.getPaypayObfuscatedBarcode(getActivity()))) {
                commonId = AppPreferences.getPaypayCommonId(getActivity());
                putPendingFragment(311, GetManageTask.create(getActivity(), 311, password, strIsLock, strPayPayEnabled, commonId, this));
            } else {
                // バーコードがない＝未許諾の場合
                putPendingFragment(312, GetManageTask.create(getActivity(), 312, password, null, null, null, this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments memberBarcode stays null, so onViewCreated finds it empty and draws no
        // barcode.
        if (getArguments() != null) {
            memberBarcode = getArguments().getString("member_barcode");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_barcode, container, false);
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
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the secure flag that onResume set, once the view is gone. host is checked first
        // because it can be null.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Brightness is restored only if this visit raised it and no long-press copy has cleared
        // the flag since.
        if (barcodeShown) {
            setScreenBrightnessMax(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.setSecure(true);
        }
        // The payment button is checked again on every resume, because the SDK's authentication
        // state can change while another screen is in front.
        if (memberBarcodeView != null) {

            if (PayPay.INSTANCE.isAuthenticated()) {
                memberBarcodeView.setDisplayPayPayButton(true);
            } else {
                memberBarcodeView.setDisplayPayPayButton(false);
            }
        }
        // Brightness is raised on every resume, and barcodeShown is set so that the matching
        // onPause restores it.
        setScreenBrightnessMax(true);
        barcodeShown = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!TextUtils.isEmpty(memberBarcode)) {
            BarcodeView barcodeView = view.findViewById(R.id.barcodeView);

            barcodeView.showCode128(memberBarcode, null);
            // Long-press copy is offered only when the screen was not opened with the splash
            // arguments.
            if (!getArguments().containsKey("from_splash")) {
                barcodeView.findViewById(R.id.barcodeNoBottom).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        String eventCategory = getString(R.string.event_category_barcode_number);
                        String eventAction = getString(R.string.event_action_barcode_long_tap);
                        String eventLabel = getString(R.string.event_label_barcode_copy);
                        // Cleared before copying, so the following onPause does not call
                        // setScreenBrightnessMax(false).
                        barcodeShown = false;
                        copyToClipboard(getContext(), getContext().getString(R.string.barcode_copy_clip_data_label), memberBarcode, eventCategory, eventAction, eventLabel);
                        return true;
                    }
                });
            }
        }

        // Closing calls the application's resetPropertyTime and finishes the host activity. With
        // no activity attached, nothing happens.
        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    ((SEJApplication) activity.getApplication()).resetPropertyTime();
                    activity.finish();
                }
            }
        });

        checkSplashArguments(view);

        memberBarcodeView = view.findViewById(R.id.memberBarcode);
        memberBarcodeView.setDisplayPayPayButton(false);

        if (PayPay.INSTANCE.isAuthenticated()) {
            memberBarcodeView.setDisplayPayPayButton(true);
        } else {
            memberBarcodeView.setDisplayPayPayButton(false);
        }

        payPayButtonLayout = memberBarcodeView.findViewById(R.id.pay_pay_button);
        payPayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo("PayPayButton Tapped");

                // The button is disabled for 1000 ms to absorb repeated taps before the tracking
                // events are sent.
                getApp().disableViewBriefly(1000L, payPayButtonLayout);

                getApp().sendGaHitOrScreen(getString(R.string.event_category_pay_pay_btn), getString(R.string.event_action_pay_btn_member_code), null);
                getApp().sendAppsFlyerEvent(getString(R.string.appsflyer_event_paypay_payment));
                AppProperty property = getApp().getAppProperty();
                String paypayCommonId = AppPreferences.getPaypayCommonId(getActivity());
                // With no stored common id, this tap only requests service info. When no payment
                // barcode is stored either, the resulting 312 reply saves the id and opens the QR
                // screen.
                if (TextUtils.isEmpty(paypayCommonId)) {
                    // pp_cmn_id が未取得なら先にサービス情報を取得する
                    requestServiceInfo();
                } else {
                    ((BaseActivity) getActivity()).checkAgreementThen(() -> {
                        showPayPayScreen();
                        return null;
                    });
                }
            }
        });
    }

    private void checkSplashArguments(View view) {
        if (getArguments() != null && !getArguments().containsKey("from_splash") && getApp() == null) {
        }
    }

    @Override
    public void onResponseSuccess(int target, int requestCode, ResponseModel body) {
        super.onResponseSuccess(target, requestCode, body);

        // Only request 312 gets handling of its own here; a 311 reply goes to the superclass
        // alone.
        if (target == 311) {

        } else if (target == 312) {

            // The view check drops replies that arrive after the view has been destroyed.
            if (getView() != null && body != null && body.getServiceInfo() != null) {
                GetManageResponse response = (GetManageResponse) body;
                String paypayBarcode = response.getServiceInfo().getMbrBarcode();
                // An empty barcode in the reply leaves every stored value unchanged and does not
                // open the QR screen.
                if (TextUtils.isEmpty(paypayBarcode) == false) {
                    AppPreferences.setPaypayObfuscatedBarcode(getActivity(), paypayBarcode);

                    String strIsDisplayChain = response.getServiceInfo().getPpRenkSameFlg();
                    // A flag string counts as true only when it is exactly "1"; null, empty or any
                    // other value gives false. For example, "0" sets agreement accepted to false.
                    boolean displayChain = !TextUtils.isEmpty(strIsDisplayChain) && strIsDisplayChain.equals("1");
                    getApp().setAgreementAccepted(displayChain);

                    String strIsPayPayEnabled = response.getServiceInfo().getPpTyingFlg();
                    boolean isPayPayEnabled = !TextUtils.isEmpty(strIsPayPayEnabled) && strIsPayPayEnabled.equals("1");
                    AppPreferences.setPaypayEnableKey(getActivity(), isPayPayEnabled);

                    // The common id is stored before the agreement check because showPayPayScreen
                    // reads it back from preferences.
                    AppPreferences.setPaypayCommonId(getActivity(), response.getServiceInfo().getPpCmnId());

                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    baseActivity.checkAgreementThen(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            showPayPayScreen();
                            return null;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResponseError(int target, int requestCode, CommonInfo body, MbaasException e) {
        endLoading();
        super.onResponseError(target, requestCode, body, e);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 307 is handled here, and only RESULT_OK opens the QR screen. Other results
        // for 307 are dropped without reaching the superclass.
        if (requestCode != 307) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            showPayPayScreen();
        }
    }

    private void showPayPayScreen() {
        String commonId = AppPreferences.getPaypayCommonId(getActivity());
        // The dismiss callback uses the application context captured here, not the fragment's
        // activity.
        final Context context = getActivity().getApplicationContext();
        // On dismiss, the current authentication state is saved as the enabled flag and properties
        // are reloaded as request 500. The property callback may then call requestServiceInfo
        // again.
        PayPayScreen.Companion.setDidDismiss(new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> strings) {
                boolean isStart = AppPreferences.isPaypayEnabled(context);

                final boolean isEnabled = PayPay.INSTANCE.isAuthenticated();
                AppPreferences.setPaypayEnableKey(context, isEnabled);

                PropertyLoader.create(context, 500, createPropertyCallback());

                return Unit.INSTANCE;
            }
        });

        // WebView のタイマーを再開する
        new WebView(getActivity()).resumeTimers();

        // For a common id of abc, the payload is {"membership_number": "abc"}.
        String json = "{\"membership_number\": \"" + commonId + "\"}";
        PayPayScreen.Companion.show(getActivity(), json, Screen.QRCODE);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

    }
}
