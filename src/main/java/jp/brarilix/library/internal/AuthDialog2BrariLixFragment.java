/*
 * Login dialog that validates the id and password fields, starts an asynchronous login, and on
 * success also refreshes the app token. It reports the outcome through the host activity's
 * AuthCallback, which also drives the loading indicator. The dialog dismisses itself as soon as
 * the request is sent, so results reach the activity rather than this fragment. Its buttons open a
 * help web view, a terms page and an account-creation page, and each button disables itself for
 * one second after a tap.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.brarilix.library.AuthCallback;
import jp.brarilix.library.ResourceIds;
import jp.tordatra.brarilix.BrariLixApi;
import jp.tordatra.brarilix.BrariLixWrapper;

public class AuthDialog2BrariLixFragment extends DialogFragment {

    private EditText idField;
    private EditText passwordField;

    private String loginId;
    private String loginPassword;

    /**
     * Set in onAttach by casting the activity; the activity must implement AuthCallback or the
     * cast throws ClassCastException.
     */
    private AuthCallback callback;

    public static AuthDialog2BrariLixFragment newInstance() {
        return new AuthDialog2BrariLixFragment();
    }

    private void showRequiredMessage(int stringId) {
        // The required-field message is formatted with the field's label string, for example the
        // id label when the id is empty.
        String message = getString(ResourceIds.StringIds.seven_spot_message_required, getString(stringId));
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void openUrl(String origin) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(origin));
        ExternalIntents.start(getActivity(), intent);
    }

    private void login() {
        // Checks the id first, then the password, and stops at the first empty field after
        // focusing it, so only one message shows per tap.
        loginId = idField.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            idField.requestFocus();
            showRequiredMessage(ResourceIds.StringIds.seven_spot_label_id_seven_spot);
            return;
        }

        loginPassword = passwordField.getText().toString();
        if (TextUtils.isEmpty(loginPassword)) {
            passwordField.requestFocus();
            showRequiredMessage(ResourceIds.StringIds.seven_spot_label_password);
            return;
        }

        final BrariLixApi api = new BrariLixApi(getActivity());
        // Loading is turned on before the request, and every branch of the result callbacks below
        // turns it off again.
        callback.setLoading(true);

        // The stored app token is sent along with the credentials; a result code of 0 counts as
        // success.
        api.login(loginId, loginPassword, api.getAppToken(), new BrariLixWrapper.ResultCallback() {
            @Override
            public void onResult(BrariLixWrapper wrapper, int resultCode, String errorMessage) {
                if (resultCode == 0) {
                    // ログイン成功時は続けてトークンを更新する
                    api.refreshAppToken(new BrariLixWrapper.ResultCallback() {
                        @Override
                        public void onResult(BrariLixWrapper wrapper, int resultCode, String errorMessage) {
                            callback.setLoading(false);
                            // On the success path the reported code comes from the token refresh,
                            // not from the login, so a failed refresh is reported even though the
                            // login succeeded.
                            callback.onBrariLixAuthResult(resultCode, api.getErrorMessage(resultCode));
                        }
                    });
                } else {
                    callback.setLoading(false);
                    callback.onBrariLixAuthResult(resultCode, api.getErrorMessage(resultCode));
                }
            }
        });
        // Dismisses right after starting the request without waiting for the callbacks, which
        // refer to the api object and the activity callback rather than to this dialog's views.
        dismiss();
    }

    private void showPrivacyPolicy() {
        // Opens an in-app web view showing the activity-supplied how-to-connect URL, added with
        // this fragment's tag.
        WebViewDialogFragment.newInstance(callback.getHowConnectUrl())
                .show(getFragmentManager(), getTag());
    }

    private void openTermsPage() {
        openUrl("http://wifi-terms.example/terms/");
    }

    private void openCreateAccount() {
        // The account-creation URL is taken from the SEVEN_SPOT auth type.
        openUrl(AuthType.SEVEN_SPOT.createAccountUrl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (AuthCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable by back press or an outside tap, unlike the progress dialogs.
        setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the child views are looked up in onStart, once the dialog has
        // built its content.
        View view = inflater.inflate(ResourceIds.LayoutIds.seven_spot_dialog_auth_seven_spot2, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(ResourceIds.StringIds.seven_spot_title)
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // ログインフォーム
        idField = (EditText) getDialog().findViewById(ResourceIds.ViewIds.seven_spot_id);
        // Fields are read in onStart because getDialog() only has this content after the dialog
        // has been created.
        passwordField = (EditText) getDialog().findViewById(ResourceIds.ViewIds.seven_spot_password);

        final View howConnectView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_how_connect);
        howConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 1000 ms to ignore repeated taps, then re-enabled by a
                // Handler on the main thread, since onStart runs there.
                howConnectView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        howConnectView.setEnabled(true);
                    }
                }, 1000L);
                showPrivacyPolicy();
            }
        });

        // ログインフォームのログインボタン
        final View loginView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce guards against starting two login requests from a double tap; login()
                // itself may return early on validation without re-enabling anything sooner.
                loginView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginView.setEnabled(true);
                    }
                }, 1000L);
                login();
            }
        });
        // 利用規約ボタン
        final View showTermsView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_show_terms);
        showTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-second debounce as the other buttons, here against opening the terms
                // page twice.
                showTermsView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTermsView.setEnabled(true);
                    }
                }, 1000L);
                openTermsPage();
            }
        });
        // 会員登録ボタン
        final View createAccountView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_create_account);
        createAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-second debounce, here against opening the account-creation page twice.
                createAccountView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createAccountView.setEnabled(true);
                    }
                }, 1000L);
                openCreateAccount();
            }
        });
    }
}
