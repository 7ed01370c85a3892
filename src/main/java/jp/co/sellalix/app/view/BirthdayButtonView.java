/*
 * Button that shows a birthday and opens BirthdayDialogFragment on a click, using request code 100
 * and the current birthday bundle. When the dialog returns result 101, onResult formats the chosen
 * date with the date format string resource in Locale.JAPAN, keeps the returned bundle, and
 * notifies the listener. The bundle holds year, month and day with a 1-based month, which is
 * turned into Calendar's 0-based month each time a date is built. setFragmentManager and
 * setListener must be called before a click or a result, or the click does nothing and a result
 * throws a NullPointerException.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import jp.co.sellalix.app.R;
import app.dialog.ActivityResultCallback;
import app.dialog.BirthdayDialogFragment;

public class BirthdayButtonView extends AppCompatButton implements View.OnClickListener, ActivityResultCallback {

	private FragmentManager fragmentManager;

	private BirthdayListener listener;

    private Fragment fragment;
	/**
	 * Holds "year", "month" (1-based) and "day"; it is passed to the dialog as the starting value
	 * and replaced by the bundle the dialog returns.
	 */
	private Bundle birthdayBundle;
	private String dateFormat;

public interface BirthdayListener {
		void onBirthdayChanged();
	}

	public BirthdayButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BirthdayButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(this);
		birthdayBundle = new Bundle();
		dateFormat = context.getString(R.string.year_mouth_day_date_format1);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Bundle b) {
		// 100: request code of the date dialog, 101: a date was returned
		if (requestCode == 100 && resultCode == 101) {
			int y = b.getInt("year");
			int m = b.getInt("month");
			int d = b.getInt("day");
			// GregorianCalendar months count from 0, so month 4 from the dialog becomes
			// Calendar.APRIL (3).
			java.util.Date date = new GregorianCalendar(y, m - 1, d).getTime();
			setText(new SimpleDateFormat(dateFormat, Locale.JAPAN).format(date));
			setTextColor(getResources().getColor(R.color.textColor));
			birthdayBundle = b;
			// The listener is called without a null check.
			listener.onBirthdayChanged();
		}
	}

	public boolean hasBirthday() {
		// Bundle.getInt returns 0 for a missing key, so a new button, with its empty bundle,
		// reports no birthday.
		return birthdayBundle.getInt("day") != 0;
	}

	public void setBirthday(int y, int m, int d) {
		birthdayBundle.putInt("year", y);
		birthdayBundle.putInt("month", m);
		birthdayBundle.putInt("day", d);
		java.util.Date date = new GregorianCalendar(y, m - 1, d).getTime();
		// Unlike onResult, this sets only the text, not the text color, and does not call the
		// listener.
		setText(new SimpleDateFormat(dateFormat, Locale.JAPAN).format(date));
	}

	public Date getBirthday() {
		int y = birthdayBundle.getInt("year");
		int m = birthdayBundle.getInt("month");
		int d = birthdayBundle.getInt("day");
		// With no birthday set, all three values are 0 and the lenient calendar rolls them into
		// some date, so callers should check hasBirthday first.
		return new GregorianCalendar(y, m-1, d).getTime();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until setFragmentManager has been called.
		if (fragmentManager != null) {
            BirthdayDialogFragment dialog = BirthdayDialogFragment.newInstance(fragment, 100, birthdayBundle);
            dialog.setListener(this);
			dialog.showDialog(fragmentManager);
		}
	}
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setListener(BirthdayListener listener) {
		this.listener = listener;
	}
}
