/*
 * Base class for dialogs that need fine location permission before running their work, which
 * subclasses put in onPermissionGranted. requestLocationPermission calls onPermissionGranted
 * directly when the API level is below O_MR1 or the permission is already held. Otherwise it shows
 * an explanation dialog that requests the permission with request code 200.
 * onRequestPermissionsResult then calls onPermissionGranted, dismisses, or offers to open the
 * app's settings screen when shouldShowRequestPermissionRationale is false.
 */
package jp.brarilix.library.internal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import jp.brarilix.library.R;

/**
 * 位置情報の権限チェック
 */
public abstract class PermissionCheckDialogFragment extends AbstractBaseDialogFragment {

	protected void requestLocationPermission() {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) &&
				(androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.seven_spot_title)
					.setMessage(R.string.seven_spot_message_permission_text)
					.setCancelable(false)
					.setPositiveButton(R.string.seven_spot_label_next,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Request code 200 must match the check in
									// onRequestPermissionsResult; because this is the fragment's
									// own requestPermissions, the answer comes back to this
									// fragment.
									requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
											200);
								}
							})
					.setNegativeButton(R.string.seven_spot_label_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismiss();
								}
							})
					.show();

		} else {
			onPermissionGranted();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 200) {
			// An empty grantResults array, as when the request is interrupted, counts as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onPermissionGranted();
			} else {
				// This is true after a plain denial, so the fragment just closes. It is false once
				// the user has chosen not to be asked again, which leads to the settings prompt.
				if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					dismiss();
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.seven_spot_title)
							.setMessage(R.string.seven_spot_message_permission_setting_text)
							.setCancelable(false)
							.setPositiveButton(R.string.seven_spot_label_next_setting, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openAppSettings();
									dismiss();
								}
							})
							.setNegativeButton(R.string.seven_spot_label_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dismiss();
								}
							})
							.show();
				}
			}
		}
	}

	/**
	 * 権限取得後の処理（サブクラスで実装）
	 */
	protected void onPermissionGranted() {

	}

	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI holding this app's package name makes the settings screen open on this
		// app's details.
		Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
		Toast.makeText(getActivity(), R.string.seven_spot_message_permission_setting_toast, Toast.LENGTH_LONG).show();
	}
}
