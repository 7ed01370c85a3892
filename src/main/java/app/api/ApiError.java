/*
 * Classifies errors from the Mbaas SDK and from API responses, and turns them into user-facing
 * message strings read from Android resources. Each instance holds a resultCode/messageCode pair,
 * and the static constants are fixed pairs. matchesResult, matchesSiteBusiness and
 * matchesSiteService compare a response CommonInfo or an SDK exception against such a pair on both
 * codes. Static is* predicates decide handling such as relogin, nega-member sign-out or network
 * failure. The message methods pick a string by exception subtype, HTTP status code or matched
 * pair, falling back to the common error message. No method writes the two fields after
 * construction, so the class shares no changing state between calls.
 */
package app.api;

import android.content.Context;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.CommonInfo;

import sinm.oc.mz.bean.member.AppNegaFlgInfo;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasCapacityOverException;
import sinm.oc.mz.exception.MbaasConflictException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;
import sinm.oc.mz.exception.MbaasInitializeException;
import sinm.oc.mz.exception.MbaasOpenApiException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasRecommendEngineException;
import sinm.oc.mz.exception.MbaasSiteBusinessException;
import sinm.oc.mz.exception.MbaasSiteServiceException;
import sinm.oc.mz.exception.MbaasStateException;
import sinm.oc.mz.exception.MbaasSystemException;
import sinm.oc.mz.exception.MbaasTargetNotFoundException;
import sinm.oc.mz.exception.MbaasTimeOutException;

/**
 * エラーのresultCode、messageCodeを文字列で保持します。<br>
 * レスポンスとして返却されたresultCode、messageCodeと対象と照合して、マッチしたかを返却します。<br>
 */
public class ApiError {

    /** resultCode 051 のエラー */
    private static final ApiError ERROR_051 = new ApiError("051", "ME_SZZ_AI00030");

    /** 再ログイン(パスワード再設定)要求エラー */
    private static final ApiError ERROR_052 = new ApiError("052", "ME_SZZ_AI00161");

    /** リクエストパラメータ不正時のエラー */
    private static final ApiError PARAM_ERROR_500 = new ApiError("500", "ME_SZZ_AE00009");

    /** リクエストパラメータ不正時のエラー */
    private static final ApiError PARAM_ERROR_OTHER = new ApiError("500", "ME_SZZ_AE00010");

    /** ログイン必須エラー */
    private static final ApiError LOGIN_REQUIRED = new ApiError("500", "ME_SZZ_AE00013");

    /** サービス停止お知らせエラー */
    private static final ApiError SERVICE_WARNING = new ApiError("900", "ME_SZZ_AW00004");

    /** エラー/警告時のエラー */
    private static final ApiError COMMON_ERROR = new ApiError("500", "ME_SZZ_AE00002");

    /** エラー/警告のエラー */
    private static final ApiError COMMON_ERROR_OTHER = new ApiError("500", "ME_SZZ_AE00003");

    /** 端末ネガ(端末登録のための再ログイン要求)エラー */
    public static final ApiError RELOGIN_TERMINAL_REGISTRATION = new ApiError("500", "ME_SZZ_AE00015");

    /** SFLエラー */
    private static final ApiError SFL_ERROR = new ApiError("500", "ME_SFL_AE00013");

    /** クーポン利用時のログイン要求エラー */
    public static final ApiError COUPON_LOGIN_REQUIRED = new ApiError("500", "ME_SZZ_AE00019");

    /** 会員情報登録時のエラー */
    public static final ApiError REGISTRATION_ERROR = new ApiError("500", "ME_SZZ_AE00017");

    /** 排他ロック取得失敗 */
    public static final ApiError LOCK_FAILED = new ApiError("100", "ME_SZZ_AW00011");

    /** サイト内サービスエラー（サイトサービス層） */
    private static final ApiError SITE_SERVICE_CF = new ApiError("100", "ME_OSD_CF11006");

    /** サイト内業務エラー（業務アプリ層） */
    private static final ApiError SITE_BUSINESS_CW = new ApiError("050", "ME_OSD_CW01014");

    /** サイト内サービスエラー（サイトサービス層）SAC */
    private static final ApiError SAC_SERVICE_ERROR = new ApiError("100", "SAC_S800058_E");
    /**
     * LINE APIのエラー
     */
    private static final ApiError LINE_API_ERROR = new ApiError("500", "ME_SFA_AE00038");

    /**
     * Result code of this pair. Every matcher calls equals on this field, so it must be non-null
     * whenever a match runs.
     */
    private String resultCode;

    /**
     * Message code of this pair. Matching needs both codes to be equal, so the many constants that
     * share result code "500" are told apart by this field alone.
     */
    private String messageCode;

    /**
     * Stores the pair as given, with no checks. Callers must pass non-null codes, because
     * matchesResult, matchesSiteBusiness and matchesSiteService all call equals on these fields.
     */
    public ApiError(String resultCode, String messageCode) {
        this.resultCode = resultCode;
        this.messageCode = messageCode;
    }

    /**
     * ネガ会員処理でサインアウトをするかしないかの判定結果を返却します。<br>
     *
     * @param responseInfo 対象のレスポンスエラー
     * @return ネガ会員処理の判定結果
     */
    public static boolean isAppNegaError(CommonInfo responseInfo) {
        // 端末ネガチェック
        if (RELOGIN_TERMINAL_REGISTRATION.matchesResult(responseInfo)) {
            // Terminal nega is checked first, so a response carrying 500/ME_SZZ_AE00015 returns
            // true at once. Otherwise any response whose resultCode is 053 returns true, whatever
            // its message code. A null responseInfo fails both checks and gives false.
            return true;
        }
        // 会員ネガチェック
        return isMemberNegaError(responseInfo);
    }

