/*
 * Like ModalActivity, hosts one fragment built from the "fragmentClass" extra with the intent's
 * extras as its arguments. It also applies the "openAnim" and "closeAnim" extras to the fragment
 * transaction and to finish(). It can return a "goto" value to the caller before finishing. The
 * intent must carry extras.
 */
package jp.co.sellalix.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

public class ModalAnimationActivity extends BaseActivity {
	private int closeAnim;
	private int openAnim;

	@Override
	public void executeLogout() {
		super.executeLogout();
	}

	/**
	 * Sets RESULT_OK with the "goto" extra only for a non-null, non-empty value; otherwise it
	 * finishes without calling setResult.
	 */
	public void finishWithResult(String gotoActivity) {
		if (gotoActivity != null && !gotoActivity.isEmpty()) {
			Intent i = new Intent();
			i.putExtra("goto", gotoActivity);
			setResult(RESULT_OK, i);
		}
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, closeAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modal);
		closeAnim = getIntent().getExtras().getInt("closeAnim", 0);
		openAnim = getIntent().getExtras().getInt("openAnim", 0);

		if (savedInstanceState == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Fragment> clazz = (Class<? extends Fragment>)getIntent().getExtras().getSerializable("fragmentClass");
			Fragment fragment;
			try {
				fragment = clazz.newInstance();
				fragment.setArguments(getIntent().getExtras());
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// With a non-zero openAnim, closeAnim is also used as the fragment's exit
				// animation; with no open animation, the standard fragment-open transition is used
				// instead.
				if (openAnim != 0)
					ft.setCustomAnimations(openAnim, closeAnim);
				else
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

				ft.replace(R.id.mainContent, fragment, "ModalAnimationActivity");
				// Complete the changes added above
				ft.commit();
			} catch (InstantiationException | IllegalAccessException e) {
				Logger.logError(e);
				getSEJApplication().reportException(e);
			}
		}
	}
}
