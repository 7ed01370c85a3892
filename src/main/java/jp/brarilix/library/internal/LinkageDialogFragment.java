/*
 * Shows a non-cancelable progress dialog while the AuthType's asynchronous linkage function runs,
 * then replaces itself with a result dialog. The AuthType comes from the arguments bundle and
 * supplies both the wrapper and the function. A result of -4 opens HowToDialogFragment, and any
 * other code opens MessageDialogFragment, under this fragment's tag.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import jp.brarilix.library.R;
import jp.tordatra.brarilix.BrariLixWrapper;

/**
 * 連携中のダイアログ表示
 */
public class LinkageDialogFragment extends AbstractBaseDialogFragment {

	/** 認証種類 */
	private AuthType authType;

	static LinkageDialogFragment newInstance(AuthType authType) {
		LinkageDialogFragment frag = new LinkageDialogFragment();
		Bundle args = new Bundle();
		authType.toBundle("authType", args);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		// Starts a new linkage on every resume, so coming back from the background starts it
		// again.
		BrariLixWrapper wrapper = authType.createWrapper(getActivity());
		authType.asyncLinkageFunc.execute(wrapper, new ResultCallback() {
			@Override
			public void onResult(int errorCode, String customerId) {
				showResult(errorCode);
			}
		});
	}

	/**
	 * 結果表示
	 * @param errorCode エラーコード
	 */
	private void showResult(int errorCode) {
		// A result that arrives while the fragment is not resumed is dropped, and the progress
		// dialog stays until the next onResume starts a fresh linkage.
		if (!isResumed()) {
			return;
		}
		AbstractBaseDialogFragment dialogFrag = (errorCode == -4)
                ? HowToDialogFragment.newInstance()
                : MessageDialogFragment.newInstance(errorCode);
		dialogFrag.show(getFragmentManager(), getTag());
		dismiss();
	}
}
