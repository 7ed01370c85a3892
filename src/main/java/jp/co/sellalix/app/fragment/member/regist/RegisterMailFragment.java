/*
 * Collects and checks an email address for member registration with two-factor verification.
 * onClick validates both typed fields locally, then starts a duplication check; if the address is
 * free, that callback issues an auth code, and its callback opens VerifyCodeDialog. The requesting
 * flag blocks repeat submits across this chain, and onActivityResult clears it when the dialog
 * returns with request code 100. On VERIFY_SUCCESS, onActivityResult passes memberInfo to
 * MemberRegistFragment. memberInfo is loaded in onResume, so the callbacks and result handler rely
 * on onResume having run, while host.setSecure is turned on in onResume and off in onDestroyView.
 */
package jp.co.sellalix.app.fragment.member.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.AppMemberAuthCodeIssueTask;
import app.member.token.IdDuplicationRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueOVO;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * The fragment is the click listener for the next, login and chatbot views and the text watcher
 * for both email fields, so one onClick and one afterTextChanged serve several views.
 */
public class RegisterMailFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ActivityResultCallback {
    /**
     * Last text read from mailEditText; it is refreshed on resume, on every edit to either field
     * and on submit, and the duplication callback reads it when it fires to issue the auth code.
     */
    private String mailAddress;
    /**
     * Shared member record fetched in onResume; the auth-code callback writes the address and
     * access key into it, and onActivityResult clears later-step fields before passing it on.
     */
    private MemberInfo memberInfo;
    /**
     * Stays true from submit until a duplicate is found, an error arrives or the verify dialog
     * returns, so taps on next are ignored meanwhile.
     */
    private boolean requesting = false;
    /**
     * Set only by the auth-code error handler to the message it then shows.
     */
    private String errorMessage;
    private EditText mailEditText;
    private ImageView mailClearButton;
    private Button nextButton;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_mailinput_twofa);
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
    protected String getScreenName() {
        return getString(R.string.screen_name_register_mail_address);
    }

    /**
     * Prefills both the address and the confirmation field from memberInfo, so returning to this
     * screen shows the earlier address; an empty stored address leaves the fields as typed, and
     * nothing happens once the view is gone.
     */
    private void fillMailFields() {
        View v = getView();
        if (v == null) {
            return;
        }
        if (!TextUtils.isEmpty(memberInfo.mailaddress)) {
            ((EditText) v.findViewById(R.id.mailEditText)).setText(memberInfo.mailaddress);
            ((EditText) v.findViewById(R.id.mailConcernEditText)).setText(memberInfo.mailaddress);
        }
    }

    /**
     * Reads only the first field; the confirmation field is compared only at submit time in
     * validateMail.
     */
    private void readMailInput() {
        View v = getView();
        if (v == null) {
            return;
        }
        mailAddress = ((EditText) v.findViewById(R.id.mailEditText)).getText().toString();
    }

    /**
     * Builds one message per failed rule, each ended by a newline, and returns an empty string
     * when every rule passes, which onClick treats as valid; the rules run independently, so
     * several lines can appear together. For example, an address that passes format and the 256
     * length limit but whose confirmation differs by one letter yields just the confirmation
     * message plus a newline.
     */
    private String validateMail(String mailaddress, String mailaddressConcern) {
        StringBuilder sb = new StringBuilder();
        if (!InputValidator.isValidEmail(mailaddress)) {
            sb.append(getString(R.string.validation_regist_mailaddress)).append("\n");
        }
        if (!InputValidator.isMaxLength(mailaddress, 256)) {
            sb.append(getString(R.string.validation_regist_mailaddress_max_length_over)).append("\n");
        }
        if (!mailaddress.equals(mailaddressConcern)) {
            sb.append(getString(R.string.validation_regist_mailaddress_concern)).append("\n");
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist_mail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns the host's secure flag back off once the view is gone.
        if (this.host != null) {
            this.host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.host != null) {
            this.host.setSecure(true);
        }
        // memberInfo must be loaded before fillMailFields dereferences it, and readMailInput runs
        // after the prefill so mailAddress matches what is shown.
        this.memberInfo = SEJApplication.getMemberInfo();
        fillMailFields();
        readMailInput();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditText) view.findViewById(R.id.mailEditText)).addTextChangedListener(this);
        ((EditText) view.findViewById(R.id.mailConcernEditText)).addTextChangedListener(this);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        view.findViewById(R.id.toLoginButton).setOnClickListener(this);
        view.findViewById(R.id.chatBot).setOnClickListener(this);

        mailEditText = view.findViewById(R.id.mailEditText);
        mailClearButton = view.findViewById(R.id.mailEditTextClear);
        nextButton = view.findViewById(R.id.nextButton);

        // 2FA: Clear all the preference values used for 2FA Process.
        AppPreferences.setLoginTwoFactorAuthExecuteDone(getContext(), "");
        // Runs on each view creation, before any request is sent, so later two-factor steps start
        // from an empty access key and a required flag of "0".
        AppPreferences.setLoginTwoFactorAuthRequiredFlg(getContext(), "0");
        AppPreferences.setTwoFactorAuthAccessKey(getContext(), "");

        // Clearing the text fires the watcher below, which hides this button and disables next
        // again.
        mailClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailEditText.setText("");
            }
        });

        // monitoring the changes on mail EditText
        mailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first field drives the clear button and the next button; the
                // confirmation field matters only when validateMail runs on click.
                if (s.length() > 0) {
                    mailClearButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                } else {
                    mailClearButton.setVisibility(View.GONE);
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The label holds a fixed domain string that is swapped for the configured mail domain; if
        // the label lacks that string, replace leaves the text unchanged.
        final String shortDomain = getAppProperty().getMailDomain();

        final TextView label = view.findViewById(R.id.regist_mail_label_twofa);
        label.setText(label.getText().toString().replace("@omni7.jp", shortDomain));

        // The entry event is sent each time the view is created, not once per registration.
        SEJApplication app = getSejApplication();
        if (app != null) {
            app.sendAppsFlyerEvent(getString(R.string.appsflyer_event_member_entry));
        }
    }

    @Override
    public void onClick(View v) {
        View view;
        int id = v.getId();
        // getView() is assigned inside the condition, so a tap after the view is destroyed, or
        // while requesting is true, does nothing.
        if (id == R.id.nextButton && (view = getView()) != null && !this.requesting) {

            String mail = ((EditText) view.findViewById(R.id.mailEditText)).getText().toString();
            String mailConcern = ((EditText) view.findViewById(R.id.mailConcernEditText)).getText().toString();
            this.mailAddress = mail;
            String error = validateMail(mail, mailConcern);
            ((TextView) view.findViewById(R.id.errorText)).setText(error);
            // Each submit replaces the error text, an empty string clearing old messages, and
            // hides the login link until a duplicate address shows it again.
            view.findViewById(R.id.toLoginButton).setVisibility(View.GONE);
            if (!error.isEmpty()) {
                scrollToError();
            } else if (getSejApplication().isOmniInitError()) {
                // When app initialization failed, no request is sent and the logout path runs with
                // a not-authenticated exception carrying an empty message.
                showAuthErrorAndLogout(new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED, ""));
            } else {
                // The duplication check starts the chain and its callback issues the auth code;
                // requesting is set once the call has been started.
                IdDuplicationRequest.create(mailAddress).checkDuplication(createDuplicationCheckCallback());
                endLoading();
                this.requesting = true;
            }
        } else if (id == R.id.toLoginButton) {
            // Opens login modally with request code 0; onResult is empty, so its return changes
            // nothing here.
            startModalForResult(0, LoginFragment.class);
        } else if (id == R.id.chatBot) {
            // Records an analytics event, then opens the chatbot link taken from the app
            // properties.
            disableNavigationShort();
            getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_chatbot),
                    getString(R.string.event_action_chatbot_register_mail), null);
            openUrl(getAppProperty().getLinkURL(getActivity(), "chatbot"));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Attached to both fields, so a change to either refreshes mailAddress from the first
        // field.
        readMailInput();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {

    }

    /**
     * A flag of "1" marks the address as already registered: the error and login link are shown
     * and requesting is released so the user can change it. Any other flag goes straight to
     * issuing the auth code with requesting still set.
     */
    private OmniResultCallback<AppMemberIdDuplicationCheckOVO> createDuplicationCheckCallback() {
        return new OmniResultCallback<AppMemberIdDuplicationCheckOVO>() {
            @Override
            public void onComplete(AppMemberIdDuplicationCheckOVO ovo, MbaasException me) {
                Logger.logInfo("complete AppMemberIdDuplicationCheck");
                // Stops once the fragment is detached, since getString and the views need an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                View view = getView();
                if (view != null) {
                    if ("1".equals(ovo.getMailAddressDuplicationFlg())) {
                        String errText = getString(R.string.validation_regist_mailaddress_is_omni7);
                        ((TextView) view.findViewById(R.id.errorText)).setText(errText);
                        view.findViewById(R.id.toLoginButton).setVisibility(View.VISIBLE);
                        scrollToError();
                        requesting = false;
                    } else {
                        AppMemberAuthCodeIssueTask.create(mailAddress).issue(createAuthCodeCallback());
                    }
                }
                endLoading();
            }

            @Override
            public void onError(AppMemberIdDuplicationCheckOVO ovo, MbaasException me) {
                // Releases requesting first so the next button works again even when the method
                // returns early.
                requesting = false;
                if (getSejApplication() == null) {
                    return;
                }
                endLoading();
                // Not-authenticated errors log out; errors needing re-login show a dialog with
                // request code 297 and this fragment as target; any other error shows a plain
                // message.
                if (ApiError.isApplicationNotAuthenticated(me)) {
                    showAuthErrorAndLogout(me);
                } else {
                    String message = ApiError.getExceptionMessage(getActivity(), me);
                    if (ApiError.isReloginRequired(me)) {
                        ErrorDialogFragment.showCommonErrorDialog(297, RegisterMailFragment.this, getFragmentManager(), message, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
                    }
                }
            }
        };
    }

    // 2FAメール送信結果処理
    private OmniResultCallback<AppMemberAuthCodeIssueOVO> createAuthCodeCallback() {
        // With a non-empty access key, the key is stored in preferences and memberInfo, the step
        // image advances and VerifyCodeDialog opens; requesting is cleared first and set again
        // when the dialog opens, so next stays blocked until onActivityResult.
        return new OmniResultCallback<AppMemberAuthCodeIssueOVO>() {
            @Override
            public void onComplete(AppMemberAuthCodeIssueOVO ovo, MbaasException me) {
                Logger.logInfo("complete getAuthCode");
                if (getActivity() == null) {
                    return;
                }

                View view = getView();
                requesting = false;
                if (view != null) {
                    String AuthAccessKey = ovo.getAuthAccessKey();
                    Logger.logInfo(getClass().getSimpleName() + " test001 AuthAccessKey received");
                    // The key is saved even when empty, replacing the value cleared in
                    // onViewCreated.
                    AppPreferences.setTwoFactorAuthAccessKey(getContext(), AuthAccessKey);

                    if (AuthAccessKey.isEmpty()) {
                        // エラー処理
                        String errorMessage = getString(R.string.sfdc_error);
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
                    } else if (AuthAccessKey.length() == 0) {
                        // エラー処理
                        String errorMessage = getString(R.string.sfdc_error);
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
                    } else {
                        ImageView yabane = getView().findViewById(R.id.yabane);
                        yabane.setImageResource(R.drawable.yabane_step2);
                        view.findViewById(R.id.toLoginButton).setVisibility(View.GONE);

                        // 入力されたメールアドレスを取得
                        String _mailAddress = ((EditText) view.findViewById(R.id.mailEditText)).getText().toString();
                        memberInfo.mailaddress = _mailAddress;
                        memberInfo.authaccesskey = AuthAccessKey;
                        AppPreferences.setSignUpAuthAccessKey(getContext(), AuthAccessKey);

                        VerifyCodeDialog authCodeDialog = new VerifyCodeDialog();
                        requesting = true;
                        // Request code 100 is the one onActivityResult handles; the parent
                        // fragment is the target while the dialog is shown through this fragment's
                        // child manager.
                        authCodeDialog.setTargetFragment(getParentFragment(), 100);
                        authCodeDialog.show(getChildFragmentManager(), VerifyCodeDialog.class.getName());
                    }
                }
                endLoading();
            }

            @Override
            public void onError(AppMemberAuthCodeIssueOVO ovo, MbaasException me) {
                requesting = false;
                if (getSejApplication() == null) {
                    return;
                }
                endLoading();
                if (ApiError.isApplicationNotAuthenticated(me)) {
                    showAuthErrorAndLogout(me);
                } else {
                    // errorDetails is read by position: index 1 is the result code, 2 the message
                    // code and 3 the server message, which is logged nowhere and not used for the
                    // text shown.
                    ApiError.getExceptionMessage(getActivity(), me);
                    final String[] errorDetails = ApiError.getErrorDetails(getActivity(), me);
                    String resultCode = errorDetails[1];
                    String messageCode = errorDetails[2];
                    String message = errorDetails[3];
                    Logger.logInfo(getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                    Logger.logInfo(getClass().getSimpleName() + " test001 messageCode:" + messageCode);

                    // A null result code skips the switch and uses the customer-center message.
                    // Only codes ending 02027 and 02028 get the specific format and length texts;
                    // every other code, listed or not, maps to the customer-center message.
                    if (resultCode == null) {
                        errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                    } else {
                        switch (messageCode) {
                            case "ME_OSD_CE02027":
                                errorMessage = getString(R.string.omni_error_two_factor_auth_failed_mail_format_uncollect);
                                break;
                            case "ME_OSD_CE02028":
                                errorMessage = getString(R.string.omni_error_two_factor_auth_failed_mail_format_max_length_over);
                                break;
                            case "ME_OSD_CE02029":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSD_CE02030":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSD_CF02034":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSD_CF02035":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSZ_CF99001":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSZ_CW99002":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            case "ME_OSZ_CF99003":
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                            default:
                                errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                                break;
                        }
                    }

                    // Same split as the duplication error path: re-login errors use the dialog
                    // with request code 297, others a plain message.
                    if (ApiError.isReloginRequired(me)) {
                        ErrorDialogFragment.showCommonErrorDialog(297, RegisterMailFragment.this, getFragmentManager(), errorMessage, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
                    }
                }
            }
        };
    }

    /**
     * Scrolls the custom scroll view to its bottom; called right after error text has been set.
     */
    private void scrollToError() {
        View view = getView();
        if (view == null) {
            return;
        }
        ((AddScrollView) view.findViewById(R.id.scrollView)).scrollToBottom();
    }

    /**
     * リザルト処理
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 100 from VerifyCodeDialog are handled; any other code
        // leaves requesting as it is.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String status = intent.getStringExtra("STATUS");
                // On VERIFY_SUCCESS, the fields collected by later steps are cleared so
                // MemberRegistFragment starts them empty while keeping the verified address and
                // access key.
                if (status.equals("VERIFY_SUCCESS")) {
                    memberInfo.password = null;
                    memberInfo.prefecture = null;
                    memberInfo.prefectureNo = null;
                    memberInfo.birthDay = null;
                    memberInfo.gender = null;
                    replaceFragment(MemberRegistFragment.newInstance(memberInfo));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel returns the step image to step one; requesting is released after either
                // outcome.
                ImageView yabane = getView().findViewById(R.id.yabane);
                yabane.setImageResource(R.drawable.yabane_step1);
            }
            requesting = false;
        }
    }
}
