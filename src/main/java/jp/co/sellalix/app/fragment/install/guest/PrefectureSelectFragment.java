/*
 * Lets a guest pick a prefecture, then registers the terms version (request 301) and, once that
 * succeeds, registers the terminal with the chosen prefecture code (request 300). The Next button
 * is enabled only while the spinner holds a value other than empty or "0". onResume and the
 * spinner's selection callback both recheck this. Success of request 300 ends guest setup and
 * restarts the main activity. Specific error results for either request show dialogs; a relogin
 * error on 300 opens dialog 200, and closing it logs the user out. The terms version arrives
 * through the arguments built by createArguments and is read in onCreate before any request can be
 * sent.
 */
package jp.co.sellalix.app.fragment.install.guest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.api.login.RegistTerminalInfo;
import app.api.member.RegistUserRuleVersionTask;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.view.PrefectureSpinner;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class PrefectureSelectFragment extends BaseFragment
        implements View.OnClickListener, ActivityResultCallback, PrefectureSpinner.OnPrefectureSelectedListener {

    /**
     * Terms version sent with request 301. It is read in onCreate from the "sej_user_rule_version"
     * argument.
     */
    private String termsVersion;

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_guest_select_area);
    }

    /**
     * Bundles the terms version so that onCreate can read it back after the fragment is recreated.
     */
    public static PrefectureSelectFragment newInstance(String termsVersion) {
        PrefectureSelectFragment fragment = new PrefectureSelectFragment();
        Bundle bundle = createArguments(termsVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The key written here must match the key read in onCreate, or termsVersion becomes null.
     */
    public static Bundle createArguments(String termsVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("sej_user_rule_version", termsVersion);
        return bundle;
    }

    /**
     * Returns quietly when there is no view, which happens before onViewCreated and after the view
     * is destroyed. A selection of "13" enables Next; null, "" or "0" disables it.
     */
    private void updateNextButton() {
        if (getView() == null) return;
        String prefectureNo = ((PrefectureSpinner) getView().findViewById(R.id.prefectureSpinner)).getSelectedNo();
        getView().findViewById(R.id.nextButton).setEnabled(prefectureNo != null && prefectureNo.length() > 0 && !prefectureNo.equals("0"));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNextButton();
    }

    /**
     * サーバー通信成功時の処理
     */
    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel response) {
        // getSEJApplication may return null. In that case neither branch finishes, and control
        // falls through to hideLoading.
        super.onResponseSuccess(requestCode, resultCode, response);
        SEJApplication app = getSEJApplication();
        // Request 300 is the guest agreement launched below. Its success is the end of guest
        // setup: the logging-in flag is set, the guest-first flag is cleared, and the app
        // goes home.
        if (requestCode == 300) {
            if (app != null) {
                AppPrefs.setLoggingIn(app, true);
                if (AppPrefs.isGuestFirst(getContext())) {
                    AppPrefs.setGuestFirst(app, false);
                }
                app.restartMainActivity(getActivity());
                return;
            }
        } else if (requestCode == 301) {
            // Request 301 has succeeded, so the terms version is registered. The prefecture is
            // stored as the residence code and request 300 starts. Returning here keeps the
            // loading indicator up until 300 answers.
            if (getView() != null && app != null) {
                String prefectureNo = ((PrefectureSpinner) getView().findViewById(R.id.prefectureSpinner)).getSelectedNo();
                Logger.debug("selected prefectureNo:" + prefectureNo);

                app.setResidenceCode(prefectureNo);

                RegistTerminalInfo.createPrimary(app, 300, prefectureNo, this);
                return;
            }
        }
        // Reached for any other request code, or when the view or application is missing. It hides
        // the loading indicator that onClick started.
        hideLoading();
    }

    /**
     * サーバー通信異常時の処理
     */
    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo response, MbaasException exception) {
        // Only registration and lock errors on 301, and the relogin error on 300, are handled
        // here. Every other error goes to the base class.
        if (requestCode == 301 && ApiError.REGISTRATION_ERROR.matchesResult(response)) {
            if (getFragmentManager() != null) {
                //msg:共通エラー
                CommonDialogFactory.showSimpleError(getFragmentManager(), getString(R.string.appcenter_error_common));
            }
            hideLoading();
        } else if (requestCode == 301 && ApiError.LOCK_FAILED.matchesResult(response)) {
            if (getFragmentManager() != null) {
                //msg:排他エラー
                CommonDialogFactory.showSimpleError(getFragmentManager(), getString(R.string.appcenter_error_get_lock_failed));
            }
            hideLoading();
        } else if (requestCode == 300 && ApiError.RELOGIN_TERMINAL_REGISTRATION.matchesResult(response)) {
            if (getActivity() != null && getFragmentManager() != null) {
                String errorMessage = ApiError.getDisplayMessage(getActivity(), resultCode, response);
                // Dialog code 200 is routed back to onResult, which logs out.
                CommonDialogFactory.showErrorWithTitle(200, this, getFragmentManager(), errorMessage, false);
            }
            hideLoading();
        } else {
            super.onResponseError(requestCode, resultCode, response, exception);
        }
    }

    @Override
    public void onResult(int requestCode, int buttonIndex, Bundle param) {
        // Any button on dialog 200 logs out, because buttonIndex is not checked.
        if (requestCode == 200) {
            logout();
        }
    }

    /**
     * ツールバーに表示するタイトルを取得
     */
    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_residence);
    }

    /**
     * ツールバーの見出しのタイプを取得
     */
    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * VIEW初期化処理
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // region イベントリスナー設定
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        // endregion

        ((PrefectureSpinner)view.findViewById(R.id.prefectureSpinner)).setListener(this);
    }

    /**
     * クリックイベントの処理
     */
    @Override
    public void onClick(View v) {
        // Ignores taps while navigation is disabled, so the request chain cannot start twice.
        if (!isNavEnabled()) return;

        switch (v.getId()) {
            case R.id.nextButton:
                if (getView() == null) return;
                SEJApplication app = getSEJApplication();

                // 通信準備
                prepareLoading();
                // Loading is shown and navigation is paused before any data is cleared or a
                // request is sent.
                disableNavTemporarily();

                AppPrefs.clearPaypayData(getActivity());
                // PayPay data and its link agreement are cleared because this path continues as a guest.
                getSEJApplication().setAgreementAccepted(false);

                String prefectureNo = ((PrefectureSpinner) getView().findViewById(R.id.prefectureSpinner)).getSelectedNo();
                // The analytics label carries the selected prefecture number, for example "13"
                // formatted through event_label_format1.
                app.sendGa4EventAll(getString(R.string.event_category_select_area), getString(R.string.event_action_guest_selected_area), getString(R.string.event_label_format1, prefectureNo), null, getString(R.string.event_label_login_state_guest));

                // サーバ通信
                RegistUserRuleVersionTask.create(app, 301, app.getPopinfoId(), termsVersion, this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gets the terms version from arguments
        termsVersion = getArguments().getString("sej_user_rule_version");
        Logger.debug("Guest terms version:" + termsVersion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_prefecture_select, container, false);
    }

    @Override
    public void onPrefectureSelected() {
        // Spinner callback. It rechecks the Next button each time the selection changes.
        updateNextButton();
    }
}
