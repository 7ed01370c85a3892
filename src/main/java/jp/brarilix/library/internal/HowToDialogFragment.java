/*
 * Shows a cancelable dialog saying a Wi-Fi connection is required, with an inflated layout whose
 * seven_spot_how_to view opens a connection guide page through an ACTION_VIEW intent. The click
 * listener is attached in onStart, after the dialog has been created, because the view is reached
 * through getDialog().
 */
package jp.brarilix.library.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.brarilix.library.R;

/**
 * 接続方法ダイアログの表示
 */
public class HowToDialogFragment extends AbstractBaseDialogFragment {

	static HowToDialogFragment newInstance() {
		return new HowToDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.seven_spot_dialog_how_to, null);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.seven_spot_title)
				.setMessage(R.string.seven_spot_message_wifi_connection_required)
				.setView(view)
				.setPositiveButton(R.string.seven_spot_label_ok, null)
				.create();
	}


	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the listener is set again each time; this throws
		// NullPointerException if the layout lacks the seven_spot_how_to id.
		getDialog().findViewById(R.id.seven_spot_how_to).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openHowToPage();
					}
				});
	}

	/**
	 * 接続方法ページを開く
	 */
	private void openHowToPage() {
		ExternalIntents.startActivity(getActivity(),
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://webapp.wifi-spot.example/sp/howtoconnect.html#android")));
	}
}
