/*
 * Carries an authentication failure from the MbaaS app API: a Code and a message fixed at
 * construction, plus member and agreement details filled in afterwards from a JSON detail text.
 * Callers construct the exception first and then may call setDetailMessage; until then every
 * detail getter returns null, and getMemberAgreementflg returns false. The getters return the
 * fields exactly as the last parse left them. A later call overwrites only the keys its JSON
 * contains.
 */
package sinm.oc.mz.exception;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.bean.member.AppNegaFlgInfo;
import sinm.oc.mz.bean.member.LatestAgreementInfo;
import sinm.oc.mz.bean.member.Omni7MmbrAgreementInfo;
import sinm.oc.mz.bean.member.SevenidMmbrAgreementInfo;

/**
 * 認証例外<br>
 *<p>MbaaSアプリAPIが返す認証例外<br>
 * MbaaSAPI内で認証例外が起きた時に発生します。<br>
 * 認証例外の場合はgetCode()でエラーコードを取得することができます。<br>
 *<br>
 *認証例外が起きた時のコードを以下に示します。
 *<ul>
 * <li>LOGIN_AUTHENTICATION_FAILED<br>
 * ・ログインに失敗した時のエラーコード</li>
 *<br>
 * <li>APPLICATION_AUTHENTICATION_FAILED<br>
 * ・アプリ認証に失敗した時のエラーコード</li>
 *<br>
 * <li>APPLICATION_NOT_AUTHENTICATED<br>
 * ・アプリ認証がまだ終わっていない時のエラーコード</li>
 *<br>
 * <li>LOGIN_AUTHENTICATION_REQUIRED<br>
 * ・ログイン認証に成功していない時のエラーコード</li>
 *<br>
 * <li>SEVEN_AND_ID_LOGIN_REQUIRED<br>
 * ・IDログイン認証が実行されていない時のエラーコード</li>
 *<br>
 * <li>APP_MEMBER_LOGIN_REQUIRED<br>
 * ・アプリ会員認証が実行されていない時のエラーコード</li>
 *<br>
 * <li>OMNITOKEN_EXPIRED<br>
 * ・トークンの有効期限が切れている時のエラーコード</li>
 *<br>
 * <li>OMNITOKEN_ILLEGAL<br>
 * ・トークンが不正な場合のエラーコード</li></ul>
 */
public class MbaasAuthException extends MbaasAppException {

	private static final long serialVersionUID = 6289533955009551413L;

	/**
	 * getCode returns one of these values, whichever the constructor received; it is null if null
	 * was passed.
	 */
	@SuppressWarnings("javadoc")
	public static enum Code {
		LOGIN_AUTHENTICATION_FAILED, // ログインに失敗
		APPLICATION_AUTHENTICATION_FAILED, // 認証に失敗
		APPLICATION_NOT_AUTHENTICATED, // アプリ認証前にAPIが呼び出された
		LOGIN_AUTHENTICATION_REQUIRED, // ログイン認証が実行されていない
		SEVEN_AND_ID_LOGIN_REQUIRED, // IDログイン認証が実行されていない
		APP_MEMBER_LOGIN_REQUIRED, // アプリ会員認証が実行されていない
		OMNITOKEN_EXPIRED, // トークンの有効期限切れ
		OMNITOKEN_ILLEGAL // トークンが不正
	}

	/** エラーコード */
	private Code errCD;
	/** エラーメッセージ */
	private String message;
	
    /* 以下、詳細メッセージから取得する情報 */

    /** 会員認証パターン番号 */
	private String memberAuthPatternNo;
	
    /** 会員規約同意要否フラグ */
	private boolean memberAgreementflg;
	
    /** 規約表示形式情報 */
	private String agreementDispDIvision;

    /** 会員登録部局種別 */
	private String memberRegistrationType;

    /** 場面別規約URL */
	private String omniAgreementDispUrl;

    /** 制限フラグ */
	private List<AppNegaFlgInfo> appNegaFlgInfo;

    /** 二要素認証のワンタイムキー */
	private String twoFactorAuthOnetimeKey;

    /** ID連携用URL */
	private String ssoAuthUrl;

    /** ショートメッセージワンタイムキー */
	private String smsFirstTimeKey;

    /** 会員規約同意情報（SevenidMmbrAgreementInfo） */
	private SevenidMmbrAgreementInfo sevenidMmbrAgreementInfo;

    /** 会員規約同意情報（Omni7MmbrAgreementInfo） */
	private Omni7MmbrAgreementInfo omni7MmbrAgreementInfo;
	
