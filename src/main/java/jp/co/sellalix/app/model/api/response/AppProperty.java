/*
 * Holds the app-wide configuration the server returns, filled by Gson through the @SerializedName
 * fields, and turns it into decisions for the rest of the app. Link keys in the links map resolve
 * to absolute URLs: relative paths get the API host prefixed, and URLs on SSO domains get tracking
 * parameters from UtmUrlHelper. WebView routing combines four domain and URL lists, and the
 * maintenance and update flags compare dotted version strings one segment at a time. Several
 * getters hand back a fresh default object when a section is absent, so callers can read it
 * without a null check. getLinkURL also writes the static ChatBotView.label on each call.
 */
package jp.co.sellalix.app.model.api.response;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.UtmUrlHelper;
import jp.co.sellalix.app.model.api.response.product.ProductGenre;
import jp.co.sellalix.app.view.ChatBotView;

/**
 * アプリプロパティレスポンスモデル
 */
public class AppProperty extends ResponseModel {
	/**
	 * String keys used to look up entries by name; SEVEN_ID_DOMAIN_URL is read by getSevenIdURL,
	 * and SEVEN_AI_APP_LIST_ANDROID makes getLinkURL skip its tracking parameters.
	 */
	public static final String SEVEN_ID_PASSWORD_REMINDER = "7id_password_reminder";
	public static final String SEVEN_ID_PRIVACY = "7id_privacy";
	public static final String SEVEN_ID_CONTRACT = "7id_contract";
	public static final String SEVEN_ID_CHANGE_USERINFO = "7id_change_userinfo";
	public static final String SEVEN_ID_APP_USER_CHANGE_USERINFO = "7id_app_user_change_userinfo";
	public static final String SEVEN_ID_APP_USER_CHANGE_PASSWORD = "7id_app_user_change_password";
	public static final String SEVEN_ID_APP_USER_CHANGE_MAIL = "7id_app_user_change_mail";
	public static final String SEVEN_ID_APP_USER_UNREGISTER = "7id_app_user_unregister";
	public static final String SEVEN_ID_STATE_ISSUE_URL = "7id_state_issue_url";
	public static final String SEVEN_ID_DOMAIN_URL = "7id_domain_url";
	public static final String NANACO_ABOUT = "nanaco_about";
	public static final String NANACO_HOWTO_CENTER = "nanaco_howto_center";
	public static final String PAYPAY_COVENANT = "paypay_covenant";
	public static final String PAYPAY_SERVICE = "paypay_service";
	public static final String PAYPAY_PRIVACY = "paypay_privacy";
	public static final String LINE_REGISTER = "line_register";
	public static final String LINE_OFFICIAL = "line_official";
	public static final String IS_DISPLAY_LINE = "is_display_line";
	public static final String CHARGE_SPOT = "charge_spot";
	public static final String MILE_ABOUT = "mile_about";
	public static final String LINE_ABOUT_REGISTER = "line_about_register";
	public static final String PET_RECYCLING = "environment_recycling";
	public static final String CONTACT_FORM = "contact_form";
	public static final String CHATBOT = "chatbot";
	public static final String NANACO_NET = "nanaco_net";
	public static final String LINE_ABOUT_LIFT = "line_about_lift";
	public static final String LINE_ABOUT_BLOCK = "line_about_block";
	/**
	 * Prefix test for absolute URLs; because it is only "http", values starting with "https" pass
	 * it too.
	 */
	private static final String START_URL = "http";
	public static final String FAVORITE = "sejapp_about_favorite";
	public static final String SEJAPP_ABOUT_BENEFIT_MYPAGE = "sejapp_about_benefit_mypage";
	public static final String SEJAPP_ABOUT_BENEFIT_MYSEVEN = "sejapp_about_benefit_myseven";
	public static final String ID_REMINDER = "sejapp_id_reminder";
	public static final String AUTO_LOGIN = "sejapp_auto_login";
	public static final String SEJAPP_ABOUT_BADGE = "sejapp_about_badge";
	public static final String SEJAPP_LOGIN_GUIDE = "sejapp_login_guide";
	public static final String OMNI7_TOP = "omni7_top";
	public static final String SEVEN_ID_OMNI7_UNREGISTER = "7id_omni7_unregister";
	public static final String SEVEN_ID_OMNI7_CHANGE_USERINFO = "7id_omni7_change_userinfo";
	public static final String SEVEN_ID_OMNI7_CHANGE_LOGIN = "7id_omni7_change_login";

	public static final String SEVEN_ELEVEN = "7eleven";
	public static final String SMARTPHONE_PREPAID = "smapre";
	public static final String INSTAGRAM = "instagram";
	public static final String TWITTER = "twitter";
	public static final String FACEBOOK = "facebook";

	public static final String RENTAL_BICYCLE_ANDROID = "bicycle_sharing";
	public static final String NANACO_LINK_APPEAL_LP = "nanaco_link_appeal_lp";
	public static final String NANACO_LINK_APPEAL_LP_ANDROID = "nanaco_link_appeal_lp_android";
	public static final String MAXRANK_REACH_CP_MYSEVEN = "maxrank_reach_cp_myseven";
	public static final String SEVEN_NET_SHOPPING = "7net_shopping";
	public static final String SEVEN_NET_SHOPPING_NEW = "7net_shopping_new";
	public static final String SEVEN_NOW = "7now";
	/**
	 * Same key value as SEVEN_NOW, so a lookup through either constant reads the same links entry.
	 */
	public static final String NET_CONVENI = "7now";
	public static final String SEVEN_NOW_ON = "7now_android_sso_on_url";
	public static final String SEVEN_NOW_OFF = "7now_android_sso_off_url";
	public static final String SEVEN_MEAL = "7meal";
	public static final String SMS = "new_sms";

