/*
 * Fetches the signed-in member's nanaco number each time the screen resumes, shows it in groups of
 * four digits, and offers two buttons: one to confirm and one to open a link for changing the
 * number. onResume sets the host's secure flag, turns loading on, blanks the number and sends
 * ReferMemberInfoRequest with this fragment as the callback. Both onComplete and onError end in
 * displayNanacoNumber, which turns loading off and fills the text view. onPause clears loading and
 * onDestroyView sets the host's secure flag back to false.
 */
package jp.co.sellalix.app.fragment.nanaco.number;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.NanacoMstInfo;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class NanacoNumberConfirmFragment extends BaseFragment implements View.OnClickListener,
        OmniResultCallback<AppMemberInfoReferOVO> {

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_nanaco_number_reference);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_number_confirm);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onClick(View v) {
        // A click is ignored while navigation is disabled; otherwise navigation is disabled
        // through disableNavigationShort before acting, so a second quick tap is dropped here.
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        SEJApplication app = getApp();

        switch (v.getId()) {
            case R.id.confirmButton:
                // Confirming leaves this screen by restarting the main activity.
                app.restartMainActivity(getActivity());
                break;

            case R.id.modifyButton:
                // A null member info is not a light member, so it takes the omni7 deep link.
                MemberInfo memberInfo = app.getStoredMemberInfo();

                // ライトユーザの場合；7id_app_user_change_nanaco
                // それ以外の場合：7id_omni7_change_nanaco
                String deepLink = (memberInfo != null && memberInfo.isLightMember()) ?
                        "7id_app_user_change_nanaco" :
                        "7id_omni7_change_nanaco";
                // The deep link key, its unencoded URL, a clear-view flag and this screen's name
                // are saved in preferences before the page opens. Only the copy passed to openUrl
                // is encoded.
                String deepLinkUrl = getAppProperty().getLinkURL(getContext(), deepLink);
                AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
                AppPreferences.setPreDeeplinkInfo(getContext(), deepLink);
                AppPreferences.setPreDeeplinkInfoUrl(getContext(), deepLinkUrl);
                AppPreferences.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
                deepLinkUrl = getApp().getEncodedLinkUrl(deepLinkUrl);
                openUrl(deepLinkUrl);

                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_number_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {

        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.confirmButton).setOnClickListener(this);
        v.findViewById(R.id.modifyButton).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // host can be null, so the secure flag is only reset when a host is attached.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onPause() {

        // Loading is cleared before pausing so the indicator does not stay on while the request
        // may still be pending.
        setLoadingState(false);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }

        setLoadingState(true);

        View v = getView();
        // getView can be null here, so the lookup is guarded before the old number is blanked.
        TextView nanacoNoTextView = (v == null) ? null :
                (TextView) v.findViewById(R.id.nanacoNoTextView);
        if (nanacoNoTextView != null) {
            nanacoNoTextView.setText("");
        }

        // The result arrives in onComplete or onError, and both end loading through
        // displayNanacoNumber.
        ReferMemberInfoRequest.create()
                .refer(this);
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO output, MbaasException ex) {

        // Stays empty when output or its nanaco info is null, so the field shows blank instead of
        // failing.
        String nanacoNo = "";

        if (output != null) {
            NanacoMstInfo nanacoMstInfo = output.getNanacoMstInfo();
            if (nanacoMstInfo != null) {
                nanacoNo = nanacoMstInfo.getNanacoNo();
            }
        }

        displayNanacoNumber(nanacoNo);
    }

    @Override
    public void onError(AppMemberInfoReferOVO output, MbaasException ex) {

        Logger.logInfo("ReferAppMemberInfo.onError");
        Logger.logDebug("omniSDK Exception requestID: " + ex.getRequestId());
        Logger.logError(ex);

        // When detached, it returns before any dialog is built or the field is touched.
        if (getActivity() == null) {
            return;
        }

        String errorMessage = ApiError.getExceptionMessage(getActivity(), ex);

        // The number is blanked and loading ended before the error dialog appears.
        displayNanacoNumber("");

        // 再ログイン要求の場合
        if (ApiError.isReloginRequired(ex)) {

            // A relogin error gets the common error dialog with this fragment as its target. Every
            // other error gets a plain error message.
            ErrorDialogFragment.showCommonErrorDialog(
                    297,
                    this, getFragmentManager(), errorMessage, false
            );

        } else {

            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
        }
    }

    /**
     * nanacoNoのセット
     */
    private void displayNanacoNumber(String nanacoNo) {

        // When detached or without a view, it returns early and leaves the text unchanged.
        if (getActivity() == null) {
            return;
        }
        setLoadingState(false);
        View v = getView();
        if (v == null) {
            return;
        }

        TextView nanacoNoTextView = (TextView) v.findViewById(R.id.nanacoNoTextView);

        // Null and empty both show a blank field.
        if (TextUtils.isEmpty(nanacoNo)) {

            nanacoNoTextView.setText("");

        } else {

            // normalSb only counts characters already written, and a space goes in before
            // characters 5, 9, 13 and so on. For example, "1234567890" becomes "1234 5678 90",
            // with no space at the end.
            StringBuilder normalSb = new StringBuilder();
            StringBuilder formatSb = new StringBuilder();

            // 4桁ごとにスペースが挟まれるフォーマットにする
            for (char ch : nanacoNo.toCharArray()) {

                // 文字数が4の倍数ならスペースを挟む
                if (normalSb.length() != 0 && (normalSb.length() % 4 == 0)) {
                    formatSb.append(" ");
                }

                normalSb.append(ch);
                formatSb.append(ch);
            }

            //表示する
            nanacoNoTextView.setText(formatSb.toString());
        }
    }

    /**
     * Takes no action when the state changes.
     */
    public void onStateChanged(boolean enabled) {}
}