    /**
     * 再ログイン要求に該当するMbasSDK側のエラーを判断します。<br>
     *
     * @param exp SDK-Exception
     * @return true：再ログイン要求に該当するException / false：非該当のException
     */
    public static boolean isReloginRequired(MbaasException exp) {
        // 再ログインを求める場合はtrueをリターン
        if (exp instanceof MbaasConflictException) {
            // Any conflict exception asks for relogin, whatever its codes. A null exp fails every
            // instanceof test in this chain and falls through to false.
            return true;
        } else if (exp instanceof MbaasAuthException
                        && ((MbaasAuthException) exp).getCode() == MbaasAuthException.Code.OMNITOKEN_ILLEGAL) {
            // An auth exception counts only with code OMNITOKEN_ILLEGAL. Other auth codes, such as
            // APPLICATION_NOT_AUTHENTICATED, return false here and are left to their own checks.
            return true;
        } else if (exp instanceof MbaasSiteBusinessException
                        && SITE_BUSINESS_CW.matchesSiteBusiness((MbaasSiteBusinessException) exp)) {
            // A site business error must match both 050 and ME_OSD_CW01014. For example, 050 with
            // ME_OSD_CW01008 does not qualify, and neither does 100 with ME_OSD_CW01014.
            return true;
        } else if (exp instanceof MbaasSiteServiceException
                        && SAC_SERVICE_ERROR.matchesSiteService((MbaasSiteServiceException) exp)) {
            // A site service error must match 100 and SAC_S800058_E exactly. getSiteServiceMessage
            // maps the same message code to its own string when a message is shown.
            return true;
        }
        // 再ログインを求められない場合はfalseをリターン
        return false;
    }

    /**
     * AppNegaFlgを持っている場合はネガフラグのチェックをする
     */
    public static boolean hasNegaFlag(MbaasAuthException mbaasAuthException) {
        // The exception itself must be non-null, since its getter is called before any check. A
        // null or empty flag list means no nega flag and returns false.
        if (mbaasAuthException.getAppNegaFlgInfo() == null
                || mbaasAuthException.getAppNegaFlgInfo().size() == 0) {
            return false;
        }
        // Only entries whose kind is "01" are considered. An entry with flag "1" but another kind
        // is skipped, and the first entry with kind "01" and flag "1" returns true.
        for (AppNegaFlgInfo appNegaFlg : mbaasAuthException.getAppNegaFlgInfo()) {
            if ("01".equals(appNegaFlg.getNegaFlgInfoKbn())) {
                // ネガフラグが"1"だったらネガ会員
                if ("1".equals(appNegaFlg.getNegaFlg())) {
                    return true;
                }
            }
        }
        // No entry had kind "01" together with flag "1", including lists whose entries all have
        // other kinds.
        return false;
    }

    /**
     * {@link CommonInfo}のエラーコードが054エラーであるかを判定します
     *
     * @param info {@link CommonInfo}
     * @return {@code true} If it is an error code is 054<br>
     *         {@code false} If it is not an error code 054
     */
    public static boolean isError054(CommonInfo info) {
        // Checks the result code only and ignores the message code, so any 054 response matches. A
        // null info gives false.
        return info != null && "054".equals(info.getResultCode());
    }

    /**
     * 「ネットワークエラー」「パフォーマンスエラー」「サーバーエラー」いずれかのエラーか判定します。<br>
     *
     * @param exp SDK-Exception
     * @return True：「ネットワークエラー」「パフォーマンスエラー」「サーバーエラー」いずれか,False:以外（ビジネスエラー）
     */
    public static boolean isNetworkOrServerError(MbaasException exp) {
        // A null exception counts as not a network or server error, so callers treat it like a
        // business error.
        if (exp == null) {
            return false;
        }

        // ネットワークエラーとタイムアウトエラーの場合はtrueをリターン
        if (exp instanceof MbaasIOException
                        || exp instanceof MbaasTimeOutException
                        // ME_OSZ_CE99005
                        || exp instanceof MbaasSiteServiceException
                                && ((MbaasSiteServiceException) exp).getMessageCode().equals("ME_OSZ_CE99005")
                        // サーバーエラー
                        || exp instanceof MbaasSystemException
                                && ((MbaasSystemException) exp).getCode().equals(MbaasSystemException.Code.SERVER_ERROR)) {
            // Reached for I/O and timeout exceptions, for site service exceptions whose message
            // code is ME_OSZ_CE99005 under any result code, and for system exceptions with code
            // SERVER_ERROR. A system exception with SDK_ERROR falls through to false, as does
            // every business-level exception.
            return true;
        }

        // それ以外のエラーの場合
        return false;
    }

    /**
     * サイト内サービスエラー(サイトサービス層)"ME_OSD_CF11006"か判定します。<br>
     *
     * @param exp SDK-Exception
     * @return 指定したException のMessageCodeが"ME_OSD_CF11006" の場合はtrue
     */
    public static boolean isSiteServiceCf(MbaasException exp) {
        // 例外が無い場合はfalse
        if (exp == null) {
            // Null gives false, as does any exception that is not a site service exception.
            return false;
        }
        // 引数が指定したものと一致するか。
        if (exp instanceof MbaasSiteServiceException) {
            // Requires the full pair 100/ME_OSD_CF11006. The same message code under another
            // result code, for example 050, does not match.
            if (SITE_SERVICE_CF.matchesSiteService((MbaasSiteServiceException) exp)) {
                return true;
            }
        }
        // 一致しない。
        return false;
    }

    /**
     * 認証エラーの"アプリケーション未認証エラー"か判定します。
     *
     * @param exp SDK-Exception
     * @return true: アプリケーション未認証エラー / false: それ以外のエラー
     */
    public static boolean isApplicationNotAuthenticated(MbaasException exp) {
        // 認証エラーの"アプリケーション未認証エラー"を判定
        if (exp instanceof MbaasAuthException) {
            // Only the code APPLICATION_NOT_AUTHENTICATED qualifies. A null exp fails the
            // instanceof test and returns false.
            if (((MbaasAuthException) exp).getCode()
                            == MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED) {
                return true;
            }
        }
        return false;
    }

    /**
     * レスポンスエラーがログイン必須エラーか判定します。<br>
     *
     * @param responseInfo レスポンスエラー
     * @return ResponseInfo のメッセージが「ME_SZZ_AE00013」の場合はtrue
     */
    public static boolean isLoginRequired(CommonInfo responseInfo) {
        // Matches the pair 500/ME_SZZ_AE00013. getInfoErrorMessage maps the same pair to the
        // login-required string.
        return LOGIN_REQUIRED.matchesResult(responseInfo);
    }

    /**
     * エラーコード = 051 "ME_SZZ_AI00030" か
     *
     * @param responseInfo レスポンスカプセル
     * @return エラーコードが051 "ME_SZZ_AI00030" の場合にtrue
     */
    public static boolean isError051(CommonInfo responseInfo) {
        // Both 051 and ME_SZZ_AI00030 must match, so a 051 response with another message code
        // returns false. isError054 and isError055, by contrast, test the result code alone.
        return ERROR_051.matchesResult(responseInfo);
    }

