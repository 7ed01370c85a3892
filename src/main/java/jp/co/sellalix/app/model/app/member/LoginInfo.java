/*
 * Keeps per-login state for the signed-in member: the first-login flag, a member id hash, badge
 * lists, a cached nanaco balance with the time it was stored, the latest campaign notice and
 * display settings. Badge achievements live in a map that convertMemberToJson mirrors into a JSON
 * string and convertMemberFromJson rebuilds from that string, so the map and string only agree
 * right after one of these calls. The nanaco cache is filled by setNanacoInfoReferOVO, tested
 * against a time limit by isExpiredNanacoInfo and emptied by clearNanacoInfo.
 */
package jp.co.sellalix.app.model.app.member;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoInfo;
import jp.co.sellalix.app.model.app.AppModelBase;
import jp.co.sellalix.app.model.app.badge.BadgeAchieveInfo;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.io.NanacoInfoReferOVO;
import sinm.oc.mz.bean.member.io.OtherCompanyAppCheckUsageReferOVO;

public class LoginInfo extends AppModelBase {

    private String mFirstLoginKubun;
    private String mIdHash;

    private List<BadgeGetInfo> mBadgeGetInfoList = new ArrayList<BadgeGetInfo>();
    /**
     * Replaced wholesale by setBadgeAchieveInfo and convertMemberFromJson, never merged entry by
     * entry.
     */
    private Map<String, BadgeAchieveInfo> mBadgeAchieveInfo = new HashMap<String, BadgeAchieveInfo>();;

    /**
     * JSON copy of mBadgeAchieveInfo; stays null until convertMemberToJson runs with a non-null
     * map.
     */
    private String mPrefBadgeAchieveInfo;
    private NanacoInfoOriginalInfo mNanacoInfo;
    /**
     * The time passed to setNanacoInfoReferOVO, reset to 0 by clearNanacoInfo.
     */
    private long mNanacoInfoUpdateTime;
    private OtherCompanyAppCheckUsageReferOVO mOtherCompanyAppCheckUsageReferOVO;
    private String mCampaignNoticeId;
    private String mCampaignNoticeUpdate;
    private MySevenDisplaySettingInfo mMySevenDisplaySettingInfo;
    private PayPayDisplaySettingInfo mPayPayDisplaySettingInfo;

    private boolean mShouldUpdateLatestNanacoInfo;

    /**
     * Starts with default display settings, so their getters return objects until a setter
     * replaces them.
     */
    public LoginInfo() {
        mMySevenDisplaySettingInfo = new MySevenDisplaySettingInfo();
        mPayPayDisplaySettingInfo = new PayPayDisplaySettingInfo();
    }

    /**
     * True when the cache was stored before limit; after clearNanacoInfo the time is 0, so any
     * positive limit reports it as expired.
     */
    public boolean isExpiredNanacoInfo(long limit) {
        return mNanacoInfoUpdateTime < limit;
    }

    public void clearNanacoInfo() {
        mNanacoInfo = null;
        mNanacoInfoUpdateTime = 0;
    }

    public List<BadgeGetInfo> getBadgeGetInfoList() {
        return mBadgeGetInfoList;
    }

    public void setBadgeGetInfoList(List<BadgeGetInfo> list) {
        mBadgeGetInfoList = list;
    }

    /**
     * A null map is skipped, leaving any earlier JSON in place.
     */
    public void convertMemberToJson() {
        if (mBadgeAchieveInfo != null) {
            Gson gson = new Gson();
            mPrefBadgeAchieveInfo = gson.toJson(mBadgeAchieveInfo);
        }
    }

    public void convertMemberFromJson() {
        if (mPrefBadgeAchieveInfo != null) {
            Gson gson = new Gson();
            // The TypeToken carries the generic map type, which Gson needs to build
            // BadgeAchieveInfo values rather than plain maps.
            mBadgeAchieveInfo = gson.fromJson(mPrefBadgeAchieveInfo,
                    new TypeToken<Map<String, BadgeAchieveInfo>>(){}.getType());
        }
    }

    /**
     * False for both a null map and an empty one.
     */
    public boolean hasBadgeAchieveInfo() {
        return mBadgeAchieveInfo != null && mBadgeAchieveInfo.size() > 0;
    }

