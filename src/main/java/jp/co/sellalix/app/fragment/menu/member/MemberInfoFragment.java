/*
 * Shows the logged-in member's profile and sends each edit button to a web page through one SSO
 * URL. Each onResume starts a member-info refer request with this fragment as callback and shows
 * loading. onComplete passes the result to handleReferResult, which either logs out or saves it in
 * AppPrefs, reloads memberInfo and fills the views through populateMemberInfo; onError goes to
 * showError. Click handlers save a pending deep-link target (key or URL, screen name, clear-view
 * flag) in AppPrefs before opening the SSO URL. The host window is set secure while resumed and
 * cleared when the view is destroyed.
 */
package jp.co.sellalix.app.fragment.menu.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.api.listener.LogUtil;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import jp.co.sellalix.app.common.RoundedDrawables;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UtmUrlHelper;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.InputConfirmTextTwofaView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * ログイン・ユーザ情報の共通項目表示クラス クラス.
 */
public class MemberInfoFragment extends BaseFragment implements View.OnClickListener, OmniResultCallback {

	/**
	 * Joins the SSO host resource, the state API path resource and the query string. For example
	 * host "H", path "/P" and query "?a=1" give "H/P?a=1". A null context or query returns ""
	 * instead of throwing.
	 */
	public static String buildSsoUrl(Context context, String queryParam) {
		if (context == null || queryParam == null) {
			return "";
		}
		return context.getString(R.string.url_seven_pay_sso_host)
				+ context.getString(R.string.url_api_get_state) + queryParam;
	}

	/**
	 * Latest refer response, stored after each successful result.
	 */
	private AppMemberInfoReferOVO memberInfoOvo;
	/**
	 * Null until the first refer result arrives. It is then rebuilt from AppPrefs, and
	 * populateMemberInfo overwrites its fields from the response.
	 */
	private MemberInfo memberInfo;

	/**
	 * targetUrl, linkKey, url and queryParam are shared by onClick and the phone-button listener,
	 * and each click overwrites them.
	 */
	private String targetUrl;
	private String linkKey;
	private String url;
	private String queryParam;

	private String omniToken;
	private String unusedParam;

	private String utmParam;
	private Button buttonByPhone;
	private LinearLayout buttonByPhoneArea;
	private LinearLayout autoPhoneSettingArea;

	/**
	 * Callback path for a completed refer request. It either logs out or updates stored and
	 * displayed member data.
	 */
	public void handleReferResult(AppMemberInfoReferOVO ovo , MbaasException cause){
		Logger.logWithTag("AppMemberInfoReferOVO" , ovo);

		// When OmniRequest.isActiveStatus is true, the member is logged out and no view is
		// updated.
		if (OmniRequest.isActiveStatus(ovo)) {
			Logger.debug("The member is withdraw");
			logout();
		} else {

			// A detached fragment returns early, so hideLoading is not called and nothing is
			// stored.
			if (getActivity() == null) {
				return;
			}

			hideLoading();
			memberInfoOvo = ovo;

			// MemberInfo 作り直し
			SEJApplication app = getSEJApplication();
			// Saves first and then reads back, so memberInfo is the model AppPrefs builds from
			// this response rather than a stale one.
			AppPrefs.setMemberInfo(app, ovo);
			memberInfo = AppPrefs.getMemberInfo(app);

			populateMemberInfo(ovo); // レイアウトに項目を反映する
		}
	}

	/**
	 * Maps null to "" so the views and the TextUtils.isEmpty checks below see an empty value.
	 */
	private String nonNullString(String value) {
		return value == null ? "" : value;
	}

