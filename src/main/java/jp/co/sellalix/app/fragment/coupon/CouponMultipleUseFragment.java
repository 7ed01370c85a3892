/*
 * Shows the coupons held by the application as one list for use together, with an optional payment
 * button and the attention text below it. The list comes from getMainApplication(). The adapter
 * reports deletions to onDeleteClicked, which asks for confirmation in a dialog, removes the
 * coupon from the application and toggles the empty and data layouts. Tapping the payment button
 * with no stored common id runs requestBarcode. That sends GetManageTask 312 when no member
 * barcode is stored and 311 otherwise. A 312 response stores the barcode and common id, then opens
 * PayPayScreen behind the agreement check. When that screen is dismissed, the button, the
 * attention text and the list's bottom padding follow the SDK's authenticated state, and app
 * properties reload under request 500. Their response calls requestBarcode again unless
 * maintenance or forced update is flagged.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PropertyListener;
import app.api.layout.PropertyLoader;
import app.api.manage.GetManageTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.decoration.ShadowStickyHeaderDecoration;
import jp.co.sellalix.app.fragment.coupon.list.CouponUseAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.dalronex.android.ext.sdk.presenter.PayPayScreen;
import jp.dalronex.android.ext.sdk.presenter.Screen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import sinm.oc.mz.exception.MbaasException;

/**
 * Registered as the adapter's CouponDeleteListener, so the adapter hands the coupon to drop to
 * onDeleteClicked.
 */
public class CouponMultipleUseFragment extends BaseFragment implements CouponUseAdapter.CouponDeleteListener {

