/*
 * Hosts one fragment whose class comes from the "fragmentClass" extra, gives it all of the
 * intent's extras as arguments, and plays the "closeAnim" exit animation on finish. The intent
 * must carry extras, because otherwise getExtras() returns null and onCreate fails.
 */
package jp.co.sellalix.app.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

public class ModalActivity extends BaseActivity {
	private int closeAnimation;

	@Override
	public void finish() {
		super.finish();
		// An enter animation of 0 means none; closeAnim is 0 when the extra is absent.
		overridePendingTransition(0, closeAnimation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modal);

		closeAnimation = getIntent().getExtras().getInt("closeAnim", 0);

		// On recreation the fragment manager restores the fragment itself, so a new instance is
		// created only on first launch and the restored one keeps its state.
		if (savedInstanceState == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Fragment> clazz = (Class<? extends Fragment>)getIntent().getExtras().getSerializable("fragmentClass");
			Fragment fragment;
			try {
				fragment = clazz.newInstance();
				fragment.setArguments(getIntent().getExtras());
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.mainContent, fragment, "ModalActivity");
				// Complete the changes added above
				ft.commit();			
			} catch (InstantiationException | IllegalAccessException e) {
				Logger.logError(e);
				getSEJApplication().reportException(e);
			}
		}
	}
}
