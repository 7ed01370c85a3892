/*
 * Shows a cancelable chooser with a how-to link and two buttons that pick AuthType.SEVEN_SPOT or
 * AuthType.OMNI. The how-to link opens a WebViewDialogFragment with the URL from getCallback()
 * while the chooser stays open. Picking a type opens AuthDialogFragment for it under the same tag
 * and dismisses the chooser. Listeners are bound in onStart because the views exist only in the
 * dialog's inflated layout.
 */
package jp.brarilix.library.internal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import jp.brarilix.library.R;

/**
 * 選択ダイアログの表示
 */
public class SelectAuthTypeDialogFragment extends AbstractBaseDialogFragment {

	static SelectAuthTypeDialogFragment newInstance() {
		return new SelectAuthTypeDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.seven_spot_dialog_select_auth, null);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.seven_spot_title)
				.setView(view)
				.create();
	}

	@Override
	int getTitleResId() {
		return R.string.seven_spot_screen_name_auth;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each lookup throws NullPointerException if the layout lacks the id, so these ids must
		// stay in step with seven_spot_dialog_select_auth.
		getDialog().findViewById(R.id.seven_spot_how_connect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWebViewDialog();
					}
				});

		getDialog().findViewById(R.id.select_seven_spot).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectBrariLix();
					}
				});

		getDialog().findViewById(R.id.select_omni).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectOmni();
					}
				});
	}

	/**
	 * WebView表示
	 */
	private void showWebViewDialog() {
		// Read on each click, so the URL comes from the current callback.
		String url = getCallback().getHowToConnectUrl();
        WebViewDialogFragment.newInstance(url).show(getFragmentManager(), getTag());
	}

	/**
	 * {@link AuthType#SEVEN_SPOT} を選択
	 */
	private void selectBrariLix() {
		selectAuthType(AuthType.SEVEN_SPOT);
	}

	/**
	 * {@link AuthType#OMNI} を選択
	 */
	private void selectOmni() {
		selectAuthType(AuthType.OMNI);
	}

	/**
	 * 選択種類による画面表示
	 * @param authType 認証種類
	 */
	private void selectAuthType(AuthType authType) {
		// The next dialog is shown before this one is dismissed, and both go through the same
		// fragment manager.
		AuthDialogFragment.newInstance(authType).show(getFragmentManager(), getTag());
		dismiss();
	}
}
