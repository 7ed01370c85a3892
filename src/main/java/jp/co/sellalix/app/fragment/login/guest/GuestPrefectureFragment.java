/*
 * Runs guest residence selection. The Next button is enabled only while the spinner holds a
 * non-empty selection other than "0". Pressing Next clears PayPay data, sends an analytics event
 * and registers the guest terms version as request 301. When that succeeds, the selected
 * prefecture is stored as the residence code and terminal info is registered as request 300. When
 * that succeeds, the app is marked as logging in and the main activity restarts. The terms version
 * arrives in the arguments built by createArguments.
 */
package jp.co.sellalix.app.fragment.login.guest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.api.ApiError;
import app.api.login.RegistTerminalInfo;
import app.api.member.RegistUserRuleVersionTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.view.PrefectureSpinner;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * 居住地選択ページ
 */
public class GuestPrefectureFragment extends BaseFragment
        implements View.OnClickListener, PrefectureSpinner.OnPrefectureSelectedListener, ActivityResultCallback {

    /**
     * Request code for terminal registration, the second step. It is sent from the 301 success
     * handler.
     */
    private static final int REQUEST_TERMINAL_REGISTRATION_FOR_GUEST_START_APP = 300;
    /**
     * Request code for saving the guest terms version, the first step. It is sent by the Next
     * button.
     */
    private static final int REQUEST_SAVE_USER_RULE_VERSION_FOR_SINGLE_VERSION = 301;

    /**
     * Terms version to register for the guest. onCreate reads it from the arguments.
     */
    private String guestTermsVersion;

    private void updateNextButtonState() {
        // Returns early when there is no view yet, since the spinner and button live in it.
        View reviewView = getView();
        if (reviewView == null) return;
        PrefectureSpinner prefectureSpinner = reviewView.findViewById(R.id.prefectureSpinner);
        String selectNo = prefectureSpinner.getSelectedNo();
        // For example, a selection of "13" enables Next, while null, "" or "0" disables it.
        boolean isEnabled = (selectNo != null && selectNo.length() > 0 && !selectNo.equals("0"));
        reviewView.findViewById(R.id.nextButton).setEnabled(isEnabled);
    }

    /**
     * インスタンスを作成
     *
     * @param guestTermsVersion guestTermsVersion
     * @return GuestPrefectureFragment
     */
    public static GuestPrefectureFragment newInstance(final String guestTermsVersion) {
        GuestPrefectureFragment f = new GuestPrefectureFragment();
        f.setArguments(createArguments(guestTermsVersion));
        return f;
    }

    /**
     * create arg
     *
     * @param guestTermsVersion guestTermsVersion
     * @return Bundle
     */
    public static Bundle createArguments(final String guestTermsVersion) {
        Bundle args = new Bundle();
        // onCreate reads the version back with this key, so both places must use the same string.
        args.putString("sej_user_rule_version", guestTermsVersion);
        return args;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_guest_select_area);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_residence);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onResult(int messageCode, int resultCode, Bundle params) {
        // Only message code 200 triggers logout; any other code is ignored here.
        if (messageCode == 200) {
            logout();
        }
    }

    @Override
    public void onPrefectureSelected() {
        updateNextButtonState();
    }

    @Override
    public void onResponseSuccess(final int requestCode, final int statusCode, final ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        SEJApplication application = getSejApplication();
        switch (requestCode) {
            // 端末情報登録完了
            case REQUEST_TERMINAL_REGISTRATION_FOR_GUEST_START_APP: {
                if (application != null) {
                    AppPreferences.setLoggingIn(application, true);
                    // Both branches restart the main activity. The only difference is that a first
                    // guest start also clears the guest-first flag.
                    if (AppPreferences.isGuestFirst(getContext())) {
                        AppPreferences.setGuestFirst(application, false);//guestFirstフラグを倒す
                        application.restartMainActivity(getActivity());
                    } else {
                        application.restartMainActivity(getActivity());
                    }
                    // Returning skips endLoading, so the loading state stays until the activity
                    // restarts. With a null application the case breaks and loading ends below.
                    return;
                }
                break;
            }
            // 利用規約バージョン登録完了
            case REQUEST_SAVE_USER_RULE_VERSION_FOR_SINGLE_VERSION: {
                // Without a view or application the chain stops here and loading ends below, with
                // no terminal registration.
                if (getView() == null || application == null) {
                    break;
                }

                // Reads the spinner again, because the selection made at click time is not stored
                // in a field.
                PrefectureSpinner prefectureSpinner = getView().findViewById(R.id.prefectureSpinner);
                String prefectureNo = prefectureSpinner.getSelectedNo();
                Logger.logInfo("selected prefectureNo:" + prefectureNo);
                // Stores the residence code before terminal registration, which also receives the
                // same prefecture number.
                application.setResidenceCode(prefectureNo);
                //端末情報を登録する
                RegistTerminalInfo.createPrimary(application, REQUEST_TERMINAL_REGISTRATION_FOR_GUEST_START_APP,
                        prefectureNo, this);
                // Returns without ending loading, because the chained terminal request keeps the
                // loading state active.
                return;
            }
        }

        // Reached for unknown request codes and for the cases that break out of the switch above.
        endLoading();
    }

    @Override
    public void onResponseError(final int requestCode, final int statusCode, final CommonInfo commonInfo, final
    MbaasException mbaasException) {
        // Two known failures of the terms-version save each show their own message and end
        // loading. Each dialog is shown only when a fragment manager exists.
        if (requestCode == REQUEST_SAVE_USER_RULE_VERSION_FOR_SINGLE_VERSION && ApiError.REGISTRATION_ERROR.matchesResult(commonInfo)) {
            if (getFragmentManager() != null) {
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(),
                        getString(R.string.appcenter_get_multi_data_error));
            }
            endLoading();
        } else if (requestCode == REQUEST_SAVE_USER_RULE_VERSION_FOR_SINGLE_VERSION
                && ApiError.LOCK_FAILED.matchesResult(commonInfo)) {
            if (getFragmentManager() != null) {
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(),
                        getString(R.string.appcenter_error_get_lock_failed));
            }
            endLoading();
        } else if (requestCode == REQUEST_TERMINAL_REGISTRATION_FOR_GUEST_START_APP
                && ApiError.RELOGIN_TERMINAL_REGISTRATION.matchesResult(commonInfo)) {
            // The dialog uses code 200 with this fragment as callback, so closing it leads to
            // logout in onResult.
            if (getActivity() != null && getFragmentManager() != null) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
                ErrorDialogFragment.showCommonErrorDialog(
                        200,
                        this,
                        getFragmentManager(),
                        message,
                        false);
            }
            endLoading();
        } else {
            // Every other error, including other failures of either request, goes to the base
            // class.
            super.onResponseError(requestCode, statusCode, commonInfo, mbaasException);
        }
    }

    @Override
    public void onClick(final View view) {
        // Unlike the login screen, this gate is checked before the view lookup, and
        // disableNavigationShort runs only once Next is confirmed.
        if (!isNavigationEnabled()) return;

        if (view.getId() == R.id.nextButton) {
            View reviewView = getView();
            if (reviewView == null) return;

            SEJApplication application = getSejApplication();

            // Resets the loading state before the two-step request chain starts.
            resetLoading();
            disableNavigationShort();

            // ペイペイの情報をクリアする
            AppPreferences.clearPaypay(getActivity());
            getSejApplication().setAgreementAccepted(false);

            PrefectureSpinner prefectureSpinner = getView().findViewById(R.id.prefectureSpinner);
            // Reads the prefecture only for the analytics label; the 301 handler reads it again
            // for registration.
            String prefectureNo = prefectureSpinner.getSelectedNo();

            application.sendGa4EventAll(
                    getString(R.string.event_category_select_area),
                    getString(R.string.event_action_guest_selected_area),
                    getString(R.string.event_label_format1, prefectureNo),
                    null,
                    getString(R.string.event_label_login_state_guest)
            );

            // Sends the terms version from the arguments; the result arrives as request 301.
            RegistUserRuleVersionTask.create(application,
                    REQUEST_SAVE_USER_RULE_VERSION_FOR_SINGLE_VERSION,
                    application.getPopinfoId(),
                    guestTermsVersion,
                    this);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments exist, so the fragment must be built through newInstance or with
        // createArguments.
        guestTermsVersion = getArguments().getString("sej_user_rule_version");
        Logger.logInfo("Guest terms version:" + guestTermsVersion);
    }

    /**
     * 画面を作成
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState 復帰情報
     * @return View ビュー
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prefecture_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.nextButton).setOnClickListener(this);

        PrefectureSpinner prefectureSpinner = view.findViewById(R.id.prefectureSpinner);
        // Each spinner selection calls onPrefectureSelected, which re-evaluates the Next button.
        prefectureSpinner.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates Next on each resume, so a restored spinner selection enables it without a
        // new choice.
        updateNextButtonState();
    }
}
