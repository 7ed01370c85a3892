/*
 * Static wrappers for member requests. Each method builds a new anonymous EcService typed with its
 * input and output classes, gives it a resource path and the output class, and starts its
 * asynchronous request. Nothing is returned to the caller; results and errors go only to the given
 * IMbaasCallback. Every method except referAppMemberInfo takes an input object and declares
 * MbaasParamException.
 */
package sinm.oc.mz;

import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckIVO;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeCheckOVO;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueIVO;
import sinm.oc.mz.bean.member.io.AppMemberAuthCodeIssueOVO;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckIVO;
import sinm.oc.mz.bean.member.io.AppMemberIdDuplicationCheckOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterIVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterOVO;
import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferIVO;
import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferOVO;
import sinm.oc.mz.bean.member.io.NanacoInfoReferIVO;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferIVO;
import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateIVO;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateOVO;
import sinm.oc.mz.exception.MbaasParamException;

/**
 * 会員系サイトサービス。<br>
 * 各サービスは非同期で実行され、結果は{@link IMbaasCallback}に通知されます。<br>
 * リクエストはIVOのJSON、レスポンスはOVOのJSONです（"ec/"+リソースパス）。
 */
public final class EcMemberService {

	/** アプリ会員認証コード発行 */
	private static final String RESOURCE_PATH_APP_MEMBER_AUTH_CODE_ISSUE = "member/appMemberAuthCodeIssue";
	/** アプリ会員認証コード確認 */
	private static final String RESOURCE_PATH_APP_MEMBER_AUTH_CODE_CHECK = "member/appMemberAuthCodeCheck";
	/** アプリ会員ID重複確認 */
	private static final String RESOURCE_PATH_APP_MEMBER_ID_DUPLICATION_CHECK = "member/appMemberIdDuplicationCheck";
	/** アプリ会員登録 */
	private static final String RESOURCE_PATH_APP_MEMBER_REGISTER = "member/appMemberRegister";
	/** アプリ会員情報取得 */
	private static final String RESOURCE_PATH_APP_MEMBER_INFO_REFER = "member/appMemberInfoRefer";
	/** nanaco情報取得 */
	private static final String RESOURCE_PATH_NANACO_INFO_REFER = "member/nanacoInfoRefer";
	/** オムニ利用規約最新バージョン取得 */
	private static final String RESOURCE_PATH_OMNI_LATEST_AGREEMENT_VER_REFER = "member/omniLatestAgreementVerRefer";
	/** SSO認証URL連携 */
	private static final String RESOURCE_PATH_SSO_AUTH_URL_COORDINATE = "member/ssoAuthUrlCoordinate";
	/** 会員登録種別取得 */
	private static final String RESOURCE_PATH_MEMBER_REGISTRATION_TYPE_REFER = "member/memberRegistrationTypeRefer";

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private EcMemberService() {
	}

