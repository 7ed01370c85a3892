/*
 * Runs the mail-address step of member sign-up with two-factor authentication. The next button
 * validates the typed address and asks the server whether it is already registered. When it is
 * not, the fragment requests an authentication code for that address. A successful code response
 * stores the access key and opens a verification dialog, whose outcome comes back through
 * onActivityResult with request code 100. The shared MemberInfo is read from SEJApplication on
 * each resume and carries the confirmed address on to MemberRegistFragment, while
 * requestInProgress makes repeated taps on next return early while a server call or the dialog is
 * pending.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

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

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.AppMemberAuthCodeIssueTask;
import app.member.token.IdDuplicationRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.install.member.LoginFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueOVO;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

public class MemberRegistMailInputFragment extends BaseFragment implements TextWatcher, View.OnClickListener, ActivityResultCallback {
    /**
     * Latest text of the main mail field, refreshed by every afterTextChanged and read again when
     * next is tapped.
     */
    private String mailAddress;
    private MemberInfo memberInfo;
    /**
     * Message text chosen by the auth-code error handler; it is kept after the dialog has been
     * shown.
     */
    private String errorMessage;
    private EditText mailEditText;
    private ImageView mailClearButton;
    private Button nextButton;
    /**
     * Set when the duplication request is sent, left set while the auth-code request runs and
     * while the verify dialog is open; onClick ignores next while it is true.
     */
    private boolean requestInProgress = false;
    /**
     * Address captured when the auth-code request is sent; the success handler stores this value
     * rather than mailAddress.
     */
    private String requestedMailAddress;

    /**
     * Scrolls the scroll view to its bottom after an error has been written, and does nothing once
     * the view is gone.
     */
    private void scrollToError() {
        View v = getView();
        if (v == null) {
            return;
        }
        ((AddScrollView) v.findViewById(R.id.scrollView)).scrollToBottom();
    }

    /**
     * Builds the handler for the address duplication check. onError turns the exception into a
     * dialog. onComplete either reports a duplicate or chains straight into the auth-code request
     * without clearing requestInProgress.
     */
    private OmniResultCallback<AppMemberIdDuplicationCheckOVO> createDuplicationCheckCallback() {
        return new OmniResultCallback<AppMemberIdDuplicationCheckOVO>() {
            @Override
            public void onError(AppMemberIdDuplicationCheckOVO response, MbaasException exception) {
                handleDuplicationCheckResult(response, exception);
            }

            @Override
            public void onComplete(AppMemberIdDuplicationCheckOVO response, MbaasException exception) {
                dxpReportEventCallback(response, exception);
            }

            private void handleDuplicationCheckResult(AppMemberIdDuplicationCheckOVO response, MbaasException exception) {

                // Cleared before the early return, so next can be tapped again even when the
                // application object is missing.
                requestInProgress = false;
                if (getSEJApplication() == null) {
                    return;
                }
                hideLoading();
                // An unauthenticated application goes to the shared logout path. Any other failure
                // shows the API's message, in a titled dialog with event id 294 when relogin is
                // required, whose answer arrives in the empty onResult.
                if (ApiError.isApplicationNotAuthenticated(exception)) {
                    showAuthErrorAndLogout(exception);
                } else {
                    String errorMsg = ApiError.getErrorMessage(getActivity(), exception);
                    if (ApiError.isReloginRequired(exception)) {
                        CommonDialogFactory.showErrorWithTitle(294, MemberRegistMailInputFragment.this, getFragmentManager(), errorMsg, false);
                    } else {
                        CommonDialogFactory.showSimpleError(getFragmentManager(), errorMsg);
                    }
                }
            }

            private void dxpReportEventCallback(AppMemberIdDuplicationCheckOVO response, MbaasException exception) {
                Logger.log("complete AppMemberIdDuplicationCheck");
                if (getActivity() == null) {
                    return;
                }
                final View v = getView();
                if (v != null) {
                    // A flag of "1" marks the address as taken: the error text and the login
                    // shortcut are shown and the flag is cleared. Any other value sends the
                    // auth-code request for the same address and leaves requestInProgress set.
                    if ("1".equals(response.getMailAddressDuplicationFlg())) {
                        String error = getString(R.string.validation_regist_mailaddress_is_omni7);
                        TextView errorText = (TextView) v.findViewById(R.id.errorText);
                        errorText.setText(error);
                        View toLoginButton = v.findViewById(R.id.toLoginButton);
                        toLoginButton.setVisibility(View.VISIBLE);
                        scrollToError();
                        requestInProgress = false;
                    } else {
                        // Captured here because mailAddress keeps following the text field while
                        // the request runs.
                        requestedMailAddress = mailAddress;
                        AppMemberAuthCodeIssueTask.create(requestedMailAddress).issue(createAuthCodeCallback());
                    }
                }
                // Loading is hidden here even when the auth-code request has just been started.
                hideLoading();

            }
        };

    }
    /**
     * Builds the handler for the auth-code request. onError maps the server's message code to a
     * localized message. onComplete stores the returned access key and, when the key is not empty,
     * moves on to the verification dialog.
     */
    private OmniResultCallback<AppMemberAuthCodeIssueOVO> createAuthCodeCallback() {
        return new OmniResultCallback<AppMemberAuthCodeIssueOVO>() {
            @Override
            public void onError(AppMemberAuthCodeIssueOVO response, MbaasException exception) {
                handleAuthCodeResult(response, exception);

            }

            @Override
            public void onComplete(AppMemberAuthCodeIssueOVO response, MbaasException exception) {
                dxpReportEventCallback(response, exception);
            }

            private void handleAuthCodeResult(AppMemberAuthCodeIssueOVO response, MbaasException exception) {

                requestInProgress = false;

                if (getSEJApplication() == null) {
                    return;
                }
                hideLoading();

                if (ApiError.isApplicationNotAuthenticated(exception)) {
                    showAuthErrorAndLogout(exception);
                } else {
                    ApiError.getErrorMessage(getActivity(), exception);

                    // The detail array is read at indices 1 to 3 as result code, message code and
                    // detail code, so it must hold at least four entries.
                    String[] errorArray = ApiError.getErrorDetails(getActivity(), exception);

                    String recode = errorArray[1];
                    String messageCode = errorArray[2];
                    String detailErrorCode = errorArray[3];
                    int messageId = R.string.omni_error_message_please_call_customer_center_with_error;

                    Logger.log(getClass().getSimpleName()+" test001 resultCode:"+ recode);
                    Logger.log(getClass().getSimpleName()+" test001 messageCode:"+ messageCode);
                    // Only ME_OSD_CE02027 and ME_OSD_CE02028 get their own mail-format and length
                    // messages. Every other message code, and a null result or message code, falls
                    // back to the customer-center message.
                    if (recode != null && messageCode != null) {
                        switch(messageCode) {
                            case "ME_OSD_CE02027":
                                messageId = R.string.omni_error_two_factor_auth_failed_mail_format_uncollect;
                                break;
                            case "ME_OSD_CE02028":
                                messageId = R.string.omni_error_two_factor_auth_failed_mail_format_max_length_over;
                                break;
                            case "ME_OSZ_CW99002":
                            case "ME_OSD_CE02029":
                            case "ME_OSD_CE02030":
                            case "ME_OSD_CF02034":
                            case "ME_OSD_CF02035":
                            case "ME_OSZ_CF99003":
                            case "ME_OSZ_CF99001":
                            default:
                                messageId = R.string.omni_error_message_please_call_customer_center_with_error;
                                break;
                        }
                    } else {
                        messageId = R.string.omni_error_message_please_call_customer_center_with_error;
                    }
                    errorMessage = getString(messageId);
                    // As in the duplication handler, relogin-required errors use the titled dialog
                    // with event id 294 and all others use a simple error dialog.
                    if (ApiError.isReloginRequired(exception)) {
                        CommonDialogFactory.showErrorWithTitle(294, MemberRegistMailInputFragment.this, getFragmentManager(), errorMessage, false);
                    } else {
                        CommonDialogFactory.showSimpleError(getFragmentManager(), errorMessage);
                    }
                }
            }

            private void dxpReportEventCallback(AppMemberAuthCodeIssueOVO response, MbaasException exception) {
                Logger.log("complete getAuthCode");
                if (getActivity() == null) {
                    return;
                }
                View v = getView();
                // Cleared before the view check; it is set again below only when the verify dialog
                // is shown.
                requestInProgress = false;
                if (v != null) {
                    String authAccessKey = response.getAuthAccessKey();
                    Logger.log(getClass().getSimpleName()+" test001 AuthAccessKey received");
                    // The key is written to preferences before the empty check, so an empty key
                    // also replaces the stored value.
                    AppPrefs.setTwoFactorAuthAccessKey(getContext(), authAccessKey);
                    if(authAccessKey.isEmpty() == true || authAccessKey.length() == 0){
                        String error = getString(R.string.sfdc_error);
                        CommonDialogFactory.showSimpleError(getFragmentManager(), error);

                    }else{

                        // Moves the step indicator to step 2 and hides the login shortcut left
                        // over from an earlier duplicate result.
                        ImageView imgSubLogo = (ImageView) getView().findViewById(R.id.yabane);
                        imgSubLogo.setImageResource(R.drawable.yabane_step2);
                        View toLoginButton = v.findViewById(R.id.toLoginButton);
                        toLoginButton.setVisibility(View.GONE);

                        String mailaddress = requestedMailAddress;
                        // The address is the value that was sent with the auth-code request, so
                        // edits made while the request ran are not recorded.
                        memberInfo.mailaddress = mailaddress;
                        memberInfo.authaccesskey = authAccessKey;
                        // The key is kept both in memberInfo and in the sign-up preference.
                        AppPrefs.setSignUpAuthAccessKey(getContext(), authAccessKey);

                        // The dialog is shown as a child with request code 100, the code handled
                        // in onActivityResult; requestInProgress stays true until that result
                        // arrives.
                        MemberRegistVerifyCodeDialog verifyCodeDialog = new MemberRegistVerifyCodeDialog();
                        MemberRegistMailInputFragment.this.requestInProgress = true;
                        verifyCodeDialog.setTargetFragment(getParentFragment(), 100);
                        verifyCodeDialog.show(getChildFragmentManager(), MemberRegistVerifyCodeDialog.class.getName());
                    }
                }
                hideLoading();

            }
        };
    }



    /**
     * The MemberInfo goes into the application-wide holder rather than the arguments bundle, which
     * stays empty; onResume reads it back from there.
     */
    public static MemberRegistMailInputFragment newInstance(MemberInfo memberInfo) {
        Bundle args = new Bundle();
        SEJApplication.setMemberInfo(memberInfo);

        MemberRegistMailInputFragment fragment = new MemberRegistMailInputFragment();
        fragment.setArguments(args);


        return fragment;
    }


    /**
     * Both text fields call this through afterTextChanged, but it always reads the main mail
     * field, so edits to the confirmation field leave mailAddress unchanged.
     */
    private void updateMailAddress() {
        if (getView() == null) {
            return;
        }

        mailAddress = ((EditText) getView().findViewById(R.id.mailEditText)).getText().toString();
    }

    /**
     * Refills both mail fields from memberInfo when it holds an address, for example when
     * returning to this screen. Setting the text fires the watchers, which refresh mailAddress and
     * the buttons.
     */
    private void restoreMailAddressFields() {
        if (getView() == null) {
            return;
        }

        if (!TextUtils.isEmpty(memberInfo.mailaddress)) {
            ((EditText) getView().findViewById(R.id.mailEditText)).setText(memberInfo.mailaddress);
            ((EditText) getView().findViewById(R.id.mailConcernEditText)).setText(memberInfo.mailaddress);
        }
    }

    /**
     * Adds one line per failed check, each ending in a newline, and returns an empty string when
     * the address passes all three checks. For instance, a badly formatted address whose
     * confirmation differs yields two lines. Callers treat any non-empty result as a validation
     * error.
     */
    private String validateMailAddress(final String mailAddress, final String mailConcern) {
        StringBuilder sb = new StringBuilder();

        if (!InputValidator.isValidEmail(mailAddress)) {
            sb.append(getString(R.string.validation_regist_mailaddress));
            sb.append("\n");
        }
        if (!InputValidator.isMaxLength(mailAddress, 256)) {
            sb.append(getString(R.string.validation_regist_mailaddress_max_length_over));
            sb.append("\n");
        }
        if (!mailAddress.equals(mailConcern)) {
            sb.append(getString(R.string.validation_regist_mailaddress_concern));
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_mail_address);
    }

    @Override
    public void onResult(int dialogEventId, int resultCode, Bundle args) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateMailAddress();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_mailinput_twofa);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Handles the verification dialog's result for request code 100. On RESULT_OK with STATUS
     * "VERIFY_SUCCESS", the values entered on later steps are cleared from memberInfo before
     * moving to MemberRegistFragment. On RESULT_CANCELED the step indicator returns to step 1.
     * Every result for code 100 clears requestInProgress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String status = data.getStringExtra("STATUS");
                        if (status.equals("VERIFY_SUCCESS")) {
                            memberInfo.password = null;
                            memberInfo.prefecture = null;
                            memberInfo.prefectureNo = null;
                            memberInfo.birthDay = null;
                            memberInfo.gender = null;
                            replaceFragment(MemberRegistFragment.newInstance(memberInfo));
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        ImageView imgSubLogo = (ImageView) getView().findViewById(R.id.yabane);
                        imgSubLogo.setImageResource(R.drawable.yabane_step1);
                }
                requestInProgress = false;
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                if (getView() == null) {
                    return;
                }
                // A pending request or an open verify dialog turns the tap into a no-op.
                if (requestInProgress) {
                    return;
                }

                EditText mailEditText = (EditText) getView().findViewById(R.id.mailEditText);
                mailAddress = mailEditText.getText().toString();
                // The same text is passed as both the address and its confirmation.
                String error = validateMailAddress(mailAddress, mailAddress);
                TextView errorText = (TextView) getView().findViewById(R.id.errorText);
                errorText.setText(error);
                View toLoginButton = getView().findViewById(R.id.toLoginButton);
                // Hides the login shortcut from an earlier duplicate before checking again.
                toLoginButton.setVisibility(View.GONE);

                if (!error.isEmpty()) {
                    scrollToError();
                    break;
                }

                // When the application's initialization failed, the auth-error logout path runs
                // instead of a request.
                if (getSEJApplication().isOmniInitError()) {
                    showAuthErrorAndLogout(new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,""));
                    break;
                }

                // The request is sent before the loading indicator is shown and before the flag is
                // set.
                IdDuplicationRequest.create(mailAddress).checkDuplication(createDuplicationCheckCallback());
                showLoading();
                requestInProgress = true;

                break;

            case R.id.toLoginButton:
                startFragment(0, LoginFragment.class);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist_mail, container, false);

    }
    @Override
    public void onDestroyView() {
        // Pairs with onResume: setSecure(true) runs while the screen is showing and
        // setSecure(false) runs when its view is destroyed.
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
        // memberInfo is reloaded from the application holder on every resume and then written into
        // the fields and mailAddress.
        memberInfo = SEJApplication.getMemberInfo();

        restoreMailAddressFields();

        updateMailAddress();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The main mail field ends up with two watchers: this fragment, which refreshes
        // mailAddress, and the anonymous one below, which drives the clear button and the next
        // button.
        EditText mailInput = (EditText) view.findViewById(R.id.mailEditText);
        mailInput.addTextChangedListener(this);

        EditText mailConcernEditText = (EditText) view.findViewById(R.id.mailConcernEditText);
        mailConcernEditText.addTextChangedListener(this);

        View nextButtonView = view.findViewById(R.id.nextButton);
        nextButtonView.setOnClickListener(this);

        View toLoginButton = view.findViewById(R.id.toLoginButton);
        toLoginButton.setOnClickListener(this);

        mailEditText = (EditText) view.findViewById(R.id.mailEditText);
        mailClearButton = (ImageView) view.findViewById(R.id.mailEditTextClear);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        // Two-factor state left in preferences is reset each time the view is created: the done
        // flag becomes empty, the required flag "0" and the access key empty.
        AppPrefs.setLoginTwoFactorAuthExecuteDone(getContext(),"");
        AppPrefs.setLoginTwoFactorAuthRequiredFlg(getContext(),"0");
        AppPrefs.setTwoFactorAuthAccessKey(getContext(),"");

        mailClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mailEditText.setText("");
            }
        });

        mailEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the main field has text, and the clear button appears
                // at the same time.
                if(s.length() > 0){
                    mailClearButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);

                } else {
                    mailClearButton.setVisibility(View.GONE);
                    nextButton.setEnabled(false);
                }
            }
            public void afterTextChanged(Editable s) { }
        });

    }

}
