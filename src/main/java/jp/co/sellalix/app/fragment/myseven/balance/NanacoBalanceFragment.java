/*
 * Shows the user's nanaco e-money and point balances. Each resume sends a NanacoInfoRequest; its
 * callback stores the response in the application and passes it to updateBalance. For members
 * flagged as mobile nanaco, updateBalance activates FeliCa, and if the phone's card matches the
 * member, it overwrites the stored figures with card values and sets nanacoFromFelica. showBalance
 * then fills the views from either the card records or the stored server info. The buttons open
 * link URLs, and the window is marked secure from onResume until onDestroyView.
 */
package jp.co.sellalix.app.fragment.myseven.balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.NanacoInfoRequest;
import app.dialog.ErrorDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.felica.FelicaManager;
import jp.co.sellalix.app.common.felica.record.FelicaSyncRecord;
import jp.co.sellalix.app.common.felica.record.FelicaTimeRecord;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.NanacoBalanceInfo;
import jp.co.sellalix.app.view.LabelView;
import jp.co.sellalix.app.view.NanacoMobileButton;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.myseven.NanacoBalanceView;

import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class NanacoBalanceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set together with pointBalance in onReady when the card matches. showBalance reads them only
     * while nanacoFromFelica is true.
     */
    private FelicaTimeRecord emoneyBalance;

    private FelicaSyncRecord pointBalance;

    @NonNull
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_balance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three link buttons share this fragment's onClick, which dispatches by view id.
        view.findViewById(R.id.modificationButton).setOnClickListener(this);
        view.findViewById(R.id.historyButton).setOnClickListener(this);
        view.findViewById(R.id.receiveButton).setOnClickListener(this);

        NanacoMobileButton button = (NanacoMobileButton) view.findViewById(R.id.mobileButton);
        button.setTitle(getString(R.string.button_nanaco_mobile));
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click may arrive after the fragment is detached or its view is destroyed, so
                // nothing is sent or opened then.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                SEJApplication application = getSejApplication();
                application.sendGaHitOrScreen(
                        getString(R.string.event_category_call_another_app),
                        getString(R.string.event_action_open_app),
                        getString(R.string.event_label_format2,
                                getString(R.string.event_label_nanaco_mobile),
                                getString(R.string.event_label_nanaco_point_reference)));

                NanacoMobileButton.openNanacoApp(getContext());
            }
        });
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_nanaco_point_reference);
    }

    @Override
    public void onClick(final View v) {
        // Ignores taps while navigation is disabled, and calls disableNavigationShort before
        // dispatching.
        if (!isNavigationEnabled()) {
            return;
        }

        disableNavigationShort();

        switch (v.getId()) {
            case R.id.modificationButton:
                MemberInfo memberInfo = getSejApplication().getStoredMemberInfo();
                // Light members get the app-user link key and all other members, including when no
                // member info is stored, get the other key.
                String linkKey = (memberInfo != null && memberInfo.isLightMember())
                        ? "7id_app_user_change_nanaco"
                        : "7id_omni7_change_nanaco";
                String url = getAppProperty().getLinkURL(getContext(), linkKey);
                // Records the link key, its URL and this screen's name in preferences before
                // opening the encoded URL.
                AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
                AppPreferences.setPreDeeplinkInfo(getContext(), linkKey);
                AppPreferences.setPreDeeplinkInfoUrl(getContext(), url);
                AppPreferences.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
                openUrl(getSejApplication().getEncodedLinkUrl(url));
                break;
            case R.id.historyButton:
                // The history and receive links differ only in the title argument and in passing
                // null versus an empty string as the fourth argument.
                openUrlNewTab(getAppProperty().getLinkURL(getActivity(), "nanaco_net"),
                        getString(R.string.screen_name_nanaco_net),
                        getScreenName(),
                        null,
                        false,
                        false);
                break;
            case R.id.receiveButton:
                openUrlNewTab(getAppProperty().getLinkURL(getActivity(), "nanaco_howto_center"),
                        getScreenName(),
                        getScreenName(),
                        "",
                        false,
                        false);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        SEJApplication application = getSejApplication();
        if (view == null) {
            return;
        }

        // The nanaco mobile app button shows only on devices where FeliCa is supported.
        view.findViewById(R.id.mobileButton).setVisibility(
                application.isFelicaSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_check_balance);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The secure flag set here is cleared again in onDestroyView.
        if (host != null) {
            host.setSecure(true);
        }

        // Requests on every resume, so figures refresh each time the screen returns.
        requestBalance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK triggers a new balance request; other results are
        // ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                requestBalance();
            }
        }
    }

    private String orEmpty(final String value) {
        return value != null ? value : "";
    }

    /**
     * Does nothing if the view is gone, for example when the callback arrives after onDestroyView.
     */
    private void showBalance(final NanacoBalanceInfo info) {
        SEJApplication application = getSejApplication();
        View view = getView();

        if (view == null) {
            return;
        }

        ((TextView) view.findViewById(R.id.nanacoNumber)).setText(orEmpty(info.getNanacoNo()));
        // 合計金額更新日　表示
        ((LabelView) view.findViewById(R.id.label2)).setRightText(
                orEmpty(info.getCenterTotalDate(getActivity())));

        NanacoBalanceView balanceView1 = (NanacoBalanceView) view.findViewById(R.id.balanceView1);

        // nanacoFromFelica is true only after updateBalance matched the phone's card in onReady.
        // emoneyBalance and pointBalance are set then. The e-money, point and deadline figures
        // come from the card, and label1 shows the time of display.
        if (application.nanacoFromFelica) {
            // The label1 time is formatted with Locale.JAPAN using the pattern from string
            // resources.
            SimpleDateFormat format
                    = new SimpleDateFormat(application.getString(R.string.date_format_and_information), Locale.JAPAN);

            // 金額最終更新日　表示
            ((LabelView) view.findViewById(R.id.label1)).setRightText(
                    orEmpty(format.format(new Date())));

            // Uses the card purse record's updatedAt value as the e-money figure, the same value
            // onReady stored with setEMoney.
            balanceView1.setMoneyBalanceText(
                    getString(R.string.format_scale_price, emoneyBalance.updatedAt));

            balanceView1.setPointBalanceText(
                    getString(R.string.format_scale_price, pointBalance.balanceCount));
            balanceView1.setTextWithUnit1(
                    getString(R.string.format_scale_price, pointBalance.usedCount));
            balanceView1.setTextWithUnit2(
                    getString(R.string.format_scale_price, pointBalance.pendingCount));

            // A card date, when present, is shown as year and month-end. When the card date is
            // null, the server's display limit is used instead.
            SimpleDateFormat limitFormat
                    = new SimpleDateFormat("yyyy年M月末");
            balanceView1.setDeadlineText1(getString(R.string.label_deadline_point,
                    pointBalance.startDate != null
                            ? limitFormat.format(pointBalance.startDate)
                            : info.getDispTimeLimit1()));
            balanceView1.setDeadlineText2(getString(R.string.label_deadline_point,
                    pointBalance.endDate != null
                            ? limitFormat.format(pointBalance.endDate)
                            : info.getDispTimeLimit2()));

        } else {

            // 金額最終更新日　表示
            ((LabelView) view.findViewById(R.id.label1)).setRightText(
                    orEmpty(info.getTotalDate(getActivity())));

            // Server path: every figure and label1's date come from the stored info.
            balanceView1.setMoneyBalanceText(
                    getString(R.string.format_scale_price, info.getEMoney()));

            balanceView1.setPointBalanceText(
                    getString(R.string.format_scale_price, info.getPointTotal()));
            balanceView1.setTextWithUnit1(
                    getString(R.string.format_scale_price, info.getPoint1()));
            balanceView1.setTextWithUnit2(
                    getString(R.string.format_scale_price, info.getPoint2()));
            balanceView1.setDeadlineText1(getString(R.string.label_deadline_point,
                    info.getDispTimeLimit1()));
            balanceView1.setDeadlineText2(getString(R.string.label_deadline_point,
                    info.getDispTimeLimit2()));
        }

        // The second balance view is filled only when center info exists; otherwise it keeps its
        // layout defaults.
        if (info.isExistCenterInfo()) {
            NanacoBalanceView balanceView2 = (NanacoBalanceView) view.findViewById(R.id.balanceView2);

            balanceView2.setMoneyBalanceText(
                    getString(R.string.format_scale_price, info.getCenterEMoney()));
            balanceView2.setPointBalanceText(
                    getString(R.string.format_scale_price, info.getCenterPointTotal()));
            balanceView2.setDeadlineText1(getString(R.string.label_deadline_point,
                    info.getDispCenterTimeLimit1()));
            balanceView2.setDeadlineText2(getString(R.string.label_deadline_point,
                    info.getDispCenterTimeLimit2()));
            balanceView2.setTextWithUnit1(
                    getString(R.string.format_scale_price, info.getCenterPoint1()));
            balanceView2.setTextWithUnit2(
                    getString(R.string.format_scale_price, info.getCenterPoint2()));
        }
    }

    private void updateBalance(final NanacoInfoReferOVO info) {
        final SEJApplication application = getSejApplication();
        final MemberInfo  member = application.getStoredMemberInfo();
        View view = getView();
        // Both date labels are reset to the default text before either path fills them.
        if(view != null) {
            ((LabelView) view.findViewById(R.id.label1)).setRightText(application.getString(R.string.default_nanaco_date));
            ((LabelView) view.findViewById(R.id.label2)).setRightText(application.getString(R.string.default_nanaco_date));
        }
        // In this branch the info argument is unused: onActivationResult reads the info that the
        // callback stored in the application.
        if (member.isMobileNanaco()) {
            FelicaManager.activateWithListener(new FelicaManager.ActivationListener() {
                @Override
                public void onReady(final FelicaManager felica) {
                    String cardId = felica.cardId();
                    Logger.logInfo(" [MfcUse RANDOM_SERVICE_558B] nanaco番号 : " + cardId);
                    // The card counts as the member's only if the characters at indices 12 to 15
                    // of both numbers are equal. Both strings therefore need at least 16
                    // characters, or substring throws.
                    if (cardId != null && member.nanacoNo.substring(12, 16).equals(cardId.substring(12, 16))) {
                        NanacoInfoOriginalInfo info = application.getNanacoInfo();
                        // When nothing was stored (for example after onError cleared it), a new
                        // record is built from the member's number with the center point total set
                        // to "0".
                        if (info == null) {
                            info = new NanacoInfoOriginalInfo();
                            info.setNanacoNo(member.nanacoNo);
                            info.setCenterPointAll("0");
                        }

                        // The card values are copied as strings into the stored info, so later
                        // reads of getNanacoInfo see the card figures.
                        emoneyBalance = felica.purseInfo();
                        pointBalance = felica.monthlyPassInfo();
                        info.setEMoney(String.valueOf(emoneyBalance.updatedAt));
                        info.setPointAll(String.valueOf(pointBalance.balanceCount));
                        info.setPoint1(String.valueOf(pointBalance.usedCount));
                        info.setPoint2(String.valueOf(pointBalance.pendingCount));
                        application.setNanacoInfo(info);

                        application.nanacoFromFelica = true;
                    }
                }

                @Override
                public void onActivationResult(boolean result) {
                    // Runs whatever the result flag is. If there is no stored info, nothing is
                    // shown beyond the reset labels.
                    NanacoInfoOriginalInfo info = application.getNanacoInfo();
                    if(info != null) {
                        showBalance(NanacoBalanceInfo.getInstance(info));
                    }
                }
            });

        } else {
            // A null response, as passed from onError, leaves only the reset labels.
            if (info != null) {
                showBalance(NanacoBalanceInfo.getInstance(info.getNanacoInfoOriginalInfo()));
            }
        }
    }

    private OmniResultCallback<NanacoInfoReferOVO> createBalanceCallback() {
        return new OmniResultCallback<NanacoInfoReferOVO>() {
            @Override
            public void onComplete(final NanacoInfoReferOVO response, final MbaasException e) {
                // Runs without the detached-activity check that onError has.
                SEJApplication application = getSejApplication();
                // Stores the response before updateBalance reads it back. nanacoFromFelica is cleared so
                // server values show unless a matching card read overrides them.
                application.updateNanacoInfo(response);
                application.nanacoFromFelica = false;
                updateBalance(response);
            }

            @Override
            public void onError(final NanacoInfoReferOVO response, final MbaasException e) {
                // Nothing is updated or shown once the fragment has lost its activity.
                if (getActivity() == null) {
                    return;
                }

                // Clearing first means a mobile member's matching card can still supply fresh
                // figures through updateBalance.
                getSejApplication().clearNanacoInfo();
                updateBalance(null);

                final String message = ApiError.getExceptionMessage(getActivity(), e);

                // Errors that require re-login use the common error dialog with this fragment as
                // the target; all other errors show a plain message.
                if (ApiError.isReloginRequired(e)) {
                    ErrorDialogFragment.showCommonErrorDialog(297,
                            NanacoBalanceFragment.this, getFragmentManager(), message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
                }
            }
        };
    }

    private void requestBalance() {
        // Each call builds a new request with argument "2" and a new callback, so repeated resumes
        // send repeated requests.
        NanacoInfoRequest request = NanacoInfoRequest.create("2");
        request.refer(createBalanceCallback());
    }
}