    private RecyclerView recyclerView;
    /**
     * Indicator that more rows lie below; the scroll listener hides it once the list cannot scroll
     * further down.
     */
    private ImageView moreImage;
    private LinearLayout payPayButton;
    private TextView attentionText;
    private CouponUseAdapter adapter;
    private ViewGroup dataLayout;
    /**
     * noDataLayout and dataLayout are shown one at a time by updateEmptyState.
     */
    private ViewGroup noDataLayout;

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_coupon_ticket_multiple);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_coupon_use);
    }

    /**
     * Builds the listener for the property reload started after PayPayScreen is dismissed;
     * maintenance, network and property errors are ignored.
     */
    @NonNull
    private PropertyListener createPayPayListener() {
        return new PropertyListener() {

            @Override
            public void onMaintenance(int requestCode) {
            }

            @Override
            public void onNetworkError(int requestCode) {
            }

            @Override
            public void onPropertyError(int requestCode, int requestMode) {
            }

            @Override
            public void onPropertyResponse(int requestCode, int requestMode, AppProperty response) {
                // The application can be gone when the response arrives late, so nothing is done
                // then.
                if (getMainApplication() == null) {
                    return;
                }
                getMainApplication().refreshAppProperty(response);
                // The flags are read back from the application after the refresh, so they reflect
                // this response.
                AppProperty property = getMainApplication().getAppProperty();
                if (!property.getMaintenanceFlg()) {
                    if (!property.getForceUpdateFlg()) {
                        // Runs only when both the maintenance flag and the forced update flag are
                        // false.
                        requestBarcode();
                    }
                }
            }
        };
    }

    /**
     * Picks the request code from whether a member barcode is already stored, and sends nothing
     * when the application is unavailable. Both requests carry the login token and report back to
     * this fragment's onResponseSuccess.
     */
    private void requestBarcode() {
        if (getMainApplication() != null) {
            final String token = getMainApplication().getLoginToken();
            final boolean cameraUseAgreement = AppPreferences.isPaypayLinkAgreed(getActivity());
            final boolean isPaypayEnabled = AppPreferences.isPaypayEnabled(getActivity());
            if (TextUtils.isEmpty(AppPreferences.getPaypayObfuscatedBarcode(getActivity()))) {
                // paypayバーコード未取得の場合
                putPendingFragment(312, GetManageTask.create(getActivity(), 312, token, null, null, null, this));
            } else {
                // The server takes flags as strings; for example agreed = true becomes "1" and
                // false becomes "0".
                final String cameraUseAgreementStr = cameraUseAgreement ? "1" : "0";
                final String isPaypayEnabledStr = (isPaypayEnabled == true) ? "1" : "0";
                final String paypayCommonId = AppPreferences.getPaypayCommonId(getActivity());
                // paypayバーコード取得済みの場合
                putPendingFragment(311, GetManageTask.create(getActivity(), 311, token, cameraUseAgreementStr, isPaypayEnabledStr,paypayCommonId, this));
            }
        }
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }


    /**
     * Both codes return early when the view, the response or its service info is missing. For 311
     * those checks are all the handling here; only 312 reads data from the response.
     */
    @Override
    public void onResponseSuccess(int requestCode, int requestMode, ResponseModel response) {
        super.onResponseSuccess(requestCode, requestMode, response);

        if (requestCode == 311) {
            if (getView() == null) {
                return;
            }
            if (response == null) {
                return;
            }
            if (response.getServiceInfo() == null) {
                return;
            }
        } else if (requestCode == 312) {
            if (getView() == null) {
                return;
            }
            if (response == null) {
                return;
            }
            if (response.getServiceInfo() == null) {
                return;
            }

            // The cast relies on request 312 always producing a GetManageResponse.
            final GetManageResponse getManageResponse = (GetManageResponse) response;
            // With an empty barcode nothing is stored and the screen stays closed, so the next
            // button tap sends 312 again.
            if (!TextUtils.isEmpty(getManageResponse.getServiceInfo().getMbrBarcode())) {
                AppPreferences.setPaypayObfuscatedBarcode(getActivity(), getManageResponse.getServiceInfo().getMbrBarcode());
                // The common id is stored alongside the barcode; the button's click handler checks
                // it to skip this request next time.
                AppPreferences.setPaypayCommonId(getActivity(), getManageResponse.getServiceInfo().getPpCmnId());
                ((BaseActivity) getActivity()).checkAgreementThen(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Passed to checkAgreementThen, which receives the step of opening the
                        // screen.
                        showPayPayScreen();
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Reads the application's coupon count, so it must run after any removal from the application.
     * It also needs the layouts assigned in onViewCreated.
     */
    private void updateEmptyState() {
        if (getMainApplication().getCouponCount() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the dismissal callback before showing the screen, so the callback is in place when
     * the screen closes. The payload is JSON built from the stored common id; an id of 123 gives
     * {"membership_number": "123"}.
     */
    private void showPayPayScreen() {
        String paypayCommonId = AppPreferences.getPaypayCommonId(getActivity());
        Context context = getActivity().getApplicationContext();
        final PayPayScreen.Companion screen = PayPayScreen.Companion;
        // PayPayScreenが閉じられた時の対応
        screen.setDidDismiss(barCodes -> {
            boolean isPaypayEnabled = AppPreferences.isPaypayEnabled((context));
            boolean isAuthenticate = PayPay.INSTANCE.isAuthenticated();
            // Stores the SDK's current authenticated state as the enabled flag, which
            // requestBarcode later sends as "1" or "0".
            AppPreferences.setPaypayEnableKey(context, isAuthenticate);
            int left = recyclerView.getPaddingLeft();
            int top = recyclerView.getPaddingTop();
            int right = recyclerView.getPaddingRight();
            // Default bottom padding for when the button is hidden.
            int bottom = context.getResources().getDimensionPixelSize(R.dimen.default_margin_large);

            // PayPayScreen閉じられた後に認証出来た場合
            if (PayPay.INSTANCE.isAuthenticated()) {
                payPayButton.setVisibility(View.VISIBLE);
                // A larger bottom padding leaves room so the visible button does not cover the
                // last coupon.
                bottom = context.getResources().getDimensionPixelSize(R.dimen.default_margin_80);
                attentionText.setVisibility(View.VISIBLE);
            } else {
                payPayButton.setVisibility(View.GONE);
                attentionText.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams)moreImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            recyclerView.setPadding(left,top,right,bottom);
            // The response reaches createPayPayListener's handler, which calls requestBarcode.
            // That sends 311 with the refreshed flags when a barcode is stored.
            PropertyLoader.create(context, 500, createPayPayListener());
            return Unit.INSTANCE;
        });
        String dataToPayPay = "{\"membership_number\": \"" + paypayCommonId + "\"}";
        // WebView.resumeTimers acts on all WebViews in the process, so a short-lived instance is
        // enough to call it before it is destroyed.
        WebView webView1 = new WebView(getActivity());
        // resume WebView timers
        webView1.resumeTimers();
        webView1.destroy();
        screen.show(getActivity(), dataToPayPay, Screen.QRCODE);
    }

    /**
     * Request 307 opens the payment screen only on RESULT_OK; every other request code goes to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 307:
                if (resultCode == Activity.RESULT_OK) {
                    showPayPayScreen();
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_multiple_use, container, false);
    }

    /**
     * Paired with onResume: the secure flag is set whenever the screen is resumed and cleared when
     * its view is destroyed. host is null-checked each time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noDataLayout = view.findViewById(R.id.nodata_layout);
        dataLayout = view.findViewById(R.id.data_layout);

        final SEJApplication application = getMainApplication();

        List<CouponInfo> providers = application.getCoupons();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The adapter gets the application's barcode number and coupon list, and this fragment as
        // delete listener.
        adapter = new CouponUseAdapter(application.getBarcodeNo(), this, application.getCoupons());
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutMngr = new LinearLayoutManagerWrapper(getActivity());
        recyclerView.setLayoutManager(layoutMngr);
        recyclerView.addItemDecoration(new ShadowStickyHeaderDecoration(adapter));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false at the bottom. There every row is marked
                // complete and redrawn and the indicator is hidden; scrolling back up shows it
                // again.
                if (!recyclerView.canScrollVertically(1)) {
                    adapter.setAllComplete(true);
                    setLoadingMore(true);
                    adapter.notifyDataSetChanged();
                    moreImage.setVisibility(View.GONE);
                } else {
                    moreImage.setVisibility(View.VISIBLE);
                }
            }
        });

        // Stores the last home view time as one hour before now (3600000 ms = 60 × 60 × 1000).
        AppPreferences.setLastHomeViewTime(application, System.currentTimeMillis() - 3600000L);

        int left = recyclerView.getPaddingLeft();
        int top = recyclerView.getPaddingTop();
        int right = recyclerView.getPaddingRight();
        int bottom = getResources().getDimensionPixelSize(R.dimen.default_margin_large);

        moreImage = (ImageView) view.findViewById(R.id.multiple_coupon_use_more);
        moreImage.setVisibility(View.VISIBLE);

        payPayButton = (LinearLayout) view.findViewById(R.id.pay_pay_button);

        payPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button for 1000 ms so repeated taps do not start overlapping
                // requests.
                getMainApplication().disableViewBriefly(1000L, payPayButton);
                getMainApplication().sendGaHitOrScreen(getString(R.string.event_category_pay_pay_btn), getString(R.string.event_action_pay_btn_coupon_ticket_multiple), null);
                getMainApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_paypay_payment));
                // Without a common id the barcode is requested first; a 312 response then opens
                // the screen itself.
                if (TextUtils.isEmpty(AppPreferences.getPaypayCommonId(getActivity()))) {
                    requestBarcode();
                } else {
                    ((BaseActivity) getActivity()).checkAgreementThen(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            showPayPayScreen();
                            return null;
                        }
                    });
                }
            }
        });
        RelativeLayout payPayLayout = (RelativeLayout) view.findViewById(R.id.pay_pay_layout);
        attentionText = view.findViewById(R.id.couponUseAttentionText);

        // クーポン一覧のpadding修正
        if (PayPay.INSTANCE.isAuthenticated()) {
            payPayButton.setVisibility(View.VISIBLE);
            // Bottom padding when authenticated is larger than the one used after dismissal, which
            // leaves room for the button together with the attention text.
            bottom = getResources().getDimensionPixelSize(R.dimen.default_margin_160);
            attentionText.setVisibility(View.VISIBLE);
        } else {
            payPayButton.setVisibility(View.GONE);
            attentionText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)moreImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Applied after the branch, so the padding matches the visibility chosen above.
        recyclerView.setPadding(left,top,right,bottom);
        updateEmptyState();
    }

    @Override
    public void onResponseError(int requestCode, int requestMode, CommonInfo info, MbaasException error) {
        // Loading is ended before the base class handles the error.
        endLoading();
        super.onResponseError(requestCode, requestMode, info, error);
    }

    @Override
    public void onDeleteClicked(final CouponInfo info) {
        // Any result other than RESULT_CANCELED counts as confirming the deletion.
        ErrorDialogFragment.showTwoButtonDialog(0, getFragmentManager(), 0, R.string.coupon_use_delete_explain, R.string.button_cancel, R.string.button_back, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle resultData) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    SEJApplication application = getMainApplication();
                    // indexOf returns -1 when the coupon is no longer held. Then nothing is
                    // removed and only the empty state is refreshed.
                    int pos = application.getCoupons().indexOf(info);
                    if (pos != -1) {
                        // Adapter positions run one ahead of the application's list, so coupon
                        // index 0 is adapter item 1.
                        adapter.notifyItemRemoved(pos + 1);
                        adapter.notifyDataSetChanged();
                        application.removeCoupon(info);
                    }
                    updateEmptyState();
                }
            }
        });
    }

    public void setLoadingMore(boolean loading) {
    }
}
