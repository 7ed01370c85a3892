/*
 * Non-cancelable progress dialog that requests location permission when it starts. Once permission
 * is granted, it checks login state with the function tied to its AuthType. It then replaces
 * itself with the next dialog based on the result code. A code of 0 leads to confirmation; -14, -3
 * and -1 lead to a fallback (OMNI falls back to a SEVEN_SPOT check, and SEVEN_SPOT falls back to
 * auth type selection); any other code leads to a message. Every handled result dismisses this
 * dialog.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import jp.brarilix.library.ResourceIds;
import jp.tordatra.brarilix.BrariLixWrapper;

public class CheckDialogFragment extends PermissionCheckDialogFragment {

    private AuthType authType;

    public static CheckDialogFragment newInstance(AuthType authType) {
        CheckDialogFragment fragment = new CheckDialogFragment();
        Bundle args = new Bundle();
        authType.toBundle("authType", args);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleCheckResult(int resultCode) {
        // Results arriving while the fragment is not resumed are dropped, so no fragment
        // transaction is attempted after pause; the dialog then stays open.
        if (!isResumed()) {
            return;
        }
        AbstractBaseDialogFragment newFragment;
        switch (resultCode) {
            case -14:
            case -3:
            case -1:
                switch (authType) {
                    case OMNI:
                        // This calls this class's own newInstance, so a failed OMNI check chains
                        // into a second check for SEVEN_SPOT.
                        newFragment = newInstance(AuthType.SEVEN_SPOT);
                        break;
                    case SEVEN_SPOT:
                        newFragment = SelectAuthTypeDialogFragment.newInstance();
                        break;
                    default:
                        // Auth types other than OMNI and SEVEN_SPOT have no fallback defined for
                        // these codes.
                        throw new IllegalStateException();
                }
                newFragment.show(getFragmentManager(), getTag());
                dismiss();
                break;
            case 0:
                newFragment = ConfirmDialogFragment.newInstance(authType);
                newFragment.show(getFragmentManager(), getTag());
                dismiss();
                break;
            default:
                newFragment = MessageDialogFragment.newInstance(resultCode);
                newFragment.show(getFragmentManager(), getTag());
                dismiss();
                break;
        }
    }

    private void openAppSettings() {
        // Each auth type creates its own wrapper and check function; the callback passes only the
        // result code onward, and the error message is dropped.
        BrariLixWrapper wrapper = authType.createWrapper(getActivity());
        authType.isLoginFunc.check(wrapper, new AuthResultCallback() {
            @Override
            void onResult(int resultCode, String errorMessage) {
                handleCheckResult(resultCode);
            }
        });
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // The check runs only after permission is granted.
        openAppSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        authType = AuthType.fromBundle("authType", getArguments());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the dialog stays until a result replaces it.
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(ResourceIds.StringIds.seven_spot_title);
        dialog.setMessage(getString(ResourceIds.StringIds.seven_spot_message_check));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        requestLocationPermission();
    }

}
