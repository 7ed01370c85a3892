/*
 * Runs a bottom-sheet dialog that collects an e-mail verification code, checks it locally, sends
 * it with the stored sign-up access key to the code-check request, and reports the outcome to the
 * parent fragment through its onActivityResult. onCreateDialog inflates the layout, caches views
 * in fields, and wires the close, verify and text-change listeners. The text watcher keeps
 * verifyCode in step with the input and clears any error state. The callback from
 * createVerifyCallback switches the same four button containers between their default and short
 * layouts, shows inline errors or error dialogs, and hides the loading overlay; on success the
 * parent is told two seconds later.
 */
package jp.co.sellalix.app.fragment.member.regist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.AuthCodeCheckRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.app.member.MemberInfo;

import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckOVO;
import sinm.oc.mz.exception.MbaasException;

public class VerifyCodeDialog extends BottomSheetDialogFragment implements ActivityResultCallback {

    /**
     * Updated on every keystroke by the text watcher and read by the verify button handler. It
     * stays null until the first text change.
     */
    private String verifyCode; // Verify Code
    /**
     * Shared by the local validation and the server error mapping; whichever ran last decides what
     * errorText shows.
     */
    private String errorMessage; // Error Message
    private boolean isValid;
    /**
     * Given an empty click listener in onCreateDialog, which makes the area clickable so taps on
     * it are consumed there.
     */
    private RelativeLayout wholeArea;

    private TextView errorText;

    /** 画面のローディング中を表すviewのデータ */
    private FrameLayout loadingLayout;

    // 認証ボタンを表示しているViewGroup
    private View topDefaultButtonView;
    /**
     * The default and short containers work in pairs: the error state shows the short top and
     * bottom views and hides the default ones, and a text change or a successful check switches
     * them back.
     */
    private FrameLayout topShortButtonView;
    private View bottomDefaultButtonView;
    private View bottomShortButtonView;

    private View bottomSheet;
    /**
     * Taken from the parent of the inflated content view in onCreateDialog and used in onStart to
     * expand the sheet, so onCreateDialog must run first.
     */
    private BottomSheetBehavior behavior;

    private MemberInfo memberInfo;
    /**
     * Read from preferences when the dialog is built and sent with the entered code in each check
     * request.
     */
    private String authAccessKey;
    private FrameLayout authCompleteLayout; // 認証完了を表示
    
    private Button verifyButton;// 認証ボタン

