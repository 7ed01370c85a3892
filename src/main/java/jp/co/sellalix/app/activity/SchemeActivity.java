/*
 * Turns an incoming link into navigation and then finishes itself. handleIntent takes the URI from
 * the intent data, or, for push launches, from the "url" extra, and resolves it with
 * UrlUtils.resolveDeepLink. It stores the URI and action in SEJApplication and starts
 * SplashActivity or MainActivity, or hands the stored action to the running BaseActivity after a
 * short delay. The list of live activities comes from SEJApplication.getActivities().
 */
package jp.co.sellalix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;

public class SchemeActivity extends AppCompatActivity {
	/**
	 * Must be set before super.onCreate, because onCreate calls handleIntent, which reads this
	 * flag.
	 */
	protected boolean fromPush = false;

	/** 実行中のBaseActivityを取得 */
	protected BaseActivity findBaseActivity() {
		List<Activity> activities = ((SEJApplication)this.getApplication()).getActivities();
		if(activities.size() > 0) {
			for (int i = activities.size()-1; i >= 0; i--) {
				Activity activity = activities.get(i);
				if(activity instanceof BaseActivity) {
					return (BaseActivity)activity;
				}
			}
		}
		return (null);
	}

	/** 実行中のMainActivityを取得 */
	protected MainActivity findMainActivity() {
		List<Activity> activities = ((SEJApplication)this.getApplication()).getActivities();
		if(activities.size() > 0) {
			for (Activity activity: activities) {
				if (activity instanceof MainActivity) {
					return (MainActivity) activity;
				}
			}
		}
		return (null);
	}