    /**
     * エラーコード = 052 " 再度パスワードの入力が必要です "か
     *
     * @param responseInfo レスポンスカプセル
     * @return エラーコードが052 「再度パスワードの入力が必要です」の場合にtrue
     */
    public static boolean isError052(CommonInfo responseInfo) {
        // Matches 052/ME_SZZ_AI00161, the first pair getInfoErrorMessage tests; it maps that pair
        // to the password-reset relogin string.
        return ERROR_052.matchesResult(responseInfo);
    }

    /**
     * エラーコード = 055 か
     */
    public static boolean isError055(CommonInfo responseInfo) {

        // Result code only, so any 055 response matches whatever its message code. Null gives
        // false.
        return responseInfo != null && "055".equals(responseInfo.getResultCode());
    }

    /**
     * サイト内業務エラーの、指定したException と現状のException が一致するか比較します。
     *
     * @param exp SDK-Exception
     * @return Exception が一致する場合はtrue
     */
    private boolean matchesSiteBusiness(MbaasSiteBusinessException exp) {
        // Null-safe on the exception. This pair's fields are the receivers of equals, so a null
        // code on the exception simply gives false instead of throwing.
        return exp != null && resultCode.equals(exp.getResultCode()) && messageCode.equals(exp.getMessageCode());
    }

    /**
     * サイト内サービスエラーの、指定したException と現状のException が一致するか比較します。
     *
     * @param exp SDK-Exception
     * @return Exception が一致する場合はtrue
     */
    private boolean matchesSiteService(MbaasSiteServiceException exp) {
        // Same rule as matchesSiteBusiness, applied to site service exceptions. isReloginRequired
        // uses it with SAC_SERVICE_ERROR, and isSiteServiceCf uses it with SITE_SERVICE_CF.
        return exp != null && resultCode.equals(exp.getResultCode()) && messageCode.equals(exp.getMessageCode());
    }


    /**
     * 会員認証パターンNo.が "RC" または "FC" か判定します。<br>
     *
     * @param exception 認証エラー
     * @return 会員認証パターンNo.が "RC" または "FC" の場合はtrue
     */
    public static boolean isRcOrFcPattern(MbaasAuthException exception) {

        // Null is treated as no match.
        if (exception == null) {
            return false;
        }

        // Exact, case-sensitive comparison against "RC" or "FC". "AS" is not included here, though
        // getAuthMessage shows it with the same text; isAsAuthPattern checks it separately.
        return "RC".equals(exception.getMemberAuthPatternNo())
                        || "FC".equals(exception.getMemberAuthPatternNo());
    }

    /**
     * エラーメッセージを返却します<br>
     * 
     * @param context　コンテキスト
     * @param exp　MbaasException
     * @return エラーメッセージ
     */
    public static String getErrorMessage(Context context, MbaasException exp) {
        // 通信エラーの場合は規約同意時用のメッセージ
        if (exp != null && (exp instanceof MbaasIOException)) {
            // エラーメッセージを取得する
            return getAgreementIoMessage(context);
        } else {
            // Only I/O exceptions get the agreement-specific message. Everything else, including
            // null, goes through getExceptionMessage with the flag false, so a null exp yields the
            // common error message.
            return getExceptionMessage(context, exp);
        }
    }

    /**
     * HTTP通信に起因するエラーメッセージを返す<br>
     *
     * @param context コンテキスト
     * @param statusCode ステータスコード
     * @return エラーメッセージ 該当するステータスコードが無い場合はnull
     */
    private static String getHttpErrorMessage(Context context, int statusCode) {
        // Returns null for any status without a case, such as 200 or 401. That null tells
        // getDisplayMessage to fall back to the response body's codes.
        String errMessage;
        switch (statusCode) {
            // Status 0 is the network-failure case. isNetworkError treats the same value as a
            // network error.
            case 0:
                errMessage = context.getString(R.string.network_error_message);
                break;
            case 403:
                errMessage = context.getString(R.string.appcenter_error_forbidden);
                break;
            case 404:
                errMessage = context.getString(R.string.appcenter_error_not_found);
                break;
            // Both 408 here and 504 below map to the same timeout string.
            case 408:
                errMessage = context.getString(R.string.appcenter_error_timeout);
                break;
            case 413:
                errMessage = context.getString(R.string.appcenter_error_request_entity_too_large);
                break;
            case 500:
                errMessage = context.getString(R.string.appcenter_error_internal_server_error);
                break;
            case 503:
                errMessage = context.getString(R.string.appcenter_error_service_unavailable);
                break;
            case 504:
                errMessage = context.getString(R.string.appcenter_error_timeout);
                break;
            // Null here is the signal getDisplayMessage uses to fall back, not an error.
            default:
                errMessage = null;
        }
        return errMessage;
    }


    /**
     * 適切なエラーメッセージを出力する
     *
     * @param context コンテキスト nullの場合は固定のメッセージを返す
     * @param statusCode ステータスコード {@link #getHttpErrorMessage} の仕様に合わせて
     * @param commonInfo {@link CommonInfo}
     * @return ユーザフレンドリーなエラーメッセージ
     */
    public static String getDisplayMessage(Context context, int statusCode, CommonInfo commonInfo) {
        // Without a context no resource can be read, so a fixed literal message is returned
        // instead.
        if (context == null) {
            return "ただいまサーバーが混み合っております。\\n時間をおいてから再度アクセスしてください。\\n(エラーコード：000008)";
        }
        // The HTTP status takes priority. For status 404 the not-found string is returned even
        // when commonInfo carries a known pair.
        String httpErrorMessage = getHttpErrorMessage(context, statusCode);
        // There is neither a status message nor a body. For example, status 200 with a null
        // commonInfo returns the generic other-error string.
        if (httpErrorMessage == null && commonInfo == null) {
            return context.getString(R.string.appcenter_error_other);
        }

        String errorMessage = httpErrorMessage;
        if (errorMessage == null) {
            // Reached only when the status had no message. For example, status 200 with the pair
            // 500/ME_SZZ_AE00013 yields the login-required string.
            errorMessage = getInfoErrorMessage(context, commonInfo);
        }
        if (errorMessage == null) {
            // A body whose pair matches none of the pairs tested in getInfoErrorMessage falls back
            // to the common error string. So for a non-null context this method never returns
            // null.
            errorMessage = context.getString(R.string.appcenter_error_common);
        }
        return errorMessage;

    }

