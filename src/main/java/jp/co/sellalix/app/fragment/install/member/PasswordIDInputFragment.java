/*
 * Password-reminder screen: the user types an email address, and the Next button stays enabled
 * only while that field is non-empty. Next validates the address, shows any error, and otherwise
 * sends a reminder request with this fragment as its callback. On success, a one-time key is taken
 * for registration types "4" and "0" and substituted into the configured reminder URL, and the
 * result is passed to openWebPage. Errors show a titled dialog with code 294 when relogin is
 * required, and a simple error otherwise. The other buttons open guide or ID-reminder links. The
 * host window is marked secure from onResume until onDestroyView.
 */
package jp.co.sellalix.app.fragment.install.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import jp.co.sellalix.app.api.mbaas.request.PasswordReminderApi;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class PasswordIDInputFragment extends BaseFragment
        implements View.OnClickListener, TextWatcher, OmniResultCallback<MemberRegistrationTypeReferOVO> {

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_pw_reminder_input);
    }

    /**
     * ツールバーに表示するタイトルを取得
     */
    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_password_reminder);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_password_id_input, container, false);
    }

    /**
     * VIEW初期化処理
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // region イベントリスナー設定
        ((EditText) view.findViewById(R.id.mailEditText)).addTextChangedListener(this);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        view.findViewById(R.id.loginGuideButton).setOnClickListener(this);
        view.findViewById(R.id.receiveIDButton).setOnClickListener(this);
        view.findViewById(R.id.anotherIdButton).setOnClickListener(this);
        // endregion

        // 問い合わせフォームのリンク作成
        TextView inquiryTextView = (TextView) getView().findViewById(R.id.inquiryLink);
        Map<String, String> linkMap = new HashMap<>();
        // The word "こちら" in the existing text becomes a link to the configured contact form URL.
        // createClickableText takes a map from each word to its URL.
        linkMap.put("こちら", getAppProperty().getLinkURL(getActivity(), "contact_form"));
        inquiryTextView.setText(createClickableText(inquiryTextView.getText().toString(), linkMap));
        inquiryTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setSecure(false) in onDestroyView, so the secure flag lasts only while this
        // screen's view exists.
        if (host != null) {
            host.setSecure(true);
        }

        // Brings the Next button back in line with the field after a return to this screen, for
        // example with an address still filled in.
        isAtMainRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            host.setSecure(false);
        }
    }

    /**
     * Left empty. Only afterTextChanged drives the button state.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after every edit, so Next turns on with the first typed character and off when the
     * field is cleared.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        isAtMainRoot();
    }

    @Override
    public void onClick(View v) {
        // Blocks repeated taps while navigation is temporarily disabled.
        if (!isNavEnabled()) return;

        String url;

        switch (v.getId()) {
            case R.id.receiveIDButton:
                disableNavTemporarily();
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_id_reminder");
                // The ID reminder page opens in the in-app web view. The current screen name is
                // passed along for tracking.
                openInWebViewWithOptions(url, getString(R.string.screen_name_id_reminder_reference), getTrackingScreenName(),
                        null, false, false);
                break;

            case R.id.loginGuideButton:
                disableNavTemporarily();
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide");
                openInWebViewWithOptions(url, getString(R.string.screen_name_login_guide), getTrackingScreenName(),
                        null, false, false);
                break;

            case R.id.nextButton:
                if (getView() == null) return;

                String mailInput = ((EditText) getView().findViewById(R.id.mailEditText)).getText().toString();
                // validateMailAddress returns "" for a valid address. Writing that to errorText
                // also clears an earlier message.
                String error = validateMailAddress(mailInput);
                ((TextView) getView().findViewById(R.id.errorText)).setText(error);

                // An invalid address stops here, before navigation is disabled or loading is
                // shown.
                if (!error.isEmpty()) {
                    return;
                }

                disableNavTemporarily();
                prepareLoading();
                sendPasswordReminder(mailInput);
                break;

            case R.id.anotherIdButton:
                disableNavTemporarily();
                url = getAppProperty().getLinkURL(getActivity(), "password_reset_guide");
                // This guide opens through openUrlDefault instead of the in-app web view used by
                // the other links.
                openUrlDefault(url);
                break;

            default:
                break;
        }
    }

    /**
     * Enables Next when the field's text has any length and disables it when it is empty. A single
     * space counts as non-empty and enables the button.
     */
    private void isAtMainRoot() {
        if (getView() == null) return;

        if (!TextUtils.isEmpty(((EditText) getView().findViewById(R.id.mailEditText)).getText().toString())) {
            getView().findViewById(R.id.nextButton).setEnabled(true);
        } else {
            getView().findViewById(R.id.nextButton).setEnabled(false);
        }
    }

    /**
     * The response comes back to this fragment's onComplete or onError.
     */
    private void sendPasswordReminder(String mailAddress) {
        PasswordReminderApi.create(mailAddress)
                .execute(this);
    }

    /**
     * 成功時処理
     */
    @Override
    public void onComplete(MemberRegistrationTypeReferOVO result, MbaasException ignore) {
        // When the fragment is detached, the result is dropped.
        if (getActivity() == null) return;

        hideLoading();
        // Stays "" unless the registration type qualifies, and buildReminderUrl turns an empty key
        // into an empty URL.
        String omniToken = "";
        // Only types "4" and "0" yield the one-time access key. A result with type "1", or a null
        // result, keeps omniToken as "".
        if (result != null && ("4".equals(result.getMemberRegistrationType()) || "0".equals(result.getMemberRegistrationType()))) {
            omniToken = result.getOneTimeAccessKey();
        }
        String url = buildReminderUrl(omniToken);
        openWebPage(url, null, getTrackingScreenName(), null, false);
    }

    /**
     * エラー時処理
     */
    @Override
    public void onError(MemberRegistrationTypeReferOVO result, MbaasException e) {
        if (getActivity() == null) return;

        hideLoading();
        String msg = ApiError.getErrorMessage(getActivity(), e);
        // Relogin errors get a titled dialog with code 294. Every other error gets a simple dialog
        // with the same message.
        if (ApiError.isReloginRequired(e)) {
            CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(),
                    msg, false);
        } else {
            CommonDialogFactory.showSimpleError(getFragmentManager(), msg);
        }
    }

    /**
     * Returns "" when there is no key or no application, when the omni SDK failed to start, or when
     * no reminder URL is configured. Otherwise the token placeholder in the URL is replaced by the
     * key.
     */
    private String buildReminderUrl(String oneTimeKey) {
        String url = "";
        SEJApplication application = getSEJApplication();
        if (!TextUtils.isEmpty(oneTimeKey) && application != null && !application.isOmniInitError()) {
            url = getAppProperty().getLinkURL(getActivity(), "omni7_password_reminder");
            if (url == null) {
                return "";
            }
            // The placeholder text comes from the replace_target_omnitoken string resource. Every
            // occurrence of it is replaced by the key.
            url = url.replace(getString(R.string.replace_target_omnitoken), oneTimeKey);
            return url;
        }
        return url;
    }

    private String validateMailAddress(String mailInput) {
        StringBuilder error = new StringBuilder();

        // Adds an error when the format check fails or isMaxLength rejects the input against 256.
        // Either failure gives the same single message.
        if (!InputValidator.isValidEmail(mailInput) || !InputValidator.isMaxLength(mailInput, 256)) {
            error.append(getString(R.string.validation_login_mailaddress));
            // A non-empty error always ends with a newline.
            error.append("\n");
        }
        return error.toString();
    }

}