	/**
	 * アプリ会員認証コード発行（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code AppMemberAuthCodeIssueOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void issueAppMemberAuthCode(final AppMemberAuthCodeIssueIVO ivo,
			final IMbaasCallback<AppMemberAuthCodeIssueOVO> callback) throws MbaasParamException {
		// Pairs the auth code issue path with AppMemberAuthCodeIssueOVO, the class given for the
		// reply. The ivo and the callback are passed to asyncRequest as they are.
		new EcService<AppMemberAuthCodeIssueIVO, AppMemberAuthCodeIssueOVO>(
				RESOURCE_PATH_APP_MEMBER_AUTH_CODE_ISSUE, AppMemberAuthCodeIssueOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * アプリ会員認証コード確認（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code AppMemberAuthCodeCheckOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void checkAppMemberAuthCode(final AppMemberAuthCodeCheckIVO ivo,
			final IMbaasCallback<AppMemberAuthCodeCheckOVO> callback) throws MbaasParamException {
		// Same pattern for the auth code check path. The callback is typed to
		// AppMemberAuthCodeCheckOVO, the class handed to EcService.
		new EcService<AppMemberAuthCodeCheckIVO, AppMemberAuthCodeCheckOVO>(
				RESOURCE_PATH_APP_MEMBER_AUTH_CODE_CHECK, AppMemberAuthCodeCheckOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * アプリ会員ID重複確認（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code AppMemberIdDuplicationCheckOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void checkMemberIdDuplication(final AppMemberIdDuplicationCheckIVO ivo,
			final IMbaasCallback<AppMemberIdDuplicationCheckOVO> callback) throws MbaasParamException {
		// Sends the duplication check input to its own path, and the reply class
		// AppMemberIdDuplicationCheckOVO matches the callback's type parameter.
		new EcService<AppMemberIdDuplicationCheckIVO, AppMemberIdDuplicationCheckOVO>(
				RESOURCE_PATH_APP_MEMBER_ID_DUPLICATION_CHECK, AppMemberIdDuplicationCheckOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * アプリ会員登録（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code AppMemberRegisterOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void registerAppMember(final AppMemberRegisterIVO ivo,
			final IMbaasCallback<AppMemberRegisterOVO> callback) throws MbaasParamException {
		// Registration uses the same pairing of path and class. Each call creates a new EcService,
		// so nothing is kept between calls to this class.
		new EcService<AppMemberRegisterIVO, AppMemberRegisterOVO>(
				RESOURCE_PATH_APP_MEMBER_REGISTER, AppMemberRegisterOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * アプリ会員情報取得（非同期）。ログイン中の会員の情報を取得します（ボディなし）。
	 * @param callback コールバック。{@code AppMemberInfoReferOVO}格納
	 */
	public static void referAppMemberInfo(final IMbaasCallback<AppMemberInfoReferOVO> callback) {
		// The only request without input: EcService is typed with Void and the one-argument
		// asyncRequest is called, so this method declares no MbaasParamException.
		new EcService<Void, AppMemberInfoReferOVO>(
				RESOURCE_PATH_APP_MEMBER_INFO_REFER, AppMemberInfoReferOVO.class) {
		}.asyncRequest(callback);
	}

	/**
	 * nanaco情報取得（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code NanacoInfoReferOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void nanacoInfo(final NanacoInfoReferIVO ivo,
			final IMbaasCallback<NanacoInfoReferOVO> callback) throws MbaasParamException {
		// The nanaco lookup goes to its own path, and its reply is given as NanacoInfoReferOVO.
		new EcService<NanacoInfoReferIVO, NanacoInfoReferOVO>(
				RESOURCE_PATH_NANACO_INFO_REFER, NanacoInfoReferOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * オムニ利用規約最新バージョン取得（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code OmniLatestAgreementVerReferOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void referOmniUsePolicy(final OmniLatestAgreementVerReferIVO ivo,
			final IMbaasCallback<OmniLatestAgreementVerReferOVO> callback) throws MbaasParamException {
		// The latest agreement version lookup passes the input through, and its reply arrives as
		// OmniLatestAgreementVerReferOVO.
		new EcService<OmniLatestAgreementVerReferIVO, OmniLatestAgreementVerReferOVO>(
				RESOURCE_PATH_OMNI_LATEST_AGREEMENT_VER_REFER, OmniLatestAgreementVerReferOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * 会員登録種別取得（非同期）。メールアドレスの会員の登録種別とワンタイムアクセスキーを取得します。
	 * @param ivo 入力
	 * @param callback コールバック。{@code MemberRegistrationTypeReferOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void referMemberRegistrationType(final MemberRegistrationTypeReferIVO ivo,
			final IMbaasCallback<MemberRegistrationTypeReferOVO> callback) throws MbaasParamException {
		// The registration type lookup. On success the callback receives
		// MemberRegistrationTypeReferOVO, the class given here.
		new EcService<MemberRegistrationTypeReferIVO, MemberRegistrationTypeReferOVO>(
				RESOURCE_PATH_MEMBER_REGISTRATION_TYPE_REFER, MemberRegistrationTypeReferOVO.class) {
		}.asyncRequest(ivo, callback);
	}

	/**
	 * SSO認証URL連携（非同期）。
	 * @param ivo 入力
	 * @param callback コールバック。{@code SSOAuthUrlCoordinateOVO}格納
	 * @throws MbaasParamException ivoがnullの場合
	 */
	public static void coordinateSSOAuthUrl(final SSOAuthUrlCoordinateIVO ivo,
			final IMbaasCallback<SSOAuthUrlCoordinateOVO> callback) throws MbaasParamException {
		// The SSO auth URL request. Like the others, it only starts the request and reports
		// through the callback.
		new EcService<SSOAuthUrlCoordinateIVO, SSOAuthUrlCoordinateOVO>(
				RESOURCE_PATH_SSO_AUTH_URL_COORDINATE, SSOAuthUrlCoordinateOVO.class) {
		}.asyncRequest(ivo, callback);
	}
}