	public static final String MAXRANK_REACH_CP_MYPAGE = "maxrank_reach_cp_mypage";

	public static final String SEVEN_AI_APP_LIST_ANDROID = "7&i_appli_list_android";
	public static final String SEVEN_ELEVEN_APP_LIST_ANDROID = "711_appli_list_android";
	private static final String HTTP = "http";

	public static final String ARBEIT_INFO = "arbeit_info";

	public static final String SURVEY_DOMAIN = "survey_domain";

	/**
	 * Compared with MaintenanceInfo.mode by getTargetMaintenanceInfo to choose which maintenance
	 * entry a flag, title or message comes from.
	 */
	private static final String MAINTENANCE_MODE_MAINTENANCE = "maintenance";
	private static final String MAINTENANCE_MODE_RECOMMEND_UPDATE = "recommend_update";
	private static final String MAINTENANCE_MODE_FORCE_UPDATE = "force_update";

	public static final String USER_GUIDE = "sejapp_user_guide_new";

	public static final String USER_APP_GUIDE = "sejapp_app_guide";

	public static final String OIDC_UNIVERSAL_LINK = "oidc_universal_link";

	public static final String ETHICAL_ABOUT = "ethical_about";

	public static final String CAMPAIGN_LIST_URL = "campaign_list_url";
	// microsite(SSO)
	public static final String IYNS_OFF = "iyns_android_sso_off_url";
	public static final String REGISTER_OFF = "register_android_sso_off_url";
	public static final String REGISTER_ON = "register_android_sso_on_url";
	public static final String IYNS_ON = "iyns_android_sso_on_url";

	public static final String SEVEN_ID_2FA_SET = "7id_2fa_set";

	public static final String SEVEN_ID_OMNI7_CHANGE_CREDIT = "7id_omni7_change_credit";
	public static final String SEVEN_ID_OMNI7_CHANGE_NANACO = "7id_omni7_change_nanaco";


	public static final String SEVEN_ID_APP_USER_CHANGE_CREDIT = "7id_app_user_change_credit";
	public static final String SEVEN_ID_APP_USER_CHANGE_NANACO = "7id_app_user_change_nanaco";

	public static final String SEVEN_ID_OMNI7_CHANGE_2FA = "7id_omni7_change_2fa";
	public static final String SEVEN_ID_OMNI7_CHANGE_2FA_ON_OFF = "7id_omni7_change_2fa_on_off";
	public static final String SEVEN_ID_OMNI7_CHANGE_2FA_PHONE_NUMBER = "7id_omni7_change_2fa_phone_number";

	public static final String SEVEN_ID_APP_USER_CHANGE_2FA = "7id_app_user_change_2fa";
	public static final String SEVEN_ID_APP_USER_CHANGE_2FA_ON_OFF = "7id_app_user_change_2fa_on_off";
	public static final String SEVEN_ID_APP_USER_CHANGE_2FA_PHONE_NUMBER = "7id_app_user_change_2fa_phone_number";

	public static final String BIO_APPEAL = "bio_appeal";
	public static final String BIO_REREGISTRATION = "bio_reregistration";

	//メンバー区分
	public static final String MEMBER_TYPE_LIGHT = "light";
	public static final String MEMBER_TYPE_REGULAR = "regular";
	public static final String MEMBER_TYPE_GUEST = "guest";
	public static final String OIDC_STATE_ISSUE_URL = "oidc_state_issue_url";

	public static final String USER_TERMS_LIST = "user_terms_list";
	public static final String SEVEN_ID_USER_TERMS_LIST = "7id_user_terms_list";

	public static final String SEVEN_GIFT = "gift";

	public static final String SEVEN_GIFT_DOMAIN = "gift_domain";

	public static final String SEVEN_MEAL_DOMAIN = "new_sms_domain";

	@SerializedName("links")
	private Map<String, Object> mLinks;

	@SerializedName("top_notice")
	private List<ImportantNotice> mTopNotices;

	@SerializedName("maintenance")
	private List<MaintenanceInfo> mMaintenances;
	@SerializedName("mypage_banner")
	private Map<String, Boolean> bmypage_banner;
	@SerializedName("ranking_genre_url")
	private UrlDefine mRankingGenreUrl;	// ランキング取得ジャンルURL情報
	/**
	 * A URL paired with a version string; checkTarget decides whether a given version is older
	 * than the one defined here, and getUrl resolves the URL against the API host.
	 */
	public class UrlDefine {
		@SerializedName("url")
		private String mUrl;
		@SerializedName("version")
		private String version;