	protected boolean isMainActivityRunning() {
		return (findMainActivity() != null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
	}

	/**
	 * The pending action is cleared only when handleLinkType returns true; otherwise it stays
	 * stored in SEJApplication.
	 */
	private void dispatchToBaseActivity(SEJApplication sEJApplication) {
		// 実行中のBaseActivityにリンクを処理させる
		BaseActivity baseActivity = findBaseActivity();
		if (baseActivity != null && baseActivity.handleLinkType()) {
			sEJApplication.clearPendingDeepLinkAction();
		}
	}

	private void dispatchToBaseActivityDelayed(final SEJApplication sEJApplication) {
		BaseActivity baseActivity = findBaseActivity();
		if (baseActivity != null && baseActivity.handleLinkType()) {
			sEJApplication.clearPendingDeepLinkAction();
		}
	}

	protected void handleIntent() {
		Intent intent = getIntent();
		SEJApplication sEJApplication = (SEJApplication)getApplication();
		Uri uri;
		if (!fromPush) {
			// Relaunches from history get a null URI, so an old link is not replayed.
			uri = (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)? intent.getData(): null;
		}
		else if (intent != null && intent.hasExtra("url") && intent.getStringExtra("url") != null) {
			// プッシュ通知リンク
			try {
				// Any parse or reporting exception leaves uri null, which is then resolved like a
				// launch with no link.
				uri = Uri.parse(intent.getStringExtra("url"));
				if (isMainActivityRunning()) {
					sEJApplication.sendGaHitOrScreen(getString(R.string.event_category_push_notify),
							getString(R.string.event_action_link),
							getString(R.string.event_label_format1,uri.toString()));
				}
			}
			catch (Exception e) {
				Logger.logError(e);
				uri = null;
			}
		}
		else {
			uri = null;
		}

		UrlUtils.DeepLinkAction action = UrlUtils.resolveDeepLink(getResources(), uri);
		switch (action) {
			case None:
				// Inside this case, the condition means a push whose URL resolved to no deep link,
				// so the extra at 593 is always set.
				if (fromPush && uri != null) {
					sEJApplication.setPendingDeepLinkAction(null);
					String scheme = uri.getScheme();
					// Only http and https URLs are kept as the push URL.
					if (!TextUtils.isEmpty(scheme) && (scheme.equals("http") || scheme.equals("https"))) {
						sEJApplication.setPushUrl(uri.toString());
					}
					SEJApplication.PushType pushType = (intent != null && intent.hasExtra("pushtype"))? (SEJApplication.PushType)intent.getSerializableExtra("pushtype"): null;
					Logger.logInfo("push notify by " + (pushType != null? pushType: SEJApplication.PushType.Popinfo) + " url= " + uri.toString());

					// 通知をクリア
					PopinfoUiUtils.clearNotification(sEJApplication);

					Intent newIntent = new Intent();
					// SplashActivity is chosen when MainActivity is not running, on first run, or
					// when getPopinfoId() is null; the same test is repeated at 629.
					if (!isMainActivityRunning() || AppPreferences.isFirstExe(this.getApplicationContext()) || sEJApplication.getPopinfoId() == null) {
						newIntent.setClass(this.getApplicationContext(), SplashActivity.class);
						if (fromPush) {
							newIntent.putExtra("keySendGAPush", uri.toString());			// スプラッシュに遷移してGA連携
						}
						startActivity(newIntent);
					}
					else {
						newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						newIntent.setClass(this.getApplicationContext(), MainActivity.class);
						startActivity(newIntent);
					}
				}
				break;

			default: {
				// Stored before any activity is started, so the activity that starts can read the
				// URI and pending action.
				sEJApplication.setDeepLinkUri(uri);						// 深いリンクの処理を行う
				sEJApplication.setPendingDeepLinkAction(action);
				sEJApplication.setReferrerCode(uri.getPath());

				// GA送信
				String targetUri = null;
				// Hits are sent only for CouponDetail and OpenPayPay, and only while the login
				// token is null.
				switch (action) {
					case CouponDetail:
						if (sEJApplication.getLoginToken() == null) {
							sEJApplication.sendGaHitOrScreen(getString(R.string.event_category_coupon_link), getString(R.string.event_action_coupon_detail), uri.getQueryParameter("coupon_id"));
						}
						break;
					case OpenPayPay:
						if (sEJApplication.getLoginToken() == null) {
							sEJApplication.sendGaHitOrScreen(getString(R.string.event_category_paypay_link), getString(R.string.event_action_paypay_app), getString(R.string.event_label_other));
						}
						break;
				}
				if (uri != null) {
					targetUri = uri.toString();
				}

				Intent newIntent = new Intent();
				if (!isMainActivityRunning() || AppPreferences.isFirstExe(this.getApplicationContext()) || sEJApplication.getPopinfoId() == null) {
					newIntent.setClass(this.getApplicationContext(), SplashActivity.class);
					if (fromPush) {
						newIntent.putExtra("keySendGAPush", targetUri);			// スプラッシュに遷移してGA連携
					}
					startActivity(newIntent);
				}
				else {
					switch (action) {
						case Oidc7Now:
						case OidcRegister:
						case OidcIyns:
						case OidcState:
						case OidcSso:
						case TopicsLink:
							// Posted 100 ms later on this thread's looper; the runnable still
							// fires after finish() below has closed this activity.
							new Handler().postDelayed(()->dispatchToBaseActivity(sEJApplication), 100);
							break;

						case LineLink:
						case Nanaco:
							if (sEJApplication.getLoginToken() == null) {
								// Without a login token, these actions trigger logout instead of
								// being dispatched.
								sEJApplication.logout(this, true);
							}
							else {
								// 少し待ってから処理させる
								new Handler().postDelayed(()->dispatchToBaseActivityDelayed(sEJApplication), 100);
							}
							break;

						case OpenPayPay:
						case CouponDetail:
						case LotCampaignDetail:
							if (sEJApplication.getLoginToken() == null) {
								sEJApplication.logout(this, true);
							}
							else {
								// CLEAR_TOP brings the existing MainActivity to the top, and the
								// "TargetUri" extra carries the link to it.
								newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newIntent.setClass(this.getApplicationContext(), MainActivity.class);
								newIntent.putExtra("TargetUri", targetUri);
								startActivity(newIntent);
							}
							break;

						default:
							newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							newIntent.setClass(this.getApplicationContext(), MainActivity.class);
							newIntent.putExtra("TargetUri", targetUri);
							startActivity(newIntent);
							break;
					}
				}
			}
			break;
		}
		// Runs on every path, so this activity never stays on screen.
		finish();
	}
}