    public Map<String, BadgeAchieveInfo> getBadgeAchieveInfo() {
        return mBadgeAchieveInfo;
    }

    public void setBadgeAchieveInfo(final Map<String, BadgeAchieveInfo> map) {
        mBadgeAchieveInfo = map;
    }

    public String getCampaignNoticeId() {
        return mCampaignNoticeId;
    }

    public String getCampaignNoticeDate() {
        return mCampaignNoticeUpdate;
    }

    public void setCampaignNotice(String date, String id) {
        mCampaignNoticeUpdate = date;
        mCampaignNoticeId = id;
    }

    /**
     * Only the flag value "1" counts as first login; "0" from setFirstLoginKubunNone and null both
     * give false.
     */
    public boolean isFirstLoginKubun() {
        return "1".equals(mFirstLoginKubun);
    }

    public void setFirstLoginKubun(RegistTerminalInfoInfo registTerminalInfoInfo) {
        // A null response sets the flag to null, which isFirstLoginKubun treats as false.
        mFirstLoginKubun = (registTerminalInfoInfo == null ?  null : registTerminalInfoInfo.getFirstLoginKbn());
    }

    public void setFirstLoginKubunNone() {
        mFirstLoginKubun = "0";
    }

    public void setIdHash() {
        // Reads the hash from the member SDK at call time; later changes there are not seen until
        // this is called again.
        mIdHash = MbaasMember.getMemberIdHash();
    }

    public String getIdHash() {
        return mIdHash;
    }


    public OtherCompanyAppCheckUsageReferOVO getOtherCompanyAppCheckUsageReferOVO() {
        return mOtherCompanyAppCheckUsageReferOVO;
    }

    public void setOtherCompanyAppCheckUsageReferOVO(OtherCompanyAppCheckUsageReferOVO ovo) {
        mOtherCompanyAppCheckUsageReferOVO = ovo;
    }


    public NanacoInfoOriginalInfo getNanacoInfo() {
        return mNanacoInfo;
    }

    public void setNanacoInfo(NanacoInfoOriginalInfo nanacoinfo) {
        mNanacoInfo = nanacoinfo;
    }

    /**
     * A null ovo is ignored, leaving the cache and its time unchanged.
     */
    public void setNanacoInfoReferOVO(NanacoInfoReferOVO ovo, long time) {
        if (ovo != null) {
            SEJApplication swApp = SEJApplication.instance;

            // NanacoInfoOriginalInfoの取得
            NanacoInfoOriginalInfo nanaco = ovo.getNanacoInfoOriginalInfo();
            // When the application's nanacoFromFelica flag is set, the four balance values on the
            // fetched info are overwritten in place with those the application holds, before the
            // info is cached.
            if (swApp.nanacoFromFelica) {
                // デバッグモードの場合はアプリが保持する残高情報値をセットする
                NanacoInfoOriginalInfo debugNanaco = swApp.getNanacoInfo();
                nanaco.setEMoney(debugNanaco.getEMoney());
                nanaco.setPointAll(debugNanaco.getPointAll());
                nanaco.setPoint1(debugNanaco.getPoint1());
                nanaco.setPoint2(debugNanaco.getPoint2());
            }

            mNanacoInfo = nanaco;
            // Recorded alongside the data so isExpiredNanacoInfo can age it.
            mNanacoInfoUpdateTime = time;
        }
    }

    public MySevenDisplaySettingInfo getMySevenDisplaySettingInfo() {
        return mMySevenDisplaySettingInfo;
    }

    public void setMySevenDisplaySettingInfo(MySevenDisplaySettingInfo mySevenDisplaySettingInfo) {
        mMySevenDisplaySettingInfo = mySevenDisplaySettingInfo;
    }

    public PayPayDisplaySettingInfo getPayPayDisplaySettingInfo() {
        return mPayPayDisplaySettingInfo;
    }

    public void setPayPayDisplaySettingInfo(PayPayDisplaySettingInfo payPayDisplaySettingInfo) {
        mPayPayDisplaySettingInfo = payPayDisplaySettingInfo;
    }

    public void setShouldUpdateLatestNanacoInfo(boolean shouldUpdate) {
        mShouldUpdateLatestNanacoInfo = shouldUpdate;
    }

    public boolean shouldUpdateLatestNanacoInfo() {
        return mShouldUpdateLatestNanacoInfo;
    }

}