    /**
     * {@link CommonInfo} を解析してエラーコードに応じたエラーメッセージを返す
     *
     * @param context コンテキスト
     * @param commonInfo {@link CommonInfo}
     * @return エラーメッセージ 該当するエラーが{@link ApiError}上に存在しない場合null
     */
    private static String getInfoErrorMessage(Context context, CommonInfo commonInfo) {
        // Every pair tested in this chain is distinct, so at most one branch can match and the
        // order does not change the result. Each matchesResult call is null-safe, so a null
        // commonInfo passes every test and returns null at the end.
        if (ERROR_052.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_require_relogin_passreset);
        }
        else if (PARAM_ERROR_500.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_request_param);
        }
        else if (PARAM_ERROR_OTHER.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_request_param_other);
        }
        else if (LOGIN_REQUIRED.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_require_login);
        }
        else if (COUPON_LOGIN_REQUIRED.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_require_login_coupon);
        }
        else if (RELOGIN_TERMINAL_REGISTRATION.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_require_login_terminalregistration);
        }
        else if (SERVICE_WARNING.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_service_warning);

        }
        else if (LOCK_FAILED.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_get_lock_failed);
        }
        else if (COMMON_ERROR.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_common);
        }
        else if (COMMON_ERROR_OTHER.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_common_other);
        }
        else if (LINE_API_ERROR.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_line_api);
        }
        else if (SFL_ERROR.matchesResult(commonInfo)) {
            return context.getString(R.string.appcenter_error_me_sfl_ae00013);
        }
        // Null tells getDisplayMessage to use the common error string.
        return null;
    }

    /**
     * MbaasExceptionからエラーメッセージを取得します。
     * @param context　コンテキスト
     * @param exp　MbaasException
     * @return　エラーメッセージ
     */
    public static String getExceptionMessage(Context context, MbaasException exp) {
        // Delegates with simpleEmailErrMsgFlg false, so ME_OSD_CE05313 to ME_OSD_CE05315 get the
        // password wording.
        return getExceptionMessageWithFlag(context, exp, false);
    }

    /**
     * MbaasExceptionからエラーメッセージを取得します。
     * @param context　コンテキスト
     * @param exp　MbaasException
     * @param simpleEmailErrMsgFlg 一部のサイト内サービスエラーで、trueの場合はセキュリティコード向け、falseの場合はパスワード向けのメッセージを使用します
     * @return　エラーメッセージ
     */
    public static String getExceptionMessageWithFlag(Context context, MbaasException exp, boolean simpleEmailErrMsgFlg) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // The common message is fetched before this test, so context must be non-null even when
        // exp is null.
        if (null == exp) {
            return errorMessage;
        }

        // エラー種類に応じたErrorMessageを取得
        if (exp instanceof MbaasCapacityOverException) {
            // The first instanceof test that matches decides the message. An exception type not
            // listed in the chain keeps the common message fetched above.
            errorMessage = getCapacityOverMessage(context);
        } else if (exp instanceof MbaasConflictException) {
            errorMessage = getConflictMessage(context);
        } else if (exp instanceof MbaasIOException) {
            errorMessage = getIoMessage(context);
        } else if (exp instanceof MbaasOpenApiException) {
            errorMessage = getOpenApiMessage(context);
            MbaasOpenApiException sdkEx = (MbaasOpenApiException) exp;
            sdkEx.getResultCode();
            sdkEx.getMessageCode();
        } else if (exp instanceof MbaasTargetNotFoundException) {
            errorMessage = getTargetNotFoundMessage(context);
        } else if (exp instanceof MbaasRecommendEngineException) {
            errorMessage = getRecommendEngineMessage(context);
            MbaasRecommendEngineException sdkEx = (MbaasRecommendEngineException) exp;
            sdkEx.getResultCode();
        } else if (exp instanceof MbaasTimeOutException) {
            errorMessage = getTimeoutMessage(context);
        } else if (exp instanceof MbaasAuthException) {
            MbaasAuthException sdkEx = (MbaasAuthException) exp;
            // Auth messages depend on the code and, for failed logins, also on the member auth
            // pattern number (see getAuthMessage).
            errorMessage = getAuthMessage(context, sdkEx);
            sdkEx.getCode();
        } else if (exp instanceof MbaasInitializeException) {
            MbaasInitializeException sdkEx = (MbaasInitializeException) exp;
            errorMessage = getInitializeMessage(context, sdkEx);
            sdkEx.getCode();
        } else if (exp instanceof MbaasParamException) {
            MbaasParamException sdkEx = (MbaasParamException) exp;
            errorMessage = getParamMessage(context, sdkEx);
            sdkEx.getCode();
        } else if (exp instanceof MbaasStateException) {
            MbaasStateException sdkEx = (MbaasStateException) exp;
            errorMessage = getStateMessage(context, sdkEx);
            sdkEx.getCode();
        } else if (exp instanceof MbaasSystemException) {
            MbaasSystemException sdkEx = (MbaasSystemException) exp;
            errorMessage = getSystemMessage(context, sdkEx);
            sdkEx.getCode();
        } else if (exp instanceof MbaasSiteBusinessException) {
            MbaasSiteBusinessException sdkEx = (MbaasSiteBusinessException) exp;
            errorMessage = getSiteBusinessMessage(context, sdkEx);
            sdkEx.getMessageCode();
        } else if (exp instanceof MbaasSiteServiceException) {
            MbaasSiteServiceException sdkEx = (MbaasSiteServiceException) exp;
            // The flag changes the wording only for ME_OSD_CE05313 to ME_OSD_CE05315; every other
            // site service code ignores it.
            errorMessage = getSiteServiceMessage(context, sdkEx, simpleEmailErrMsgFlg);
            sdkEx.getResultCode();
            sdkEx.getMessageCode();
        }

        // An unlisted exception type returns the common message here, whereas
        // getErrorDetailsWithFlag puts null in its message slot for the same type.
        return errorMessage;
    }

    /**
     * MbaasExceptionからエラー情報メッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp MbaasException
     * @return エラー情報配列 {APIErrorCode,ResultCode,MessageCode,
     *          ErrorMessage,TwoFactorAuth,SsoAuthUrl,MemberAuthPatternNo,AgreementDispDivision}
     */
    public static String[] getErrorDetails(Context context, MbaasException exp) {
        // Same as getErrorDetailsWithFlag with the flag false.
        return getErrorDetailsWithFlag(context, exp, false);
    }

    /**
     * MbaasExceptionからエラー情報メッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp MbaasException
     * @param simpleEmailErrMsgFlg 一部のサイト内サービスエラーで、trueの場合はセキュリティコード向け、falseの場合はパスワード向けのメッセージを使用します
     * @return エラー情報配列 {APIErrorCode,ResultCode,MessageCode,
     *          ErrorMessage,TwoFactorAuth,SsoAuthUrl,MemberAuthPatternNo,AgreementDispDivision}
     */
    public static String[] getErrorDetailsWithFlag(Context context, MbaasException exp, boolean simpleEmailErrMsgFlg) {
        // Slot 0 of the result. It is filled only for auth, initialize, param, state and system
        // exceptions, from their code's toString().
        String errorCode = null;
        // Slot 1. It is set only for OpenAPI, recommend engine and site service exceptions.
        String resultCode = null;
        // Slot 2. It is set for OpenAPI, site business and site service exceptions.
        String messageCode = null;
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // A null exp still returns a full eight-slot array, with only slot 3 holding the common
        // message. Callers can therefore index any slot without a length check.
        if (null == exp) {
            String[] errorDetail =
                    {errorCode, resultCode, messageCode, errorMessage, null, null, null, null};
            return errorDetail;
        }

        // 二段階認証
        String twoFactorAuth = null;
        // SSOログインURL
        String ssoAuthUrl = null;
        // 会員認証パターン
        String memberAuthPatternNo = null;
        // 会員規約画面区分
        String agreementDispDivision = null;

        // エラー種類に応じたErrorMessageを取得
        if (exp instanceof MbaasCapacityOverException) {
            // Message choice follows getExceptionMessageWithFlag branch by branch, calling the
            // same helpers, so both give the same string for each listed type. Only the unlisted
            // case differs.
            errorMessage = getCapacityOverMessage(context);
        } else if (exp instanceof MbaasConflictException) {
            errorMessage = getConflictMessage(context);
        } else if (exp instanceof MbaasIOException) {
            errorMessage = getIoMessage(context);
        } else if (exp instanceof MbaasOpenApiException) {
            errorMessage = getOpenApiMessage(context);
            MbaasOpenApiException sdkEx = (MbaasOpenApiException) exp;
            resultCode = sdkEx.getResultCode();
            messageCode = sdkEx.getMessageCode();
        } else if (exp instanceof MbaasTargetNotFoundException) {
            errorMessage = getTargetNotFoundMessage(context);
        } else if (exp instanceof MbaasRecommendEngineException) {
            errorMessage = getRecommendEngineMessage(context);
            MbaasRecommendEngineException sdkEx = (MbaasRecommendEngineException) exp;
            resultCode = sdkEx.getResultCode();
        } else if (exp instanceof MbaasTimeOutException) {
            errorMessage = getTimeoutMessage(context);
        } else if (exp instanceof MbaasAuthException) {
            MbaasAuthException sdkEx = (MbaasAuthException) exp;
            errorMessage = getAuthMessage(context, sdkEx);
            // A null code leaves slot 0 null rather than the text "null".
            if (sdkEx.getCode() != null) {
                errorCode = sdkEx.getCode().toString();
            }
            // Only auth exceptions fill slots 4 to 7. For every other type these slots stay null.
            twoFactorAuth = sdkEx.getTwoFactorAuthOnetimeKey();
            ssoAuthUrl = sdkEx.getSsoAuthUrl();
            memberAuthPatternNo = sdkEx.getMemberAuthPatternNo();
            agreementDispDivision = sdkEx.getAgreementDispDivision();
        } else if (exp instanceof MbaasInitializeException) {
            MbaasInitializeException sdkEx = (MbaasInitializeException) exp;
            errorMessage = getInitializeMessage(context, sdkEx);
            if (sdkEx.getCode() != null) {
                errorCode = sdkEx.getCode().toString();
            }
        } else if (exp instanceof MbaasParamException) {
            MbaasParamException sdkEx = (MbaasParamException) exp;
            errorMessage = getParamMessage(context, sdkEx);
            if (sdkEx.getCode() != null) {
                errorCode = sdkEx.getCode().toString();
            }
        } else if (exp instanceof MbaasStateException) {
            MbaasStateException sdkEx = (MbaasStateException) exp;
            errorMessage = getStateMessage(context, sdkEx);
            if (sdkEx.getCode() != null) {
                errorCode = sdkEx.getCode().toString();
            }
        } else if (exp instanceof MbaasSystemException) {
            MbaasSystemException sdkEx = (MbaasSystemException) exp;
            errorMessage = getSystemMessage(context, sdkEx);
            if (sdkEx.getCode() != null) {
                errorCode = sdkEx.getCode().toString();
            }
        } else if (exp instanceof MbaasSiteBusinessException) {
            MbaasSiteBusinessException sdkEx = (MbaasSiteBusinessException) exp;
            errorMessage = getSiteBusinessMessage(context, sdkEx);
            // Site business exceptions supply only the message code; slot 1 stays null for them.
            messageCode = sdkEx.getMessageCode();
        } else if (exp instanceof MbaasSiteServiceException) {
            MbaasSiteServiceException sdkEx = (MbaasSiteServiceException) exp;
            errorMessage = getSiteServiceMessage(context, sdkEx, simpleEmailErrMsgFlg);
            resultCode = sdkEx.getResultCode();
            messageCode = sdkEx.getMessageCode();
        } else {
            // 未知のエラー種類の場合はメッセージなし
            errorMessage = null;
        }


        // エラー情報を格納する
        String[] errorDetail = new String[8];
        // Layout follows the javadoc order. For example, an auth exception with code
        // OMNITOKEN_ILLEGAL gives: slot 0 from that code's toString(); slots 1 and 2 null; slot 3
        // the omnitoken-illegal string; slots 4 to 7 from its getters. An unlisted exception type
        // leaves slot 3 null.
        errorDetail[0] = errorCode;
        errorDetail[1] = resultCode;
        errorDetail[2] = messageCode;
        errorDetail[3] = errorMessage;
        errorDetail[4] = twoFactorAuth;
        errorDetail[5] = ssoAuthUrl;
        errorDetail[6] = memberAuthPatternNo;
        errorDetail[7] = agreementDispDivision;

        return errorDetail;
    }

    /**
     * CommonInfo()を解析して、メッセージを返す<br>
     *
     * @param context コンテキスト
     * @param statusCode ステータスコード
     * @param info レスポンス情報
     * @return エラーメッセージ
     */
    public static String getStatusMessage(Context context, int statusCode, CommonInfo info) {
        // 端末ネガエラー
        if (RELOGIN_TERMINAL_REGISTRATION.matchesResult(info)) {
            // A terminal-nega response goes through getDisplayMessage, so a status with its own
            // message wins. Status 0 with 500/ME_SZZ_AE00015 returns the network message, while
            // status 200 returns the terminal-registration string.
            return getDisplayMessage(context, statusCode, info);
        }
        else if (isMemberNegaError(info)) {
            // Any 053 result code reaches this branch, whatever its message code, but only if the
            // terminal pair did not match first.
            return context.getString(R.string.appcenter_nega_member_error);
        }
        // An empty string, not null, means neither nega case applied.
        return "";
    }


    /**
     * 容量超過のメッセージを取得します。
     *
     * @param context コンテキスト
     * @return メッセージ
     */
    private static String getCapacityOverMessage(Context context) {
        // 容量超過
        return context.getString(R.string.omni_error_capacity_over_exception);
    }

    /**
     * 排他エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return メッセージ
     */
    private static String getConflictMessage(Context context) {
        // 競合エラー
        return context.getString(R.string.omni_error_conflict_exception);
    }

    /**
     * 認証エラーのメッセージを取得します。<br>
     *
     * @param context コンテキスト
     * @param exp 認証エラー
     * @return 認証エラーのメッセージ
     */
    private static String getAuthMessage(Context context, MbaasAuthException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // A null code keeps the common message and skips the switch, since a switch on a null enum
        // value would throw.
        if (null == exp.getCode()) {
            return errorMessage;
        }

        // 認証エラーのメッセージを取得する
        switch (exp.getCode()) {
            // Failed logins are refined by the member auth pattern number. A null pattern, or a
            // value without a case such as "5", keeps the common message.
            case LOGIN_AUTHENTICATION_FAILED:
                // Checked before the inner switch, because a switch on a null String throws.
                if (exp.getMemberAuthPatternNo() == null) {
                    break;
                }
                switch (exp.getMemberAuthPatternNo()) {
                    case "1":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_1);
                        break;
                    case "2":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_2);
                        break;
                    case "3":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_3);
                        break;
                    case "4":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_4);
                        break;
                    // RC, FC and AS all map to the same rc message string.
                    case "RC":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_rc);
                        break;
                    case "FC":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_rc);
                        break;
                    case "AS":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_rc);
                        break;
                    case "MG":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_mg);
                        break;
                    case "LK":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_lk);
                        break;
                    case "E1":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_e1);
                        break;
                    case "E2":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_e2);
                        break;
                    case "E3":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_e3);
                        break;
                    case "E4":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_e4);
                        break;
                    case "E5":
                        errorMessage = context.getString(R.string.omni_error_auth_login_failed_e5);
                        break;
                }
                break;
            case APPLICATION_AUTHENTICATION_FAILED:
                errorMessage = context.getString(R.string.omni_error_auth_app_auth_faild);
                break;
            case APPLICATION_NOT_AUTHENTICATED:
                errorMessage = context.getString(R.string.omni_error_auth_app_not_auth);
                break;
            case LOGIN_AUTHENTICATION_REQUIRED:
                errorMessage = context.getString(R.string.omni_error_auth_login_auth_required);
                break;
            case APP_MEMBER_LOGIN_REQUIRED:
                errorMessage = context.getString(R.string.omni_error_auth_app_member_login_required);
                break;
            case SEVEN_AND_ID_LOGIN_REQUIRED:
                errorMessage = context.getString(R.string.omni_error_auth_seven_and_id_login_required);
                break;
            case OMNITOKEN_ILLEGAL:
                errorMessage = context.getString(R.string.omni_error_auth_omnitoken_illegal);
                break;
        }

        // Auth codes without a case keep the common message. For example,
        // LOGIN_AUTHENTICATION_FAILED with pattern "LK" returns the lk string, while with pattern
        // "9" it returns the common one.
        return errorMessage;
    }

    /**
     * 初期化エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp 初期化エラー
     * @return 初期化エラーのメッセージ
     */
    private static String getInitializeMessage(Context context,
            MbaasInitializeException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // 初期化エラーのメッセージを取得する
        if (MbaasInitializeException.Code.BLANK == exp.getCode()) {
            // Only the BLANK code has its own message; any other code keeps the common one. The
            // comparison uses ==, so a null code needs no separate check.
            errorMessage = context.getString(R.string.omni_error_init_blank);
        }
        return errorMessage;
    }

    /**
     * パラメータエラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp パラメータエラー
     * @return パラメータエラーのメッセージ
     */
    private static String getParamMessage(Context context, MbaasParamException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // パラメータエラーのメッセージを取得する
        if (null == exp.getCode()) {
            // Null code returns early because the enum switch below cannot take null.
            return errorMessage;
        }
        switch (exp.getCode()) {
            case BLANK:
                errorMessage = context.getString(R.string.omni_error_param_blank);
                break;
            case OUT_OF_RANGE:
                errorMessage = context.getString(R.string.omni_error_param_out_of_range);
                break;
            case DIGIT_OUT_OF_RANGE:
                errorMessage = context.getString(R.string.omni_error_param_digit_out_of_range);
                break;
            case CHARACTER_TYPE_NOT_SUPPORTED:
                errorMessage = context.getString(R.string.omni_error_param_char_type_not_supported);
                break;
            case OTHER:
                errorMessage = context.getString(R.string.omni_error_param_other);
                break;
        }

        // Codes not listed in the switch keep the common message.
        return errorMessage;
    }

    /**
     * 不正状態エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp 不正状態エラー
     * @return 不正状態エラーのメッセージ
     */
    private static String getStateMessage(Context context, MbaasStateException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // 不正状態エラーのメッセージを取得する
        if (null == exp.getCode()) {
            return errorMessage;
        }
        switch (exp.getCode()) {
            // Only CONFLICTED has a specific message; the default branch keeps the common one.
            case CONFLICTED:
                errorMessage = context.getString(R.string.omni_error_state_conflicted);
                break;
            default:
                break;
        }

        return errorMessage;
    }

    /**
     * システムエラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp システムエラー
     * @return システムエラーのメッセージ
     */
    private static String getSystemMessage(Context context, MbaasSystemException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // システムエラーのメッセージを取得する
        if (null == exp.getCode()) {
            // Null code returns early because the enum switch below cannot take null.
            return errorMessage;
        }
        switch (exp.getCode()) {
            case SDK_ERROR:
                errorMessage = context.getString(R.string.omni_error_system_sdk);
                break;
            case SERVER_ERROR:
                errorMessage = context.getString(R.string.omni_error_system_server);
                break;
        }

        // Codes other than SDK_ERROR and SERVER_ERROR keep the common message.
        return errorMessage;
    }

    /**
     * サイト内サービスエラーのメッセージを取得します。
     *
     *
     * @param context コンテキスト
     * @param exp サイト内サービスエラー
     * @param simpleEmailErrMsgFlg ME_OSD_CE05313～ME_OSD_CE05315で、trueの場合はセキュリティコード向け、falseの場合はパスワード向けのメッセージを使用します
     * @return サイト内サービスエラーのメッセージ
     */
    private static String getSiteServiceMessage(Context context, MbaasSiteServiceException exp,
            boolean simpleEmailErrMsgFlg) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // サイト内サービスエラーのメッセージを取得する
        switch (exp.getMessageCode()) {
            // Lookup is by message code alone; the exception's result code plays no part. The
            // message code must be non-null because this is a String switch. Codes without a case
            // keep the common message.
            case "ME_OSD_CE007006":
                errorMessage = context.getString(R.string.omni_error_site_service_ce007006);
                break;
            case "ME_OSD_CE007008":
                errorMessage = context.getString(R.string.omni_error_site_service_ce007008);
                break;
            case "ME_OSZ_CE99005":
                errorMessage = context.getString(R.string.omni_error_site_service_ce99005);
                break;
            case "ME_OSZ_CE99006":
                errorMessage = context.getString(R.string.omni_error_site_service_ce99006);
                break;
            case "ME_OSD_CE01001":
                errorMessage = context.getString(R.string.omni_error_site_service_ce01001);
                break;
            case "ME_OSD_CE01101":
                errorMessage = context.getString(R.string.omni_error_site_service_ce01101);
                break;
            case "ME_OSD_CE01102":
                errorMessage = context.getString(R.string.omni_error_site_service_ce01102);
                break;
            case "ME_OSD_CE01302":
                errorMessage = context.getString(R.string.omni_error_site_service_ce01302);
                break;
            case "ME_OSD_CE01303":
                errorMessage = context.getString(R.string.omni_error_site_service_ce01303);
                break;
            case "ME_OSD_CE02004":
                errorMessage = context.getString(R.string.omni_error_site_service_ce02004);
                break;
            case "ME_OSD_CE02026":
                errorMessage = context.getString(R.string.omni_error_site_service_twofa_authtelno_duplicated);
                break;
            case "ME_OSD_CE03001":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03001);
                break;
            case "ME_OSD_CE03005":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03005);
                break;
            case "ME_OSD_CE03009":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03009);
                break;
            case "ME_OSD_CE03016":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03016);
                break;
            case "ME_OSD_CE03017":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03017);
                break;
            case "ME_OSD_CE03018":
                errorMessage = context.getString(R.string.omni_error_site_service_ce03018);
                break;
            case "ME_OSD_CE05302":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05302);
                break;
            case "ME_OSD_CE05303":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05303);
                break;
            case "ME_OSD_CE05304":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05304);
                break;
            case "ME_OSD_CE05305":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05305);
                break;
            case "ME_OSD_CE05306":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05306);
                break;
            case "ME_OSD_CE05311":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05311);
                break;
            case "ME_OSD_CE05312":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05312);
                break;
            // These three codes depend on the flag. For example, ME_OSD_CE05314 with the flag true
            // returns the security-code wording; with false it returns the password wording.
            case "ME_OSD_CE05313":
                errorMessage = simpleEmailErrMsgFlg ? context.getString(R.string.omni_error_site_service_ce05313_security_code):
                    context.getString(R.string.omni_error_site_service_ce05313_password);
                break;
            case "ME_OSD_CE05314":
                errorMessage = simpleEmailErrMsgFlg ? context.getString(R.string.omni_error_site_service_ce05314_security_code):
                    context.getString(R.string.omni_error_site_service_ce05314_password);
                break;
            case "ME_OSD_CE05315":
                errorMessage = simpleEmailErrMsgFlg ? context.getString(R.string.omni_error_site_service_ce05315_security_code):
                    context.getString(R.string.omni_error_site_service_ce05315_password);
                break;
            case "ME_OSD_CE05316":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05316);
                break;
            case "ME_OSD_CE05317":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05317);
                break;
            case "ME_OSD_CE05318":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05318);
                break;
            case "ME_OSD_CE05319":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05319);
                break;
            case "ME_OSD_CE05320":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05320);
                break;
            case "ME_OSD_CE05321":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05321);
                break;
            case "ME_OSD_CE05322":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05322);
                break;
            case "ME_OSD_CE05323":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05323);
                break;
            case "ME_OSD_CE05324":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05324);
                break;
            case "ME_OSD_CE05325":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05325);
                break;
            case "ME_OSD_CE05326":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05326);
                break;
            case "ME_OSD_CE05327":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05327);
                break;
            case "ME_OSD_CE05328":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05328);
                break;
            case "ME_OSD_CE05329":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05329);
                break;
            case "ME_OSD_CE05330":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05330);
                break;
            case "ME_OSD_CE05601":
                errorMessage = context.getString(R.string.omni_error_site_service_ce05601);
                break;
            case "ME_OSD_CW02003":
                errorMessage = context.getString(R.string.omni_error_site_service_cw02003);
                break;
            case "ME_OSD_CE11014":
                errorMessage = context.getString(R.string.omni_error_site_service_ce11014);
                break;
            case "ME_OSD_CE12001":
                errorMessage = context.getString(R.string.omni_error_site_service_ce12001);
                break;
            // SAC_S800058_E is also the message code of SAC_SERVICE_ERROR, which isReloginRequired
            // tests together with result code 100.
            case "SAC_S800058_E":
                errorMessage = context.getString(R.string.omni_error_site_service_sac_S800058_e);
                break;
        }
        return errorMessage;
    }

    /**
     * サイト内業務エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @param exp サイト内業務エラー
     * @return サイト内業務エラーのメッセージ
     */
    private static String getSiteBusinessMessage(Context context, MbaasSiteBusinessException exp) {
        // エラーメッセージを取得する
        String errorMessage = context.getString(R.string.common_error_message);

        // サイト内業務エラーのメッセージを取得する
        switch (exp.getMessageCode()) {
            // Lookup is by message code only, and a String switch, so the code must be non-null.
            // ME_OSD_CW01014, which isReloginRequired tests with result code 050, also has its own
            // message here. Unlisted codes keep the common message.
            case "ME_OSD_CW01008":
                errorMessage = context.getString(R.string.omni_error_site_business_1008);
                break;
            case "ME_OSD_CW01009":
                errorMessage = context.getString(R.string.omni_error_site_business_1009);
                break;
            case "ME_OSD_CW01010":
                errorMessage = context.getString(R.string.omni_error_site_business_1010);
                break;
            case "ME_OSD_CW01011":
                errorMessage = context.getString(R.string.omni_error_site_business_1011);
                break;
            case "ME_OSD_CW01012":
                errorMessage = context.getString(R.string.omni_error_site_business_1012);
                break;
            case "ME_OSD_CW01014":
                errorMessage = context.getString(R.string.omni_error_site_business_1014);
                break;
            case "ME_OSD_CW01101":
                errorMessage = context.getString(R.string.omni_error_site_business_1101);
                break;
            case "ME_OSD_CW03002":
                errorMessage = context.getString(R.string.omni_error_site_business_3002);
                break;
            case "ME_OSD_CW03003":
                errorMessage = context.getString(R.string.omni_error_site_business_3003);
                break;
            case "ME_OSD_CW04009":
                errorMessage = context.getString(R.string.omni_error_site_business_4009);
                break;
        }
        return errorMessage;
    }

    /**
     * I/Oエラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return I/Oエラーのメッセージ
     */
    private static String getIoMessage(Context context) {
        // I/O起因エラー
        return context.getString(R.string.omni_error_io_exception);
    }

    /**
     * 会員規約同意・再同意時の通信エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return I/Oエラーのメッセージ
     */
    private static String getAgreementIoMessage(Context context) {
        // 会員規約同意・再同意時の通信エラー
        return context.getString(R.string.omni_error_io_exception_on_agreement);
    }

    /**
     * OpenAPI起因エラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return OpenAPI起因エラーのメッセージ
     */
    private static String getOpenApiMessage(Context context) {
        // OpenAPI起因エラー
        return context.getString(R.string.omni_error_open_api_exception);
    }

    /**
     * レコメンドエンジンエラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return レコメンドエンジンエラーのメッセージ
     */
    private static String getRecommendEngineMessage(Context context) {
        // レコメンドエンジンエラー
        return context.getString(R.string.omni_error_recommend_engine_exception);
    }

    /**
     * ターゲット情報が見つからないエラーのメッセージを取得します。
     *
     * @param context コンテキスト
     * @return ターゲット情報が見つからないエラーのメッセージ
     */
    private static String getTargetNotFoundMessage(Context context) {
        // ターゲット情報が見つからないエラー
        return context.getString(R.string.omni_error_target_not_found_exception);
    }

    /**
     * タイムアウトエラーのメッセージを取得します。<br>
     *
     * @param context コンテキスト
     * @return タイムアウトのメッセージ
     */
    private static String getTimeoutMessage(Context context) {
        // タイムアウトエラー
        return context.getString(R.string.omni_error_timeout_exception);
    }

    /**
     * 会員認証パターンNo.が "AS"か判定します。
     *
     * @param mbaasAuthException 指定したException
     * @return 指定したExceptionの会員認証パターンNo.が "AS" の場合はtrue
     */
    public static boolean isAsAuthPattern(MbaasAuthException mbaasAuthException) {

        // Null is treated as no match.
        if (mbaasAuthException == null) {
            return false;
        }

        // Only the exact string "AS" matches. getAuthMessage shows it with the same text as RC and
        // FC, but isRcOrFcPattern does not include it.
        return "AS".equals(mbaasAuthException.getMemberAuthPatternNo());
    }

    /**
     * 会員ネガエラー(resultCode 053)の判定を行います。<br>
     *
     * @param responseInfo レスポンスエラーカプセル。
     * @return 会員ネガエラーに該当する場合はtrue
     */
    public static boolean isMemberNegaError(CommonInfo responseInfo) {
        // 会員ネガチェック
        return responseInfo != null && "053".equals(responseInfo.getResultCode());
   }

    /**
     * ネットワークエラーかどうかの判定処理を行います。
     *
     * @param nError エラーコード。
     * @return True : ネットワーク起因のエラー
     */
    public static boolean isNetworkError(int nError)
    {
        // Status 0 is the only value treated as network-caused, matching the case
        // getHttpErrorMessage maps to the network message. Any real HTTP status, such as 504,
        // returns false.
        boolean isNetworkError = false;

        // ネットワークエラーはエラーコード0
        if(nError == 0) {
            isNetworkError = true;
        }
        return isNetworkError;
    }

    /**
     * レスポンスカプセルのエラーコード/メッセージコードがこのエラーと一致するか
     *
     * @param responseInfo レスポンスエラーカプセル。
     * @return True : 一致する False : 一致しない
     */
    public boolean matchesResult(CommonInfo responseInfo) {
        // Null-safe on the response, and both codes must be equal. So 500/ME_SZZ_AE00002 and
        // 500/ME_SZZ_AE00003 are told apart by message code alone. This instance's fields are the
        // receivers of equals, so null codes in the response just yield false.
        return responseInfo != null && resultCode.equals(responseInfo.getResultCode()) && messageCode.equals(responseInfo.getMessageCode());
    }
}
