/*
 * Shows a non-cancelable dialog with one button for each entry of the prefectures_code and
 * prefectures_name resource arrays, which are matched by index. When a button is tapped, its code
 * goes to sendBackResult. That method sends a hit, passes the prefixed code and the name to the
 * target fragment as a PrefectureSelectedListener, and then dismisses the dialog. The close button
 * and onPause dismiss the dialog without passing any result.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;

/**
 * 都道府県リスト表示
  */
public class PrefectureDialogFragment extends DialogFragment {

	private TextView closeButton;

    /**
     * Set in onAttach from the target fragment, and stays null when no target fragment is set.
     */
    private PrefectureSelectedListener listener;

    /**
     * Parallel arrays filled in onCreateDialog, where the name for prefectureCodes[i] is
     * prefectureNames[i]; both stay null until the dialog has been created.
     */
    private String prefectureCodes[];
    private String prefectureNames[];

    /**
     * Searches prefectureCodes in order and returns the name at the matching index, or null for a
     * null or unknown code; index 0 is searched too, although no button is built for it.
     */
    private String findPrefectureName(String prefectureCode) {
        if (prefectureCode == null) return (null);

        for (int i = 0; i < prefectureCodes.length; i++) {
            if (prefectureCode.equals(prefectureCodes[i])) {
                return (prefectureNames[i]);
            }
        }

        return (null);
    }

    public static PrefectureDialogFragment newInstance(String title){

		PrefectureDialogFragment frag = new PrefectureDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return (frag);
	}

    public void sendBackResult(String code) {

		Logger.logInfo("sendBackResult start");

		// The reported code is "99" followed by the tapped code, so "13" becomes "9913"; the name
		// lookup below still uses the code without the prefix.
		String resultCode = "99" + code;

		((SEJApplication)getActivity().getApplication()).sendGaHitOrScreen(getString(R.string.event_category_products_list),
																		   getString(R.string.event_action_area_setting),
																		   resultCode);

		// Get the fragment of the call source
		PrefectureSelectedListener listener = (PrefectureSelectedListener)getTargetFragment();
		// The dialog is dismissed only when a target listener exists; with no target fragment it
		// stays open, although the hit has already been sent.
		if (listener != null) {
            listener.onPrefectureSelected(resultCode, findPrefectureName(code));
			dismiss();
		}
		else {
			Logger.logInfo("getTargetFragment is null");
		}
	}

	public interface PrefectureSelectedListener {
        void onPrefectureSelected(String prefectureCode, String prefectureName);
	}

	@Override
    public void onAttach(Context activity) {
		Logger.logInfo("onAttach start");
		super.onAttach(activity);
		// If the target does not implement PrefectureSelectedListener, the cast fails at attach
		// time, before any button can be tapped.
		Fragment targetFragment = getTargetFragment();
		try {
			if (targetFragment != null) {
				listener = (PrefectureSelectedListener) targetFragment;
			} else {
				Logger.logInfo("getTargetFragment()がnullです");
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("PrefectureDialogFragmentListenerをimplementしていません");
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View contentView = inflater.inflate(R.layout.view_prefecture_picker, null, false);

		//閉じるボタン
		closeButton = contentView.findViewById(R.id.prefecture_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SEJApplication) getActivity().getApplication()).schedulePendingScreen();
				dismiss();
			}
		});

        // The arrays are loaded here, so findPrefectureName only works once the dialog has been
        // created.
        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        prefectureNames = getResources().getStringArray(R.array.prefectures_name);
        FlexboxLayout layout = contentView.findViewById(R.id.prefecture_list);
        // Clears any views the layout already holds, so only the generated buttons remain.
        layout.removeAllViews();

        FlexboxLayout.LayoutParams paramsWrapWrap = null;
        int textSize = 13;
        float btWidth;
        float leftRightMargin;
        // density is pixels per dp; the sizes below are in dp and are multiplied by it. For
        // example, density 2.625 falls in the middle band, so a button is (int)(2.625*90)=236 px
        // wide with (int)(2.625*4)=10 px side margins.
        float scale = getContext().getResources().getDisplayMetrics().density;
        if (scale <= 2) {
            btWidth = 80;
            leftRightMargin = 2;
            textSize = 12;
        } else if (scale <= 3) {
            btWidth = 90;
            leftRightMargin = 4;
        } else {
            btWidth = 100;
            leftRightMargin = 4;
        }
        // Starts at 1, so the first entry of each array gets no button.
        for (int i = 1; i < prefectureCodes.length; i++) {
            String prefectureCode = prefectureCodes[i];
            String prefectureName = prefectureNames[i];

            paramsWrapWrap = new FlexboxLayout.LayoutParams((int)(scale*btWidth), FlexboxLayout.LayoutParams.WRAP_CONTENT);
            paramsWrapWrap.setMargins((int)(scale*leftRightMargin), (int)(scale*8), (int)(scale*leftRightMargin), (int)(scale*4));
            Button button = new Button(this.getContext());
            button.setTextSize(textSize);
            button.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
            button.setBackgroundResource(R.drawable.prefecture_button_background);
            button.setText(prefectureName);
            // The code is stored in the button's tag, so the same click handler shape serves every
            // button and reads the code back from the view.
            button.setTag(prefectureCode);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = (String)v.getTag();
                    sendBackResult(code);
                }
            });
            button.setLayoutParams(paramsWrapWrap);
            layout.addView(button);
        }

        // Back presses and outside taps do not close the dialog; only the close button, a
        // selection made while a listener exists, or onPause do.
        this.setCancelable(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(contentView);
		return (builder.create());
	}

	@Override
	public void onPause() {
        super.onPause();
		// スリープやシステムダイアログ、画面回転などでもdismissする
        dismiss();
    }
}