		/**
		 * バージョン比較
		 *
		 * @param subject バージョン起点(単にバージョンとだけ表記しているのはこいつ)
		 * @param object  バージョン比較用
		 * @param index   比較文字列配列の番号(分割文字をまたいだ比較)
		 * @return 0         : subject(バージョン) = object
		 *         負の数     : subject(バージョン) < object
		 *         正の数     : subject(バージョン) > object
		 */
		private int compare(String[] subject, String[] object, int index) {
			// Both parts are first normalized by getStr, so a missing segment counts as "0" and
			// "007" becomes "7"; numeric parts are subtracted as ints (10 - 9 = 1), and any other
			// part falls back to lexicographic String comparison.
			String backVersion = getStr(subject, index);
			String comparisonVersion = getStr(object, index);
			if (InputValidator.isNumeric(backVersion) && InputValidator.isNumeric(comparisonVersion)) {
				return getInt(backVersion) - getInt(comparisonVersion);
			}
			return backVersion.compareTo(comparisonVersion);
		}

		/**
		 * Drops every non-digit before parsing, so "10a" gives 10; null, or a string with no
		 * digits, gives 0.
		 */
		private int getInt(String target) {
			if (target == null) {
				return 0;
			}
			String value = target.replaceAll("[^0-9]", "");
			if ("".equals(value)) {
				return 0;
			}
			return Integer.parseInt(value);
		}

		/**
		 * Returns "0" when the array is null, the index is past its end or the element is null,
		 * which lets versions of different lengths compare as if padded with zeros; otherwise the
		 * part is trimmed and stripped of leading zeros, and an all-zero part such as "000"
		 * collapses back to "0".
		 */
		private String getStr(String[] subject, int index) {
			String str = "0";
			if (subject != null
					&& index < subject.length && subject[index] != null) {
				str = subject[index].trim();
				while (str.startsWith("0")) {
					str = str.replaceFirst("0", "");
				}
				str = "".equals(str) ? "0" : str;
			}
			return str;
		}

		/**
		 * 対象バージョンかどうかチェック
		 *
		 * @param version バージョン
		 * @return true：定義バージョンより古い(定義バージョンが空の場合も含む), false：それ以外
		 */
		public boolean checkTarget(String version) {

			// An empty defined version marks every caller version as a target, before any
			// splitting happens.
			String backVersion = "";
			if("".equals(this.version)) {
				return true;
			}
			backVersion = version;

			// Splits on a literal dot; the regex needs the escape, because an unescaped dot would
			// match every character.
			String[] subjectVersion = backVersion.split("\\.");
			String[] updateVersion = this.version.split("\\.");

			// Loops up to the longer length so that "3.3" and "3.3.0" compare equal; the first
			// segment that differs decides. Example: the caller passes "3.9" and the defined
			// version is "3.10": segment 0 gives 0, segment 1 gives 9 - 10 = -1, so the result is
			// true.
			for(int i = 0, max = Math.max(subjectVersion.length, updateVersion.length); i<max; i++) {
				int result = compare(subjectVersion, updateVersion, i);
				if(result != 0) {
					return result < 0;
				}
			}
			// Equal versions are not a target here, whereas MaintenanceInfo.checkTarget returns
			// true on equality.
			return false;
		}
		/**
		 * Goes through addUrlHost, so a relative URL comes back with the API host prefixed and an
		 * absolute one comes back unchanged.
		 */
		public String getUrl(Context ctx) {
			return addUrlHost(ctx, mUrl);
		}
		public String getVersion() {
			return version;
		}
	}
	@SerializedName("products_genre_url")
	private UrlDefine mProductsGenreUrl;	// 商品一覧取得ジャンルURL情報
	@SerializedName("contents_layout")
	private UrlDefine mContentLayout;		// TOPコンテンツレイアウトURL

	@SerializedName("sejapp_guest_terms")
	private UrlDefine mSEJAppGuestTerms;	// セブンイレブンアプリゲスト用利用規約

	@SerializedName("7id_sejapp_terms")
	private UrlDefine mSevenIdSEJAppTerms;	// 7iDセブン-イレブンアプリ利用規約

	@SerializedName("paypay_terms")
	private UrlDefine mPayPayTerms;	// PayPay規約URL情報

	@SerializedName("badge_rank")
	private Map<String, Integer> mBadgeRankValues;

	@SerializedName("coupon_new_valid_date")
	private String mCouponNewValidDate;

	@SerializedName("mail_domain")
	private List<String> mMailDomains;

	@SerializedName("badge_hidden_image")
	private String mBadgeHiddenImage;

	@SerializedName("badge_hidden_name")
	private String mBadgeHiddenName;
	
	@SerializedName("sso_domain")
	private List<String> mSsoDomains;

	@SerializedName("news_contents")
	private List<NewsContent> mNewsContents;

	@SerializedName("pickup_contens")
	private List<PickupContent> mPickupContents;

	@SerializedName("nanaco_terms")
	private UrlDefine mNanacoTerms;

	@SerializedName("nanaco_privacy_policy")
	private UrlDefine mNanacoPrivacyPolicy;

	@SerializedName("mgm")
	private IntroductionCampaignProperty mIntroductionCampaign = null;
	@SerializedName("favorite")
	private FavoriteSetting mFavorite;
	@SerializedName("lgbtq")
	private LgbtqProperty mLgbtqProperty;

	@SerializedName("webview_allowed_domain")
	private List<String> mWebViewAllowedDomains;
	@SerializedName("webview_restricted_domain")
	private List<String> mWebViewRestrictedDomains;
	@SerializedName("webview_restricted_domain_whitelist")
	private List<String> mWebViewRestrictedDomainWhiteList;
	@SerializedName("webview_url_blacklist")
	private List<String> mWebViewUrlBlackList;
	@SerializedName("chatbot_webview")
	private ChatbotWebview mChatbotWebviewWebview = null;

