/*
 * Runs the step of member registration where the user enters the verification code sent to the
 * mail address shown on the sheet, inside a non-cancelable bottom sheet. The text watcher keeps
 * verifyCode current, and the verify button checks it locally (non-empty, numeric, six characters)
 * before sending it with the registration key to the auth code check request. The callback from
 * createAuthCodeCallback either turns error codes into messages or shows the completion layout.
 * After two seconds it reports RESULT_OK to the parent fragment and closes. The close button
 * reports RESULT_CANCELED instead. errorMessage and the four button-area views are shared by the
 * click handler, the text watcher and the callback.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.AuthCodeCheckRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.model.app.member.MemberInfo;

import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * 会員登録 認証コード確認
 */
public class MemberRegistVerifyCodeDialog extends BottomSheetDialogFragment implements ActivityResultCallback {

    /**
     * ログイン中会員情報
     */
    private MemberInfo memberInfo;

    /**
     * BottomSheetBehavior
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * BottomSheet
     */
    private View bottomSheet;

    /**
     * 全体活性化
     */
    private RelativeLayout wholeAreaLayout;
    /**
     * Set to true by setLoading and back to false by endLoading.
     */
    private boolean loading;

    /**
     * ローディングビュー
     */
    private FrameLayout loadingProgress;

    /**
     * 本認証コードボタン活性
     */
    private Button verifyButton;
    /**
     * 認証状態画面
     */
    private FrameLayout authCompleteLayout;

    /**
     * 通知領域レイアウト
     */
    private TextView errorText;

    /**
     * 認証コード確認ボタン上
     */
    private View buttonTopDefault;
    /**
     * Short variant of the top button area. It replaces buttonTopDefault while an error message is
     * shown, and the text watcher swaps them back on the next edit.
     */
    private FrameLayout buttonTopShort;

    /**
     * 認証コード確認ボタン下
     */
    private View buttonBottomDefault;
    /**
     * Short variant of the bottom button area. It is toggled together with buttonBottomDefault in
     * the same way as the top pair.
     */
    private View buttonBottomShort;

    /**
     * 認証コード
     */
    private String verifyCode;

    /**
     * 本人認証有効キー
     */
    private String registrationKey;


    /**
     * エラーメッセージ
     */
    private String errorMessage;

    /**
     *入力OKフラグ
     */
    private boolean inputValid;

