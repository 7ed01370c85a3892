/*
 * Shows a web-hosted page asking the user to register biometric login again, with a re-register
 * button and an underlined "do not use" link. Re-register checks support and enrollment, runs a
 * BiometricPrompt, and on success sends BiometricSettingTask with flag "1". It then saves the user
 * id and password that the caller passed in through the setters. "Do not use" sends the same task
 * with flag "0" and clears the local biometric flag right away. Either way, the request under code
 * 320 ends in closeScreen on success or error. Main-frame WebView failures show a dialog with code
 * 999 whose result also calls closeScreen.
 */
package jp.co.sellalix.app.fragment.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import app.api.member.BiometricSettingTask;
import app.dialog.ErrorDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class BiometricReregistrationFragment extends BaseFragment implements View.OnClickListener{
    private final String tag = getClass().getName();

    /**
     * The left toolbar button is CLOSE; in bindLeftButton both BACK and CLOSE call closeScreen.
     */
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName(){
        return getString(R.string.screen_name_biometrics_reenter);
    }

    /**
     * Code 999 belongs to the error dialog shown by the WebView handlers below. Dismissing it
     * leaves the screen.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle arguments){
        switch (requestCode) {
            case 999: // 通信エラー時のトップへ遷移
                closeScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_biometric_reregistration);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Code 320 is the BiometricSettingTask sent by either button. A success leaves the screen
     * whether biometrics were turned on or off.
     */
    @Override
    public void onResponseSuccess(int requestCode, int completeCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, completeCode, responseModel);
        switch (requestCode){
            case 320:
                closeScreen();
                break;
            default:
                break;
        }
    }

    /**
     * These hold the credentials that the success callback saves to preferences. They stay null
     * unless setStoredUserId and setStoredPassword were called before the user authenticates, and
     * are then written as they are.
     */
    private String storedUserId = null;
    private String storedPassword = null;

    /**
     * Every exit from this screen relaunches the main activity through the application instead of
     * popping the fragment.
     */
    public void closeScreen() {
        getSeApplication().restartMainActivity(getActivity());
    }

    /**
     * Must be called before authentication succeeds for the user id to be saved. The value is only
     * held in memory until the success callback writes it.
     */
    public void setStoredUserId(String userId) {
        this.storedUserId = userId;
    }

    /**
     * Same ordering as setStoredUserId. The password is kept in a plain field until
     * onAuthenticationSucceeded writes it to preferences.
     */
    public void setStoredPassword(String password) {
        this.storedPassword = password;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Handles the re-register button and the "do not use" link. Taps are debounced, and the lock
     * is taken before the checks for a detached fragment, so an aborted tap still blocks the next
     * one.
     */
    @Override
    public void onClick(View v) {
        if (!isClickEnabled()) {
            return;
        }
        lockClicksBriefly();
        final SEJApplication app = getSeApplication();
        final Activity activity = getActivity();
        if (app == null || activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.reRegister: // 再登録可者
                // There are three outcomes: no usable hardware shows an error, nothing enrolled
                // offers the device settings, and enrolled hardware runs the prompt.
                if (app.isBiometricAvailable()) {
                    if (app.isBiometricEnrolled()) {

                        // The prompt is hosted by this fragment. Nothing is sent or saved until
                        // onAuthenticationSucceeded fires.
                        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                                new BiometricPrompt.AuthenticationCallback() {
                                    @Override
                                    public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
                                        super.onAuthenticationError(errCode, errString);
                                        // Every error code, including a user cancel, shows the
                                        // cancel message. Request code 0 is ignored by onResult,
                                        // so the user stays here to retry or decline.
                                        ErrorDialogFragment.showErrorDialogWithMessage(0,
                                                getFragmentManagerCompat(),
                                                getString(R.string.biometric_prompt_cancel_message));
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                                        super.onAuthenticationSucceeded(result);
                                        // The analytics label is the local time of the successful
                                        // scan in year/month/day hours:minutes:seconds form, with
                                        // the re-register event action.
                                        Date date = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        getSeApplication().sendGa4Hit(getString(R.string.event_category_biometrics),
                                                getString(R.string.event_action_reenter_registration_biometrics), sdf.format(date));

                                        // Unlike the "do not use" path, this path does not change
                                        // the local biometric flag. Only the server is asked to
                                        // enable biometric login, with flag "1".
                                        String deviceId = app.getStoredLoginId();
                                        String biometricFlgStr = "1";
                                        // The task is registered under 320, so its result reaches
                                        // this fragment's onResponseSuccess or onResponseError.
                                        // Both close the screen.
                                        putCallback(320,BiometricSettingTask.create(getContext(),320,deviceId,biometricFlgStr,BiometricReregistrationFragment.this));

                                        // The credentials are saved right after the request is
                                        // queued, without waiting for its result, so they stay
                                        // saved even if request 320 fails.
                                        AppPrefs.setLoginEmail(app, storedUserId);
                                        AppPrefs.setLoginPassword(app, storedPassword);
                                    }

                                    @Override
                                    public void onAuthenticationFailed() {
                                        super.onAuthenticationFailed();
                                    }
                                }
                        );

                        // The prompt settings come from the application, and the results arrive at
                        // the callback object above.
                        BiometricPrompt.PromptInfo promptInfo = app.buildBiometricPrompt(false);
                        biometricPrompt.authenticate(promptInfo);
                    } else {
                            // Hardware exists but nothing is enrolled. Only the positive button
                            // opens the device's biometric settings; other buttons just dismiss
                            // the dialog.
                            ErrorDialogFragment.showBiometricSettingDialog(getFragmentManagerCompat(), (requestCode, button, arguments) -> {
                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                    app.openBiometricSettings(activity);
                                }
                            });
                        }
                } else {
                    // Biometrics are unavailable on this device, so only an error message is shown
                    // and the screen stays open.
                    ErrorDialogFragment.showErrorDialogWithMessage(0, getFragmentManagerCompat(),
                            getString(R.string.biometric_error_dialog_message));
                }
                break;
            case R.id.unUse: // 使用しない
                // The decline event is logged with a null label before the server update is sent.
                getSeApplication().sendGa4Hit(
                        getString(R.string.event_category_biometrics),
                        getString(R.string.event_action_never_registration_biometrics),
                        null
                );
                // The same request code 320 is used as for re-registering, so the screen closes
                // only once this request succeeds or fails, not right after the tap.
                String deviceId = app.getStoredLoginId();
                String biometricFlgStr = "0";
                putCallback(320, BiometricSettingTask.create(getContext(),320,deviceId,biometricFlgStr,BiometricReregistrationFragment.this));
                // The local flag is cleared right away, without waiting for the server result.
                // onResponseError does not restore it.
                AppPrefs.setUseBiometric(app, false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biometric_reregistration, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application is captured as a final local because the WebView callbacks use it after
        // this method returns.
        final SEJApplication c = getSeApplication();

        final WebView webView = (WebView) view.findViewById(R.id.webView);
        // The page is looked up by the key "bio_reregistration" in the app's link properties and
        // loaded before the user agent and client below are configured.
        webView.loadUrl(c.getAppProperty().getLinkURL(c, "bio_reregistration"));
        // The user agent becomes the default agent, a space, and the user_agent string formatted
        // with this app's versionName. Any exception, such as a failed package lookup, is ignored,
        // and the default agent stays.
        try {
            WebSettings webSettings = webView.getSettings();
            final String userAgentString = webSettings.getUserAgentString()
                    + " "
                    + c.getString(
                    R.string.user_agent,
                    c.getPackageManager().getPackageInfo(
                            c.getPackageName(), 0).versionName);
            webSettings.setUserAgentString(userAgentString);
        } catch (Exception e) {
        }
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onReceivedError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceError error
            ) {
                Logger.logInfo("webview onReceivedError");

                super.onReceivedError(view, request, error);
                // Only failures of the top-level document count. Negative codes are
                // WebViewClient's ERROR_ constants for network-level failures.
                boolean isMainFrame = request.isForMainFrame();
                if (isMainFrame) {
                    if (error.getErrorCode() < 0) {
                        ErrorDialogFragment.showCommonErrorDialog(
                                999,
                                BiometricReregistrationFragment.this,
                                getFragmentManager(),
                                c.getString(R.string.appcenter_error_timeout),
                                false
                        );
                    }
                }
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse
            ) {
                // Any HTTP error status on the main frame shows the same timeout-text dialog. Its
                // code 999 leads through onResult to closeScreen.
                Logger.logInfo("webview onReceivedHttpError"+errorResponse.getStatusCode());
                boolean isMainFrame = request.isForMainFrame();
                if (isMainFrame) {
                    ErrorDialogFragment.showCommonErrorDialog(
                            999,
                            BiometricReregistrationFragment.this,
                            getFragmentManager(),
                            c.getString(R.string.appcenter_error_timeout),
                            false
                    );
                }

            }
        });

        view.findViewById(R.id.reRegister).setOnClickListener(BiometricReregistrationFragment.this);

        final TextView useButton = (TextView) view.findViewById(R.id.unUse);
        // setPaintFlags replaces every existing paint flag with underline alone, so the "do not
        // use" choice is drawn as an underlined link.
        useButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        useButton.setOnClickListener(BiometricReregistrationFragment.this);

    }


    /**
     * On failure of request 320 the screen still closes. Unlike BiometricAppealFragment, local
     * state is left as it is: the flag cleared by "do not use" stays cleared, and saved
     * credentials stay saved.
     */
    @Override
    public void onResponseError(int requestCode, int errorCode, CommonInfo commonInfo, MbaasException e) {
        super.onResponseError(requestCode, errorCode, commonInfo, e);
        switch (requestCode){
            case 320:
                closeScreen();
                break;
            default:
                break;
        }
    }

    /**
     * Taps are ignored while navigation is blocked. BACK falls through to CLOSE, so either type
     * closes the screen.
     */
    @Override
    public void bindLeftButton(@NonNull SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNavigationBlocked()) {
                    return;
                }
                switch (getLeftButtonType()) {
                    case BACK:
                    case CLOSE:
                        closeScreen();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
