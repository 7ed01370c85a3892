/*
 * Error dialog shown when getting the terms agreement fails, offering retry or cancel. The caller
 * passes itself as the target fragment, and onAttach casts it to both RetryListener and
 * CancelListener, so the target must implement both interfaces. The positive button calls onRetry
 * and the negative button calls onCancel, and each then dismisses the dialog.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.brarilix.library.R;

/**
 * 規約同意取得時のエラー表示ダイアログ
 */
public class TermsErrorDialogFragment extends AbstractBaseDialogFragment {

    /**
     * Implemented by the target fragment and called when the user taps OK.
     */
    interface RetryListener {
        void onRetry();
    }

    interface CancelListener {
        void onCancel();
    }

    private RetryListener retryListener;
    private CancelListener cancelListener;

    /**
     * インスタンスを生成する
     *
     * @param targetFragment ターゲットとなるフラグメント
     * @return インスタンス
     */
    static TermsErrorDialogFragment newInstance(Fragment targetFragment) {
        TermsErrorDialogFragment instance = new TermsErrorDialogFragment();
        // The arguments stay empty; the target fragment, set with request code 0, is the only
        // input.
        instance.setArguments(new Bundle());
        instance.setTargetFragment(targetFragment, 0);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting a target that lacks either interface throws ClassCastException here, when the
        // dialog is attached.
        retryListener = (RetryListener) getTargetFragment();
        cancelListener = (CancelListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A back press or outside tap dismisses the dialog without calling either listener.
        setCancelable(true); // 枠外はキャンセル可
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.seven_spot_title_terms_error)
                .setMessage(R.string.seven_spot_message_terms_error)
                .setPositiveButton(R.string.seven_spot_label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // リトライ
                        retryListener.onRetry();
                        // The listener runs before dismiss, so it acts while this dialog is still
                        // attached.
                        TermsErrorDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(R.string.seven_spot_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // キャンセル時の動作
                        cancelListener.onCancel();
                        TermsErrorDialogFragment.this.dismiss();
                    }
                })
                .create();
        return alert;
    }
}