    /**
     * ダイアログ生成
     * @param savedInstanceState 保存データ
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With cancel off, the back key and outside taps do not dismiss the sheet, so the close
        // button or a successful check are the ways it closes.
        setCancelable(false);

        // 会員情報を取得
        memberInfo = SEJApplication.getMemberInfo();
        Logger.log(getClass().getSimpleName() + " test001 onCreate mMemberInfo authaccesskey:" + memberInfo.authaccesskey);

        // 本認証有効キー取得
        registrationKey = AppPrefs.getLoginEmail(getContext());

        // The parent class builds the BottomSheetDialog, which is why the cast holds; the custom
        // layout then becomes its content.
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.fragment_member_regist_verify_code, null);
        dialog.setContentView(view);
        // The behavior is taken from the content view's parent container, so setContentView must
        // run first; onStart later uses this behavior to expand the sheet.
        bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        (((View) view.getParent())).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        loadingProgress = (FrameLayout) view.findViewById(R.id.loadingProgress);

        ((TextView) view.findViewById(R.id.mail_address)).setText(memberInfo.mailaddress);
        ImageView buttonClose = view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the parent fragment the step was cancelled, under the target request code
                // and with no data. The dialog must therefore be shown as a child fragment with a
                // target request code.
                getParentFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();
            }
        });

        // 認証状態画面
        authCompleteLayout = (FrameLayout) view.findViewById(R.id.verifyCodeAuthComplete);

        // 通知領域レイアウト
        errorText = (TextView) view.findViewById(R.id.errorText);

        // 認証コード確認ボタン上
        buttonTopDefault = view.findViewById(R.id.verifyCodeButtonTopDefault);
        buttonTopShort = (FrameLayout) view.findViewById(R.id.verifyCodeButtonTopShort);
        // 認証コード確認ボタン下
        buttonBottomDefault = view.findViewById(R.id.verifyCodeButtonBottomDefault);
        buttonBottomShort = view.findViewById(R.id.verifyCodeButtonBottomShort);


        // タップを消費するだけの空リスナー
        wholeAreaLayout = (RelativeLayout) view.findViewById(R.id.whole_area);
        wholeAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 本認証コードボタン活性
        verifyButton = (Button) view.findViewById(R.id.verifyCodeButton);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failure sets errorMessage: "12a" is non-empty
                // but not numeric, giving the not-numbers message; "12345" is numeric but five
                // characters, giving the digits message; only a six-character numeric code is
                // sent.
                inputValid = true;

                if (verifyCode.length() == 0) {
                    errorMessage = getString(R.string.validation_verify_code_input_none);
                    inputValid = false;

                } else if (!InputValidator.isNumeric(verifyCode)) {
                    errorMessage = getString(R.string.validation_verify_code_input_not_numbers);
                    inputValid = false;

                } else if (!(verifyCode.length() == 6)) {
                    errorMessage = getString(R.string.validation_verify_code_input_digits_error);
                    inputValid = false;
                }

                if (inputValid) {
                    // A new callback is built for each request; its onError or onComplete decides
                    // what the sheet shows next.
                    AuthCodeCheckRequest.create(registrationKey, verifyCode).checkAuthCode(createAuthCodeCallback());
                    // stopLoading goes through setLoading, which makes the loading overlay visible
                    // whatever its argument, so the overlay covers the sheet until a callback
                    // calls endLoading.
                    stopLoading();
                }

                // 入力チェック
                if (!inputValid) {
                    // 下部ボタンの表示切替
                    buttonTopDefault.setVisibility(View.GONE);
                    // On a local validation failure no request is sent; both button areas switch
                    // to their short variants to make space for the message.
                    buttonTopShort.setVisibility(View.VISIBLE);
                    buttonBottomDefault.setVisibility(View.GONE);
                    buttonBottomShort.setVisibility(View.VISIBLE);
                    // エラーメッセージ表示
                    errorText.setText(errorMessage);
                }
            }
        });

        // 認証コード入力
        ((EditText) view.findViewById(R.id.verifyCodeEditText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // エラー通知リセット
                errorText.setText("");
                // 下部ボタンの表示切替
                buttonTopDefault.setVisibility(View.VISIBLE);
                buttonTopShort.setVisibility(View.GONE);
                buttonBottomDefault.setVisibility(View.VISIBLE);
                buttonBottomShort.setVisibility(View.GONE);

                // Each edit clears the previous error, restores the default button areas and
                // stores the new text as the code to verify.
                verifyCode = s.toString();
                // The button is enabled only while the field has text, so an empty field cannot be
                // submitted by tapping.
                if (s.length() > 0) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }
            }
            public void afterTextChanged(Editable s) {

            }
        });


        // リスナー
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Removing the click listener on the dimmed area outside the sheet makes taps
                // there do nothing.
                dialog.getWindow().findViewById(R.id.touch_outside).setOnClickListener(null);
                // Clearing the behavior on the sheet's layout params stops the CoordinatorLayout
                // from handing drag gestures to it, so the sheet cannot be swiped down.
                bottomSheet = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
                ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).setBehavior(null);
            }
        });
        return dialog;
    }

    /**
     * レスポンスリスナー
     */
    private OmniResultCallback<AppMemberAuthCodeCheckOVO> createAuthCodeCallback() {
        OmniResultCallback<AppMemberAuthCodeCheckOVO> responseListener = new OmniResultCallback<AppMemberAuthCodeCheckOVO>() {
            @Override
            public void onError(AppMemberAuthCodeCheckOVO appMemberSendMailOVO, MbaasException e) {
                Logger.log(getClass().getSimpleName() + " test001 onError");
                // The error details are read by index: element 1 is the result code, element 2 the
                // message code and element 3 the message text.
                final String[] error = ApiError.getErrorDetails(getActivity(), e);
                String returnMessage = error[3];
                String resultCode = error[1];
                String messageCode = error[2];


                Logger.log(getClass().getSimpleName() + " test001 resultCode:" + resultCode);
                Logger.log(getClass().getSimpleName() + " test001 messageCode:" + messageCode);
                // For result code "100" the message code first picks a pattern number and the
                // pattern then picks the message. For example, "ME_OSD_CE02035" gives 5, which
                // shows the expired-code message. An unlisted code leaves -1 and falls to the
                // generic auth error.
                if (resultCode != null && resultCode.equals("100")) {
                    int authPattern = -1;
                    switch (messageCode) {
                        case "ME_OSD_CE02031":
                            authPattern = 4;
                            break;
                        case "ME_OSD_CE02032":
                            authPattern = 0;
                            break;
                        case "ME_OSD_CE02033":
                            authPattern = 1;
                            break;
                        case "ME_OSD_CE02034":
                            authPattern = 2;
                            break;
                        case "ME_OSD_CE02035":
                            authPattern = 5;
                            break;
                        case "ME_OSD_CE02036":
                            authPattern = 6;
                            break;
                        case "ME_OSD_CE02037":
                            authPattern = 7;
                            break;
                        case "ME_OSD_CE02038":
                            authPattern = 3;
                            break;
                    }

                    // Patterns 1 to 3 share the format-error message and 4 to 6 share the expired
                    // message, so several server codes give the same text.
                    switch (authPattern) {
                        case 0:
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_input_none);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_format_error);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_expired);
                            break;
                        case 7:
                            errorMessage = getString(R.string.omni_sdk_error_verify_code_number_of_trials);
                            break;
                        default:
                            errorMessage = getString(R.string.validation_verify_code_input_auth_error);
                            break;
                    }

                    // 下部ボタンの表示切替
                    buttonTopDefault.setVisibility(View.GONE);
                    buttonTopShort.setVisibility(View.VISIBLE);
                    buttonBottomDefault.setVisibility(View.GONE);
                    buttonBottomShort.setVisibility(View.VISIBLE);
                    // エラーメッセージ表示
                    errorText.setText(errorMessage);

                } else if (resultCode != null && resultCode.equals("500")) {
                    // For result code "500" two message codes get the customer-center message and
                    // the rest get the generic auth error. The text appears in a separate error
                    // dialog, while the button areas stay as they are.
                    switch (messageCode) {
                        case "ME_OSD_CF02034":
                        case "ME_OSZ_CF99001":
                            errorMessage = getString(R.string.omni_error_message_please_call_customer_center_with_error);
                            break;
                        default:
                            errorMessage = getString(R.string.validation_verify_code_input_auth_error);
                            break;
                    }
                    CommonDialogFactory.showSimpleError(getFragmentManager(), errorMessage);

                } else {
                    // アプリケーションが取得できなければ処理中断
                    if (getSejApplication() == null) {
                        return;
                    }
                    endLoading();
                    // Network or server errors go to showError, whose dialog leads to
                    // re-initialising the SDK when closed.
                    if (ApiError.isNetworkOrServerError(e)) {
                        // 接続エラー表示処理
                        showError(e);
                        return;
                    }

                    if (ApiError.isNetworkOrServerError(e)) {
                        CommonDialogFactory.showErrorWithTitle(294, MemberRegistVerifyCodeDialog.this, getFragmentManager(), returnMessage, false);
                    } else {
                        CommonDialogFactory.showSimpleError(getFragmentManager(), returnMessage);
                    }
                }
                // Hides the overlay after the "100" and "500" branches; the other branch has
                // already called endLoading before showing its dialog.
                endLoading();

            }
            @Override
            public void onComplete(AppMemberAuthCodeCheckOVO ovo, MbaasException e) {
                Logger.log(getClass().getSimpleName() + " test001 onComplete");
                // 下部ボタンの表示切替
                buttonTopDefault.setVisibility(View.VISIBLE);
                buttonTopShort.setVisibility(View.GONE);
                buttonBottomDefault.setVisibility(View.VISIBLE);
                buttonBottomShort.setVisibility(View.GONE);
                // 認証完了画面
                authCompleteLayout.setVisibility(View.VISIBLE);

                // The Handler is bound to the looper of the thread running onComplete, and the
                // result is delivered 2000 ms later so the completion layout stays visible that
                // long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closed within the 2 seconds: the sheet is gone and has no parent.
                        if (!isAdded()) {
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra("STATUS", "VERIFY_SUCCESS");
                        // The parent fragment gets RESULT_OK under the target request code, with
                        // extra "STATUS" set to "VERIFY_SUCCESS".
                        getParentFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        dismiss();
                    }
                }, 2000);

                Logger.log("complete getAuthCode");
                endLoading();
            }
        };
        return responseListener;
    }

    @Nullable
    protected SEJApplication getSejApplication() {
        // Returns null when no activity is attached. A BaseActivity supplies its own application
        // object; any other activity's application is cast to SEJApplication.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSEJApplication();
        }
        return (SEJApplication) activity.getApplication();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Opens the sheet fully each time the fragment starts; bottomSheetBehavior is already set,
        // because onCreateDialog runs before onStart.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }
    @Override
    public void onResult(int tag, int result, Bundle data) {
    }

    /**
     * Hides the overlay and shows the SDK's error message. When that dialog reports back, the
     * overlay is shown again while the SDK re-initialises, and the init listener hides it only if
     * the fragment still has an activity.
     */
    protected void showError(MbaasException e) {
        endLoading();
        final String message = ApiError.getErrorMessage(getActivity(), e);
        CommonDialogFactory.showErrorWithTitle(0, new ActivityResultCallback() {
            @Override
            public void onResult(int tag, int result, Bundle callerData) {
                stopLoading();
                getSejApplication().initOmniSdkAsync(new SEJApplication.OmniInitListener() {
                    @Override
                    public void onOmniInit(boolean isForeground) {
                        if (getActivity() == null) {
                            return;
                        }
                        endLoading();
                    }
                });
            }
        }, getFragmentManager(), message, false);
    }

    /**
     * ローディングの表示
     *
     * @param loading ログ出力用フラグ
     */
    protected void setLoading(final boolean loading) {
        // The argument appears only in the log; the overlay is always made visible and the loading
        // flag always set to true.
        Logger.log("startLoading(" + loading + ") by " + getClass().getSimpleName());
        Logger.log("startLoading activity by " + getClass().getSimpleName());
        loadingProgress.setVisibility(View.VISIBLE);
        this.loading = true;
    }

    /**
     * ローディングの表示
     */
    protected void stopLoading() {
        setLoading(false);
    }

    /**
     * アクティビティに対してのローディングセット
     * @param busy ローディングフラグ
     */
    protected void setActivityBusy(boolean busy) {
        // With no activity there is nothing to update; only a BaseActivity has its own
        // activity-level loading state to change.
        if(getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setLoading(busy);
        }
    }

    /**
     * ローディングの終了
     */
    protected void endLoading() {
        Logger.log("endLoading() by " + getClass().getSimpleName());
        // Hides the overlay, clears the flag and the activity's busy state; calling it more than
        // once has the same effect as calling it once.
        loadingProgress.setVisibility(View.GONE);
        Logger.log("endLoading activity by " + getClass().getSimpleName());
        loading = false;
        setActivityBusy(false);
    }
}
