/*
 * Shows a nanaco balance screen. Each time the fragment resumes, it calls host.setSecure(true) and
 * requests nanaco info through NanacoInfoRequest. onDestroyView undoes the secure call with
 * setSecure(false). The callback from createBalanceCallback either stores the result in the
 * application and fills two NanacoBalanceView panels, or clears the stored info and shows an error
 * dialog. Button taps open external URLs or web views, and a result with request code 100 repeats
 * the balance request.
 */
package jp.co.sellalix.app.fragment.myseven.nanaco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.NanacoInfoRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.NanacoBalanceInfo;
import jp.co.sellalix.app.view.LabelView;
import jp.co.sellalix.app.view.NanacoMobileButton;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.myseven.NanacoBalanceView;

import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * nanaco残高照会画面
 */
public class CheckBalanceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the nanaco number from the most recently displayed balance; showBalance sets it, and
     * it stays null until the first successful response.
     */
    private String nanacoNo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_balance, container, false);
    }

    /**
     * Concatenates the SSO host string, the state API path and paramStr without adding any
     * separator, so paramStr must carry its own leading "?". For example,
     * "?appid=omni7&ksappcd=01&toparam=" is appended as is. A null context or paramStr yields ""
     * instead of a URL.
     */
    public static String buildStateUrl(Context context, String paramStr) {
        if (context == null || paramStr == null) return "";
        return context.getString(R.string.url_seven_pay_sso_host)
                + context.getString(R.string.url_api_get_state)
                + paramStr;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three buttons share this fragment's onClick, which switches on the view id.
        view.findViewById(R.id.modificationButton).setOnClickListener(this);
        view.findViewById(R.id.historyButton).setOnClickListener(this);
        view.findViewById(R.id.receiveButton).setOnClickListener(this);

        final NanacoMobileButton mobileButton = (NanacoMobileButton) view.findViewById(R.id.mobileButton);
        mobileButton.setTitle(getString(R.string.button_nanaco_mobile));
        mobileButton.setClickable(true);
        // The mobile button has its own listener, so it bypasses the isNavEnabled guard in onClick
        // and is never blocked by it.
        mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has detached or lost its view; getString
                // and getContext need an attached fragment, so the handler stops here.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                // イベント送信
                getSEJApplication().sendEvent(getString(R.string.event_category_call_another_app)
                        , getString(R.string.event_action_open_app)
                        , getString(R.string.event_label_format2,
                                getString(R.string.event_label_nanaco_mobile),
                                getString(R.string.event_label_nanaco_point_reference)));
                NanacoMobileButton.openNanacoApp(getContext());
            }
        });
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_check_balance);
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
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_nanaco_point_reference);
    }

    private void requestBalance() {
        // The literal "2" is passed to NanacoInfoRequest.create unchanged; the response is handled
        // by a fresh callback from createBalanceCallback.
        NanacoInfoRequest.create("2").refer(createBalanceCallback());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        SEJApplication app = getSEJApplication();

        // app is fetched before this check, but it is only used once the view exists.
        if (view == null) return;

        // The nanaco mobile entry is shown only on devices that report FeliCa support and is
        // removed from layout otherwise.
        view.findViewById(R.id.mobileButton).setVisibility(app.isFelicaSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 100:
                // A RESULT_OK for request code 100 issues the same balance request as
                // requestBalance, so the figures refresh after that screen closes; any other code
                // or result is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    NanacoInfoRequest.create("2").refer(createBalanceCallback());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // When navigation is disabled, the tap is dropped; otherwise navigation is disabled before
        // the switch so rapid repeated taps do not start several navigations.
        if (!isNavEnabled()) {
            return;
        }
        disableNavTemporarily();

        String url = null;
        String screenName = "";
        String event_label = "";
        String routeName = "";
        switch (v.getId()) {
            case R.id.modificationButton:
                // nanaco設定変更（アプリ登録） か nanaco設定変更（アプリ未登録）に遷移する
                MemberInfo memberInfo = getSEJApplication().getMemberInfo();
                // The state URL is the same for every member type; only the route name below
                // depends on whether the member is a light member.
                String lightMemberQueryParam = "?appid=omni7&ksappcd=01&toparam=";
                url = buildStateUrl(getContext(), lightMemberQueryParam);
                // A null MemberInfo is treated like a non-light member and gets
                // "omni7_change_nanaco".
                if (memberInfo != null && memberInfo.isLightMember()) {
                    routeName = "app_user_change_nanaco";
                } else {
                    routeName = "omni7_change_nanaco";
                }
                String redirectUrl = getAppProperty().getLinkURL(getContext(), routeName);

                // The route, its redirect URL, the clear-view flag and this screen's tracking name
                // are saved to AppPrefs before the URL opens, so they are already stored when the
                // flow returns to the app.
                AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
                AppPrefs.setPreDeeplinkInfo(getContext(), routeName);
                AppPrefs.setPreDeeplinkInfoUrl(getContext(), redirectUrl);
                AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());
                openUrlDefault(url);
                return;
            case R.id.historyButton:
                // History opens the "nanaco_net" link in a web view, tracked under the nanaco net
                // screen name with this screen as the event label.
                url = getAppProperty().getLinkURL(getActivity(), "nanaco_net");
                screenName = getString(R.string.screen_name_nanaco_net);
                event_label = getTrackingScreenName();
                openInWebViewWithOptions(url, screenName, event_label, null, false, false);
                return;
            case R.id.receiveButton:
                url = getAppProperty().getLinkURL(getActivity(), "nanaco_howto_center");
                // Unlike the history case, this passes a screen name with a trailing "/" and ""
                // rather than null as the fourth option.
                screenName = getTrackingScreenName() + "/";
                event_label = getTrackingScreenName();
                openInWebViewWithOptions(url, screenName, event_label, "", false, false);
                return;
        }
    }

    /**
     * 残高情報の画面表示
     */
    private void showBalance(NanacoInfoReferOVO model) {
        // モデルをアプリケーションにも保存しておく
        SEJApplication app = getSEJApplication();
        // The model is stored in the application even when the view is gone, so other screens can
        // read the latest info.
        if (app != null) {
            app.updateNanacoInfo(model);
        }

        final View view = getView();
        if (view != null) {
            view.findViewById(R.id.modificationButton).setVisibility(View.VISIBLE);
            NanacoBalanceInfo balanceInfo =
                    NanacoBalanceInfo.getInstance(model.getNanacoInfoOriginalInfo());
            nanacoNo = balanceInfo.getNanacoNo();
            ((TextView) view.findViewById(R.id.nanacoNumber)).setText(nullToEmpty(balanceInfo.getNanacoNo()));
            ((LabelView) view.findViewById(R.id.label1)).setRightText(nullToEmpty(balanceInfo.getTotalDate(getActivity())));
            ((LabelView) view.findViewById(R.id.label2)).setRightText(nullToEmpty(balanceInfo.getCenterTotalDate(getActivity())));

            // The first panel shows the plain e-money, points and expiry values; the second uses
            // the getCenter* counterparts of the same fields.
            NanacoBalanceView balanceView1 = (NanacoBalanceView) view.findViewById(R.id.balanceView1);
            balanceView1.setMoneyBalanceText(getString(R.string.format_scale_price, balanceInfo.getEMoney()));
            balanceView1.setPointBalanceText(getString(R.string.format_scale_price, balanceInfo.getPointTotal()));
            String deadline1 = getString(R.string.label_deadline_point, balanceInfo.getDispTimeLimit1());
            String deadline2 = getString(R.string.label_deadline_point, balanceInfo.getDispTimeLimit2());
            balanceView1.setDeadlineText1(deadline1);
            balanceView1.setDeadlineText2(deadline2);
            balanceView1.setTextWithUnit1(getString(R.string.format_scale_price, balanceInfo.getPoint1()));
            balanceView1.setTextWithUnit2(getString(R.string.format_scale_price, balanceInfo.getPoint2()));

            NanacoBalanceView balanceView2 = (NanacoBalanceView) view.findViewById(R.id.balanceView2);
            balanceView2.setMoneyBalanceText(getString(R.string.format_scale_price, balanceInfo.getCenterEMoney()));
            balanceView2.setPointBalanceText(getString(R.string.format_scale_price, balanceInfo.getCenterPointTotal()));
            String centerDeadline1 = getString(R.string.label_deadline_point, balanceInfo.getDispCenterTimeLimit1());
            String centerDeadline2 = getString(R.string.label_deadline_point, balanceInfo.getDispCenterTimeLimit2());
            balanceView2.setDeadlineText1(centerDeadline1);
            balanceView2.setDeadlineText2(centerDeadline2);
            balanceView2.setTextWithUnit1(getString(R.string.format_scale_price, balanceInfo.getCenterPoint1()));
            balanceView2.setTextWithUnit2(getString(R.string.format_scale_price, balanceInfo.getCenterPoint2()));
        }
    }

    @Override
    public void onDestroyView() {
        // Reverses the setSecure(true) made in onResume once the view is torn down.
        super.onDestroyView();
        if (host != null) {
            host.setSecure(false);
        }
    }

    /**
     * 画面復帰時
     */
    @Override
    public void onResume() {
        // The balance is requested on every resume, not only on first display, so returning from a
        // web view or another app refreshes it.
        super.onResume();
        if (host != null) {
            host.setSecure(true);
        }
        this.requestBalance();
    }

    private OmniResultCallback<NanacoInfoReferOVO> createBalanceCallback() {
        return new OmniResultCallback<NanacoInfoReferOVO>() {
            @Override
            public void onError(NanacoInfoReferOVO model, MbaasException error) {
                // A late response after detach is dropped without a dialog or clearing the stored info.
                if (getActivity() == null) {
                    return;
                }

                SEJApplication app = getSEJApplication();
                // Stored nanaco info is cleared on any error, so a failed refresh leaves no
                // earlier balance behind in the application.
                app.clearNanacoInfo();
                String message = ApiError.getErrorMessage(getActivity(), error);

                // Errors that need a new login show a titled dialog with request code 294,
                // targeted at this fragment; other errors show a simple error dialog with the same
                // message.
                if (ApiError.isReloginRequired(error)) {
                    final int requestCode = 294;
                    CommonDialogFactory.showErrorWithTitle(requestCode, CheckBalanceFragment.this, getFragmentManager(), message, false);
                } else {
                    CommonDialogFactory.showSimpleError(getFragmentManager(), message);
                }
            }

            @Override
            public void onComplete(NanacoInfoReferOVO model, MbaasException error) {
                // Every completed response goes straight to showBalance, which updates the
                // application and the view if one exists.
                showBalance(model);
            }
        };
    }

    private String nullToEmpty(String value) {
        // Used so that missing text values display as blank instead of the word "null".
        return value != null ? value : "";
    }

}