    /**
     * Builds a new callback for each request. Both branches touch views cached in onCreateDialog
     * and end by hiding the loading overlay, except where noted below.
     */
    private OmniResultCallback<AppMemberAuthCodeCheckOVO> createVerifyCallback() {
        return new OmniResultCallback<AppMemberAuthCodeCheckOVO>() {

            @Override
            public void onComplete(AppMemberAuthCodeCheckOVO result, MbaasException exception) {
                // On success the inputs go back to the default layout and the completion layout
                // appears at once. The parent is only notified after the delayed runnable runs.
                Logger.logInfo(getClass().getSimpleName() + " test001 onComplete");
                topDefaultButtonView.setVisibility(View.VISIBLE);
                topShortButtonView.setVisibility(View.GONE);
                bottomDefaultButtonView.setVisibility(View.VISIBLE);
                bottomShortButtonView.setVisibility(View.GONE);
                authCompleteLayout.setVisibility(View.VISIBLE);
                // 二秒後に画面を閉じる
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The runnable fires 2000 ms later, when the fragment may already be
                            // detached; without this guard getParentFragment and dismiss would run
                            // on a removed fragment. Any exception inside the block is caught and
                            // ignored.
                            if (!isAdded()) {
                                return;
                            }
                            Intent data = new Intent();
                            // 成功したら認証成功ステータス
                            data.putExtra("STATUS", "VERIFY_SUCCESS");
                            // The parent receives RESULT_OK with STATUS set to VERIFY_SUCCESS and
                            // the request code this fragment was targeted with.
                            getParentFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                            dismiss();

                        } catch (Exception e) {
                        }
                    }
                }, 2000);
                Logger.logInfo("complete getAuthCode");
                // Runs immediately, before the delayed close, so the overlay is hidden while the
                // completion layout is shown.
                endLoading();
            }

            @Override
            public void onError(AppMemberAuthCodeCheckOVO result, MbaasException exception) {
                Logger.logInfo(getClass().getSimpleName() + " test001 onError");
                // Elements 1, 2 and 3 of the returned array are taken as result code, message code
                // and detail message.
                String[] error = ApiError.getErrorDetails(getActivity(), exception);
                String resultCode = error[1];
                String messageCode = error[2];
                String detailMessage = error[3];
                Logger.logInfo(getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                Logger.logInfo(getClass().getSimpleName() + " test001 messageCode:" + messageCode);
                // 結果コードとメッセージコードが判別できる場合
                if (resultCode != null && resultCode.equals("100")) {
                    switch (messageCode) {
                        case "ME_OSD_CE02031":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_expired);
                            break;
                        case "ME_OSD_CE02032":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_input_none);
                            break;
                        case "ME_OSD_CE02033":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_format_error);
                            break;
                        case "ME_OSD_CE02034":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_format_error);
                            break;
                        case "ME_OSD_CE02035":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_expired);
                            break;
                        case "ME_OSD_CE02036":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_expired);
                            break;
                        case "ME_OSD_CE02037":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_number_of_trials);
                            break;
                        case "ME_OSD_CE02038":
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_format_error);
                            break;
                        default:
                            errorMessage = getString(R.string.validation_verify_code_input_auth_error);
                            break;
                    }

                    // Same error layout as failed local validation, with the message shown inline
                    // instead of in a dialog.
                    topDefaultButtonView.setVisibility(View.GONE);
                    topShortButtonView.setVisibility(View.VISIBLE);
                    bottomDefaultButtonView.setVisibility(View.GONE);
                    bottomShortButtonView.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);

                } else if (resultCode != null && resultCode.equals("500")) {
                    switch (messageCode) {
                        case "ME_OSD_CF02034":
                            errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                            break;
                        case "ME_OSZ_CF99001":
                            errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                            break;
                        default:
                            errorMessage = getString(R.string.validation_verify_code_input_auth_error);
                            break;
                    }
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errorMessage);
                } else {

                    // Without an attached activity nothing else runs, including the final
                    // endLoading.
                    if (getSejApplication() == null) {
                        return;
                    }
                    endLoading();
                    // An unauthenticated application goes to handleAuthError and returns; a
                    // required re-login shows a dialog with request code 297 that reports to this
                    // fragment's onResult; any other error shows the detail message.
                    if (ApiError.isApplicationNotAuthenticated(exception)) {
                        handleAuthError(exception);
                        return;
                    } else if (ApiError.isReloginRequired(exception)) {
                        ErrorDialogFragment.showCommonErrorDialog(297 , VerifyCodeDialog.this, getFragmentManager(), detailMessage, false);
                    }else {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), detailMessage);
                    }
                }

                endLoading();
            }
        };
    }

    /**
     * Only shows the overlay; the move flag is only logged, and the activity's loading flag is not
     * set here.
     */
    protected void startLoading(boolean move) {
        Logger.logInfo("startLoading(" + move + ") by " + getClass().getSimpleName());
        Logger.logInfo("startLoading activity by " + getClass().getSimpleName());

        loadingLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the touch_outside and behavior changes in the show listener, this leaves
        // only the close button and a successful check as ways to dismiss.
        setCancelable(false); // 外側をタッチしても閉じないようにする
        // The member's mail address from this object is displayed below.
        memberInfo = SEJApplication.getMemberInfo();
        Logger.logInfo(getClass().getSimpleName() + " test001 onCreate mMemberInfo authaccesskey:" +memberInfo.authaccesskey);
        authAccessKey = AppPreferences.getSignUpAuthAccessKey(getContext());
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.fragment_member_regist_verify_code, null);
        bottomSheetDialog.setContentView(view);
        // The content view's parent is the sheet container that owns the behavior; its background
        // is made transparent.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        loadingLayout = view.findViewById(R.id.loadingProgress);

        // メールアドレスを表示
        TextView mailAddress = view.findViewById(R.id.mail_address);
        mailAddress.setText(memberInfo.mailaddress);

        // 閉じるボタン
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling tells the parent RESULT_CANCELED with no data before dismissing.
                getParentFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();
            }
        });

        // 認証完了
        authCompleteLayout = view.findViewById(R.id.verifyCodeAuthComplete);
        // エラーメッセージ
        errorText = view.findViewById(R.id.errorText);
        // 「認証」ボタン
        topDefaultButtonView = view.findViewById(R.id.verifyCodeButtonTopDefault);
        topShortButtonView = view.findViewById(R.id.verifyCodeButtonTopShort);
        bottomDefaultButtonView = view.findViewById(R.id.verifyCodeButtonBottomDefault);
        bottomShortButtonView = view.findViewById(R.id.verifyCodeButtonBottomShort);

        wholeArea = view.findViewById(R.id.whole_area);
        wholeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // アプリケーションインスタンスを取得
        final SEJApplication application = getSejApplication();

        // 「認証」ボタン
        verifyButton = view.findViewById(R.id.verifyCodeButton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler goes on only while the application reports isSplashPending as true;
                // otherwise the tap does nothing.
                if (!application.isSplashPending()) {
                    return;
                }

                application.deferRestoreStartup();
                // Checks run in order and stop at the first failure: empty, then non-numeric, then
                // length other than six. For example "12a" gives the not-numbers message, "12345"
                // the digits error, and "123456" is sent to the server.
                isValid = true;
                if (verifyCode.length() == 0) {
                    errorMessage = getString(R.string.validation_verify_code_input_none);
                    isValid = false;
                } else if (!InputValidator.isNumeric(verifyCode)) {
                    errorMessage = getString(R.string.validation_verify_code_input_not_numbers);
                    isValid = false;
                } else if (verifyCode.length() != 6) {
                    errorMessage = getString(R.string.validation_verify_code_input_digits_error);
                    isValid = false;
                }
                if (isValid) {
                    // 入力された認証コードを確認する
                    AuthCodeCheckRequest.create(authAccessKey, verifyCode).checkAuthCode(createVerifyCallback());
                    showLoading();
                }
                if (!isValid) {
                    topDefaultButtonView.setVisibility(View.GONE);
                    topShortButtonView.setVisibility(View.VISIBLE);
                    bottomDefaultButtonView.setVisibility(View.GONE);
                    bottomShortButtonView.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);
                }
            }
        });

        EditText verifyCodeEditText = view.findViewById(R.id.verifyCodeEditText);
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // エラーメッセージを空白
                errorText.setText("");
                // ボタンを元に戻す
                topDefaultButtonView.setVisibility(View.VISIBLE);
                topShortButtonView.setVisibility(View.GONE);
                bottomDefaultButtonView.setVisibility(View.VISIBLE);
                bottomShortButtonView.setVisibility(View.GONE);
                // 入力されたVerify Codeの文字を取得
                verifyCode = charSequence.toString();
                if (charSequence.length() > 0) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Done on show because the bottom-sheet window views exist only then. Removing the
        // touch_outside listener stops outside taps from closing, and clearing the
        // CoordinatorLayout behavior stops dragging the sheet away.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // タッチした時にダイアログを閉じないようにする
                bottomSheetDialog.getWindow().findViewById(R.id.touch_outside).setOnClickListener(null);

                //タッチした時に画面を閉じないようにする
                VerifyCodeDialog.this.bottomSheet = bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
                ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).setBehavior(null);
            }
        });

        // 新規登録画面遷移のスクリーン名をトラッキング用に通知
        getSejApplication().sendScreenName(getString(R.string.screen_name_register_mail_auth));

        return bottomSheetDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet opens fully expanded rather than at its peek height each time the fragment
        // starts.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);//呼び出した時点で全画面表示
    }

    /**
     * Hides this dialog's overlay and clears the activity's loading flag when the activity is a
     * BaseActivity. The error path can call it twice, which only repeats these steps.
     */
    protected void endLoading() {
        Logger.logInfo("endLoading() by " + getClass().getSimpleName());

        loadingLayout.setVisibility(View.GONE);

        Logger.logInfo("endLoading activity by " + getClass().getSimpleName());
        setActivityLoading(false);
    }

    /**
     * Returns null when the fragment has no activity; otherwise it goes through BaseActivity if
     * possible, else casts the activity's Application.
     */
    protected SEJApplication getSejApplication() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            return baseActivity.getSEJApplication();
        } else {
            return (SEJApplication) activity.getApplication();
        }
    }

    /**
     * ActivityのLoading状態を更新します。
     * 
     * @param loading ローディング中ならtrue
     */
    protected void setActivityLoading(boolean loading) {
        Activity activity = getActivity();
        if (activity != null && (activity instanceof BaseActivity)) {
            // Activityのローディング状態をセットアップ
            ((BaseActivity) activity).setLoading(loading);
        }
    }

    /**
     * Marks the SDK initialisation as failed, then shows an error dialog with request code 0. When
     * the user closes it, the loading overlay appears and the SDK is initialised again
     * asynchronously.
     */
    protected void handleAuthError(MbaasException error) {
        getSejApplication().markOmniInitError();
        // エラーメッセージを取得
        String exceptionMessage = ApiError.getExceptionMessage(getActivity(), error);

        ActivityResultCallback callback = new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle data) {
                showLoading();

                SEJApplication app = getSejApplication();
                app.initOmniSdkAsync(new SEJApplication.OmniInitListener() {
                    @Override
                    public void onOmniInit(boolean success) {
                        // The init listener can fire after the dialog's activity is gone; it then
                        // returns without touching views. The success flag is not checked, so the
                        // overlay is hidden either way.
                        if (getActivity() == null) {
                            // アクティビティが既になくなっている場合は何もしない
                            return;
                        }
                        endLoading();
                    }
                });
            }
        };
        // エラーダイアログを表示
        ErrorDialogFragment.showCommonErrorDialog(0, callback, getFragmentManager(), exceptionMessage, false);
    }

    protected void showLoading() {

        startLoading(false);
    }

    /**
     * This fragment is the callback for the re-login dialog with request code 297, so the result
     * of that dialog has no effect here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {

    }
}
