/*
 * Asks the user to confirm before linkage. OK opens LinkageDialogFragment for the same AuthType,
 * and cancel only closes the dialog. The auth type is kept in the arguments bundle under
 * "authType" and is read back in onAttach, so it survives recreation.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.brarilix.library.R;

/**
 * 確認ダイアログの表示
 */
public class ConfirmDialogFragment extends AbstractBaseDialogFragment {

	/** 認証種類 */
	private AuthType authType;

	static ConfirmDialogFragment newInstance(AuthType authType) {
		ConfirmDialogFragment frag = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		authType.toBundle("authType", args);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Must use the same key that newInstance writes.
		authType = AuthType.fromBundle("authType", getArguments());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.seven_spot_title)
				.setMessage(R.string.seven_spot_message_confirm)
				.setPositiveButton(
						R.string.seven_spot_label_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showLinkageDialog();
							}
						})
				.setNegativeButton(R.string.seven_spot_label_cancel, null)
				.create();
	}

	@Override
	int getTitleResId() {
		return R.string.seven_spot_screen_name_confirm;
	}

	/**
	 * 連携ダイアログ表示
	 */
	private void showLinkageDialog() {
		// Reuses this fragment's tag, so each step of the flow is shown under the same tag.
		LinkageDialogFragment.newInstance(authType).show(
				getFragmentManager(),
				getTag());
	}
}
