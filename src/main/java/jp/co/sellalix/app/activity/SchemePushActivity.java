/*
 * Sets fromPush before SchemeActivity.onCreate, so handleIntent reads its URI from the "url"
 * extra.
 */
package jp.co.sellalix.app.activity;

import android.os.Bundle;

// プッシュ通知専用

public class SchemePushActivity extends SchemeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fromPush = true;
		super.onCreate(savedInstanceState);
	}
}
