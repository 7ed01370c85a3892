/*
 * Shows a birthday picker built from three NumberPickers for year, month and day, inside an
 * AlertDialog. newInstance packs the request code and a caller bundle into the arguments, and
 * onCreate reads them back. onCreateDialog then sets the picker ranges, starts the pickers at the
 * bundle's date or a default date, and keeps the day picker's maximum in step with the selected
 * month and year. OK writes the chosen date back into that same bundle and hands it to the
 * listener. Cancel reports with a null bundle. Nothing is reported until setListener has supplied
 * a listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import jp.co.sellalix.app.R;

public class BirthdayDialogFragment extends DialogFragment {
    // ----------------------------
    // Constants
    // ----------------------------
    public static final String TAG_NAME = "BirthdayDialogFragment";

    /**
     * Result code passed to the listener when the negative button is pressed; the bundle argument
     * is then null.
     */
    public static final int CANCEL_CODE = 100;

    /**
     * Result code passed to the listener when the positive button is pressed, together with the
     * bundle holding the chosen date.
     */
    public static final int OK_CODE = 101;

    /**
     * 引数のキー
     */
    private static final String KEY_REQUEST_CODE = "request_code";

    /**
     * Argument key for the caller's bundle, which carries the optional starting date in and the
     * chosen date out.
     */
    private static final String KEY_DATA = "data";

    // ----------------------------
    // Member Fields
    // ----------------------------
    private int requestCode;

    /**
     * Set only through setListener; while it is null, button presses close the dialog without
     * reporting anything.
     */
    private ActivityResultCallback listener;

    private NumberPicker yearPicker;

    private NumberPicker monthPicker;

    private NumberPicker dayPicker;

    /**
     * The caller's bundle from the arguments. It is read for the "year", "month" and "day" start
     * values, and the positive button overwrites those keys in place.
     */
    private Bundle data;

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based field. clear() resets every
     * other field, so day-of-month starts at 1 and today's date cannot roll the month forward. For
     * example, year Y and month 2 give 29 when Y is a leap year and 28 otherwise.
     */
    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds the fragment. The target fragment is set only when one is given, and the request code
     * is also stored in the arguments. onCreateDialog reads the bundle without a null check, so
     * callers must pass a non-null bundle, even an empty one.
     */
    public static BirthdayDialogFragment newInstance(Fragment targetFragment, int requestCode, Bundle bundle)
    {
        BirthdayDialogFragment dialog = new BirthdayDialogFragment();
        if (targetFragment != null)
        {
            dialog.setTargetFragment(targetFragment, requestCode);
        }
        Bundle args = new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putBundle(KEY_DATA, bundle);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 生年月日ピッカーの初期化処理.
     */
    private void initPickers()
    {
        Calendar calendar = Calendar.getInstance();

        // 年ピッカーの設定
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        // Years run from the current year back 115 years. The maximum is set before the minimum,
        // so a fresh picker's value is raised to the lowest year.
        yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 115);

        // 月ピッカーの設定
        monthPicker.setMaxValue(12);
        // Months run from 1 to 12, which is the 1-based numbering getDaysInMonth expects.
        monthPicker.setMinValue(1);

        // 日ピッカーの設定
        dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        // The day maximum is computed from the pickers' current values. Right after the range
        // setup these are the lowest year and month 1, so it starts at 31. Callers that then
        // change the month must recompute it.
        dayPicker.setMinValue(1);
    }

    // ----------------------------
    // Override Methods
    // ----------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The request code and bundle come only from the arguments set in newInstance, so a
        // fragment created any other way has no arguments to read here.
        this.requestCode = getArguments().getInt(KEY_REQUEST_CODE);
        this.data = getArguments().getBundle(KEY_DATA);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // 誕生日ダイアログの View を生成
        View dialogView = View.inflate(getContext(), R.layout.fragment_dialog_birthday, null);

        // NumberPicker の取得
        yearPicker = (NumberPicker) dialogView.findViewById(R.id.yearNumberPicker);
        // Disable NumberPicker software keypad
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker = (NumberPicker) dialogView.findViewById(R.id.monthNumberPicker);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker = (NumberPicker) dialogView.findViewById(R.id.dayNumberPicker);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Only February's length depends on the year, so a year change updates the day maximum
        // only while month 2 is selected. NumberPicker lowers a current value that is above the
        // new maximum.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (monthPicker.getValue() == 2) {
                    dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), 2));
                }
            }
        });
        // Any month change recomputes the day maximum for the current year. For example, moving
        // from month 1 with day 31 to month 4 lowers the maximum to 30, and the day picker drops
        // to 30.
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), numberPicker.getValue()));
            }
        });

        // A missing "year" key reads as -1, the same as an explicit -1, and selects the default
        // start date.
        if (data.getInt("year", -1)== -1) {
            initPickers();

            // デフォルトの日付を指定する
            yearPicker.setValue(1970);
            // Month 1 matches the 31-day maximum that initPickers computed, so day 1 needs no
            // recompute.
            monthPicker.setValue(1);
            dayPicker.setValue(1);
        } else {
            initPickers();

            int defaultYear = data.getInt("year");
            int defaultMonth = data.getInt("month");
            int defaultDay = data.getInt("day");
            // デフォルトの日付を指定する
            yearPicker.setValue(defaultYear);
            monthPicker.setValue(defaultMonth);
            // The maximum must be raised for the stored month before setValue. Otherwise a stored
            // day such as 31 would be clamped to the month 1 maximum computed in initPickers, or
            // to a shorter month.
            dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            dayPicker.setValue(defaultDay);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Overwrites "year", "month" and "day" in the shared bundle and passes that same bundle to
        // the listener with OK_CODE and the original request code.
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    data.putInt("year", yearPicker.getValue());
                    data.putInt("month", monthPicker.getValue());
                    data.putInt("day", dayPicker.getValue());
                    listener.onResult(requestCode, getOkCode(), data);
                }
            }
        });
        // Reports CANCEL_CODE with a null bundle, so the listener cannot read a date on cancel.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResult(requestCode, getCancelCode(), null);
                }
            }
        });
        builder.setView(dialogView);
        return builder.create();

    }

    // ----------------------------
    // Public Methods
    // ----------------------------

    /**
     * Activity callback
     * @param listener
     */
    public void setListener(final ActivityResultCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Ignores the tag parameter and always uses TAG_NAME. A second birthday dialog is not
        // shown while one with that tag is already registered in the manager.
        if (fm.findFragmentByTag(getTagName()) == null) {
            super.show(fm, getTagName());
        }
    }

    /**
     * Convenience entry point; it routes through the guarded show so duplicates are skipped.
     */
    public void showDialog(FragmentManager fm) {
        show(fm, getTagName());
    }

    // ----------------------------
    // Getter, Setter Methods
    // ----------------------------
    private String getTagName()
    {
        return TAG_NAME;
    }

    private int getCancelCode()
    {
        return CANCEL_CODE;
    }

    private int getOkCode()
    {
        return OK_CODE;
    }
}
