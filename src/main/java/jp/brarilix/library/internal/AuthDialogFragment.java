/*
 * Credential dialog whose layout and id label come from an AuthType passed in its arguments. After
 * it checks that both fields are filled, it hands the credentials to LoginDialogFragment and acts
 * on the result. Code 0 moves to the confirmation dialog, -14 shows a terms error with retry and
 * cancel choices, and any other code shows a message while this dialog stays open. It reports its
 * screen name through the base class on first creation.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import jp.brarilix.library.ResourceIds;

public class AuthDialogFragment extends AbstractBaseDialogFragment implements LoginDialogFragment.LoginResultListener,
        TermsErrorDialogFragment.CancelListener, TermsErrorDialogFragment.RetryListener {

    /**
     * Read from the arguments in onAttach, before onCreateDialog uses its layout id.
     */
    private AuthType authType;

    private EditText idField;
    private EditText passwordField;

    private String loginId;
    private String loginPassword;

    /**
     * Holds the error message from a -14 login result so that onRetry can pass it to the terms
     * dialog; it is cleared before each new attempt.
     */
    private String errorMessage;

    /**
     * Package-private factory; the AuthType is written into the arguments under "authType" so that
     * onAttach can restore it.
     */
    static AuthDialogFragment newInstance(AuthType authType) {
        AuthDialogFragment fragment = new AuthDialogFragment();
        Bundle args = new Bundle();
        authType.toBundle("authType", args);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getTitleResId() {
        // A non-zero id makes the base class send this screen name on first creation.
        return ResourceIds.StringIds.seven_spot_screen_name_auth;
    }

    private void showRequiredMessage(int stringId) {
        String message = getString(ResourceIds.StringIds.seven_spot_message_required, getString(stringId));
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void openUrl(String origin) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(origin));
        ExternalIntents.start(getActivity(), intent);
    }

    private void attemptLogin() {
        loginId = idField.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            idField.requestFocus();
            // The required-field label depends on the auth type, while the password label is
            // shared.
            showRequiredMessage(authType.idStringId);
            return;
        }

        loginPassword = passwordField.getText().toString();
        if (TextUtils.isEmpty(loginPassword)) {
            passwordField.requestFocus();
            showRequiredMessage(ResourceIds.StringIds.seven_spot_label_password);
            return;
        }

        // Cleared just before use, so the error message passed to the login dialog here is always
        // null.
        errorMessage = null;
        // This fragment is passed as the listener, and the login dialog calls back into
        // onLoginResult.
        LoginDialogFragment.newInstance(this, loginId, loginPassword, null, errorMessage, authType)
                .show(getFragmentManager(), getTag());
    }

    private void openTermsPage() {
        openUrl("http://wifi-terms.example/terms/");
    }

    private void openCreateAccount() {
        openUrl(authType.createAccountUrl);
    }

    @Override
    public void onLoginResult(int resultCode, String errorMessage, AuthType authType) {
        switch (resultCode) {
            case 0:
                // Only success closes this dialog; the confirmation uses the authType reported
                // with the result.
                ConfirmDialogFragment.newInstance(authType).show(getFragmentManager(), getTag());
                dismiss();
                break;
            case -14:
                this.errorMessage = errorMessage;
                // This dialog stays open underneath, and the terms error dialog calls back into
                // onRetry or onCancel on this fragment.
                TermsErrorDialogFragment.newInstance(this).show(getFragmentManager(), getTag());
                break;
            default:
                // On other failures, for example a code of -3, a message is shown and this dialog
                // stays open so the user can edit the fields and try again.
                MessageDialogFragment.newInstance(resultCode).show(getFragmentManager(), getTag());
                break;
        }
    }

    @Override
    public void onRetry() {
        // Reuses the credentials and error message saved from the failed attempt, then closes this
        // dialog.
        TermsDialogFragment.newInstance(loginId, loginPassword, errorMessage).show(getFragmentManager(), getTag());
        dismiss();
    }

    @Override
    public void onCancel() {
        // 認証方式選択画面に戻る
        SelectAuthTypeDialogFragment.newInstance().show(getFragmentManager(), getTag());
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must come from newInstance; the base onAttach has already cast the
        // activity to DialogCallback.
        authType = AuthType.fromBundle("authType", getArguments());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each auth type supplies its own layout, but all of them must contain the view ids looked
        // up in onStart.
        View view = inflater.inflate(authType.authLayoutId, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(ResourceIds.StringIds.seven_spot_title)
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are found in onStart, after the dialog's content exists; unlike the other login
        // dialogs, these buttons have no tap debounce.
        idField = (EditText) getDialog().findViewById(ResourceIds.ViewIds.seven_spot_id);
        passwordField = (EditText) getDialog().findViewById(ResourceIds.ViewIds.seven_spot_password);

        getDialog().findViewById(ResourceIds.ViewIds.seven_spot_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // 利用規約ボタン
        getDialog().findViewById(ResourceIds.ViewIds.seven_spot_show_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsPage();
            }
        });

        getDialog().findViewById(ResourceIds.ViewIds.seven_spot_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateAccount();
            }
        });
    }

}
