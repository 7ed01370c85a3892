/*
 * Shows a result message with a single OK button. The message is chosen from the error code kept
 * in the arguments: newInstance writes it under "errorCode", and onCreateDialog reads it back and
 * maps it to a string resource.
 */
package jp.brarilix.library.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import jp.brarilix.library.R;

/**
 * メッセージダイアログの表示
 */
public class MessageDialogFragment extends AbstractBaseDialogFragment {

	static MessageDialogFragment newInstance(int errorCode) {
		Bundle args = new Bundle();
		args.putInt("errorCode", errorCode);
		MessageDialogFragment frag = new MessageDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getInt returns 0 when the key is missing, and 0 maps to the success message.
		int errorCode = getArguments().getInt("errorCode");
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.seven_spot_title))
				.setMessage(getMessageText(errorCode))
				.setPositiveButton(R.string.seven_spot_label_ok, null)
				.create();
	}

	/**
	 * エラーコードに応じたダイアログメッセージ取得
	 * @param errorCode エラーコード
	 * @return メッセージ文言
	 */
    private CharSequence getMessageText(int errorCode) {
		int stringId;
		// Only 0, -4, -3, -1, -5 and -11 have their own text; for example, -2 or any positive code
		// falls to the default message.
		switch (errorCode) {
			case 0:
				stringId = R.string.seven_spot_message_success;
				break;
			case -4:
				stringId = R.string.seven_spot_message_wifi_connection_required;
				break;
			case -3:
				stringId = R.string.seven_spot_message_login_required;
				break;
			case -1:
				stringId = R.string.seven_spot_message_login_authentication_failed;
				break;
			case -5:
				stringId = R.string.seven_spot_message_authentication_failed;
				break;
			case -11:
				stringId = R.string.seven_spot_message_out_of_service;
				break;
			default:
				stringId = R.string.seven_spot_message_default;
				break;
		}
		return getString(stringId);
	}
}
