/*
 * Rewrites an incoming link's intent data into the app's own scheme before SchemeActivity handles
 * it. The second path segment chooses the target host. Three cases copy one query parameter across
 * when it is present. Unknown segments and paths that are too short fall back to the myseven host.
 * Intents relaunched from history keep their data unchanged.
 */
package jp.co.sellalix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;

public class AppLinksActivity extends SchemeActivity {
	void routeIntentUri() {

		// ユニバーサルリンクのみここで処理
		Intent intent = getIntent();
		// Relaunches from history are skipped here as well, which matches SchemeActivity, since it
		// ignores data for them anyway.
		if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			Uri uri = intent.getData();
			if (uri != null) {
				// uriの振り分け
				String[] paths = uri.getPath().split("/");
				String dir1 = null;
				if (paths.length > 2) {
                    dir1 = paths[2];
                    switch (dir1) {
					case "myseven":
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_myseven));
						break;
					case "line_link":
						Logger.logInfo("ユニバーサルリンク：line_link");
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_line_link));
						break;
					case "app_settings":
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_app_settings));
						break;
					case "lotcampaign_detail": {
						// Read before uri is replaced, because the rebuilt uri carries no query of
						// its own.
						String lottery_campaign_id = uri.getQueryParameter("lottery_campaign_id");
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_lotcampaign_detail));
						Uri.Builder b = uri.buildUpon();
						if (lottery_campaign_id != null) {
							b.appendQueryParameter("lottery_campaign_id", lottery_campaign_id);
						}
						uri = b.build();
						break;
					}
					case "coupon_detail": {
						String coupon_id = uri.getQueryParameter("coupon_id");
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_coupon_detail));
						Uri.Builder b = uri.buildUpon();
						if (coupon_id != null) {
							b.appendQueryParameter("coupon_id", coupon_id);
						}
						uri = b.build();
						break;
					}
					case "coupon_list":
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_coupon) + getString(R.string.url_scheme_path_list));
						break;
					case "pickup":
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_pickup));
						break;
					case "topics_link": {
						String url = uri.getQueryParameter("url");
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_topics_link));
						Uri.Builder b = uri.buildUpon();
						if (url != null) {
							b.appendQueryParameter("url", url);
						}
						uri = b.build();
						break;
					}
					case "paypay":
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_open_paypay));
						break;
					default:
						uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_myseven));
						break;
					}
				}
				else {
					uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_myseven));
				}
			}
			// When the intent had no data, uri stays null and the intent is left without data.
			intent.setData(uri);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because SchemeActivity.onCreate calls handleIntent,
		// which reads getIntent().getData().
		routeIntentUri();
		super.onCreate(savedInstanceState);
	}
}
