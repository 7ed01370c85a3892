/*
 * Runs the first install screen: a tutorial video pager with buttons for registration, login,
 * guest use, password reset and the login guide. Creating it resets the login state. onCreate
 * drops any pending deep link and push URL, onActivityCreated logs out and stores a blank
 * ReAgreeVersion, and onViewCreated logs out of the PayPay SDK. Button clicks are throttled and
 * need a Popinfo ID. The guest button fetches the user rule version with request code 300, and
 * onResponseSuccess then routes to the agreement screen or to prefecture selection. Page changes
 * update pageIndex, which selects the tracking screen name.
 */
package jp.co.sellalix.app.fragment.install;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import app.api.member.GetUserRuleVersionTask;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.install.guest.PrefectureSelectFragment;
import jp.co.sellalix.app.fragment.install.member.LoginFragment;
import jp.co.sellalix.app.fragment.install.member.registration.MemberRegistMailInputFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.member.GetUserRuleVersionResponse;
import jp.co.sellalix.app.model.api.response.member.UserRuleVersionInfo;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.VideoPager;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.dalronex.android.ext.sdk.PayPay;
import jp.brarilix.library.BrariLix;

public class LoginModeSelectFragment extends BaseFragment
		implements View.OnClickListener, VideoPager.PageSelectListener {

	private VideoPager videoPager = null;
	private int pageIndex;

	/**
	 * Maps tutorial pages 0 to 3 to their screen names. Any other index gives null.
	 */
	@Override
	protected String getTrackingScreenName() {
		switch (pageIndex) {
			case 0:
				return getString(R.string.screen_name_tutorial1);
			case 1:
				return getString(R.string.screen_name_tutorial2);
			case 2:
				return getString(R.string.screen_name_tutorial3);
			case 3:
				return getString(R.string.screen_name_tutorial4);
			default:
				return null;
		}
	}

	@Override
	public String getToolbarTitle() {
		return null;
	}

	@Override
	public SEJToolbar.TitleType getTitleType() {
		return null;
	}

	@Override
	public SEJToolbar.ButtonType getRightButtonType() {
		return SEJToolbar.ButtonType.NONE;
	}

	/**
	 * The toolbar is hidden, so title and title type return null.
	 */
	@Override
	public boolean isToolbarEnabled() {
		return false;
	}

	/**
	 * Clears the token and the stored deep-link login info before a fresh login.
	 */
	private void clearLoginInfo() {
		AppPrefs.setOmniToken(getContext(), null);
		AppPrefs.removePreDeepLinkInfoPassword(getContext());
		AppPrefs.removePreDeeplinkInfoCellType(getContext());
		AppPrefs.removePreDeepLinkInfoSejAgreementVersion(getContext());
		AppPrefs.removePreDeepLinkInfoSevenIdVersion(getContext());
		AppPrefs.removePreDeeplinkInfoClearView(getContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Popinfo starts here because every button later requires a Popinfo ID.
		getSEJApplication().startPopinfo(getActivity());
		Logger.debug("run brariLixIdLogout");
		BrariLix.brariLixIdLogout(getActivity());
		AppPrefs.logout(getContext());
		// Overwrites any stored agreement version with a blank one so that a new login starts from
		// no agreement.
		saveAgreeVersion(new ReAgreeVersion());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SEJApplication app = getSEJApplication();
		// Clears the pending deep link and push URL so that neither is replayed after the next
		// login.
		app.setPendingDeepLinkAction(null);
		app.setPushUrl(null);

		pageIndex = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_mode_select, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		videoPager = view.findViewById(R.id.videoPager);
		videoPager.setListener(this);

		view.findViewById(R.id.memberRegistrationButton).setOnClickListener(this);
		view.findViewById(R.id.loginButton).setOnClickListener(this);
		view.findViewById(R.id.guestsButton).setOnClickListener(this);
		view.findViewById(R.id.passwordResetButton).setOnClickListener(this);
		view.findViewById(R.id.loginGuideButton).setOnClickListener(this);

		// PayPayログイン解除
		PayPay.INSTANCE.logout(getContext(), new PayPay.AuthenticationStatusListener() {
			// Only when the SDK reports a logout does this clear the stored link data and the
			// agreement flag that the agreement screen's link flow sets to true.
			@Override
			public void onResult(boolean result) {
				// ログアウト済みの場合
				if (result) {
					AppPrefs.clearPaypayData(getContext());
					getSEJApplication().setAgreementAccepted(false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null until onViewCreated, so resuming before the view exists skips playback.
		if(videoPager != null){
			videoPager.playCurrentVideo();
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores repeated taps while navigation is temporarily disabled.
		if (!isNavEnabled()) { return; }
		disableNavTemporarily();

		SEJApplication appState = getSEJApplication();
		if (appState == null) {
			return;
		} else if (appState.getPopinfoId() == null) {
			CommonDialogFactory.showMessageDialog(200, getFragmentManagerCompat(), getString(R.string.popinfoid_error_dialog));
			return;
		}

		Class newFragment = null;
		switch (v.getId()) {
			case R.id.memberRegistrationButton:
				disableNavTemporarily();
				SEJApplication.clearMemberInfo();
				newFragment = MemberRegistMailInputFragment.class;
				break;
			case R.id.loginButton:
				clearLoginInfo();
				newFragment = LoginFragment.class;
				break;
			case R.id.guestsButton:
				//ゲスト情報取得処理
				GetUserRuleVersionTask.create(getContext(), 300, Popinfo.getPopinfoId(getActivity()), this);
				return;
			case R.id.passwordResetButton:
				// The reset page URL is the API host string followed by the reset path string.
				String url = getString(R.string.url_api_host);
				url += (getString(R.string.url_password_reset));
				openInWebViewWithOptions(url, getString(R.string.screen_name_passreset), getTrackingScreenName(), null, false, false);
				return;
			case R.id.loginGuideButton:
				openUrlDefault(getAppProperty().getLinkURL(getActivity(), "sejapp_login_guide"));
				return;
			default:
				return;
		}
		// Only registration and login get here. The other buttons return earlier.
		startFragment(0, newFragment);
	}

	@Override
	public void onResponseSuccess(int requestCode, int statusCode, ResponseModel response) {
		super.onResponseSuccess(requestCode, statusCode, response);
		hideLoading();

		switch (requestCode) {
		case 300:
			// With no service info, loading is hidden and the screen stays put.
			if (response == null || response.getServiceInfo() == null) {
				return; }
			// Request code 300 belongs only to GetUserRuleVersionTask, so the cast matches that
			// response type.
			UserRuleVersionInfo userRuleVersionInfo = ((GetUserRuleVersionResponse)response).getServiceInfo();

			// 同意が必要なら規約同意画面、不要なら都道府県選択画面に遷移
			Class newFragment;
			Bundle args;
			// When consent is needed, the guest goes to the agreement screen with the rule
			// version. Otherwise the guest goes directly to prefecture selection with the same
			// version.
			if (userRuleVersionInfo.isNeedConsent()) {
			    newFragment = ContractAgreementFragment.class;
				args = ContractAgreementFragment.createGuestArguments(userRuleVersionInfo.getUseRuleVer());
			} else {
				newFragment = PrefectureSelectFragment.class;
				args = PrefectureSelectFragment.createArguments(userRuleVersionInfo.getUseRuleVer());
			}
			startFragmentWithArgs(0, newFragment, args);
			break;
		}
	}

	/**
	 * Stores the new page before sending the screen view, so the name matches that page. For
	 * example, position 2 sends the tutorial3 name.
	 */
	@Override
	public void onPageSelected(int position) {
		pageIndex = position;
		getSEJApplication().sendScreenView(getTrackingScreenName());
	}
}
