/*
 * Shows the member's nanaco number on a confirmation screen and fetches it again from the
 * member-info API on every resume. The fragment is its own callback for that request. A successful
 * response is unpacked and shown in groups of four digits. A failure clears the field and shows
 * either a relogin dialog or a simple error. While resumed, the host is set secure and the loading
 * state is on; onPause turns the loading state off and onDestroyView clears the secure flag. The
 * confirm button restarts the main activity, and the modify button saves deeplink info to AppPrefs
 * before opening the change page.
 */
package jp.co.sellalix.app.fragment.install.nanaco;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.NanacoMstInfo;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class NumberConfirmFragment extends BaseFragment implements View.OnClickListener,OmniResultCallback {

    /**
     * Appends params verbatim to the SSO host and get-state path, so the caller must supply the
     * leading "?". It returns "" when context or params is null rather than building a URL that
     * contains "null".
     */
    public static String buildApiUrl(Context context, String params) {
        if (context == null || params == null) {
            return "";
        }
        return context.getString(R.string.url_seven_pay_sso_host) + context.getString(R.string.url_api_get_state) + params;
    }

    /**
     * The API callback can arrive after the fragment is detached or its view is destroyed, so both
     * cases return without touching the view.
     */
    private void showNanacoNo(String nanacoNo) {
        if (getActivity() == null) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        TextView textView = (TextView) view.findViewById(R.id.nanacoNoTextView);
        String formatted = "";
        if (!TextUtils.isEmpty(nanacoNo)) {
            StringBuilder origin = new StringBuilder();
            StringBuilder dest = new StringBuilder();

            // Insert a space before every group of four digits
            char[] chars = nanacoNo.toCharArray();
            for (char c : chars){
                // origin counts the digits already copied, and dest holds the output. For
                // "123456789", origin has length 4 before '5' and 8 before '9', giving "1234 5678
                // 9". There is no space before the first digit because origin is empty at that
                // point.
                if(origin.length() != 0 && origin.length() % 4 == 0){
                    dest.append(" ");
                }
                origin.append(c);
                dest.append(c);
            }
            formatted = dest.toString();
        }
        // A null or empty number leaves formatted as "", which clears the field.
        textView.setText(formatted);
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_nanaco_number_reference);
    }

    @Override
    public void onComplete(Object response, MbaasException exception) {
        // The response is cast unchecked; updateNanacoNo copes with a null response.
        updateNanacoNo((AppMemberInfoReferOVO) response, exception);
    }

    @Override
    public void onError(Object response, MbaasException exception) {
        handleError((AppMemberInfoReferOVO) response, exception);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_number_confirm, container, false);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // host can be null here, so the secure flag is only cleared when a host exists.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onPause() {
        // Turned off before super.onPause so the loading state never outlives the resumed period.
        setLoadingState(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }
        // Paired with setLoadingState(false) in onPause.
        setLoadingState(true);
        View view = this.getView();
        TextView textView = (view == null) ? null : (TextView) view.findViewById(R.id.nanacoNoTextView);

        if (textView != null) {
            // The old number is cleared first, so the field stays blank until the new query
            // answers.
            textView.setText("");
        }

        //nanacoNo再照会
        ReferMemberInfoRequest.create().refer(this);

    }

    public void handleError(AppMemberInfoReferOVO response, MbaasException exception) {
        Logger.debug("ReferAppMemberInfo.onError");
        // Logging runs before the detach check, so errors are recorded even when no dialog can be
        // shown.
        Logger.logError("omniSDK Exception requestID: " + exception.getRequestId());
        Logger.logError(exception);

        if (getActivity() == null) {
            return;
        }

        String message = ApiError.getErrorMessage(getActivity(), exception);
        showNanacoNo("");
        // A relogin error shows a titled dialog with id 294, targeted at this fragment, and not
        // cancelable. Any other error gets a plain error dialog.
        if (ApiError.isReloginRequired(exception)) {
            CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), message, false);
        } else {
            CommonDialogFactory.showSimpleError(getFragmentManager(), message);
        }
    }

    /**
     * The exception is not consulted. A null response or missing NanacoMstInfo leaves nanacoNo as
     * "", which blanks the display.
     */
    public void updateNanacoNo(AppMemberInfoReferOVO response, MbaasException exception){
        String nanacoNo = "";
        if (response != null) {
            NanacoMstInfo nanacoMstInfo = response.getNanacoMstInfo();
            if (nanacoMstInfo != null) {
                nanacoNo = nanacoMstInfo.getNanacoNo();
            }
        }
        showNanacoNo(nanacoNo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.modifyButton).setOnClickListener(this);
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
    public void onClick(View view) {
        // isNavEnabled blocks repeated taps while navigation is briefly disabled after the first
        // one.
        if (!isNavEnabled()) return;
        disableNavTemporarily();

        switch (view.getId()) {
            case R.id.confirmButton:
                getSEJApplication().restartMainActivity(getActivity());
                break;

            case R.id.modifyButton:
                MemberInfo memberInfo = getSEJApplication().getMemberInfo();
                String url = buildApiUrl(getContext(), "?appid=omni7&ksappcd=01&toparam=");
                String linkName = "";
                // Light members get the app_user_change_nanaco link. Everyone else, including a
                // null memberInfo, gets omni7_change_nanaco.
                if (memberInfo != null && memberInfo.isLightMember()) {
                    linkName = "app_user_change_nanaco";
                } else {
                    linkName = "omni7_change_nanaco";
                }
                String linkUrl = getAppProperty().getLinkURL(getContext(), linkName);
                // The link name, its URL, this screen's tracking name and the clear-view flag are
                // all written to AppPrefs before the browser opens the get-state URL.
                AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
                AppPrefs.setPreDeeplinkInfo(getContext(), linkName);
                AppPrefs.setPreDeeplinkInfoUrl(getContext(), linkUrl);
                AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());
                openUrlDefault(url);
                break;
        }
    }
}
