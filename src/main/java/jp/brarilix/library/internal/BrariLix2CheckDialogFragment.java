/*
 * Shows a non-cancelable progress dialog while the connection is checked through BrariLixApi, once
 * the location permission check inherited from PermissionCheckDialogFragment succeeds. onStart
 * asks for the permission, and onPermissionGranted then runs the check. The check dismisses this
 * dialog at once and reports back to the activity, which must implement AuthCallback. A result
 * code of -3 opens AuthDialog2BrariLixFragment under the same tag, 0 leads to a second
 * authenticate call, and any other code goes straight to onCheckResult with its error message.
 */
package jp.brarilix.library.internal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.brarilix.library.AuthCallback;
import jp.brarilix.library.R;
import jp.tordatra.brarilix.BrariLixApi;
import jp.tordatra.brarilix.BrariLixWrapper;

/**
 * 接続チェックダイアログ
 */
public class BrariLix2CheckDialogFragment extends PermissionCheckDialogFragment
{

	/**
	 * Set from the host context in onAttach; the cast throws ClassCastException if the activity
	 * does not implement AuthCallback.
	 */
	private AuthCallback callback;

	public static BrariLix2CheckDialogFragment newInstance() {
		return new BrariLix2CheckDialogFragment();
	}

	private void runBrariLixCheck() {
		// Taken now: once dismissed and detached the fragment has no activity and no tag.
		final FragmentActivity activity = getActivity();
		final String tag = getTag();
		final BrariLixApi api = new BrariLixApi(activity);
		// Each branch of the result below, including the nested authenticate callback, sets this
		// back to false.
		callback.setChecking(true);
		api.checkConnection(new BrariLixWrapper.ResultCallback() {

			@Override
			public void onResult(BrariLixWrapper brariLixWrapper, int rc, String customerId) {
				if (rc == -3) {
					// ログインが必要な場合は認証ダイアログを表示
					callback.setChecking(false);
					AuthDialog2BrariLixFragment.newInstance().show(activity.getSupportFragmentManager(), tag);
				} else if (rc == 0) {
					api.authenticate(new BrariLixWrapper.ResultCallback() {
						@Override
						public void onResult(BrariLixWrapper brariLixWrapper, int rc, String customerId) {
							callback.setChecking(false);
							callback.onCheckResult(rc, api.getErrorMessage(rc));
						}
					});
				} else {
					callback.setChecking(false);
					callback.onCheckResult(rc, api.getErrorMessage(rc));
				}
			}
		});
		// Runs right after the asynchronous call starts, so the callbacks rely only on the
		// captured values and the callback field.
		dismiss();
	}

	@Override
	public void onPermissionGranted() {
		super.onPermissionGranted();
		runBrariLixCheck();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		callback = (AuthCallback) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		ProgressDialog dialog = new ProgressDialog(getContext());
		dialog.setTitle(R.string.seven_spot_title);
		dialog.setMessage(getString(R.string.seven_spot_message_check));
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start. A granted permission leads to runBrariLixCheck.
		requestLocationPermission();
	}
}
