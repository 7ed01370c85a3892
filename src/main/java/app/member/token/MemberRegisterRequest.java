/*
 * Builds and sends an app-member registration. create turns one MemberInfo into the SDK's
 * registration input by filling five sub-objects through the static build helpers, then adds the
 * two-factor auth access key read from app preferences. register logs that input, stores the
 * callback and calls EcMemberService with this instance as the SDK callback. The mail address
 * serves both as the member ID and as the first mail address. The gender label is turned into a
 * code using the app's string resources, so a Context is needed at build time.
 */
package app.member.token;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.member.MemberInfo;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.AppCommonMstInfo;
import sinm.oc.mz.bean.member.JigyoCompanyAppUseStatusInfo;
import sinm.oc.mz.bean.member.MemberBasicInfo;
import sinm.oc.mz.bean.member.OutsideIdMstInfo;
import sinm.oc.mz.bean.member.SevenAndIdMstInfo;
import sinm.oc.mz.bean.member.io.AppMemberRegisterIVO;
import sinm.oc.mz.bean.member.io.AppMemberRegisterOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

/**
 * MAPI_OMZ0004_016 アプリ会員登録API
 */
public class MemberRegisterRequest extends OmniRequest<AppMemberRegisterOVO> {

    // ===========================================================================================
    // Static
    // ===========================================================================================

    /**
     * アプリ会員登録
     * @param info 登録する会員情報
     * @param context コンテキスト
     * @return インスタンス
     */
    public static MemberRegisterRequest create(MemberInfo info, Context context) {
        // The instance is created empty and its request is filled here rather than in a
        // constructor, so every sub-object must be set before create returns.
        MemberRegisterRequest instance = new MemberRegisterRequest();
        instance.request = new AppMemberRegisterIVO();

        // アプリ会員登録
        instance.request.setSevenAndIdMstInfo(buildSevenAndIdInfo(info));
        instance.request.setMemberBasicInfo(buildBasicInfo(info, context));
        instance.request.setOutsideIdMstInfo(buildOutsideIdInfo(info));
        instance.request.setAppCommonMstInfo(buildAppCommonInfo(info));
        instance.request.setJigyoCompanyAppUseStatusInfo(buildJigyoStatusInfo(info));

        // ２要素認証キー設定
        String twoFactorKey = AppPreferences.getTwoFactorAuthAccessKey(context);
        Logger.logInfo("RegistLightMember test001 mButtonByPhone twoFactorAccessKey:****");
        instance.request.setAuthAccessKey(twoFactorKey);

        return instance;
    }

    /**
     * The ID division is set to "1" only when a mail address exists. With a null address, both the
     * ID and the division are null.
     */
    public static SevenAndIdMstInfo buildSevenAndIdInfo(MemberInfo member) {
        SevenAndIdMstInfo info = new SevenAndIdMstInfo();
        String mailaddress = member.mailaddress;
        String password = member.password;

        // ID
        info.setSevenAndId(mailaddress);

        // パスワード
        info.setPassword(password);

        // ID区分
        if (mailaddress != null) {
            info.setSevenAndIdDivision("1");
        } else {
            info.setSevenAndIdDivision(null);
        }

        return info;
    }

    public static OutsideIdMstInfo buildOutsideIdInfo(@NonNull MemberInfo member) {
        String outsideIdSiteCd = member.outsideIdSiteCd;
        String outsideIdAuthKey = member.outsideIdAuthKey;
        OutsideIdMstInfo info = new OutsideIdMstInfo();

        // 連携サイトコード
        info.setOutsideIdSiteCd(null);

        // 連携サイト認証キー
        info.setOutsideIdAuthKey(null);

        return info;
    }

    /**
     * The login ID division is always "1" here, whatever the member data holds. The sevenId
     * agreement version from MemberInfo is carried in this object.
     */
    private static MemberBasicInfo buildBasicInfo(@NonNull MemberInfo member, @NonNull Context context) {
        MemberBasicInfo info = new MemberBasicInfo();
        info.setLoginIdDivision("1");
        info.setMailAddress1(member.mailaddress);
        info.setSexDivision(toGenderCode(context, member.gender));
        info.setBirthday(member.birthDay);
        info.setSevenidMmbrAgreementVer(member.sevenIdAgreementVer);
        return info;
    }

    /**
     * The residence code comes from prefectureNo and the residence name from prefecture, both
     * copied as given.
     */
    private static AppCommonMstInfo buildAppCommonInfo(MemberInfo member) {
        AppCommonMstInfo info = new AppCommonMstInfo();

        //居住地区分
        info.setResidenceCd(member.prefectureNo);

        // 居住地名
        info.setResidenceName(member.prefecture);

        return info;
    }

    private static JigyoCompanyAppUseStatusInfo buildJigyoStatusInfo(MemberInfo member) {
        JigyoCompanyAppUseStatusInfo jigyoStatusInfo = new JigyoCompanyAppUseStatusInfo();

        // 事業会社アプリ利用規約バージョン
        jigyoStatusInfo.setJigyoCompanyAppAgreementVer(member.sejAgreementVer);

        return jigyoStatusInfo;
    }

    /**
     * The label is compared with the app's localized strings, so it must match the displayed text
     * for the current locale exactly. For example, if gender equals the gender_male string the
     * result is "1"; any other text, including a label from another locale, gives "0".
     */
    public static String toGenderCode(Context context, String gender) {
        // 1（男性），2（女性） それ以外は 0
        if (gender == null) return "0";
        if (gender.equals(context.getString(R.string.gender_male))) return "1";
        if (gender.equals(context.getString(R.string.gender_female))) return "2";
        return "0";
    }

    // ===========================================================================================
    // Instance
    // ===========================================================================================

    private AppMemberRegisterIVO request;

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        Logger.logWithTag(requestLogPrefix(), request);
    }

    /**
     * アプリ会員登録API呼び出し
     * @param callback コールバック
     */
    public void register(OmniResultCallback<AppMemberRegisterOVO> callback) {
        // Parameter errors thrown by the service are logged and swallowed without calling the
        // callback.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.registerAppMember(request, this);
        } catch (MbaasParamException e) {
            Logger.logDebug("omniSDK Exception requestID: "+e.getRequestId());
            Logger.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "MAPI_OMZ0004_016 アプリ会員登録API";
    }

}
