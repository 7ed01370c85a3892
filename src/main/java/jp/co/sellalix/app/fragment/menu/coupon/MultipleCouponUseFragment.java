/*
 * Shows the coupons the application currently holds for use together, with a count, a caution
 * text, per-coupon delete and a button that opens the PayPay SDK's QR code screen. Opening that
 * screen needs a common ID and a link agreement. With no common ID, requestServiceInfo fetches
 * member info through GetManageTask. When the agreement is not yet given,
 * ContractAgreementFragment runs under request code 307, and onActivityResult repeats the same
 * decision on RESULT_OK. When the SDK screen is dismissed, the SDK's authentication state is saved
 * and the layout is updated. An app property load then runs, and its response calls
 * requestServiceInfo again unless maintenance or a forced update is flagged.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellalix.app.R;
import app.api.PropertyListener;
import app.api.manage.GetManageTask;
import app.api.layout.PropertyLoader;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.install.ContractAgreementFragment;
import jp.co.sellalix.app.fragment.coupon.list.CouponUseAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.coupon.CouponUseBackgroundView;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import sinm.oc.mz.exception.MbaasException;

public class MultipleCouponUseFragment extends BaseFragment implements CouponUseAdapter.CouponDeleteListener {
    /**
     * Request code for the member info request that sends the stored agreement flag, usage flag
     * and common ID; its success handler only checks that service info is present.
     */
    private static final int REQUEST_SERVICE_MEMBER_INFO_CHECK = 311;
    /**
     * Request code for the plain member info request sent when no barcode is stored; its success
     * handler stores the returned barcode and common ID and opens the SDK screen.
     */
    private static final int REQUEST_SERVICE_MEMBER_INFO = 312;
    private LinearLayout payPayButton;
    private RelativeLayout payPayLayout;
    private TextView selectedCouponCountText;
    private RecyclerView recyclerView;
    private CouponUseAdapter couponAdapter;
    private CouponUseBackgroundView backgroundView;

    private ViewGroup noDataLayout;
    private ViewGroup dataLayout;

    /**
     * Reads the coupon count from the application rather than the adapter, so it reflects removals
     * made through removeCoupon in onDeleteClicked.
     */
    private void updateEmptyState(){
        // 選択されたクーポン数が0の時は空の画面も表示
        if (getSEJApplication().getCouponCount() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Built each time the SDK screen is dismissed and passed to PropertyLoader with request code
     * 500; only the response callback does any work.
     */
    private PropertyListener createPropertyListener() {
        return new PropertyListener() {
            @Override
            public void onPropertyError(int requestCode, int resultCode) {

            }

            @Override
            public void onPropertyResponse(int requestCode, int resultCode, AppProperty appProperty) {
                if (getSEJApplication() != null) {
                    // The flags are read back from getAppProperty after the refresh, not from the
                    // received object; requestServiceInfo runs only when neither maintenance nor
                    // forced update is set.
                    getSEJApplication().refreshAppProperty(appProperty);
                    AppProperty property = getSEJApplication().getAppProperty();
                    if (property.getMaintenanceFlg() || property.getForceUpdateFlg()) {
                        // メンテナンス中・強制アプデ必要時

                    } else {

                        requestServiceInfo();

                    }
                }
            }

            @Override
            public void onMaintenance(int requestCode) {

            }

            @Override
            public void onNetworkError(int requestCode) {

            }
        };
    }

    /**
     * Does nothing when the application is unavailable; otherwise which request is sent depends
     * only on whether a barcode is stored in AppPrefs.
     */
    private void requestServiceInfo() {
        if (getSEJApplication() != null) {
            final String apiKey = getSEJApplication().getLoginToken();
            boolean isAgree = AppPrefs.isPaypayLinkAgreement(getActivity());
            boolean isUsed = AppPrefs.isPaypayEnableKey(getActivity());
            // Empty barcode: only the login token is sent, and the three remaining arguments are
            // null.
            if (TextUtils.isEmpty(AppPrefs.getPaypayObfuscatedBarcode(getActivity()))) {
                registerCallback(
                        REQUEST_SERVICE_MEMBER_INFO,
                        GetManageTask
                                .create(getActivity(),
                                        REQUEST_SERVICE_MEMBER_INFO,
                                        apiKey,
                                        null,
                                        null, null,
                                        MultipleCouponUseFragment.this));
            } else {
                // Barcode present: booleans are sent as strings, for example an agreed link with
                // an unused key gives "1" and "0", followed by the stored common ID.
                registerCallback(REQUEST_SERVICE_MEMBER_INFO_CHECK,
                        GetManageTask
                                .create(getActivity(),
                                        REQUEST_SERVICE_MEMBER_INFO_CHECK,
                                        apiKey,
                                        isAgree ? "1" : "0",
                                        isUsed ? "1" : "0",
                                        AppPrefs.getPaypayCommonId(getActivity()),
                                        MultipleCouponUseFragment.this));
            }

        }
    }
    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_coupon_ticket_multiple);
    }

    /**
     *　通信エラーの通知
     */
    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo commonInfo, MbaasException e) {
        hideLoading();
        super.onResponseError(requestCode, resultCode, commonInfo, e);
    }

    /**
     *   正常時の通知
     */
    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, resultCode, responseModel);
        // For this request code a null response or null service info returns early, and otherwise
        // nothing further is done here.
        if (requestCode == REQUEST_SERVICE_MEMBER_INFO_CHECK) {
            if (getView() != null) {
                if (responseModel == null || responseModel.getServiceInfo() == null) {
                    return;
                }
            }
        } else if (requestCode == REQUEST_SERVICE_MEMBER_INFO && getView() != null) {
            // The branch is taken only while the view exists; a null response or missing service
            // info skips it. The cast relies on this request code being issued only through
            // GetManageTask.
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                return;
            }
            GetManageResponse manageResponse = (GetManageResponse) responseModel;
            // An empty barcode leaves the prefs unchanged and the SDK screen is not shown.
            if (!TextUtils.isEmpty(manageResponse.getServiceInfo().getMbrBarcode())) {
                AppPrefs.setPaypayObfuscatedBarcode(getActivity(), manageResponse.getServiceInfo().getMbrBarcode());
                AppPrefs.setPaypayCommonId(getActivity(), manageResponse.getServiceInfo().getPpCmnId());
                showPayPayScreen(manageResponse.getServiceInfo().getPpCmnId());
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_coupon_use);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // 307 is the request code given to ContractAgreementFragment by the pay button handler
            // and by this case itself; other result codes leave the state unchanged.
            case 307:
                if (resultCode == Activity.RESULT_OK) {
                    String memberInfo = AppPrefs.getPaypayCommonId(getActivity());
                    // Same decision as the pay button: fetch member info, show the SDK screen, or
                    // ask for the agreement again.
                    if (TextUtils.isEmpty(memberInfo)) {
                        requestServiceInfo();
                    } else {
                        if (AppPrefs.isPaypayLinkAgreement(getActivity())) {
                            showPayPayScreen(memberInfo);
                        } else {
                            startFragmentWithArgs(307,
                                    ContractAgreementFragment.class,
                                    ContractAgreementFragment.createMemberInfoLinkArguments("1"));
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenBrightnessMax(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_multiple_use, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the secure flag that onResume sets, once the view is torn down.
        if (host != null) {
            host.setSecure(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, so the flag is restored after returning from another screen.
        if (host != null) {
            host.setSecure(true);
        }

        if (backgroundView != null) {
            backgroundView.startAnimation();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noDataLayout = (ViewGroup)view.findViewById(R.id.nodata_layout);
        dataLayout = (ViewGroup)view.findViewById(R.id.data_layout);
        SEJApplication application = getSEJApplication();
        // 注意事項
        List<CouponInfo> couponInfos = application.getCoupons();
        // The caution text comes from the first coupon only; with an empty list the view keeps its
        // layout default.
        if ( couponInfos.size() > 0 ) {
            TextView tv = view.findViewById(R.id.caution_text);
            tv.setText(couponInfos.get(0).getSpecialMttr());
        }
        backgroundView = view.findViewById(R.id.backgroundView);
        selectedCouponCountText = view.findViewById(R.id.selected_coupon_count_text);
        selectedCouponCountText.setText(String.valueOf(application.getCouponCount()));


        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the application's barcode number, this fragment as delete listener
        // and the application's coupon list.
        couponAdapter = new CouponUseAdapter(application.getBarcodeNo(), this, application.getCoupons());
        recyclerView.setAdapter(couponAdapter);
        final int paddingLeft = recyclerView.getPaddingLeft();
        final int paddingTop = recyclerView.getPaddingTop();
        final int paddingRight = recyclerView.getPaddingRight();
        // Left, top and right padding keep their layout values, and only the bottom is chosen
        // here.
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.default_margin_large);

        payPayLayout = view.findViewById(R.id.pay_pay_layout);
        // The payment layout is shown only when the SDK reports authentication, and then the
        // larger 80 bottom margin replaces the large default.
        if (PayPay.INSTANCE.isAuthenticated()) {
            payPayLayout.setVisibility( View.VISIBLE );
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.default_margin_80);
        } else {
            payPayLayout.setVisibility( View.GONE );
        }
        recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


        payPayButton = view.findViewById(R.id.pay_pay_button);
        payPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 1000 ms so that repeated taps do not start the flow
                // twice.
                getSEJApplication().disableViewBriefly(1000L, payPayButton);
                getSEJApplication().sendEvent(getString(R.string.event_category_pay_pay_btn),
                        getString(R.string.event_action_pay_btn_coupon_ticket_multiple),
                        null);

                // A missing common ID triggers a member info request. An agreed link shows the SDK
                // screen at once, and otherwise the agreement screen opens under request code 307.
                String memberInfo = AppPrefs.getPaypayCommonId(getActivity());
                if (TextUtils.isEmpty(memberInfo)) {
                    requestServiceInfo();
                } else {

                    if (AppPrefs.isPaypayLinkAgreement(getActivity())) {
                        showPayPayScreen(memberInfo);
                    } else {
                        startFragmentWithArgs(307,
                                ContractAgreementFragment.class,
                                ContractAgreementFragment.createMemberInfoLinkArguments("1"));
                    }
                }
            }
        });

        updateEmptyState();
    }

    /**
     * Although the parameter is named mbrBarcode, every caller passes the common ID, either from
     * AppPrefs or from the member info response.
     */
    private void showPayPayScreen(final String mbrBarcode) {
        // The application context is captured because the dismiss callback can run after this
        // fragment's activity is gone.
        final Context context = getActivity().getApplicationContext();
        // The dismiss callback is stored on the SDK's companion object and replaced on each call.
        // It uses recyclerView and payPayLayout from this fragment, so it repeats the padding
        // logic of onViewCreated.
        PayPayScreen.Companion.setDidDismiss(new Function1<List<? extends String>, Unit>() {
            @Override
            public Unit invoke(List<? extends String> strings) {
                AppPrefs.isPaypayEnableKey(context);
                boolean isUsed = PayPay.INSTANCE.isAuthenticated();
                // Saves whether the SDK is authenticated after dismissal, and requestServiceInfo
                // later sends this as the usage flag.
                AppPrefs.setPaypayEnableKey(context, isUsed);
                final int paddingLeft = recyclerView.getPaddingLeft();
                final int paddingTop = recyclerView.getPaddingTop();
                final int paddingRight = recyclerView.getPaddingRight();
                int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.default_margin_large);
                if (PayPay.INSTANCE.isAuthenticated()) {
                    payPayLayout.setVisibility( View.VISIBLE );
                    paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.default_margin_80);
                } else {
                    payPayLayout.setVisibility( View.GONE );
                }
                recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // Request code 500 is handled by createPropertyListener, which can lead back into
                // requestServiceInfo.
                PropertyLoader.create(context, 500, createPropertyListener());
                return Unit.INSTANCE;
            }
        });

        // WebView.resumeTimers acts on all WebViews in the process, so a new instance is enough to
        // resume timers before the SDK screen opens.
        new WebView(getActivity()).resumeTimers();

        // The value is placed unescaped inside a JSON string, so an ID of 123 gives
        // {"membership_number": "123"}.
        String tokenParamsJson = "{\"membership_number\": \"" + mbrBarcode + "\"}";
        PayPayScreen.Companion.show(getActivity(), tokenParamsJson, Screen.QRCODE);

    }

    @Override
    public void onDeleteClicked(final CouponInfo couponInfo) {

        // The result callback receives which button was chosen.
        CommonDialogFactory.showPositiveDialog(0, getFragmentManager(), 0, R.string.coupon_use_delete_explain, R.string.button_cancel, R.string.button_back, new ActivityResultCallback() {
            @Override
            public void onResult(int dialogRequestCode, int which, Bundle result) {
                // A which value of 0 returns without touching the list or the count.
                if (which == 0) {
                    return;
                }

                SEJApplication application = getSEJApplication();
                // If the coupon is no longer in the application's list, nothing is removed, but
                // the count and the empty state are still refreshed.
                int previousIndex = application.getCoupons().indexOf(couponInfo);

                if (previousIndex != -1) {
                    // The adapter position is the list index plus one, for example index 0 becomes
                    // 1. notifyDataSetChanged then rebinds every row, and only after that is the
                    // coupon removed from the application.
                    couponAdapter.notifyItemRemoved(previousIndex + 1);
                    couponAdapter.notifyDataSetChanged();
                    application.removeCoupon(couponInfo);
                }
                selectedCouponCountText.setText(String.valueOf(application.getCouponCount()));

                // 選択されたクーポンの数が0の時は空の画面も表示
                updateEmptyState();
            }
        });
    }
}
