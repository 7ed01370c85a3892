/*
 * Lets the user pick a birth date with three number pickers for year, month and day, shown in an
 * AlertDialog. newInstance stores a request code and a data bundle in the arguments, and onCreate
 * reads them back. onCreateDialog then fills the pickers either with year 1970, month 1, day 1 or
 * with the bundle's year, month and day keys. The picker listeners keep the day range matched to
 * the chosen month and year through getDaysInMonth. OK writes the three values into the bundle and
 * sends result 101 with it to the listener set by setListener; Cancel sends 100 with no bundle.
 */
package jp.co.sellalix.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.R;

public class BirthdayDialogFragment extends DialogFragment {

    /**
     * Receives both button results; while it is null the buttons only close the dialog and the
     * bundle is left unchanged.
     */
    private ActivityResultCallback listener;
    private int requestCode;
    private Bundle dataBundle;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    /**
     * The target is registered only when non-null and is not turned into the listener here, so
     * setListener is still needed. onCreateDialog reads the data bundle without a null check, so
     * callers pass a non-null bundle, empty when there is no earlier choice.
     */
    public static BirthdayDialogFragment newInstance(Fragment target, int requestCode, Bundle data) {

        BirthdayDialogFragment fragment = new BirthdayDialogFragment();
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }

        Bundle args = new Bundle();
        args.putInt("request_code", requestCode);
        args.putBundle("data", data);
        fragment.setArguments(args);

        return fragment;
    }

    private int getPositiveResultCode() {
        return 101;
    }

    private int getNegativeResultCode() {
        return 100;
    }

    private String getDialogTag() {
        return "BirthdayDialogFragment";
    }

    public void showDialog(FragmentManager manager) {
        // The tag handed to show is ignored by the override below, which always uses getDialogTag.
        show(manager, getDialogTag());
    }

    public void setListener(ActivityResultCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getArguments().getInt("request_code");
        dataBundle = getArguments().getBundle("data");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = View.inflate(getContext(), R.layout.fragment_dialog_birthday, null);
        yearPicker = (NumberPicker) dialogView.findViewById(R.id.yearNumberPicker);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker = (NumberPicker) dialogView.findViewById(R.id.monthNumberPicker);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker = (NumberPicker) dialogView.findViewById(R.id.dayNumberPicker);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // 2月表示中に年が変わった場合、うるう年に合わせて日数を更新する
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only February's length depends on the year. Lowering the picker maximum also
                // lowers a day above it: day 29 in a leap year becomes 28 when the year moves to a
                // common year.
                if (monthPicker.getValue() == 2) {
                    dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), 2));

                }
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving from month 3 to month 4 sets the maximum to 30, so a chosen day 31 is
                // pulled down to 30.
                dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), picker.getValue()));
            }
        });

        // バンドルにデータがない場合、初期値を設定する
        if (dataBundle.getInt("year", -1) == -1) {
            // Ranges are set before values because NumberPicker clamps each value to its current
            // minimum and maximum; the day range here comes from whatever year and month the
            // pickers hold after that clamping.
            updatePickerRanges();
            yearPicker.setValue(1970);
            monthPicker.setValue(Calendar.JANUARY + 1);
            dayPicker.setValue(1);
        }
        else {
            // バンドルのデータをセットする
            updatePickerRanges();
            int year = dataBundle.getInt("year");
            int month = dataBundle.getInt("month");
            int day = dataBundle.getInt("day");

            yearPicker.setValue(year);
            monthPicker.setValue(month);
            // setValue does not fire the change listeners, so the day maximum for the restored
            // year and month is set by hand before the day; otherwise the day range would still
            // reflect the month held before restoring.
            dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            dayPicker.setValue(day);

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bundle is filled only when a listener will receive it.
                if (listener != null) {

                    // バンドルにデータセット
                    dataBundle.putInt("year", yearPicker.getValue());
                    dataBundle.putInt("month", monthPicker.getValue());
                    dataBundle.putInt("day", dayPicker.getValue());

                    listener.onResult(requestCode, getPositiveResultCode(), dataBundle);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResult(requestCode, getNegativeResultCode(), null);
                }

            }
        });
        
        builder.setView(dialogView);
        return builder.create();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Looks up the fixed tag rather than the one passed in, so a second call while this dialog
        // is attached does nothing.
        Fragment dialog = manager.findFragmentByTag(getDialogTag());
        if (dialog == null) {
            super.show(manager, getDialogTag());
        }
    }


    /**
     * month is 1-based and becomes Calendar's 0-based field. clear() drops today's fields first:
     * without it, a current day of 31 with the month set to February would roll the calendar into
     * March and report 31.
     */
    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void updatePickerRanges() {

        Calendar calendar = Calendar.getInstance();

        // 年
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        // The year range runs from 115 years before the current year up to the current year, 116
        // values in all, read from the device clock each time the dialog is built.
        yearPicker.setMinValue(calendar.get(Calendar.YEAR) - 114 - 1);

        // 月
        monthPicker.setMaxValue(12);
        monthPicker.setMinValue(1);

        // 日
        dayPicker.setMaxValue(getDaysInMonth(yearPicker.getValue(),
                monthPicker.getValue()));
        dayPicker.setMinValue(1);

    }


}
