/*
 * Shows a non-cancelable progress dialog while the AuthType's asynchronous login function runs
 * with the id, password and terms values given to newInstance. Those values are stored in the
 * arguments bundle and read back in onAttach, together with the extra parameters from
 * getCallback().getLoginParams(). The result goes to the target fragment, which must implement
 * LoginResultListener, and the dialog then dismisses itself.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import jp.brarilix.library.R;
import jp.tordatra.brarilix.BrariLixWrapper;

/**
 * ログイン表示
 */
public class LoginDialogFragment extends AbstractBaseDialogFragment {

	private AuthType authType;
    
	private String id;
	
	private String password;
	
	private String termsVersion;
	
	private String termsDivision;

	private LoginResultListener listener;

	/**
	 * authFragment becomes the target fragment with request code 0 and receives the result through
	 * onLoginResult.
	 */
	static LoginDialogFragment newInstance(androidx.fragment.app.Fragment authFragment, String id, String password, String termsVersion, String termsDivision, AuthType authType) {
		Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("password", password);
        args.putString("termsVersion", termsVersion);
        args.putString("termsDivision", termsDivision);
        authType.toBundle("authType", args);
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(authFragment, 0);
        return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the target does not implement LoginResultListener,
		// and listener is null if no target was set.
		listener = (LoginResultListener) getTargetFragment();
        id = getArguments().getString("id");
        password = getArguments().getString("password");
        termsVersion = getArguments().getString("termsVersion");
        termsDivision = getArguments().getString("termsDivision");
		authType = AuthType.fromBundle("authType", getArguments());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.seven_spot_title);
		dialog.setMessage(getString(R.string.seven_spot_message_linkage));
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
        final BrariLixWrapper brariLixWrapper = authType.createWrapper(getActivity());
		// Runs on every resume, so a pause followed by a resume starts another login call with the
		// same stored credentials.
		authType.asyncLoginFunc.execute(brariLixWrapper, id, password, termsVersion, termsDivision, getCallback().getLoginParams(), new ResultCallback() {
            @Override
            public void onResult(int error, String customerGuid) {
                handleResult(error, customerGuid);
            }
		});

	}

	private void handleResult(int errorCode, String customerGuid) {
        // Results that arrive while not resumed are ignored and the dialog stays open; the next
        // onResume starts another attempt.
        if (!isResumed()) {
            return;
        }
        listener.onLoginResult(errorCode, customerGuid, authType);
        dismiss();
    }

	/**
	 * Implemented by the target fragment; rc is the error code from the login function.
	 */
	interface LoginResultListener {
        void onLoginResult(int rc, String customerGuid, AuthType authType);
	}
}