	/**
	 * レイアウトに項目を反映する.
	 * 
	 * @param ovo
	 *            会員情報参照OVO
	 */
	private void populateMemberInfo(AppMemberInfoReferOVO ovo) {
		// Without a view the method returns before writing any memberInfo field, so the model
		// keeps what AppPrefs built.
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		// member information
		memberInfo.id = nonNullString(ovo.getSevenAndIdMstInfo().getSevenAndId());
		memberInfo.password = nonNullString(ovo.getSevenAndIdMstInfo().getPassword());

		// The residence source depends on the registration type. If the app common info is null in
		// the other branch, prefecture keeps its value from AppPrefs.
		if (OmniRequest.isOmniRegistration(ovo)) {
			memberInfo.prefecture = nonNullString(ovo.getMemberBasicInfo().getAddressPrefectures());
			memberInfo.prefectureNo = nonNullString(ovo.getMemberBasicInfo().getAddressCd1());
		} else {
			if (ovo.getAppCmnInfoMstInfo() != null) {
				memberInfo.prefecture = nonNullString(ovo.getAppCmnInfoMstInfo().getResidenceName());
				memberInfo.prefectureNo = nonNullString(ovo.getAppCmnInfoMstInfo().getResidenceCd());
			}
		}
		memberInfo.birthDay = ovo.getMemberBasicInfo().getBirthday();
		memberInfo.nanacoNo = ovo.getNanacoMstInfo() == null ? "" : nonNullString(ovo.getNanacoMstInfo().getNanacoNo());
		memberInfo.gender = nonNullString(ovo.getMemberBasicInfo().getSexDivision());
		// The update timestamp is kept as its toString text.
		memberInfo.relationTblUpdateDT = nonNullString(ovo.getMemberBasicInfo().getRelationTblUpdateDT().toString());

		memberInfo.lastName = nonNullString(ovo.getMemberBasicInfo().getLastName());
		memberInfo.firstName = nonNullString(ovo.getMemberBasicInfo().getFirstName());

		memberInfo.authTelno = ovo.getMemberBasicInfo().getAuthTelno();
		memberInfo.loginTwoFactorAuthRequiredFlg = ovo.getMemberBasicInfo().getLoginTwoFactorAuthRequiredFlg();
		Logger.debug(getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.authTelno:" + memberInfo.authTelno);
		Logger.debug(getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.loginTwoFactorAuthRequiredFlg:" + memberInfo.loginTwoFactorAuthRequiredFlg);

		// 会員情報表示エリアを表示
		rootView.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
		// regular member
		if (memberInfo.isRegularMember()) {
			memberInfo.mailaddress = nonNullString(ovo.getMemberBasicInfo().getMailAddress1());
			// 7&iDメンバーのレイアウト表示
			rootView.findViewById(R.id.regularLayout).setVisibility(View.VISIBLE);
			// ライトメンバーのレイアウトを非表示
			rootView.findViewById(R.id.lightMailLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.lightPassLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.passView).setVisibility(View.GONE);

			// The ID row is hidden when the response has no ID. The row still gets memberInfo.id
			// ("") below.
			if(ovo.getSevenAndIdMstInfo().getSevenAndId() == null)
			{
				rootView.findViewById(R.id.idTextView).setVisibility(View.GONE);
			}

			// A login ID division of "2" drops the mail row's divider, sets a 20px bottom margin
			// on it and hides the password row.
			if (ovo.getMemberBasicInfo().getLoginIdDivision().equals("2")) {
				((InputConfirmTextTwofaView) rootView.findViewById(R.id.mailTextView)).setIsShowDivider(false);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.findViewById(R.id.mailTextView).getLayoutParams();
				params.bottomMargin = 20;
				rootView.findViewById(R.id.mailTextView).setLayoutParams(params);
				rootView.findViewById(R.id.passwordTextView).setVisibility(View.GONE);
			}

		} else {
			// Light member
			memberInfo.mailaddress = nonNullString(ovo.getMemberBasicInfo().getMailAddress1());
			// 7&iDメンバーのレイアウトを非表示
			rootView.findViewById(R.id.regularLayout).setVisibility(View.GONE);
			// ライトメンバーのレイアウト表示
			rootView.findViewById(R.id.lightMailLayout).setVisibility(View.VISIBLE);

			// Light members see the password rows unless the login ID division is "2", which
			// matches the regular-member rule above.
			if(!ovo.getMemberBasicInfo().getLoginIdDivision().equals("2")) {
				rootView.findViewById(R.id.lightPassLayout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.passView).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.lightPassLayout).setVisibility(View.GONE);
				rootView.findViewById(R.id.passView).setVisibility(View.GONE);
			}
		}

		// //////////////////////////
		// 会員ステータス共通
		// //////////////////////////
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.residenceTextView)).setTitle(getString(R.string.member_info_residence));

