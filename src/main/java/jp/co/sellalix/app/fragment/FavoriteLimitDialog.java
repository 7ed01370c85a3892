package jp.co.sellalix.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.sellalix.app.R;

/**
 * お気に入り登録上限ダイアログ.
 * The server refused a favourite because the member's limit is reached (ME_SFM_AE00001 and
 * similar message codes); OK only closes the dialog.
 */
public class FavoriteLimitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.favorite_limit_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