	/**
	 * コンストラクタ
	 * 
	 * @param errorCode エラーコード
	 * @param message エラーメッセージ
	 */
	public MbaasAuthException(Code errorCode, String message) {
		// Delegates with no cause; the chain then passes no request ID either.
		this(null, errorCode, message);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param t 例外
	 * @param errorCode エラーコード
	 * @param message エラーメッセージ
	 */
	public MbaasAuthException(Throwable t, Code errorCode, String message) {
		this(t, errorCode, message, null);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param t 例外
	 * @param errorCode エラーコード
	 * @param message エラーメッセージ
	 * @param requestId リクエストID
	 */
	public MbaasAuthException(Throwable t, Code errorCode, String message,
			String requestId) {
		// Cause and request ID go to the parent. Code and message are kept here because getMessage
		// is overridden to return this field and not the parent's message.
		super(t, requestId);
		this.errCD = errorCode;
		this.message = message;
	}

	/**
	 * 会員認証パターン番号を取得します。
	 * 
	 * @return 会員認証パターン番号
	 */
	public String getMemberAuthPatternNo() {
		return memberAuthPatternNo;
	}

	/**
	 * 会員規約同意要否フラグを取得します。<br>
	 * 
	 * @return 会員規約同意要否フラグ
	 */
	public boolean getMemberAgreementflg() {
		// Also false when the detail text lacked the key or was never parsed.
		return memberAgreementflg;
	}

	/**
	 * 規約表示形式情報を取得します。
	 * 
	 * @return 規約表示形式情報
	 */
	public String getAgreementDispDivision() {
		return agreementDispDIvision;
	}

	/**
	 * 会員登録部局種別を取得します。
	 * 
	 * @return 会員登録部局種別
	 */
	public String getMemberRegistrationType() {
		return memberRegistrationType;
	}

	/**
	 * 場面別規約URLを取得します。
	 * 
	 * @return 場面別規約URL
	 */
	public String getOmniAgreementDispUrl() {
		return omniAgreementDispUrl;
	}

	/**
	 * 制限フラグを取得します。
	 * 
	 * @return 制限フラグ
	 */
	public List<AppNegaFlgInfo> getAppNegaFlgInfo() {
		// Null until a parse sees appNegaFlgInfo; the list built during that parse is returned as
		// is.
		return appNegaFlgInfo;
	}

	/**
	 * 二要素認証のワンタイムキーを取得します。
	 * 
	 * @return 二要素認証のワンタイムキー
	 */
	public String getTwoFactorAuthOnetimeKey() {
		return twoFactorAuthOnetimeKey;
	}

	/**
	 * ID連携用URLを取得します。
	 * 
	 * @return ID連携用URL
	 */
	public String getSsoAuthUrl() {
		return ssoAuthUrl;
	}

	/**
	 * ショートメッセージワンタイムキーを取得します。
	 * 
	 * @return ショートメッセージワンタイムキー
	 */
	public String getSmsFirstTimeKey() {
		return smsFirstTimeKey;
	}

	/**
	 * 会員規約同意情報（SevenidMmbrAgreementInfo）を取得します。
	 * 
	 * @return 会員規約同意情報
	 */
	public SevenidMmbrAgreementInfo getSevenidMmbrAgreementInfo() {
		return sevenidMmbrAgreementInfo;
	}

	/**
	 * 会員規約同意情報（Omni7MmbrAgreementInfo）を取得します。
	 * 
	 * @return 会員規約同意情報
	 */
	public Omni7MmbrAgreementInfo getOmni7MmbrAgreementInfo() {
		return omni7MmbrAgreementInfo;
	}

	/**
	 * エラーコードを取得します。<br>
	 * <br>
	 * 取得できるコードは{@link MbaasAuthException.Code}のHTMLドキュメントを参照してください。
	 * 
	 * @return エラーコード
	 */
	public Code getCode() {
		return errCD;
	}

	/**
	 * {@inheritDoc}<br>
	 * <br>
	 * 認証例外は{@link MbaasAppException#getMessage()}を上書きしています。<br>
	 * コンストラクタで渡されたエラーメッセージを返します。<br>
	 * <br>
	 * エラーコードは{@link MbaasAuthException#getCode()}で取得できます。
	 * 
	 * @return エラーメッセージ
	 */
	@Override
	public String getMessage() {
		// Returns the constructor argument, which may be null, and never the cause's message.
		return message;
	}

	/**
	 * JSON形式の詳細メッセージを解析し、各情報をセットします。
	 * 
	 * @param detailMessage 詳細メッセージ
	 */
	public void setDetailMessage(String detailMessage) {
		// A null text leaves all detail fields untouched.
		if (detailMessage == null)
			return;
		// Any JSONException ends parsing silently. Fields assigned before it keep their new
		// values, and the later ones keep whatever they held.
		try {

			// Text that is not a JSON object throws here, so nothing changes.
			JSONObject jo = new JSONObject(detailMessage);

			// Every key is optional. An absent key keeps the field's previous value, so repeated
			// calls merge rather than reset.
			if (jo.has("memberAuthPatternNo")) {
				this.memberAuthPatternNo = jo.getString("memberAuthPatternNo");
			}

			if (jo.has("memberAgreementflg")) {
				// getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
				// throws and stops the parse.
				this.memberAgreementflg = jo.getBoolean("memberAgreementflg");
			}

			if (jo.has("agreementDispDIvision")) {
				this.agreementDispDIvision = jo
						.getString("agreementDispDIvision");
			}

			if (jo.has("memberRegistrationType")) {
				this.memberRegistrationType = jo
						.getString("memberRegistrationType");
			}

			if (jo.has("omniAgreementDispUrl")) {
				this.omniAgreementDispUrl = jo.getString("omniAgreementDispUrl");
			}

			// Each element must be an object with both negaFlgInfoKbn and negaFlg. For example,
			// [{"negaFlgInfoKbn":"1","negaFlg":"0"}] yields one entry, while an empty array yields
			// an empty list rather than null.
			if (jo.has("appNegaFlgInfo")) {
				JSONArray jsonArray = jo.getJSONArray("appNegaFlgInfo");
				List<AppNegaFlgInfo> jsonProductListItem = new ArrayList<AppNegaFlgInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					AppNegaFlgInfo productList = new AppNegaFlgInfo();
					JSONObject jsonProduct = jsonArray.getJSONObject(i);

					productList.setNegaFlgInfoKbn(jsonProduct
							.getString("negaFlgInfoKbn"));

					productList.setNegaFlg(jsonProduct.getString("negaFlg"));

					jsonProductListItem.add(productList);
				}
				// The field is set only after the whole loop, so an element that throws midway
				// leaves the previous list in place instead of a partial one.
				this.appNegaFlgInfo = jsonProductListItem;
			}

			if (jo.has("twoFactorAuthOnetimeKey")) {
				this.twoFactorAuthOnetimeKey = jo
						.getString("twoFactorAuthOnetimeKey");
			}

			if (jo.has("ssoAuthUrl")) {
				this.ssoAuthUrl = jo.getString("ssoAuthUrl");
			}

			if (jo.has("smsFirstTimeKey")) {
				this.smsFirstTimeKey = jo.getString("smsFirstTimeKey");
			}

			// Both nested objects are fetched before either is used. A value that is not an object
			// throws here, before any agreement info is built.
			JSONObject sevenIdReault = jo.has("sevenidMmbrAgreementInfo") ? jo.getJSONObject("sevenidMmbrAgreementInfo") : null;

			JSONObject omniResault = jo.has("omni7MmbrAgreementInfo") ? jo.getJSONObject("omni7MmbrAgreementInfo") : null;

			// Unlike the top-level boolean, the nested memberAgreementflg is read with getString.
			// If that key is missing, the parse throws after the new object has already been
			// assigned.
			if (jo.has("sevenidMmbrAgreementInfo")) {
				sevenidMmbrAgreementInfo = new SevenidMmbrAgreementInfo();

				sevenidMmbrAgreementInfo.setMemberAgreementflg(sevenIdReault.getString("memberAgreementflg"));

			}

			// sevenIdReault is non-null only when the key exists, so the object created just above
			// is present for the setter.
			if (sevenIdReault != null && sevenIdReault.has("latestAgreementInfo")) {
				JSONObject innerobj = sevenIdReault.getJSONObject("latestAgreementInfo");
				LatestAgreementInfo latestAgreementInfo = new LatestAgreementInfo();
				latestAgreementInfo.setCustomerAgreementVer(innerobj.getString("customerAgreementVer"));
				latestAgreementInfo.setCustomerAgreementVer(innerobj.getString("customerAgreementVer"));
				latestAgreementInfo.setDisplayAgreementVer(innerobj.getString("displayAgreementVer"));
				latestAgreementInfo.setReAgreement(innerobj.getString("reAgreement"));
				latestAgreementInfo.setStartDate(innerobj.getString("startDate"));
				// The latest-agreement info is attached only when every one of its string keys is
				// present; otherwise the parse aborts with the agreement flag already set.
				sevenidMmbrAgreementInfo.setLatestAgreementInfo(latestAgreementInfo);
			}

			// Same pattern as the sevenid block, applied to omni7MmbrAgreementInfo.
			if (jo.has("omni7MmbrAgreementInfo")) {
				omni7MmbrAgreementInfo = new Omni7MmbrAgreementInfo();
				omni7MmbrAgreementInfo.setMemberAgreementflg(omniResault.getString("memberAgreementflg"));
			}

			// omniResault being non-null guarantees that omni7MmbrAgreementInfo was just created.
			if (omniResault != null && omniResault.has("latestAgreementInfo")) {
				JSONObject innerobj = omniResault.getJSONObject("latestAgreementInfo");
				LatestAgreementInfo latestAgreementInfo = new LatestAgreementInfo();
				latestAgreementInfo.setCustomerAgreementVer(innerobj.getString("customerAgreementVer"));
				latestAgreementInfo.setCustomerAgreementVer(innerobj.getString("customerAgreementVer"));
				latestAgreementInfo.setDisplayAgreementVer(innerobj.getString("displayAgreementVer"));
				latestAgreementInfo.setReAgreement(innerobj.getString("reAgreement"));
				latestAgreementInfo.setStartDate(innerobj.getString("startDate"));
				// Replaces any latest-agreement info that an earlier object held, because a fresh
				// Omni7MmbrAgreementInfo was created above.
				omni7MmbrAgreementInfo.setLatestAgreementInfo(latestAgreementInfo);

			}
		} catch (JSONException e) {
			// パースエラーの場合、無視する
		}
	}

}
