/*
 * Shows a message and a toolbar for one of two opt-out states. In onResume the whole intent data
 * string is compared with the two button label strings to pick the state. A match sets the
 * message, screen name and toolbar title, then reports the screen name. Any other data shows "url
 * not found." and leaves the toolbar unconfigured.
 */
package jp.co.sellalix.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.view.SEJToolbar;

public class OptoutChangeActivity extends BaseActivity {

    private TextView messageView;
    private SEJToolbar toolbar;

    private String screenName;
    private String toolbarTitle;

    private String stopButtonLabel;
    private String resumeButtonLabel;

    /**
     * Reads toolbarTitle, so it must only run after onResume has set it.
     */
    private void setupToolbar() {
        toolbar.setTitleContent(SEJToolbar.TitleType.TEXT, toolbarTitle);
	    toolbar.setLeftButton(SEJToolbar.ButtonType.CLOSE,"");
	    toolbar.setLeftButtonListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    finish();
		    }
	    });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_optout_change);
        messageView = findViewById(R.id.firebase_changed_text);
		toolbar = findViewById(R.id.toolbar);

		// The labels are loaded once here and compared in onResume against the data URI.
		stopButtonLabel = getString(R.string.web_button_optout_stop);
		resumeButtonLabel = getString(R.string.web_button_optout_resume);
	}

	@Override
	protected void onResume(){
		super.onResume();

		Uri uri = getIntent().getData();
		// Without data, nothing is set and the toolbar is left unconfigured.
		if(uri == null){
			return;
		}
		String stringURI = uri.toString();
		Logger.logInfo("stringURI："+stringURI);

		String contents;
		// The full URI string must equal the label exactly. A match runs on every resume, so the
		// screen name is sent again each time the activity comes back to the foreground.
		if(stringURI.equals(stopButtonLabel)){
			contents = getString(R.string.detail_url_optout_stop);
			screenName = getString(R.string.screen_name_optout_stop);
			toolbarTitle = getString(R.string.title_optout_stop);
		}else if(stringURI.equals(resumeButtonLabel)){
			contents = getString(R.string.detail_url_optout_resume);
			screenName = getString(R.string.screen_name_optout_resume);
			toolbarTitle = getString(R.string.title_optout_resume);
		}else {
			contents = "url not found.";
			messageView.setText(contents);
			return;
		}

        messageView.setText(contents);
        setupToolbar();
        getSEJApplication().sendScreenName(screenName);
		Logger.logInfo("screenName："+screenName);
		return;
	}
}
