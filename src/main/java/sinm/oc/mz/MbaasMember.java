/*
 * Member authentication for an app, in two layers: synchronous methods that call the backend, and
 * async wrappers that run them on an AsyncTask and report to an IMbaasCallback. Each synchronous
 * method that sends a request first requires a stored device ID; the login, resume and republish
 * methods then reject blank required arguments, build a JSON body with only the non-blank optional
 * fields, and post it through the shared MbaasMemberResource. Login and resume responses go
 * through parseAuthInfo or parseSmsAuthInfo, which write the token, member data and login type
 * into MbaasEnvironment. A prepare method then maps the result object to an OVO and stores any
 * omniToken. isLogin and logout read that stored state, and logout clears it.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.bean.auth.RankAndMileInfo;
import sinm.oc.mz.bean.auth.io.AhAppMemberExLoginOVO;
import sinm.oc.mz.bean.auth.io.AhAppMemberLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberExLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberExternalServiceResumeUsageOVO;
import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.bean.auth.io.AppMemberServiceResumeUsageOVO;
import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.bean.auth.io.SmsAppMemberLoginOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasStateException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * 会員系認証。
 *
 */
public final class MbaasMember {
	/**
	 * ログヘッダ。
	 */
	private static final String TAG = "MbaasMember";
	/**
	 * 会員系リソース。
	 */
	private static MbaasMemberResource mbaasMemberResource = MbaasMemberResource.getInstance();
	
	/**
	 * 会員系認証。
	 */
	private static MbaasMember mbaasMember = new MbaasMember();

	/**
	 * Private, so the only instance is the static mbaasMember field. The async login, logout and
	 * linkage methods hand that instance to their callbacks as the success value, because their
	 * synchronous counterparts return nothing.
	 */
	private MbaasMember() {}