	@SerializedName("products_detail_notice1")
	private UrlDefine mProductsDetailNotice1;
	@SerializedName("products_detail_notice2")
	private UrlDefine mProductsDetailNotice2;
	@SerializedName("products_list_notice")
	private UrlDefine mProductsListNotice;
	@SerializedName("products_genre")
	private List<ProductGenre> mProductsGenre;
	@SerializedName("okaimono_coupon_text")
	private String mOkaimonoCouponText;
	@SerializedName("slide_menu")
	private SlideMenuSetting mSlideMenuSetting;

	@SerializedName("products_wazuka_limit")
	private ProductsWazukaLimit mProductsWazukaLimit = null;

	@SerializedName("smc_message_icon")
	private String mSmcMessageIcon;

	/**
	 * Delegates with no second target; both overloads give a Boolean that can only be null if the
	 * stored value itself is null.
	 */
	public Boolean isMyPageBanner(Context ctx, String target) {
		return isMyPageBanner(ctx, target, null);
	}
	/**
	 * Scans the banner map for an entry whose key equals target and returns its value; a null
	 * target or no match gives false, and any exception during the scan, such as an absent map, is
	 * logged and also gives false.
	 */
	public Boolean isMyPageBanner(Context ctx, String target, String dTarget) {
		try {
			if (null != target) {
				for (Map.Entry<String,Boolean> entry : bmypage_banner.entrySet()) {
					if(null != entry) {
						if (entry.getKey().equals(target)) {
							return entry.getValue();
						}
					}
				}
			}
		} catch(Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
		return false;
	}
	/**
	 * Returns the raw entry as a string with no host prefix and no tracking parameters; null when
	 * the map or the key is missing.
	 */
	public String getLinkURL(String key) {
		if (mLinks != null) {
			Object link = mLinks.get(key);
			if (link != null) {
				return link.toString();
			}
		}
		return null;
	}
	/**
	 * Shortcut for the three-argument form with no subkey, so nested-map entries are not unpacked.
	 */
	public String getLinkURL(Context ctx, String key) {
		return getLinkURL(ctx, key, null);
	}
	/**
	 * Resolution order: read the entry, unpack the subkey when the entry is not an absolute URL,
	 * prefix the host, then add tracking parameters for SSO-domain URLs, except for the app-list
	 * key.
	 */
	public String getLinkURL(Context ctx, String key, String subkey) {
		String value = null;
		// A missing key or an empty value ends the lookup with null before any host or parameter
		// handling takes place.
		if(mLinks != null && mLinks.containsKey(key)) {
			value = mLinks.get(key).toString();
		}
		if(value == null || "".equals(value)) {
			return null;
		}
		// A value that does not start with "http" is treated as a nested map when a subkey is
		// given, and the subkey entry replaces it; without a subkey the value passes through as a
		// relative path.
		if(!value.startsWith(START_URL) && subkey != null) {
			if(mLinks != null && mLinks.containsKey(key)) {
				value = ((Map)mLinks.get(key)).get(subkey).toString();
			} else {
				value = null;
			}
		}
		// Absolute values pass through unchanged; a relative value such as "/a/b.html" becomes the
		// url_api_host string followed by "/a/b.html".
		String result = addUrlHost(ctx, value);

		// 自動リンクに自動的にクエリパラメータを付与している箇所
		// リンク対象のキーでパラメータ付与を変更します
		String nextKey = key;
		// Static state shared with ChatBotView: every resolution overwrites the label with the key
		// last looked up, whatever the key is.
		ChatBotView.label = nextKey;
		// Only SEVEN_AI_APP_LIST_ANDROID is kept free of added parameters; every other key goes
		// through the SSO check.
		switch (nextKey) {
			case SEVEN_AI_APP_LIST_ANDROID:
				break;
			default:
				// Parameters are added only when the host-prefixed result is a valid URL on a
				// listed SSO domain; other URLs are returned as addUrlHost produced them.
				if(isSsoDomainUrl(result) == true) {
					// The three UtmUrlHelper branches build the returned URL from value, the
					// string before host prefixing, and not from result.
					if(UtmUrlHelper.isBpcRenkeiUrl(result) == true) {
						//UTMタグの付与（BPCの場合のみ）
						result = UtmUrlHelper.addUtmParams(value);
					} else {
						//SSO対象ドメインのURLの場合はOmni7向けのアクセスログ用パラメータ付与を行う
						if(UtmUrlHelper.isOmni7AuthUrl(value)) {
							// Two kinds of SSO URL get different parameter sets: those
							// UtmUrlHelper.isOmni7AuthUrl accepts get 7iD access parameters, and
							// all others get the Omni7 parameters.
							result = UtmUrlHelper.appendAcc7idParams(value);
						}
						else {
							result = UtmUrlHelper.appendOmni7Params(value);
						}
					}
				}
				break;
		}

		return result;
	}
	/**
	 * Prefixes the API host only when target is longer than four characters, does not start with
	 * "http" and does not start with the app's own url_scheme string; null, short strings,
	 * absolute URLs and app-scheme links are returned unchanged. Static so that the inner classes
	 * can call it too.
	 */
	private static String addUrlHost(Context context, String target) {
		if (target != null && target.length() > START_URL.length() && !START_URL.equals(target.substring(0, START_URL.length()))
				&& !target.startsWith(context.getString(R.string.url_scheme))) {
			target = context.getString(R.string.url_api_host) + target;
		}
		return target;
	}


	/**
	 * Returns a new empty list instead of null, so callers can iterate the result directly.
	 */
	public List<ImportantNotice> getImportantNoticeList() {
		if (mTopNotices != null && !mTopNotices.isEmpty()) {
			return mTopNotices;
		}
		return new ArrayList<>();
	}

	public FavoriteSetting getFavorite() {
		return mFavorite;
	}

	/**
	 * Never null: without "lgbtq" in the property, a setting that is not cut over is returned.
	 */
	public LgbtqProperty getLgbtqProperty() {
		return mLgbtqProperty != null ? mLgbtqProperty : new LgbtqProperty();
	}

	/**
	 * 性別選択の切替設定。cutover が true になると会員情報画面で未選択時のメッセージを表示する.
	 */
	public static class LgbtqProperty {
		@SerializedName("cutover")
		boolean cutover = false;
		@SerializedName("unselect_message")
		String unselectMessage;
		public boolean isCutover() {
			return cutover;
		}
		public String getUnselectMessage() {
			return unselectMessage;
		}
	}

	/**
	 * maxNum starts at -1, and getFavorite itself returns null when the "favorite" section is
	 * absent.
	 */
	public static class FavoriteSetting {
		@SerializedName("max_num")
		int maxNum = -1;
		public int getMaxNum() {
			return maxNum;
		}
	}

	/**
	 * A top-of-screen notice; dates and URL are kept as raw strings and are not parsed here.
	 */
	public static class ImportantNotice implements Comparable<ImportantNotice> {
		@SerializedName("id")
		String id;
		@SerializedName("message")
		String message;
		@SerializedName("link_url")
		String linkUrl;
		@SerializedName("date_from")
		String dateFrom;
		@SerializedName("date_to")
		String dateTo;

		public String getId() {
			return id;
		}

		public String getMessage() {
			return message;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public String getDateFrom() {
			return dateFrom;
		}

		public String getDateTo() {
			return dateTo;
		}

		/**
		 * A notice counts as usable only when all five fields arrived; a missing link URL alone is
		 * enough to disable it.
		 */
		public boolean isEnable() {
			return (getId() != null && getDateFrom() != null && getMessage() != null
					&& getDateTo() != null && getLinkUrl() != null);
		}

		/**
		 * Orders by id as strings, so "10" sorts before "9".
		 */
		@Override
		public int compareTo(ImportantNotice another) {
			return id.compareTo(another.id);
		}
	}

	/**
	 * Returns the first entry whose mode matches, or null; callers must first make sure
	 * mMaintenances is non-null, because the loop dereferences it.
	 */
	private MaintenanceInfo getTargetMaintenanceInfo(String mode) {
		for(MaintenanceInfo info : mMaintenances) {
			if(info != null && mode.equals(info.mode)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * One maintenance or update notice from the server; execute switches it on, and
	 * upperLimitVersion limits which app versions it applies to. Its compare, getInt and getStr
	 * behave exactly like the ones in UrlDefine.
	 */
	private class MaintenanceInfo {
		@SerializedName("mode")
		String mode;
		@SerializedName("title")
		String title;
		@SerializedName("android_message")
		String message;
		@SerializedName("execute")
		boolean execute;
		@SerializedName("android_upper_limit_version")
		String upperLimitVersion;

		private int compare(String[] subject, String[] object, int index) {
			String backVersion = getStr(subject, index);
			String comparisonVersion = getStr(object, index);
			if (InputValidator.isNumeric(backVersion) && InputValidator.isNumeric(comparisonVersion)) {
				return getInt(backVersion) - getInt(comparisonVersion);
			}
			return backVersion.compareTo(comparisonVersion);
		}

		private int getInt(String target) {
			if (target == null) {
				return 0;
			}
			String value = target.replaceAll("[^0-9]", "");
			if ("".equals(value)) {
				return 0;
			}
			return Integer.parseInt(value);
		}

		private String getStr(String[] subject, int index) {
			String str = "0";
			if (subject != null
					&& index < subject.length && subject[index] != null) {
				str = subject[index].trim();
				while (str.startsWith("0")) {
					str = str.replaceFirst("0", "");
				}
				str = "".equals(str) ? "0" : str;
			}
			return str;
		}

		/**
		 * The version compared against the limit is the literal string on the next line, not a
		 * value read at run time.
		 */
		private boolean checkTarget() {
			if (!execute) {
				return false;
			}
			// アプリのバージョン
			String backVersion = "3.3.10";
			// A missing limit turns the notice off, and an empty limit applies it to every
			// version.
			if (upperLimitVersion == null) {
				return false;
			}
			if("".equals(upperLimitVersion)) {
				return true;
			}

			// Segments compare as in UrlDefine. Against the fixed "3.3.10": a limit of "3.4.0"
			// gives 3 - 4 = -1 at segment 1, so true; a limit of "3.3.9" gives 10 - 9 = 1 at
			// segment 2, so false.
			String[] subjectVersion = backVersion.split("\\.");
			String[] updateVersion = upperLimitVersion.split("\\.");

			for(int i = 0, max = Math.max(subjectVersion.length, updateVersion.length); i<max; i++) {
				int result = compare(subjectVersion, updateVersion, i);
				if(result != 0) {
					return result < 0;
				}
			}
			// Reached only when every segment is equal, so a version equal to the upper limit is
			// still a target.
			return true;
		}
	}

	public boolean isOnWebViewUrlBlackList(String targetUrl) {
		if (mWebViewUrlBlackList == null || mWebViewUrlBlackList.isEmpty()) {
			return false;
		}
		for (String url : mWebViewUrlBlackList) {
			if (!TextUtils.isEmpty(url) && targetUrl.contains(url)) {
				return true;
			}
		}
		return false;
	}

	private boolean isOnWebViewRestrictedDomainWhiteList(String targetUrl) {
		if (mWebViewRestrictedDomainWhiteList == null || mWebViewRestrictedDomainWhiteList.isEmpty()) {
			return false;
		}
		for (String url : mWebViewRestrictedDomainWhiteList) {
			if (!TextUtils.isEmpty(url) && targetUrl.startsWith(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no allowed domains at all this returns false, which makes
	 * shouldShowBrowserByWebViewRestricted send every URL to the external browser.
	 */
	private boolean isWebViewAllowedDomain(String host) {
		if (mWebViewAllowedDomains == null || mWebViewAllowedDomains.isEmpty()) {
			return false;
		}
		for (String allowedDomain : mWebViewAllowedDomains) {
			if (!TextUtils.isEmpty(allowedDomain) && isHostInDomain(host, allowedDomain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A leading dot means a suffix match only: "a.example.com" matches ".example.com" but
	 * "example.com" does not. Without the dot, an exact match or any subdomain matches, and
	 * "badexample.com" does not.
	 */
	private static boolean isHostInDomain(String host, String domain) {
		if (domain.startsWith(".")) {
			return host.endsWith(domain);
		}
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * Unlike the allowed-domain check, this uses a plain endsWith, so "example.com" also matches
	 * "badexample.com".
	 */
	private boolean isWebViewRestrictedDomain(String host) {
		if (mWebViewRestrictedDomains == null || mWebViewRestrictedDomains.isEmpty()) {
			return false;
		}
		for (String allowedDomain : mWebViewRestrictedDomains) {
			if (!TextUtils.isEmpty(allowedDomain) && host.endsWith(allowedDomain)) {
				return true;
			}
		}
		return false;
	}

	// WebViewではなく外部ブラウザで表示すべきURLかどうか判定する
	public boolean shouldShowBrowserByWebViewRestricted(String url) {

		Logger.logInfo("run WebViewRestrictedCheck");

		// Returns true for any of: no host, a blacklist hit, a host outside the allowed domains,
		// or a restricted host whose URL has no whitelist prefix. Example: a host that is allowed
		// and also restricted stays in the WebView only when the URL starts with a whitelist
		// entry.
		Uri uri = Uri.parse(url);
		// ホスト不明、BlackList該当、許可外ドメイン、ホワイトリストに載っていない制限ドメインのURLは外部ブラウザで表示する
		return uri.getHost() == null || isOnWebViewUrlBlackList(url) ||
				(!isWebViewAllowedDomain(uri.getHost()) || (isWebViewRestrictedDomain(uri.getHost()) && !isOnWebViewRestrictedDomainWhiteList(url)));
	}

	/**
	 * Each flag or text getter checks the list first, picks its mode's entry, then lets
	 * checkTarget or the stored field decide; force update, recommend update and maintenance are
	 * looked up independently.
	 */
	public boolean getForceUpdateFlg() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return false;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_FORCE_UPDATE);
		return maintenanceInfo != null && maintenanceInfo.checkTarget();
	}

	public boolean getRecommendUpdateFlg() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return false;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_RECOMMEND_UPDATE);
		return maintenanceInfo != null && maintenanceInfo.checkTarget();
	}

	public boolean getMaintenanceFlg() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return false;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_MAINTENANCE);
		return maintenanceInfo != null && maintenanceInfo.checkTarget();
	}

	/**
	 * Title and message are returned even when checkTarget would say the notice doesn't apply;
	 * callers pair them with the matching flag.
	 */
	public String getForceUpdateTitle() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_FORCE_UPDATE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.title;
	}

	public String getForceUpdateMessage() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_FORCE_UPDATE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.message;
	}

	public String getRecommendUpdateTitle() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_RECOMMEND_UPDATE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.title;
	}

	public String getRecommendUpdateMessage() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_RECOMMEND_UPDATE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.message;
	}

	public String getMaintenanceTitle() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_MAINTENANCE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.title;
	}

	public String getMaintenanceMessage() {
		if(mMaintenances == null || mMaintenances.size() == 0) {
			return null;
		}
		MaintenanceInfo maintenanceInfo = getTargetMaintenanceInfo(MAINTENANCE_MODE_MAINTENANCE);
		if(maintenanceInfo == null) {
			return null;
		}
		return maintenanceInfo.message;
	}

	public Map<String, Integer> getBadgeRankValues() {
		return mBadgeRankValues;
	}

	/**
	 * Returns the day count negated, for example "30" gives -30; a null or non-numeric value makes
	 * parseInt throw, and -90 is returned instead.
	 */
	public int getCouponNewValidDate() {
		int days;
		try {
			days = Integer.parseInt(mCouponNewValidDate);
		} catch (Exception e) {
			return -90;
		}
		return 0 - days;
	}

	public String getPayPayAgreementVersion() {

		// サーバから受け取ったURL定義が存在しない場合は null を返す
		return (mPayPayTerms == null) ? null : mPayPayTerms.getVersion();
	}

	/**
	 * A domain is returned only when exactly one is listed; zero, several or a missing list all
	 * give "".
	 */
	public String getMailDomain() {
		if (mMailDomains != null && mMailDomains.size() == 1) {
			return mMailDomains.get(0);
		}
		return "";
	}

	/**
	 * The image path is resolved against the API host the same way link URLs are.
	 */
	public String getBadgeHiddenImage(Context context) {
		return addUrlHost(context, mBadgeHiddenImage);
	}

	/**
	 * Never null, so the name can be shown directly.
	 */
	public String getBadgeHiddenName() {
		return mBadgeHiddenName == null ? "" : mBadgeHiddenName;
	}

	/**
	 * Malformed URLs fail URLUtil.isValidUrl and are rejected before parsing; the host then
	 * matches by the same domain rules as the WebView allow list.
	 */
	public boolean isSsoDomainUrl(String targetURL) {
		if (mSsoDomains == null || !URLUtil.isValidUrl(targetURL)) {
			return false;
		}
		Uri uri = Uri.parse(targetURL);
		for (String url : mSsoDomains) {
			if (!TextUtils.isEmpty(url) && isHostInDomain(uri.getHost(), url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds one URL string that starts as "" rather than null.
	 */
	public static class LinkWithLineIdProperty {
		@SerializedName("line_about_register")
		String _line_about_register = "";
		public String getline_about_registerUrl() {
			return _line_about_register;
		}

	}

	/**
	 * Referral campaign texts and URLs; getIntroductionCampaign returns an empty instance with all
	 * fields null when "mgm" is absent.
	 */
	public static class IntroductionCampaignProperty {
		@SerializedName("sharing_url")
		String sharingUrl;
		@SerializedName("promotion_campaign_about")
		String promotionCampaignAbout;
		@SerializedName("promotion_code_sharing_message")
		String promotionCodeSharingMessage;
		@SerializedName("campaign_list_url")
		String campaignListUrl;

		public String getSharingUrl() {
			return sharingUrl;
		}

		public String getPromotionCampaignAbout() {
			return promotionCampaignAbout;
		}

		public String getPromotionCodeSharingMessage() {
			return promotionCodeSharingMessage;
		}
		
		public String getCampaignListUrl() {
			return campaignListUrl;
		}
	}

	/**
	 * A news category with keywords; containsKeyword matches a text against those keywords and
	 * remembers what it found.
	 */
	public class NewsContent {
		@SerializedName("id")
		private Integer id;

		@SerializedName("icon_url")
		private String iconUrl;

		@SerializedName("category")
		private String category;

		@SerializedName("keywords")
		private List<String> keywords;

		/**
		 * Not filled from JSON; set only by containsKeyword and read back through
		 * getContainsKeyword.
		 */
		private String containsKeyword;

		public Integer getId() {
			return (id == null) ? null : id;
		}

		/**
		 * Empty and null icon paths both give null, and anything else is resolved against the API
		 * host.
		 */
		public String getIconUrl(Context context) {
			return (iconUrl == null || iconUrl.isEmpty()) ? null : addUrlHost(context, iconUrl);
		}

		public String getCategory() {
			return category;
		}

		/**
		 * Null stands for both a missing list and an empty one.
		 */
		public List<String> getKeywords() {
			return (keywords == null || keywords.isEmpty()) ? null : keywords;
		}

		public String getContainsKeyword() {
			return containsKeyword;
		}

		/**
		 * Checks keywords in list order and returns the first one the text contains, also storing
		 * it in containsKeyword; a null text gives null without touching the stored value.
		 */
		public String containsKeyword(String text) {
			if (text == null) {
				return null;
			}
			for (String keyword : keywords) {
				// The first null or empty keyword ends the scan, so keywords listed after it are
				// never tried.
				if (keyword == null || keyword.isEmpty()) {
					break;
				}
				if (text.contains(keyword)) {
					// Only a match updates the stored keyword, so after a miss getContainsKeyword
					// still returns the earlier match.
					containsKeyword = keyword;
					return keyword;
				}
			}
			return null;
		}
	}

	/**
	 * Classified only by the content field: exactly "recommend" or exactly "campaign"; any other
	 * value is neither kind.
	 */
	public class PickupContent {
		private static final String PROP_CONTENT_RECOMMEND = "recommend";
		private static final String PROP_CONTENT_CAMPAIGN = "campaign";

		@SerializedName("display_order")
		public int displayOrder;

		@SerializedName("content")
		public String content;

		@SerializedName("type")
		public String type;

		@SerializedName("label")
		public String label;

		@SerializedName("display_item_num")
		public int displayItemNum;

		@SerializedName("label_icon")
		private String mLabelIcon;

		/**
		 * Null passes through addUrlHost unchanged, so a missing icon gives null.
		 */
		public String getLabelIconFullPath(Context ctx) {
			return addUrlHost(ctx, mLabelIcon);
		}

		public boolean isRecommendContent() {
			return PROP_CONTENT_RECOMMEND.equals(content);
		}

		public boolean isCampaignContent() {
			return PROP_CONTENT_CAMPAIGN.equals(content);
		}
	}

	public UrlDefine getRankingGenreUrl() {
		return mRankingGenreUrl;
	}

	public UrlDefine getProductsGenreUrl() {
		return mProductsGenreUrl;
	}

	public UrlDefine getContentLayout() {
		return mContentLayout;
	}

	public List<NewsContent> getNewsContents() {
		return mNewsContents;
	}

	public List<PickupContent> getPickupContents() {
		return mPickupContents;
	}

	public IntroductionCampaignProperty getIntroductionCampaign() {
		return (mIntroductionCampaign == null) ? new IntroductionCampaignProperty()
				: mIntroductionCampaign;
	}

	public UrlDefine getSEJAppGuestTermsDefine() {
		return mSEJAppGuestTerms;
	}

	public UrlDefine getSevenIdSEJAppTermsDefine() {
		return mSevenIdSEJAppTerms;
	}

	public UrlDefine getNanacoTermsDefine() {
		return mNanacoTerms;
	}

	public UrlDefine getNanacoPrivacyPolicy() {
		return mNanacoPrivacyPolicy;
	}

	public static class ChatbotWebview {
		@SerializedName("links")
		List<String> links;

		/**
		 * With no link list, no URL matches; getChatbotWebview returns such an empty instance when
		 * the "chatbot_webview" section is absent.
		 */
		public boolean isContainUrl(String url) {
			if (links == null) {
				return false;
			}
			Uri parseUrl = Uri.parse(url);
			for (String eachUrl : links) {
				Uri parseEachUrl = Uri.parse(eachUrl);
				// Each listed URL is parsed again on every call, and the first one whose three
				// parts all equal the target ends the scan with true.
				if (parseUrl.getScheme().equals(parseEachUrl.getScheme())
						&& parseUrl.getHost().equals(parseEachUrl.getHost())
						&& parseUrl.getPath().equals(parseEachUrl.getPath())) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Never null, so callers can call isContainUrl directly.
	 */
	public ChatbotWebview getChatbotWebview() {

		return (mChatbotWebviewWebview == null) ? new ChatbotWebview() : mChatbotWebviewWebview;
	}


	public UrlDefine getProductsDetailNotice1() {
		return mProductsDetailNotice1;
	}

	public UrlDefine getProductsDetailNotice2() {
		return mProductsDetailNotice2;
	}

	public UrlDefine getProductsListNotice() {
		return mProductsListNotice;
	}

	public List<ProductGenre> getProductsGenre() {
		return mProductsGenre;
	}

	public String getOkaimonoCouponText() {
		return mOkaimonoCouponText;
	}

	/**
	 * Every display switch starts false, so a switch the server omits means hidden;
	 * getSlideMenuSetting returns an all-false instance when the section is absent.
	 */
	public static class SlideMenuSetting {
		@SerializedName("is_display_mgm")
		boolean isDisplayMgm = false;
		@SerializedName("is_display_new_sms")
		boolean isDisplaySms = false;
		@SerializedName("is_display_gift")
		boolean isDisplayGift = false;
		@SerializedName("is_display_netshopping_new")
		boolean isDisplayNetShoppingNew = false;
		@SerializedName("is_display_line_register")
		boolean is_display_line_register = false;
		@SerializedName("is_display_line_official")
		boolean is_display_line_official = false;
		@SerializedName("is_display_line_setting")
		boolean is_display_line_setting = false;

		public boolean isDisplayMgm() {
			return isDisplayMgm;
		}

		public boolean isDisplayGift() {
			return isDisplayGift;
		}

		public boolean isDisplaySms() {
			return isDisplaySms;
		}

		public boolean isDisplayNetShopping_New() {
			return isDisplayNetShoppingNew;
		}

		public boolean is_display_line_register(){ return is_display_line_register; }

		public boolean is_display_line_official(){ return is_display_line_official; }

		public boolean is_display_line_setting(){ return is_display_line_setting; }
	}

	public SlideMenuSetting getSlideMenuSetting() {
		return (mSlideMenuSetting == null) ? new SlideMenuSetting() : mSlideMenuSetting;
	}


	/**
	 * Two int limits that are 0 when not sent; getProductsWazukaLimit returns such a zeroed
	 * instance when the section is absent.
	 */
	public static class ProductsWazukaLimit {
		@SerializedName("ethical_limit")
		int ethicalLimit;
		@SerializedName("normal_limit")
		int normalLimit;

		public int getEthicalLimit() {
			return ethicalLimit;
		}

		public int getNormalLimit() {
			return normalLimit;
		}
	}

	public ProductsWazukaLimit getProductsWazukaLimit() {
		return (mProductsWazukaLimit == null) ? new ProductsWazukaLimit() : mProductsWazukaLimit;
	}

	/**
	 * Returns the entry's raw string with no host prefix and no parameters, unlike
	 * getLinkURL(Context, String); null when the key is missing.
	 */
	public String getSevenIdURL(){
		if(mLinks != null && mLinks.containsKey(SEVEN_ID_DOMAIN_URL)) {

			return mLinks.get(SEVEN_ID_DOMAIN_URL).toString();
		}else{
			return null;
		}
	}

	/**
	 * The icon path is resolved against the API host; null stays null.
	 */
	public String getSalesforceMessageIcon(Context context) {
		return addUrlHost(context, mSmcMessageIcon);
	}

}