		// ID
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.idTextView)).setValue(memberInfo.id);
		// ログインIDかメールアドレスを設定
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.mailTextView)).setValue(memberInfo.mailaddress);
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.passwordTextView)).setValue("・・・・・・");
		// ログインIDかメールアドレスを設定 ライトメンバー
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.lightMailText)).setValue(memberInfo.mailaddress);
		// パスワードを設定 ライトメンバー
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.lightPassText)).setValue("・・・・・・");
		// 居住地
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.residenceTextView)).setValue(memberInfo.prefecture);
		// 生年月日
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.year_mouth_day_date_format1), Locale.getDefault());
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.birthTextView)).setValue(sdf.format(memberInfo.birthDay));
		// 性別
		switch (memberInfo.gender) {
		// Code "1" shows the male string and "2" the female string. Any other value, including ""
		// from a null field, falls to default.
		case "1":
			((InputConfirmTextTwofaView) rootView.findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_male));
			break;
		case "2":
			((InputConfirmTextTwofaView) rootView.findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_female));
			break;
		default:
			((InputConfirmTextTwofaView) rootView.findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_nothing));
			break;
		}

		// NANACOカード
		String nanacoNo = memberInfo.nanacoNo;
		// An empty card number hides the card layout and shows the no-card contents instead.
		if (TextUtils.isEmpty(nanacoNo)) {
			rootView.findViewById(R.id.nanacoLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);
		} else {
			// The card number display needs at least 16 characters, split into four groups of
			// four. For example "1234567890123456" shows as "1234 5678 9012 3456", and characters
			// past 16 are not shown.
			rootView.findViewById(R.id.nanacoLayout).setVisibility(View.VISIBLE);
			// InputValidator decides whether the no-card contents are hidden alongside a
			// registered card.
			if (InputValidator.isNanacoTwoFactorAuthRequired(nanacoNo, memberInfo == null ? null : memberInfo.getOVO())) {
				// 登録されている場合はnanacoカードのエリアのみ表示し、その他は非表示
				rootView.findViewById(R.id.noNanacoContents).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);
			}

			// nanacoカード番号
			((TextView) rootView.findViewById(R.id.noTextView)).setText(nanacoNo.substring(0, 4) + " " + nanacoNo.substring(4, 8) + " " + nanacoNo.substring(8, 12) + " "
					+ nanacoNo.substring(12, 16));
		}

		// A registered phone number swaps the register-button area for the settings area. This
		// method never swaps them back.
		if (!TextUtils.isEmpty(memberInfo.authTelno)) {
			buttonByPhoneArea.setVisibility(View.GONE);
			autoPhoneSettingArea.setVisibility(View.VISIBLE);
		}
		// 電話番号
		((InputConfirmTextTwofaView) rootView.findViewById(R.id.autoPhoneNumberText)).setValue(memberInfo.authTelno);
		// 二要素　ON/OFF
		if (memberInfo.loginTwoFactorAuthRequiredFlg != null && (memberInfo.loginTwoFactorAuthRequiredFlg.equals("1"))) {
			((InputConfirmTextTwofaView) rootView.findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_on));
		} else {
			((InputConfirmTextTwofaView) rootView.findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_off));
		}
	}

	/**
	 * Error path for the refer request. It logs the SDK request ID and the exception, then shows a
	 * dialog.
	 */
	public void showError(AppMemberInfoReferOVO response , MbaasException cause){
		Logger.debug("ReferAppMemberInfo.onError");

		String requestId = cause.getRequestId();
		Logger.logError("omniSDK Exception requestID: " + requestId);

		Logger.logError(cause);
		if (getActivity() == null) {
			return;
		}

		hideLoading();

		String message = ApiError.getErrorMessage(getActivity() , cause);
		// Errors that need a new login show a titled dialog that reports back to this fragment
		// with request code 294. All other errors show a simple dialog.
		if (ApiError.isReloginRequired(cause)) {
			CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(),
					message, false);
		} else {
			CommonDialogFactory.showSimpleError(getFragmentManager(), message);
		}
	}

	@Override
	public String getToolbarTitle() {
		return getString(R.string.title_member_info);
	}

	@Override
	public SEJToolbar.TitleType getTitleType() {
		return SEJToolbar.TitleType.TEXT;
	}

	@Override
	public SEJToolbar.ButtonType getRightButtonType() {
		return SEJToolbar.ButtonType.NONE;
	}

	/**
	 * The screen name depends on the stored member type. It is null when the app, the member info
	 * or a known type is missing.
	 */
	@Override
	protected String getTrackingScreenName() {
		SEJApplication app = getSEJApplication();
		MemberInfo info = app == null ? null : app.getMemberInfo();
		if (info == null)
			return null;

		if (info.isRegularMember()) {
			return getString(R.string.screen_name_user_info_omni7);
		} else if (info.isLightMember()) {
			return getString(R.string.screen_name_user_info);
		} else {
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each of the three handled request codes needs RESULT_OK and an attached activity before
		// OK is passed to the host activity. Any other code returns without doing anything.
		switch (requestCode) {
		case 208:
			if (resultCode != Activity.RESULT_OK || getActivity() == null) {
				return;
			}
			break;
		case 209:
			if (resultCode != Activity.RESULT_OK || getActivity() == null) {
				return;
			}
			break;
		case 200:
			Logger.debug("REQUEST_MODIFY_NANACO");
			Logger.debug("resultCode:" + resultCode);
			if (resultCode != Activity.RESULT_OK || getActivity() == null) {
				return;
			}
			break;
		default:
			return;
		}

		// メインに通知
		getActivity().setResult(Activity.RESULT_OK);
	}

	/**
	 * Every handled button opens the same SSO URL. Only the values saved in AppPrefs beforehand
	 * tell the next screen where to go.
	 */
	@Override
	public void onClick(View v) {
		SEJApplication app = getSEJApplication();
		// prop is fetched only when the app reports it has the property. Otherwise it stays null.
		AppProperty prop = (app != null && app.hasAppProperty()) ? getAppProperty() : null;

		if (!isNavEnabled()) {
			return;
		}
		// Without prop, only the two phone buttons continue, because they build their target from
		// string resources instead of prop.getLinkURL.
		if (prop == null && v.getId() != R.id.autoPhoneNumberButton && v.getId() != R.id.autoPhoneOnoffButton) {
			return;
		}
		// Navigation is disabled after the checks, so ignored clicks leave it enabled.
		disableNavTemporarily();

		queryParam = "?appid=YOUR_APP_ID" +
				"&" + "ksappcd=01" +
				"&" + "toparam=";

		url = buildSsoUrl(getContext(), queryParam);

		linkKey = null;
		switch (v.getId()) {
		// Both phone buttons save a full URL through setPreDeeplinkInfo, not
		// setPreDeeplinkInfoUrl, and return before the shared tail.
		case R.id.autoPhoneNumberButton:
			targetUrl = getContext().getString(R.string.url_seven_pay_sso_host) + getContext().getString(R.string.url_two_factor_button_by_phone_number);
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			AppPrefs.setPreDeeplinkInfo(getContext(), targetUrl);
			AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());
			openUrlDefault(this.url);
			return;
		case R.id.autoPhoneOnoffButton:
			targetUrl = getContext().getString(R.string.url_seven_pay_sso_host) + getContext().getString(R.string.url_two_factor_button_by_phone_on_off);
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			AppPrefs.setPreDeeplinkInfo(getContext(), targetUrl);
			AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());
			openUrlDefault(this.url);
			return;
		// The mail, light-mail and light-password buttons only set the key and clear-view flag,
		// then break to the shared tail, which saves the key and its link URL. None of them saves
		// a screen name.
		case R.id.mailModificationButton:
			linkKey = "omni7_change_login";
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);

			break;
		case R.id.residenceModificationButton:
			LogUtil.log("");

			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			// The key chosen depends on the member type in the memberInfo field.
			linkKey = memberInfo.isRegularMember() ? "omni7_change_userinfo" : "appuser_change_userinfo";
			AppPrefs.setPreDeeplinkInfo(getContext(), linkKey);
			String residenceUrl = prop.getLinkURL(getActivity(), linkKey);
			AppPrefs.setPreDeeplinkInfoUrl(getContext(), residenceUrl);
			AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());

			openUrlDefault(this.url);
			return;
		case R.id.nanacoModificationButton:
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			linkKey = memberInfo.isRegularMember() ? "omni7_change_nanaco" : "app_user_change_nanaco";
			AppPrefs.setPreDeeplinkInfo(getContext(), linkKey);
			String nanacoUrl = prop.getLinkURL(getActivity(), linkKey);
			AppPrefs.setPreDeeplinkInfoUrl(getContext(), nanacoUrl);
			AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());

			openUrlDefault(this.url);
			return;
		case R.id.lightMailButton:
			// app_user_change_mail
			linkKey = "appuser_change_mail";
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			break;
		case R.id.lightPassButton:
			// appuser_change_password
			linkKey = "appuser_change_password";
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			break;
		// This case also needs a stored app property. It reads the member type from the
		// application, and a null member gets the regular-member key.
		case R.id.nanacoTying:
			if (getActivity() == null || app == null) {
				return;
			}
			if (!app.hasStoredAppProperty()) {
				return;
			}

			MemberInfo mi = app.getMemberInfo();
			linkKey = mi != null && mi.isLightMember() ? "app_user_change_nanaco" : "omni7_change_nanaco";
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			AppPrefs.setPreDeeplinkInfo(getContext(), linkKey);
			String tyingUrl = prop.getLinkURL(getActivity(), linkKey);
			AppPrefs.setPreDeeplinkInfoUrl(getContext(), tyingUrl);
			AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getTrackingScreenName());

			openUrlDefault(this.url);
			return;
		// The unregister case saves key, flag and URL but no screen name.
		case R.id.secedeButton:
			linkKey = memberInfo.isRegularMember() ? "omni7_unregister" : "app_user_unregister";
			AppPrefs.setPreDeeplinkInfo(getContext(), linkKey);
			AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
			String unregisterUrl = prop.getLinkURL(getActivity(), linkKey);
			AppPrefs.setPreDeeplinkInfoUrl(getContext(), unregisterUrl);
			openUrlDefault(this.url);
			return;
		default:
			return;
		}
		// Shared tail for the cases that break out of the switch. It saves the key and the URL
		// that prop resolves for it.
		AppPrefs.setPreDeeplinkInfo(getContext(), linkKey);
		String linkUrl = prop.getLinkURL(getActivity(), linkKey);
		AppPrefs.setPreDeeplinkInfoUrl(getContext(), linkUrl);

		openUrlDefault(this.url);
	}

	@Override
	public void onComplete(Object o, MbaasException e) {
		// The result object is cast to the refer response type before it is handled.
		handleReferResult((AppMemberInfoReferOVO)o, e);
	}

	@Override
	public void onError(Object o, MbaasException e) {
		showError((AppMemberInfoReferOVO)o, e);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member_info, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the secure flag set in onResume.
		if (this.host != null)
			this.host.setSecure(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// メインに通知
		if (this.host != null) {
			this.host.setSecure(true);
		}

		// A new refer runs on every resume, so data changed on the web pages shows up when the
		// user returns. Loading stays visible until a result or error handler hides it.
		ReferMemberInfoRequest.create().refer(this);
		showLoading();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Binds every edit button to onClick. It also caches the phone areas that
		// populateMemberInfo uses, which must happen before a refer result arrives, and
		// onViewCreated does run before onResume.
		super.onViewCreated(view, savedInstanceState);

		// set listener
		view.findViewById(R.id.mailModificationButton).setOnClickListener(this);// Omni7登録情報変更
		view.findViewById(R.id.residenceModificationButton).setOnClickListener(this);// 居住地・性別・生年月日変更
		view.findViewById(R.id.nanacoModificationButton).setOnClickListener(this);// nanacoカード番号・登録日変更

		view.findViewById(R.id.autoPhoneNumberButton).setOnClickListener(this);// Omni7登録電話番号変更
		view.findViewById(R.id.autoPhoneOnoffButton).setOnClickListener(this);// OMNI7ログイン時の電話認証 
		view.findViewById(R.id.secedeButton).setOnClickListener(this); // Omni7退会
		view.findViewById(R.id.lightMailButton).setOnClickListener(this);// メールアドレス変更
		view.findViewById(R.id.lightPassButton).setOnClickListener(this);// パスワード変更
		view.findViewById(R.id.nanacoTying).setOnClickListener(this);// nanacoカード番号・登録日変更（ライト会員）
		
		Drawable drawable = RoundedDrawables.getMemberButtonBackground(getResources());
		view.findViewById(R.id.nanacoTying).setBackground(drawable);

		// 会員情報表示エリアを非表示
		view.findViewById(R.id.linearLayout).setVisibility(View.GONE);

		buttonByPhone = (Button) view.findViewById(R.id.buttonByPhone);
		buttonByPhoneArea = (LinearLayout) view.findViewById(R.id.buttonByPhoneArea);
		autoPhoneSettingArea = (LinearLayout) view.findViewById(R.id.autoPhoneSettingArea);

		// The phone-register button has its own listener. It saves the login token and a UTM query
		// into fields, saves the literal key "buttonByPhone" together with a target URL from
		// string resources, then opens the same SSO URL.
		buttonByPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNavEnabled()) {
					return;
				}
				disableNavTemporarily();
				Logger.debug(getClass().getSimpleName() + " test001 mButtonByPhone click");
				
				SEJApplication app = getSEJApplication();
				omniToken = app.getLoginToken();
				Logger.debug(getClass().getSimpleName() + " test001 TwoFactorAuthUrlCoordinate param mOmniToken:" + (omniToken == null ? null : "***"));

				// utm
				utmParam = UtmUrlHelper.buildDefaultQuery();
				Logger.debug(getClass().getSimpleName() + " test001 TwoFactorAuthUrlCoordinate param mUtmParam:" + utmParam);

				unusedParam = "";
				
				if (app != null && app.hasAppProperty()) {
					getAppProperty();
				}
			
				queryParam = "?appid=YOUR_APP_ID"+
				                              "&"+"ksappcd=01"+
				                              "&"+"toparam=";
				
				url = buildSsoUrl(getContext(), queryParam);
				
				AppPrefs.setPreDeeplinkInfo(getContext(), "buttonByPhone");
	
				linkKey = null;
	
				targetUrl = getContext().getString(R.string.url_seven_pay_sso_host) + getContext().getString(R.string.url_two_factor_button_by_phone);
				AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
				AppPrefs.setPreDeeplinkInfoUrl(getContext(), targetUrl);
				AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(),getTrackingScreenName());
				
				Logger.debug("pushed pickup: " + AppPrefs.getPreDeeplinkInfo(getContext()));

				openUrlDefault(url);
			}
		});
	}
}