	/**
	 * 非同期ログイン(AHアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AhAppMemberLoginOVO}格納
	 */
	public static void asyncLoginAhAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String fingerprintKey, 
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AhAppMemberLoginOVO> callback) {
		MbaasLog.d(TAG, "asyncLoginAhAppMember");

		// The anonymous task captures the final parameters. doInBackground runs loginAhAppMember
		// off the main thread and onPostExecute runs back on the main thread, so the callback may
		// update UI. execute() at the end starts it, and the method returns before the login
		// finishes.
		new AsyncTask<Void, Void, AhAppMemberLoginOVO>() {
			// Set only in doInBackground and read only in onPostExecute. AsyncTask orders these
			// two steps, so the field is written before it is read.
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AhAppMemberLoginOVO doInBackground(Void... params) {
				try {
					// The returned OVO becomes the ovo argument of onPostExecute. It is a fresh
					// result, and MbaasEnvironment has already been updated by the time it
					// arrives.
					return loginAhAppMember(sevenAndId, password,
							twoFactorAuthOnetimeKey, fingerprintKey, state, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					// doInBackground cannot throw a checked exception, so the failure is kept here
					// and the null below is passed on to onPostExecute.
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AhAppMemberLoginOVO ovo) {
				// With a null callback the login still runs and still writes the token into
				// MbaasEnvironment; only the notification is dropped.
				if (callback != null) {
					// The stored exception, not the OVO, decides the branch. The callback
					// therefore receives exactly one of (ovo, null) or (null, exception), and
					// never both values.
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();
	}

	/**
	 * 非同期ログイン(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AppMemberLoginOVO}格納
	 */
	public static void asyncLoginAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String fingerprintKey, 
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AppMemberLoginOVO> callback) {
		MbaasLog.d(TAG, "asyncLoginAppMember");

		// Same task shape as asyncLoginAhAppMember. Only the synchronous target differs:
		// loginAppMember posts to another endpoint and maps the result to an AppMemberLoginOVO.
		new AsyncTask<Void, Void, AppMemberLoginOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AppMemberLoginOVO doInBackground(Void... params) {
				try {
					// All seven arguments pass through unchanged, so the blank checks and
					// optional-key rules of loginAppMember apply as they are.
					return loginAppMember(sevenAndId, password,
							twoFactorAuthOnetimeKey, fingerprintKey, state, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AppMemberLoginOVO ovo) {
				// A missing callback silently drops both the result and any MbaasParamException,
				// MbaasAuthException or MbaasSystemException raised in the background.
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();
	}

	
	/**
	 * 非同期外部IDログイン(AHアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AhAppMemberExLoginOVO}格納
	 */
	public static void asyncLoginExternalAhAppMember(
			final String id, 
			final String extIdSiteCd, 
			final String mailAddress,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AhAppMemberExLoginOVO> callback) {
		
		MbaasLog.d(TAG, "asyncLoginExternalAhAppMember");

		// The async name puts External before AhAppMember, but the target is
		// loginAhAppMemberExternal, which uses the AH external endpoint and builds an
		// AhAppMemberExLoginOVO.
		new AsyncTask<Void, Void, AhAppMemberExLoginOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AhAppMemberExLoginOVO doInBackground(Void... params) {
				try {
					// All five arguments pass through. A null mailAddress or agreement version
					// simply leaves that key out of the request.
					return loginAhAppMemberExternal(id, extIdSiteCd, mailAddress, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AhAppMemberExLoginOVO ovo) {
				// Mirrors the other wrappers: exception present gives (null, e), otherwise (ovo,
				// null).
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();

	}

	/**
	 * 非同期外部IDログイン(AHアプリ会員)。
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param callback コールバック。{@code AhAppMemberExLoginOVO}格納
	 */
	public static void asyncLoginExternalAhAppMember(
			final String id, 
			final String extIdSiteCd, 
 			final IMbaasCallback<AhAppMemberExLoginOVO> callback) {
		// The nulls for mailAddress and both agreement versions count as blank, so the request
		// carries only id and extIdSiteCd.
		asyncLoginExternalAhAppMember(id, extIdSiteCd, null, null, null, callback);
	}
	
	/**
	 * 非同期外部IDログイン(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AppMemberExLoginOVO}格納
	 */
	public static void asyncLoginExternalAppMember(
			final String id, 
			final String extIdSiteCd, 
			final String mailAddress,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AppMemberExLoginOVO> callback) {
		
		MbaasLog.d(TAG, "asyncLoginExternalAppMember");

		// Runs loginExternalAppMember. It differs from the AH external variant only in endpoint
		// and in the OVO it builds.
		new AsyncTask<Void, Void, AppMemberExLoginOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AppMemberExLoginOVO doInBackground(Void... params) {
				try {
					return loginExternalAppMember(id, extIdSiteCd, mailAddress, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AppMemberExLoginOVO ovo) {
				// The outcome is delivered on the main thread, with the same one-of-two rule as
				// the other wrappers.
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();

	}

	/**
	 * 非同期外部IDログイン(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param callback コールバック。{@code AppMemberExLoginOVO}格納
	 */
	public static void asyncLoginExternalAppMember(
			final String id, 
			final String extIdSiteCd, 
 			final IMbaasCallback<AppMemberExLoginOVO> callback) {
		// Three-argument form: the missing optional fields are passed as null, so they are omitted
		// from the JSON body.
		asyncLoginExternalAppMember(id, extIdSiteCd, null, null, null, callback);
	}

	
	/**
	 * 非同期SMSアプリ会員ログイン<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param clientKey クライアント特定情報[必須]
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @param callback コールバック。{@code SmsAppMemberLoginOVO}格納
	 */
	public static void asyncLoginSmsAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String clientKey, 
			final String fingerprintKey,
			final String state,
			final IMbaasCallback<SmsAppMemberLoginOVO> callback) {
		MbaasLog.d(TAG, "asyncLoginSmsAppMember");

		// Wraps loginSmsAppMember. That method stores the token and memberIdHash but does not
		// write memberId.
		new AsyncTask<Void, Void, SmsAppMemberLoginOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected SmsAppMemberLoginOVO doInBackground(Void... params) {
				try {
					// The argument order here matches the six-parameter loginSmsAppMember, where
					// clientKey comes fourth, after twoFactorAuthOnetimeKey.
					return loginSmsAppMember(sevenAndId, password, twoFactorAuthOnetimeKey, clientKey, fingerprintKey, state);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(SmsAppMemberLoginOVO ovo) {
				if (callback != null) {
					// The test is written the other way round from the other wrappers, with the
					// null check first, but it gives the same two outcomes.
					if (this.exceptionToBeThrown == null) {
						callback.onComplete(ovo, null);
					} else {
						callback.onComplete(null, this.exceptionToBeThrown);
					}
				}
			}

		}.execute();

	}
	
	/**
	 * 非同期SMSアプリ会員ログイン<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param clientKey クライアント特定情報[必須]
	 * @param callback コールバック。{@code SmsAppMemberLoginOVO}格納
	 */
	public static void asyncLoginSmsAppMember(
			final String sevenAndId, 
			final String password, 
			final String clientKey, 
			final IMbaasCallback<SmsAppMemberLoginOVO> callback) {
		// clientKey is third in this overload but fourth in the full one. The nulls fill
		// twoFactorAuthOnetimeKey, fingerprintKey and state in that order.
		asyncLoginSmsAppMember(sevenAndId, password, null, clientKey, null, null, callback);
	}
	
	/**
	 * 非同期外部IDログイン。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param omni7ServiceAgreementVer サービス規約バージョン
	 * @param callback コールバック。{@code MbaasMember}格納
	 */
	public static void asyncloginExternal(
			final String id, 
			final String extIdSiteCd,
			final String mailAddress,
			final String sevenidMmbrAgreementVer,
			final String omni7ServiceAgreementVer,
			final IMbaasCallback<MbaasMember> callback) {
		MbaasLog.d(TAG, "asyncloginExternal");

		// The result type is Void because loginExternal only has the side effect of storing
		// credentials. Callers read them afterwards through getMemberId, getMemberIdHash or
		// isLogin.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// On success MbaasEnvironment now holds the token and member data with login
					// type EXTERNAL.
					loginExternal(id, extIdSiteCd,mailAddress, sevenidMmbrAgreementVer,omni7ServiceAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						// The callback receives the shared singleton as a success marker, not a
						// result object.
						callback.onComplete(mbaasMember, null);
					}
				}
			}
		}.execute();

	}
	
	/**
	 * 非同期外部IDログイン。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param callback コールバック。{@code MbaasMember}格納
	 */
	public static void asyncloginExternal(
			final String id, 
			final String extIdSiteCd,
			final IMbaasCallback<MbaasMember> callback) {
		// Passes null for mailAddress and both agreement versions, so they are left out of the
		// request.
		asyncloginExternal(id, extIdSiteCd, null,null, null,callback);
	}
	
	
	
	/**
	 * 非同期ログイン。<br>
	 * @param id ID[必須]
	 * @param password パスワード[必須]
	 * @param fingerprintKey 指紋情報
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param omni7ServiceAgreementVer サービス規約バージョン
	 * @param callback コールバック。{@code MbaasMember}格納
	 */
	public static void asyncLogin7AndId(
			final String id, 
			final String password,
			final String fingerprintKey,
			final String sevenidMmbrAgreementVer,
			final String omni7ServiceAgreementVer,
			final IMbaasCallback<MbaasMember> callback) {
		MbaasLog.d(TAG, "asyncLogin");

		// Same Void-result shape as asyncloginExternal, running login7AndId instead. Its login
		// type is NORMAL.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A blank id or password comes back through the callback as an
					// MbaasParamException rather than being thrown to the caller.
					login7AndId(id, password, fingerprintKey,sevenidMmbrAgreementVer,omni7ServiceAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						// Success is signalled only by the singleton. The stored token is what
						// actually changed.
						callback.onComplete(mbaasMember, null);
					}
				}
			}
		}.execute();
	}

	
	/**
	 * 非同期ログイン。<br>
	 * @param id ID[必須]
	 * @param password パスワード[必須]
	 * @param callback コールバック。{@code MbaasMember}格納
	 */
	public static void asyncLogin7AndId(
			final String id, 
			final String password,
			final IMbaasCallback<MbaasMember> callback) {
		// Passes null for fingerprintKey and both agreement versions.
		asyncLogin7AndId(id, password, null,null, null,callback);
	}
	
	/**
	 * 非同期ログアウト。<br>
	 * @param callback コールバック。{@code MbaasMember}格納
	 */
	public static void asyncLogout(final IMbaasCallback<MbaasMember> callback) {
		MbaasLog.d(TAG, "asyncLogout");

		// Runs logout in the background. A state error for "not logged in" therefore reaches the
		// callback instead of the caller.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionToBeThrown;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// If the user is not logged in, logout throws before any request is made, and
					// the stored state is left unchanged.
					logout();
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					// On success the stored credentials have already been cleared. isLogin returns
					// false from here on.
					if (this.exceptionToBeThrown == null) {
						callback.onComplete(mbaasMember, null);
					} else {
						callback.onComplete(null, this.exceptionToBeThrown);
					}
				}
			}
		}.execute();
	}

	/**
	 * 非同期OMNI再発行。<br>
	 * @param omniToken オムニトークン[必須]
	 * @param callback コールバック。{@code RepublishOmniTokenOVO}格納
	 */
	public static void asyncRepublishOmniToken(
			final String omniToken, 
			final IMbaasCallback<RepublishOmniTokenOVO> callback) {
		// Delegates with both agreement versions null, so the republish request carries only
		// omniToken.
		asyncRepublishOmniToken(omniToken, null,null,callback);
	}
	
	
	/**
	 * 非同期OMNI再発行。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param omniToken オムニトークン[必須]
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code RepublishOmniTokenOVO}格納
	 */
	 public static void asyncRepublishOmniToken(
			final String omniToken, 
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<RepublishOmniTokenOVO> callback) {
		
		MbaasLog.d(TAG, "asyncRepublishOmniToken");

		// Runs republishOmniToken on the background thread. Because that method is static
		// synchronized, tasks started close together take the class lock one at a time.
		new AsyncTask<Void, Void, RepublishOmniTokenOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected RepublishOmniTokenOVO doInBackground(Void... params) {
				try {
					// The OVO may come either from a new request or, without any network call,
					// from the token already stored. See the comparison inside republishOmniToken.
					return republishOmniToken(omniToken, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(RepublishOmniTokenOVO ovo) {
				// As elsewhere, the exception decides the branch. A missing callback drops the
				// token result, but the token has still been stored in MbaasEnvironment.
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();
	}
	
	
	/**
	 * 非同期利用再開(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AppMemberServiceResumeUsageOVO}格納
	 */
	public static void asyncServiceResumeUsageAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AppMemberServiceResumeUsageOVO> callback) {
		MbaasLog.d(TAG, "asyncServiceResumeUsageAppMember");

		// Wraps serviceResumeUsageAppMember. Like a login, a successful resume writes the token
		// and member data into MbaasEnvironment.
		new AsyncTask<Void, Void, AppMemberServiceResumeUsageOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AppMemberServiceResumeUsageOVO doInBackground(Void... params) {
				try {
					// There is no fingerprintKey here, unlike the login wrappers. Six arguments
					// pass straight through.
					return serviceResumeUsageAppMember(sevenAndId, password, 
							twoFactorAuthOnetimeKey, state, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AppMemberServiceResumeUsageOVO ovo) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();
	}
		
	/**
	 * 非同期利用再開(アプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param callback コールバック。{@code AppMemberServiceResumeUsageOVO}格納
	 */
	public static void asyncServiceResumeUsageAppMember(
			final String sevenAndId, 
			final String password,
			final IMbaasCallback<AppMemberServiceResumeUsageOVO> callback) {
		// Passes null for twoFactorAuthOnetimeKey, state and both agreement versions, so only
		// sevenAndId and password are sent.
		asyncServiceResumeUsageAppMember(sevenAndId, password, null,null,null,null,callback);
	}
	
		
	/**
	 * 非同期利用再開(外部IDアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param callback コールバック。{@code AppMemberExternalServiceResumeUsageOVO}格納
	 */
	public static void asyncServiceResumeUsageAppMemberExternal(
			final String id, 
			final String extIdSiteCd, 
			final String mailAddress, 
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer,
			final IMbaasCallback<AppMemberExternalServiceResumeUsageOVO> callback) {
		
		MbaasLog.d(TAG, "asyncServiceResumeUsageAppMemberExternal");

		// Wraps serviceResumeUsageAppMemberExternal, which stores credentials under login type
		// APP_MEMBER_EXTERNAL.
		new AsyncTask<Void, Void, AppMemberExternalServiceResumeUsageOVO>() {
			private MbaasException exceptionToBeThrown = null;

			@Override
			protected AppMemberExternalServiceResumeUsageOVO doInBackground(Void... params) {
				try {
					// The five arguments keep their order. Blank optional ones are dropped from
					// the request body.
					return serviceResumeUsageAppMemberExternal(id, extIdSiteCd, mailAddress, jigyoCompanyAppAgreementVer, sevenidMmbrAgreementVer);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(AppMemberExternalServiceResumeUsageOVO ovo) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(ovo, null);
					}
				}
			}
		}.execute();

	}
	
	/**
	 * 非同期利用再開(外部IDアプリ会員)。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param callback コールバック。{@code AppMemberExternalServiceResumeUsageOVO}格納
	 */
	public static void asyncServiceResumeUsageAppMemberExternal(
			final String id, 
			final String extIdSiteCd, 
			final IMbaasCallback<AppMemberExternalServiceResumeUsageOVO> callback) {
		// Passes null for mailAddress and both agreement versions.
		asyncServiceResumeUsageAppMemberExternal(id, extIdSiteCd, null, null, null, callback);
	}
	
	/**
	 * 利用再開(アプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @return {@code AppMemberServiceResumeUsageOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasSystemException 
	 * @throws MbaasParamException 
	 */
	public static AppMemberServiceResumeUsageOVO serviceResumeUsageAppMember(
			final String sevenAndId, 
			final String password) throws MbaasAuthException, MbaasParamException, MbaasSystemException {
		// Synchronous two-argument resume. The four optional fields are sent as null and so are
		// omitted. It blocks on network I/O, so it is not meant for the main thread.
		return serviceResumeUsageAppMember(sevenAndId, password, null,null,null,null);
	}
	
	
	/**
	 * 非同期ログイン(AHアプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param callback コールバック。{@code AhAppMemberLoginOVO}格納
	 */
	public static void asyncLoginAhAppMember(
			final String sevenAndId, 
			final String password, 
			final IMbaasCallback<AhAppMemberLoginOVO> callback) {
		// Defined apart from the full asyncLoginAhAppMember above. It fills the five optional
		// slots with null and keeps the callback last.
		asyncLoginAhAppMember(sevenAndId, password, null,null,null,null,null,callback);
	}
	
	/**
	 * 非同期ログイン(アプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param callback コールバック。{@code AppMemberLoginOVO}格納
	 */
	public static void asyncLoginAppMember(
			final String sevenAndId, 
			final String password, 
			final IMbaasCallback<AppMemberLoginOVO> callback) {
		// Fills twoFactorAuthOnetimeKey, fingerprintKey, state and both agreement versions with
		// null.
		asyncLoginAppMember(sevenAndId, password, null,null,null,null,null,callback);
	}
	
	
	/**
	 * ログイン(AHアプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @return {@code AhAppMemberLoginOVO}
	 * @throws MbaasAuthException                             
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AhAppMemberLoginOVO loginAhAppMember(
			final String sevenAndId, 
			final String password) throws MbaasAuthException, MbaasParamException, MbaasSystemException {
		// Blocking call; the nulls keep the request to sevenAndId and password only.
		return loginAhAppMember(sevenAndId, password, null, null, null, null, null);
	}
	
	/**
	 * ログイン(アプリ会員)。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @return {@code AppMemberLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AppMemberLoginOVO loginAppMember(
			final String sevenAndId, 
			final String password) throws MbaasAuthException, MbaasParamException, MbaasSystemException {
		// Blocking call; delegates to the seven-argument loginAppMember with the optional fields
		// null.
		return loginAppMember(sevenAndId, password, null, null, null, null, null);
	}
	

	/**
	 * 外部IDログイン。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param omni7ServiceAgreementVer サービス規約バージョン
	 * @throws MbaasAuthException アプリケーションが認証されていない場合。
	 * @throws MbaasParamException 引数が不正な場合。
	 * @throws MbaasSystemException システムエラー。
	 */
	public static void loginExternal(
			final String id,
			final String extIdSiteCd, 
			final String mailAddress, 
			final String sevenidMmbrAgreementVer,
			final String omni7ServiceAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "loginExternal");

		// The device check comes before argument validation. A call with a blank id and no stored
		// device ID therefore fails with MbaasAuthException, not MbaasParamException.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(id)) {
			// The exception carries the parameter name as its last argument, so callers can tell
			// which field was blank. For example, id "" gives code BLANK and the name "id".
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "id"), "id");
		}

		if (StringUtil.isNullOrBlank(extIdSiteCd)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "extIdSiteCd"), "extIdSiteCd");
		}

		// The body is built only after validation. Optional keys are added only when
		// StringUtil.isNullOrBlank returns false for them, so null and blank input both leave the
		// key out.
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			request.put("extIdSiteCd", extIdSiteCd);
			if (!StringUtil.isNullOrBlank(mailAddress)){
				request.put("mailAddress", mailAddress);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(omni7ServiceAgreementVer)){
				request.put("omni7ServiceAgreementVer", omni7ServiceAgreementVer);
			}

		} catch (JSONException e) {
			// put failures are wrapped as SDK_ERROR, so callers handle one checked exception type
			// for both local and server-side failures.
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The raw response string goes straight to parseAuthInfo. That call throws SDK_ERROR if
		// the body lacks a "result" object or any of token, memberId or memberIdHash.
		String response = mbaasMemberResource.postLoginExternalRequest(request);

		// レスポンスをパースする。
		parseAuthInfo(response, MbaasLoginType.EXTERNAL);
	}

	/**
	 * 外部連携IDログイン(AHアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AhAppMemberExLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AhAppMemberExLoginOVO loginAhAppMemberExternal(
			final String id,
			final String extIdSiteCd,
			final String mailAddress,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
	MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "loginAhAppMemberExternal");

		// Same order as loginExternal: device check, then the id and extIdSiteCd checks, then the
		// request.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(id)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "id"), "id");
		}

		if (StringUtil.isNullOrBlank(extIdSiteCd)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "extIdSiteCd"), "extIdSiteCd");
		}

		// Unlike loginExternal, this body can carry jigyoCompanyAppAgreementVer and never carries
		// omni7ServiceAgreementVer.
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			request.put("extIdSiteCd", extIdSiteCd);
			if (!StringUtil.isNullOrBlank(mailAddress)){
				request.put("mailAddress", mailAddress);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// Posted to the AH external endpoint. The parsed result then goes to
		// prepareAhAppMemberExLoginOVO, after parseAuthInfo has stored credentials with login type
		// APP_MEMBER_EXTERNAL.
		String response = mbaasMemberResource.postLoginExternalAHAppMember(request);

		// レスポンスをパースする。
		return prepareAhAppMemberExLoginOVO(parseAuthInfo(response, MbaasLoginType.APP_MEMBER_EXTERNAL));
	}

	
	/**
	 * 外部連携IDログイン(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AppMemberExLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AppMemberExLoginOVO loginExternalAppMember(
			final String id,
			final String extIdSiteCd,
			final String mailAddress,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
	MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "loginExternalAppMember");

		// Device check first, as in the other request methods.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(id)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "id"), "id");
		}

		if (StringUtil.isNullOrBlank(extIdSiteCd)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "extIdSiteCd"), "extIdSiteCd");
		}

		// Same keys as the AH external login. Only the endpoint and the OVO mapper below differ.
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			request.put("extIdSiteCd", extIdSiteCd);
			if (!StringUtil.isNullOrBlank(mailAddress)){
				request.put("mailAddress", mailAddress);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// After parsing, prepareAppMemberExLoginOVO maps the result, and it reads neither
		// nanacoType nor memberAuthPatternNo.
		String response = mbaasMemberResource.postLoginExternalAppMember(request);

		// レスポンスをパースする。
		return prepareAppMemberExLoginOVO(parseAuthInfo(response, MbaasLoginType.APP_MEMBER_EXTERNAL));
	}
	
	/**
	 * 外部連携IDログイン(AHアプリ会員)。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @return {@code AhAppMemberExLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AhAppMemberExLoginOVO loginExternalAhAppMember(
			final String id,
			final String extIdSiteCd) throws MbaasAuthException,
	MbaasParamException, MbaasSystemException {
		// Note the name order: this loginExternalAhAppMember delegates to
		// loginAhAppMemberExternal, passing null for the three optional fields.
		return loginAhAppMemberExternal(id, extIdSiteCd, null, null, null);
	}
	
	/**
	 * 外部連携IDログイン(アプリ会員)。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @return {@code AppMemberExLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AppMemberExLoginOVO loginExternalAppMember(
			final String id,
			final String extIdSiteCd) throws MbaasAuthException,
	MbaasParamException, MbaasSystemException {
		// Two-argument form of loginExternalAppMember; the optional fields are sent as null and so
		// omitted.
		return loginExternalAppMember(id, extIdSiteCd, null, null, null);
	}

	
	/**
	 * SMSアプリ会員ログイン<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param clientKey クライアント特定情報[必須]
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @return {@code SmsAppMemberLoginOVO}
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static SmsAppMemberLoginOVO loginSmsAppMember(
			final String sevenAndId,
			final String password,
			final String twoFactorAuthOnetimeKey,
			final String clientKey,
			final String fingerprintKey,
			final String state) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "smsAppMemberLogin");

		// The device check comes before the three required-field checks.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(sevenAndId)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "sevenAndId"), "sevenAndId");
		}

		if (StringUtil.isNullOrBlank(password)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "password"), "password");
		}
		
		// clientKey is required here, but the other login methods do not take it at all.
		if (StringUtil.isNullOrBlank(clientKey)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "clientKey"), "clientKey");
		}

		// sevenAndId, password and clientKey are always sent. The other three are sent only when
		// non-blank.
		JSONObject request = new JSONObject();
		try {
			request.put("sevenAndId", sevenAndId);
			request.put("password", password);
			request.put("clientKey", clientKey);

			if (!StringUtil.isNullOrBlank(twoFactorAuthOnetimeKey)){
				request.put("twoFactorAuthOnetimeKey", twoFactorAuthOnetimeKey);
			}
			if (!StringUtil.isNullOrBlank(fingerprintKey)){
				request.put("fingerprintKey", fingerprintKey);
			}
			if (!StringUtil.isNullOrBlank(state)){
				request.put("state", state);
			}
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The response goes to parseSmsAuthInfo, which stores the token and memberIdHash but not
		// memberId. A memberId stored by an earlier login is left unchanged. The login type
		// recorded is NORMAL.
		String response = mbaasMemberResource.postLoginSmsAppMember(request);

		// レスポンスをパースする。
		return prepareSmsAppMemberLoginOVO(parseSmsAuthInfo(response, MbaasLoginType.NORMAL));
	}
	
	/**
	 * SMSアプリ会員ログイン<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param clientKey クライアント特定情報[必須]
	 * @return SmsAppMemberLoginOVO
	 * @throws MbaasAuthException 
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException
	 */
	public static SmsAppMemberLoginOVO loginSmsAppMember(
			final String sevenAndId,
			final String password,
			final String clientKey) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		// Three-argument SMS login with twoFactorAuthOnetimeKey, fingerprintKey and state left
		// null.
		return loginSmsAppMember(sevenAndId, password, null, clientKey, null, null);
	}
	
	
	
	/**
	 * ログイン(AHアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AhAppMemberLoginOVO}
	 * @throws MbaasAuthException                             
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AhAppMemberLoginOVO loginAhAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String fingerprintKey, 
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "loginAhAppMember");

		// Device check first; with no stored device ID the call fails before any argument is
		// looked at.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(sevenAndId)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "sevenAndId"), "sevenAndId");
		}

		if (StringUtil.isNullOrBlank(password)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "password"), "password");
		}

		// Five optional fields may follow the two required ones. Each is added independently, so
		// any mix of present and blank values is accepted.
		JSONObject request = new JSONObject();
		try {
			request.put("sevenAndId", sevenAndId);
			request.put("password", password);
			
			if (!StringUtil.isNullOrBlank(twoFactorAuthOnetimeKey)){
				request.put("twoFactorAuthOnetimeKey", twoFactorAuthOnetimeKey);
			}
			
			if (!StringUtil.isNullOrBlank(fingerprintKey)){
				request.put("fingerprintKey", fingerprintKey);
			}
			
			if (!StringUtil.isNullOrBlank(state)){
				request.put("state", state);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The login type stored afterwards depends on MbaasEnvironment.getAppDivision. The exact
		// string "authcommon" selects APP_SEVEN_SPOT, and any other value, null included, selects
		// APP_MEMBER. The literal is the receiver of equals, so a null division does not throw.
		String response = mbaasMemberResource.postLoginAHAppMember(request);

		// レスポンスをパースする。
		return prepareAhAppMemberLoginOVO(parseAuthInfo(response,
				"authcommon".equals(MbaasEnvironment.getAppDivision()) ? MbaasLoginType.APP_SEVEN_SPOT : MbaasLoginType.APP_MEMBER));
	}
	
	/**
	 * ログイン。<br>
	 * 外部IDでログインする場合は、本メソッドを使わず{@link MbaasMember#loginExternal} を使用すること。<br>
	 * @param id ID[必須]
	 * @param password パスワード[必須]
	 * @throws MbaasAuthException アプリケーションが認証されていない場合。
	 * @throws MbaasParamException 引数が不正な場合。
	 * @throws MbaasSystemException システムエラー。
	 */
	public static void login7AndId(final String id, final String password)
			throws MbaasAuthException, MbaasParamException,
			MbaasSystemException 
	{
		// Two-argument login with fingerprintKey and both agreement versions left null.
		login7AndId(id, password, null,null,null);
	}

	/**
	 * ログイン。
	 * 外部IDでログインする場合は、本メソッドを使わず {@link MbaasMember#loginExternal} を使用すること。<br>
	 * @param id ID[必須]
	 * @param password パスワード[必須]
	 * @param fingerprintKey 指紋認証用キー
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @param omni7ServiceAgreementVer サービス規約バージョン
	 * @throws MbaasAuthException アプリケーションが認証されていない場合。
	 * @throws MbaasParamException 引数が不正な場合。
	 * @throws MbaasSystemException システムエラー。
	 */
	public static void login7AndId(
			final String id,
			final String password,
			final String fingerprintKey, 
			final String sevenidMmbrAgreementVer,
			final String omni7ServiceAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "login");

		// Same guard order as the other logins: device check, then blank checks.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(id)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "sevenAndId"), "sevenAndId");
		}

		if (StringUtil.isNullOrBlank(password)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "password"), "password");
		}

		JSONObject request = new JSONObject();
		try {
			// This endpoint takes the member identifier under the key "id", not "sevenAndId" as
			// the app-member logins do.
			request.put("id", id);
			request.put("password", password);
			
			if (!StringUtil.isNullOrBlank(fingerprintKey)){
				request.put("fingerprintKey", fingerprintKey);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(omni7ServiceAgreementVer)){
				request.put("omni7ServiceAgreementVer", omni7ServiceAgreementVer);
			}
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// Parsed with login type NORMAL, so the stored token and member data replace whatever an
		// earlier login left.
		String response = mbaasMemberResource.postLoginRequest(request);

		// レスポンスをパースする。
		parseAuthInfo(response, MbaasLoginType.NORMAL);
	}

	
	/**
	 * 外部IDログイン。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @throws MbaasAuthException アプリケーションが認証されていない場合。
	 * @throws MbaasParamException 引数が不正な場合。
	 * @throws MbaasSystemException システムエラー。
	 */
	public static void loginExternal(
			final String id,
			final String extIdSiteCd) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException 
	{
		// Delegates with mailAddress and both agreement versions null.
		loginExternal(id, extIdSiteCd, null,null,null);
	}
	

	
	

	/**
	 * ログイン(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param fingerprintKey 指紋情報
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AppMemberLoginOVO}
	 * @throws MbaasAuthException
	 * @throws MbaasParamException
	 * @throws MbaasSystemException
	 */
	public static AppMemberLoginOVO loginAppMember(
			final String sevenAndId, 
			final String password,
			final String twoFactorAuthOnetimeKey,
			final String fingerprintKey, 
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "appMemberLogin");

		// Device check first; the blank checks that follow match loginAhAppMember.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(sevenAndId)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "sevenAndId"), "sevenAndId");
		}

		if (StringUtil.isNullOrBlank(password)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "password"), "password");
		}

		// The same five optional keys as loginAhAppMember, built the same way.
		JSONObject request = new JSONObject();
		try
		{
			request.put("sevenAndId", sevenAndId);
			request.put("password", password);
			
			if (!StringUtil.isNullOrBlank(twoFactorAuthOnetimeKey)){
				request.put("twoFactorAuthOnetimeKey", twoFactorAuthOnetimeKey);
			}
			
			if (!StringUtil.isNullOrBlank(fingerprintKey)){
				request.put("fingerprintKey", fingerprintKey);
			}
			
			if (!StringUtil.isNullOrBlank(state)){
				request.put("state", state);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}
		} 
		catch (JSONException e)
		{
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// Same endpoint-specific post, then the same "authcommon" rule for the login type, with
		// the result mapped by prepareAppMemberLoginOVO.
		String response = mbaasMemberResource.postLoginAppMember(request);

		// レスポンスをパースする。
		return prepareAppMemberLoginOVO(parseAuthInfo(response, "authcommon".equals(MbaasEnvironment.getAppDivision()) ? MbaasLoginType.APP_SEVEN_SPOT : MbaasLoginType.APP_MEMBER));
	}
	
	/**
	 * 会員IDを取得する。
	 * @return 会員ID
	 */
	public static String getMemberId() {
		MbaasLog.d(TAG, "getMemberId");

		// A local read with no network call. It returns what parseAuthInfo last stored, and
		// clearAuthInfo deletes it on logout.
		return MbaasEnvironment.getMemberId();
	}
	
	/**
	 * 会員IDハッシュを取得する。
	 * @return 会員IDハッシュ
	 */
	public static String getMemberIdHash() {
		MbaasLog.d(TAG, "getMemberIdHash");

		// Also a local read. Both parseAuthInfo and parseSmsAuthInfo write this value, so it is
		// updated by every login path.
		return MbaasEnvironment.getMemberIdHash();
	}
	
	/**
	 * ログイン中のユーザが存在しているか否か。
	 * @return {@code true}：現在のtokenが特定できる。 {@code false}：token不明（未ログイン）
	 */
	public static boolean isLogin() {
		MbaasLog.d(TAG, "isLogin");

		// Login state is judged only by whether a non-blank token is stored. No server check is
		// made, so a token the server has already dropped still counts as logged in.
		return !StringUtil.isNullOrBlank(MbaasEnvironment.getAuthToken());
	}
	
	
	/**
	 * ログアウト。
	 * @throws MbaasAuthException  アプリが認証されていない場合。
	 * @throws MbaasStateException ログインしていない場合。
	 * @throws MbaasSystemException  システムエラー。
	 */
	public static void logout() throws MbaasAuthException, MbaasStateException,
	MbaasSystemException {
		MbaasLog.d(TAG, "logout");

		// The device check runs before the login check. With no device ID the call throws
		// MbaasAuthException even when a token is stored.
		checkUserRegister();
		// With no stored token there is nothing to log out, so the call fails with
		// LOGIN_NOT_AUTHENTICATED before any request is sent.
		if (!isLogin()) {
			throw new MbaasStateException(
					MbaasStateException.Code.LOGIN_NOT_AUTHENTICATED);
		}

		// The server request comes first. If it throws, clearAuthInfo below is not reached and the
		// local credentials remain, so isLogin still returns true.
		mbaasMemberResource.postLogoutRequest();

		// 認証情報の削除。
		clearAuthInfo();
	}
	
	/**
	 * 連携ログイン。<br>
	 * 会員IDハッシュと連携用パラメータで認証情報を取得し、環境情報へ保存する。<br>
	 * @param memberIdHash 会員IDハッシュ[必須]
	 * @param loginRenkYoPar ログイン連携用パラメータ[必須]
	 * @param callback コールバック。{@code MbaasMember}格納
	 * @throws MbaasParamException パラメータエラー。
	 */
	public static void executeLinkage(final String memberIdHash,final String loginRenkYoPar,
			final IMbaasCallback<MbaasMember> callback) throws MbaasParamException {
		MbaasLog.d(TAG,"executeLinkage");
		
		// パラメータ確認。
		if (StringUtil.isNullOrBlank(memberIdHash)) {
			// Unlike the other async methods, these checks run on the caller's thread and throw
			// directly instead of going through the callback. A blank value means no task is
			// started at all.
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "memberIdHash"), "memberIdHash");
		}
		
		if (StringUtil.isNullOrBlank(loginRenkYoPar)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "loginRenkYoPar"), "loginRenkYoPar");
		}
		
		// No device check is made here, unlike the synchronous request methods. The post and parse
		// run in the background.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionToBeThrown = null;
			
			@Override
			protected Void doInBackground(Void... params) {

				try {
					// The JSON body is built inside the task, so a put failure is caught by the
					// JSONException branch below rather than wrapped as MbaasSystemException.
					JSONObject request = new JSONObject();
					request.put("memberIdHash", memberIdHash);
					request.put("loginRenkYoPar", loginRenkYoPar);

					String response = mbaasMemberResource.postLinkage(request);
					// On success the stored credentials are replaced with login type NORMAL,
					// exactly as in login7AndId.
					parseAuthInfo(response, MbaasLoginType.NORMAL);
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				} catch (JSONException e) {
					// This branch only logs. exceptionToBeThrown stays null, so onPostExecute
					// takes the success path.
					MbaasLog.e(TAG, e.toString(), e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						// The singleton again acts as the success marker; the new credentials are
						// read from MbaasEnvironment.
						callback.onComplete(mbaasMember, null);
					}
				}
			}
		}.execute();
	}
	
	
	
	/**
	 * OMNI再発行。<br>
	 * @param omniToken オムニトークン[必須]
	 * @return {@code RepublishOmniTokenOVO}
	 * @throws MbaasAuthException
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static RepublishOmniTokenOVO republishOmniToken(final String omniToken) throws MbaasAuthException, MbaasParamException, MbaasSystemException {
		// Delegates with both agreement versions null. It is a blocking call that takes the class
		// lock through the three-argument form.
		return republishOmniToken(omniToken, null,null);
	}
	
	/**
	 * OMNI再発行。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param omniToken オムニトークン[必須]
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return 保持しているOMNIトークンが引数と異なる場合はそのトークン、それ以外は再発行を要求した結果
	 * @throws MbaasAuthException
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static synchronized RepublishOmniTokenOVO republishOmniToken(
			final String omniToken, 
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException, MbaasParamException, MbaasSystemException {
		
		MbaasLog.d(TAG, "republishOmniToken");
		
		// Checked before the lock-protected comparison, so an unregistered device never reaches
		// the token logic.
		checkUserRegister();
		
		// パラメータ確認。
		if (StringUtil.isNullOrBlank(omniToken)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "omniToken"), "omniToken");
		}
		
		// Assigned on exactly one of the two branches below.
		RepublishOmniTokenOVO ovo = null;
		
		// omniToken差分チェック。
		String currentOmniToken = MbaasEnvironment.getOmniToken();
		// Inside the class lock, the stored token is compared with the argument. For example, two
		// tasks both pass stale token A. The first republishes and stores B. The second then sees
		// B differs from A and returns B without a request. If the stored token is null, empty or
		// equal to the argument, a request is sent.
		if(currentOmniToken != null && !currentOmniToken.isEmpty() && !currentOmniToken.equals(omniToken)){
			// This branch skips the network and leaves the stored token as it is; the OVO carries
			// only that token.
			ovo = new RepublishOmniTokenOVO();
			ovo.setOmniToken(currentOmniToken);
		}
		else{
		
			JSONObject request = new JSONObject();
			try {
				// omniToken is always sent; the two agreement versions only when non-blank.
				request.put("omniToken", omniToken);
	
				//任意項目
				if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
					request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
				}
	
				if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
					request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
				}
	
			} catch (JSONException e) {
				throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
			}
	
			// prepareRepublishOmniTokenOVO parses this response and stores the new token in
			// MbaasEnvironment. Later calls compare against that stored value.
			String response = mbaasMemberResource.postRepublishOmniToken(request);
	
			// レスポンスをパースする。
			ovo = prepareRepublishOmniTokenOVO(response);
		}
		
		return ovo;
	}
	
	/**
	 * ユーザ登記確認。
	 */
	private static void checkUserRegister() throws MbaasAuthException {
		// Registration is judged only by a non-blank stored device ID. Nothing here checks it
		// against the server.
		if (StringUtil.isNullOrBlank(MbaasEnvironment.getDeviceId())) {
			throw new MbaasAuthException(
					MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
					"application not authenticated.");
		}
	}

	/**
	 * ログインレスポンスからの認証情報のパースと環境情報への適用。
	 * 
	 * @param content
	 * @throws MbaasSystemException
	 * @return レスポンスデータ。
	 */
	private static JSONObject parseAuthInfo(String content,
			MbaasLoginType loginType) throws MbaasSystemException {
		// The parse is split into two try blocks, so both a malformed body and a body missing
		// fields end as SDK_ERROR.
		JSONObject result = null;

		try {
			// Throws for text that is not a JSON object, and getJSONObject throws when "result" is
			// absent or is not an object. In both cases the catch below rethrows.
			JSONObject json = new JSONObject(content);
			result = json.getJSONObject("result");
		} catch (JSONException e) {
			// Resultの無いjsonが返ってきたらシステムエラー
			throw new MbaasSystemException(
					MbaasSystemException.Code.SDK_ERROR, e);
		}

		try {
			// The setters run in order. If "memberIdHash" is missing, token and memberId have
			// already been stored before the exception, and the login type has not.
			MbaasEnvironment.setAuthToken(result.getString("token"));
			MbaasEnvironment.setMemberId(result.getString("memberId"));
			MbaasEnvironment.setMemberIdHash(result
					.getString("memberIdHash"));
			// Written last, from the caller's argument. The response never supplies it, so the
			// same server result can be stored as NORMAL, EXTERNAL, APP_MEMBER,
			// APP_MEMBER_EXTERNAL or APP_SEVEN_SPOT.
			MbaasEnvironment.setLoginType(loginType);

		} catch (JSONException e) {
			// 認証情報が欠けていればシステムエラー
			throw new MbaasSystemException(
					MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The whole result object is returned so the prepare methods can read the optional fields
		// that this parse skipped.
		return result;
	}
	
	
	/**
	 * SMSアプリ会員ログインレスポンスからの認証情報のパースと環境情報への適用。
	 * 
	 * @param content
	 * @throws MbaasSystemException
	 * @return レスポンスデータ。
	 */
	private static JSONObject parseSmsAuthInfo(String content,
			MbaasLoginType loginType) throws MbaasSystemException {
		// Same body parsing as parseAuthInfo; only the set of stored fields differs.
		JSONObject result = null;

		try {
			JSONObject json = new JSONObject(content);
			result = json.getJSONObject("result");
		} catch (JSONException e) {
			// Resultの無いjsonが返ってきたらシステムエラー
			throw new MbaasSystemException(
					MbaasSystemException.Code.SDK_ERROR, e);
		}

		try {
			// Only the token, memberIdHash and login type are stored here. memberId is neither
			// read nor written, so whatever an earlier login stored stays in place.
			MbaasEnvironment.setAuthToken(result.getString("token"));
			MbaasEnvironment.setMemberIdHash(result.getString("memberIdHash"));
			MbaasEnvironment.setLoginType(loginType);

		} catch (JSONException e) {
			// 認証情報が欠けていればシステムエラー
			throw new MbaasSystemException(
					MbaasSystemException.Code.SDK_ERROR, e);
		}

		// Returned for prepareSmsAppMemberLoginOVO, which reads only omniToken from it.
		return result;
	}
	
	/**
	 * 認証情報の削除。
	 */
	private static void clearAuthInfo() {
		// 設定削除
		MbaasEnvironment.deleteAuthToken();
		// Together with deleteAuthToken above, these five deletes cover every value the login
		// paths write: token, memberId, memberIdHash, login type and omniToken. The device ID is
		// not deleted, so checkUserRegister still passes after logout.
		MbaasEnvironment.deleteMemberId();
		MbaasEnvironment.deleteMemberIdHash();
		MbaasEnvironment.deleteLoginType();
		MbaasEnvironment.deleteOmniToken();
	}
	
	/**
	 * Each optional key is copied only when present, so the OVO setters for absent keys are never
	 * called. Besides mapping, this method stores omniToken in MbaasEnvironment.
	 */
	private static AhAppMemberLoginOVO prepareAhAppMemberLoginOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		// A null result gives a null OVO rather than an empty one.
		if (resultJsonObject == null) {
			return null;
		}
		
		AhAppMemberLoginOVO ahAppMemberLoginOVO = new AhAppMemberLoginOVO();
		
		// Any type mismatch inside the block, such as a non-object "rankAndMileInfo", is turned
		// into SDK_ERROR. By then parseAuthInfo has already stored the credentials.
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				ahAppMemberLoginOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				ahAppMemberLoginOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}

			if (resultJsonObject.has("memberAuthPatternNo")) {
				ahAppMemberLoginOVO.setMemberAuthPatternNo(resultJsonObject.getString("memberAuthPatternNo"));
			}

			if (resultJsonObject.has("memberRegistrationType")) {
				ahAppMemberLoginOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// The stored token is replaced on every login that returns one. republishOmniToken
			// compares against this stored value, and a login response without the key leaves the
			// old token in place.
			if (resultJsonObject.has("omniToken")) {
				ahAppMemberLoginOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				ahAppMemberLoginOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			// Only this mapper and no other reads twoFactorAuthOnetimeKey and ssoAuthUrl from the
			// response.
			if (resultJsonObject.has("twoFactorAuthOnetimeKey")) {
				ahAppMemberLoginOVO.setTwoFactorAuthOnetimeKey(resultJsonObject.getString("twoFactorAuthOnetimeKey"));
			}

			if (resultJsonObject.has("ssoAuthUrl")) {
				ahAppMemberLoginOVO.setSsoAuthUrl(resultJsonObject.getString("ssoAuthUrl"));
			}

			// Built whether or not the key exists, but attached only inside the if. With no
			// "rankAndMileInfo" key the OVO's rank field is never set.
			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				// The inner keys are optional too. {"rankAndMileInfo":{"rankInfo":"x"}} gives a
				// RankAndMileInfo whose mileInfo was never set.
				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				ahAppMemberLoginOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return ahAppMemberLoginOVO;
	}
	
	/**
	 * Differs from the AH mapper in the keys it reads: nanacoType instead of memberAuthPatternNo,
	 * and no twoFactorAuthOnetimeKey or ssoAuthUrl.
	 */
	private static AppMemberLoginOVO prepareAppMemberLoginOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		// A null result maps to a null OVO.
		if (resultJsonObject == null) {
			return null;
		}
		
		AppMemberLoginOVO appMemberLoginOVO = new AppMemberLoginOVO();
		
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				appMemberLoginOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				appMemberLoginOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}

			if (resultJsonObject.has("nanacoType")) {
				appMemberLoginOVO.setNanacoType(resultJsonObject.getString("nanacoType"));
			}

			if (resultJsonObject.has("memberRegistrationType")) {
				appMemberLoginOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// As in the other mappers, the new token replaces the stored one before the OVO is
			// returned.
			if (resultJsonObject.has("omniToken")) {
				appMemberLoginOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				appMemberLoginOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			// Same attach-only-if-present rule for rank and mile data.
			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				appMemberLoginOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return appMemberLoginOVO;
	}
	
	/**
	 * The SMS response is mapped only for omniToken; any other keys in the result are ignored.
	 */
	private static SmsAppMemberLoginOVO prepareSmsAppMemberLoginOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		if (resultJsonObject == null) {
			return null;
		}
		
		SmsAppMemberLoginOVO smsAppMemberLoginOVO = new SmsAppMemberLoginOVO();
		
		try {
			// Without this key the previously stored omniToken stays in place and the OVO's token
			// is never set.
			if (resultJsonObject.has("omniToken")) {
				smsAppMemberLoginOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return smsAppMemberLoginOVO;
	}
	
	/**
	 * Reads memberAuthPatternNo but not nanacoType, unlike the app-member login mapper.
	 */
	private static AhAppMemberExLoginOVO prepareAhAppMemberExLoginOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		if (resultJsonObject == null) {
			return null;
		}
		
		AhAppMemberExLoginOVO ahAppMemberExLoginOVO = new AhAppMemberExLoginOVO();
		
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				ahAppMemberExLoginOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				ahAppMemberExLoginOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}

			
			if (resultJsonObject.has("memberAuthPatternNo")) {
				ahAppMemberExLoginOVO.setMemberAuthPatternNo(resultJsonObject.getString("memberAuthPatternNo"));
			}

			if (resultJsonObject.has("memberRegistrationType")) {
				ahAppMemberExLoginOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// Stores the token as the other mappers do, so republishOmniToken sees it next.
			if (resultJsonObject.has("omniToken")) {
				ahAppMemberExLoginOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				ahAppMemberExLoginOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			// Rank and mile info are attached only when the outer key is present.
			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				ahAppMemberExLoginOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return ahAppMemberExLoginOVO;
	}
	
	
	/**
	 * Reads neither nanacoType nor memberAuthPatternNo; otherwise it matches the AH external
	 * mapper.
	 */
	private static AppMemberExLoginOVO prepareAppMemberExLoginOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		if (resultJsonObject == null) {
			return null;
		}
		
		AppMemberExLoginOVO appMemberExLoginOVO= new AppMemberExLoginOVO();
		
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				appMemberExLoginOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				appMemberExLoginOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}


			if (resultJsonObject.has("memberRegistrationType")) {
				appMemberExLoginOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// Replaces the stored omniToken when the response carries one.
			if (resultJsonObject.has("omniToken")) {
				appMemberExLoginOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				appMemberExLoginOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			// Same optional rank and mile mapping.
			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				appMemberExLoginOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return appMemberExLoginOVO;
	}
	
	/**
	 * Reads the same keys as prepareAppMemberLoginOVO and fills the resume OVO type.
	 */
	private static AppMemberServiceResumeUsageOVO prepareAppMemberServiceResumeUsageOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		if (resultJsonObject == null) {
			return null;
		}
		
		AppMemberServiceResumeUsageOVO appMemberServiceResumeUsageOVO = new AppMemberServiceResumeUsageOVO();
		
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				appMemberServiceResumeUsageOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				appMemberServiceResumeUsageOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}

			if (resultJsonObject.has("nanacoType")) {
				appMemberServiceResumeUsageOVO.setNanacoType(resultJsonObject.getString("nanacoType"));
			}

			if (resultJsonObject.has("memberRegistrationType")) {
				appMemberServiceResumeUsageOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// A successful resume refreshes the stored omniToken just as a login does.
			if (resultJsonObject.has("omniToken")) {
				appMemberServiceResumeUsageOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				appMemberServiceResumeUsageOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			// Rank and mile data are attached only when present.
			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				appMemberServiceResumeUsageOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return appMemberServiceResumeUsageOVO;
	}
	
	/**
	 * Reads the same keys as prepareAppMemberExLoginOVO, for the external resume result.
	 */
	private static AppMemberExternalServiceResumeUsageOVO prepareAppMemberExternalServiceResumeUsageOVO(
			JSONObject resultJsonObject) throws MbaasSystemException {
		if (resultJsonObject == null) {
			return null;
		}
		
		AppMemberExternalServiceResumeUsageOVO appMemberExternalServiceResumeUsageOVO = new AppMemberExternalServiceResumeUsageOVO();
		
		try {
			if (resultJsonObject.has("agreementDispDivision")) {
				appMemberExternalServiceResumeUsageOVO.setAgreementDispDivision(resultJsonObject.getString("agreementDispDivision"));
			}

			if (resultJsonObject.has("nanacoNo")) {
				appMemberExternalServiceResumeUsageOVO.setNanacoNo(resultJsonObject.getString("nanacoNo"));
			}

			if (resultJsonObject.has("memberRegistrationType")) {
				appMemberExternalServiceResumeUsageOVO.setMemberRegistrationType(resultJsonObject.getString("memberRegistrationType"));
			}

			// Stores any returned omniToken for later republish comparisons.
			if (resultJsonObject.has("omniToken")) {
				appMemberExternalServiceResumeUsageOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}

			if (resultJsonObject.has("barcodeNo")) {
				appMemberExternalServiceResumeUsageOVO.setBarcodeNo(resultJsonObject.getString("barcodeNo"));
			}

			RankAndMileInfo rankAndMileInfo = new RankAndMileInfo();

			// Optional rank and mile block, handled the same way as in the other mappers.
			if (resultJsonObject.has("rankAndMileInfo")) {
				JSONObject rankAndMileInfoJson = resultJsonObject.getJSONObject("rankAndMileInfo");

				if (rankAndMileInfoJson.has("rankInfo")) {
					rankAndMileInfo.setRankInfo(rankAndMileInfoJson.getString("rankInfo"));
				}

				if (rankAndMileInfoJson.has("mileInfo")) {
					rankAndMileInfo.setMileInfo(rankAndMileInfoJson.getString("mileInfo"));
				}

				appMemberExternalServiceResumeUsageOVO.setRankAndMileInfo(rankAndMileInfo);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}

		return appMemberExternalServiceResumeUsageOVO;
	}
	

	
	/**
	 * Parses the raw body itself instead of calling parseAuthInfo. A republish therefore leaves
	 * the stored auth token, memberId, memberIdHash and login type untouched.
	 */
	private static RepublishOmniTokenOVO prepareRepublishOmniTokenOVO(String content) throws MbaasSystemException {
		
		// Created before parsing, so a result without "omniToken" still returns a non-null OVO
		// with an unset token.
		RepublishOmniTokenOVO republishOmniTokenOVO = new RepublishOmniTokenOVO();
		
		// resultをパースする。
		JSONObject resultJsonObject = null;
		try {
			JSONObject json = new JSONObject(content);
			// A body without a "result" object makes getJSONObject throw, and the catch turns that
			// into SDK_ERROR.
			resultJsonObject = json.getJSONObject("result");
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		
		if (resultJsonObject == null) {
			return null;
		}
		
		
		try {
			// Only a present omniToken replaces the stored one. Otherwise the old stored token
			// remains and will still be compared on the next call.
			if (resultJsonObject.has("omniToken")) {
				republishOmniTokenOVO.setOmniToken(resultJsonObject.getString("omniToken"));
				
				// OMNIトークンを管理。
				MbaasEnvironment.deleteOmniToken();
				MbaasEnvironment.setOmniToken(resultJsonObject.getString("omniToken"));
			}
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					e);
		}		
		return republishOmniTokenOVO;
	}
	
	/**
	 * 利用再開(アプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param sevenAndId 会員ID[必須]
	 * @param password パスワード[必須]
	 * @param twoFactorAuthOnetimeKey 2要素認証済フラグ（ワンタイムキー）
	 * @param state state（自由入力）
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AppMemberServiceResumeUsageOVO}
	 * @throws MbaasAuthException                             
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AppMemberServiceResumeUsageOVO serviceResumeUsageAppMember(
			final String sevenAndId, 
			final String password, 
			final String twoFactorAuthOnetimeKey,
			final String state,
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "serviceResumeUsageAppMember");

		// Device check first, then the same two required fields as loginAppMember.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(sevenAndId)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "sevenAndId"), "sevenAndId");
		}

		if (StringUtil.isNullOrBlank(password)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "password"), "password");
		}

		// fingerprintKey is not sent here. The optional keys are twoFactorAuthOnetimeKey, state
		// and the two agreement versions.
		JSONObject request = new JSONObject();
		try {
			request.put("sevenAndId", sevenAndId);
			request.put("password", password);
			
			if (!StringUtil.isNullOrBlank(twoFactorAuthOnetimeKey)){
				request.put("twoFactorAuthOnetimeKey", twoFactorAuthOnetimeKey);
			}
			
			if (!StringUtil.isNullOrBlank(state)){
				request.put("state", state);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// Parsed with login type APP_MEMBER in every case. Unlike loginAppMember, there is no
		// check of the app division here.
		String response = mbaasMemberResource.postServiceResumeUsageAppMemberRequest(request);

		// レスポンスをパースする。
		return prepareAppMemberServiceResumeUsageOVO(parseAuthInfo(response, MbaasLoginType.APP_MEMBER));
	}
	
	/**
	 * 利用再開(外部IDアプリ会員)。<br>
	 * 本メソッドを実行する場合は、アプリケーション登記を行うこと。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @param mailAddress メールアドレス
	 * @param jigyoCompanyAppAgreementVer 事業会社アプリ規約バージョン
	 * @param sevenidMmbrAgreementVer ID会員規約バージョン
	 * @return {@code AppMemberExternalServiceResumeUsageOVO}
	 * @throws MbaasAuthException                             
	 * @throws MbaasParamException 
	 * @throws MbaasSystemException 
	 */
	public static AppMemberExternalServiceResumeUsageOVO serviceResumeUsageAppMemberExternal(
			final String id, 
			final String extIdSiteCd, 
			final String mailAddress, 
			final String jigyoCompanyAppAgreementVer,
			final String sevenidMmbrAgreementVer) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		
		MbaasLog.d(TAG, "serviceResumeUsageAppMemberExternal");

		// Device check first, then id and extIdSiteCd must be non-blank.
		checkUserRegister();

		// パラメータ確認。
		if (StringUtil.isNullOrBlank(id)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "id"), "id");
		}

		if (StringUtil.isNullOrBlank(extIdSiteCd)) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "extIdSiteCd"), "extIdSiteCd");
		}

		// Same key set as the external app-member login body.
		JSONObject request = new JSONObject();
		try {
			request.put("id", id);
			request.put("extIdSiteCd", extIdSiteCd);
			
			if (!StringUtil.isNullOrBlank(mailAddress)){
				request.put("mailAddress", mailAddress);
			}
			
			if (!StringUtil.isNullOrBlank(jigyoCompanyAppAgreementVer)){
				request.put("jigyoCompanyAppAgreementVer", jigyoCompanyAppAgreementVer);
			}
			
			if (!StringUtil.isNullOrBlank(sevenidMmbrAgreementVer)){
				request.put("sevenidMmbrAgreementVer", sevenidMmbrAgreementVer);
			}

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The credentials are stored with login type APP_MEMBER_EXTERNAL, then mapped by
		// prepareAppMemberExternalServiceResumeUsageOVO, which also stores any omniToken.
		String response = mbaasMemberResource.postServiceResumeUsageAppMemberExternalRequest(request);

		// レスポンスをパースする。
		return prepareAppMemberExternalServiceResumeUsageOVO(parseAuthInfo(response, MbaasLoginType.APP_MEMBER_EXTERNAL));
	}
	
	/**
	 * 利用再開(外部IDアプリ会員)。<br>
	 * @param id ID[必須]
	 * @param extIdSiteCd 外部IDサイトコード[必須]
	 * @return {@code AppMemberExternalServiceResumeUsageOVO}
	 * @throws MbaasAuthException                             
	 * @throws MbaasSystemException 
	 * @throws MbaasParamException 
	 */
	public static AppMemberExternalServiceResumeUsageOVO serviceResumeUsageAppMemberExternal(
			final String id, 
			final String extIdSiteCd) throws MbaasAuthException,
			MbaasParamException, MbaasSystemException {
		
		// Two-argument resume with mailAddress and both agreement versions left null, so they are
		// omitted.
		return serviceResumeUsageAppMemberExternal(id, extIdSiteCd, null, null, null);
	}
	
}
