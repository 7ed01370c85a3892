/*
 * Shows a non-cancelable, indeterminate progress dialog that asks for location permission when it
 * starts. Once permission is granted, it runs an area check for the group id given in the
 * arguments. It passes the resulting area code to an AreaSelectListener, taken from the host
 * context or else the parent fragment, and then dismisses itself. The listener and group id are
 * captured in onAttach, so they are set before onStart triggers the permission request.
 */
package jp.brarilix.library.internal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import jp.brarilix.library.AreaSelectListener;
import jp.brarilix.library.ResourceIds;
import jp.tordatra.brarilix.BrariLixApi;
import jp.tordatra.brarilix.BrariLixWrapper;
import jp.tordatra.brarilix.model.BrariLixResult;

public class AreaCheckDialogFragment extends PermissionCheckDialogFragment {

    private AreaSelectListener listener;
    private String targetGroupId;

    /**
     * targetGroupId must be non-null because equals is called on it. The flag is set on the result
     * object itself, so anything that later reads the same result sees the special-group mark.
     */
    private static String resolveAreaCode(String targetGroupId, BrariLixResult brariLixResult) {
        // 対象グループ "4" かつグループコード "1552" の場合のみフラグを立てる
        if (targetGroupId.equals("4") && brariLixResult.getGroupCode().equals("1552")) {
            brariLixResult.setSpecialGroup(true);
        }
        return brariLixResult.getAreaCode();
    }

    private void openAppSettings() {
        // Starts the asynchronous area check. The callback uses neither resultCode nor
        // errorMessage; it always reads the area result from the API object, forwards its area
        // code and dismisses the dialog.
        new BrariLixApi(getContext()).checkArea(targetGroupId, new BrariLixWrapper.ResultCallback() {
            @Override
            public void onResult(BrariLixWrapper wrapper, int resultCode, String errorMessage) {
                BrariLixApi api = (BrariLixApi) wrapper;
                String areaCode = resolveAreaCode(targetGroupId, api.getAreaResult());
                listener.onAreaSelected(areaCode);
                dismiss();
            }
        });
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        openAppSettings();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle data = getArguments();
        // Without a "TargetGroupId" argument the field stays null.
        if(data != null && data.containsKey("TargetGroupId")) {
            targetGroupId = data.getString("TargetGroupId");
        }

        // 指定された接続エリアの処理を行なうフラグメントへ、イベントコールバックを送信する
        if (context instanceof AreaSelectListener) {
            listener = (AreaSelectListener) context;
        } else if (getParentFragment() instanceof AreaSelectListener){
            listener = (AreaSelectListener) getParentFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the user cannot close the dialog before the area result arrives and
        // the listener is called.
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle(ResourceIds.StringIds.seven_spot_title);
        dialog.setMessage(getString(ResourceIds.StringIds.seven_spot_message_area_check));
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests permission on every start; the check itself begins only from
        // onPermissionGranted.
        requestLocationPermission();
    }

}
