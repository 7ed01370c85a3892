/*
 * Converts badge records from the API response into parcelable achievement entries, each given a
 * numeric rank looked up by rank name in a map the caller supplies. getList and getMap build
 * entries through newInstance, and convertToMap rekeys an existing list by badge ID. Two snapshots
 * can then be matched by ID and compared with isRankup or isSameRank. Instances come only from
 * newInstance or from the parcel constructor, since the no-argument constructor is private.
 */
package jp.co.sellalix.app.model.app.badge;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;

public class BadgeAchieveInfo implements Parcelable {

    public static final Creator<BadgeAchieveInfo> CREATOR = new Creator<BadgeAchieveInfo>() {
        @Override
        public BadgeAchieveInfo createFromParcel(Parcel in) {
            return new BadgeAchieveInfo(in);
        }

        @Override
        public BadgeAchieveInfo[] newArray(int size) {
            return new BadgeAchieveInfo[size];
        }
    };

    /**
     * Rank value taken from rankMap, or 0 when the rank name has no entry; it is the only field
     * that isRankup and isSameRank compare.
     */
    private int currentRankValue;
    public String badgeId;
    public String badgeImgUrl;
    public String badgeName;
    public String currentRankName;
    /**
     * Gauge progress and threshold, kept as decimal strings; only isFullAchieve parses them, and
     * writeToParcel does not write them.
     */
    private String mAchieveCurrentNum;
    private String mAchieveFullNum;

    public static List<BadgeAchieveInfo> getList(@NonNull List<BadgeGetInfo> badgeGetInfos, @NonNull Map<String, Integer> rankMap) {
        List<BadgeAchieveInfo> badgeAchieveInfos = new ArrayList<>();
        if (badgeGetInfos.size() == 0) {
            return badgeAchieveInfos;
        }
        for (BadgeGetInfo b : badgeGetInfos) {
            badgeAchieveInfos.add(BadgeAchieveInfo.newInstance(b, rankMap));
        }
        return badgeAchieveInfos;
    }

    public static Map<String, BadgeAchieveInfo> getMap(@NonNull List<BadgeGetInfo> badgeGetInfos, @NonNull Map<String, Integer> rankMap) {
        Map<String, BadgeAchieveInfo> badgeAchieveInfoMap = new HashMap<>();
        if (badgeGetInfos.size() == 0) {
            return badgeAchieveInfoMap;
        }
        // When badge IDs repeat, the last record wins, because put replaces the earlier value.
        for (BadgeGetInfo b : badgeGetInfos) {
            BadgeAchieveInfo badgeAchieveInfo = BadgeAchieveInfo.newInstance(b, rankMap);
            badgeAchieveInfoMap.put(badgeAchieveInfo.getBadgeId(), badgeAchieveInfo);
        }
        return badgeAchieveInfoMap;
    }

    public static BadgeAchieveInfo newInstance(@NonNull BadgeGetInfo badgeGetInfo, @NonNull Map<String, Integer> rankMap) {
        BadgeAchieveInfo badgeAchieveInfo = new BadgeAchieveInfo();
        badgeAchieveInfo.setBadgeId(badgeGetInfo.getBadgeId());
        badgeAchieveInfo.badgeImgUrl = badgeGetInfo.getBadgeImgUrl();
        badgeAchieveInfo.badgeName = badgeGetInfo.getBadgeName();
        badgeAchieveInfo.currentRankName = badgeGetInfo.getCurrentBadgeRnkNm();

        // A rank name absent from rankMap gives 0. For example, with A=1 and B=2, a badge at rank
        // C ranks below one at A.
        Integer rankValue = rankMap.get(badgeGetInfo.getCurrentBadgeRnkNm());
        if (rankValue == null) {
            badgeAchieveInfo.currentRankValue = 0;
        } else {
            badgeAchieveInfo.currentRankValue = rankValue.intValue();
        }
        badgeAchieveInfo.setAchieveCurrentNum(badgeGetInfo.getFdsplyBadgeGaugeRsekNum());
        badgeAchieveInfo.setAchieveFullNum(badgeGetInfo.getFdsplyBadgeRnkAchieveTrsld());

        return badgeAchieveInfo;
    }

    public static Map<String, BadgeAchieveInfo> convertToMap(List<BadgeAchieveInfo> badgeAchieveInfos) {
        Map<String, BadgeAchieveInfo> map = new HashMap<>();
        if (badgeAchieveInfos.size() == 0) {
            return map;
        }
        for (BadgeAchieveInfo badgeAchieveInfo : badgeAchieveInfos) {
            map.put(badgeAchieveInfo.getBadgeId(), badgeAchieveInfo);
        }
        return map;
    }

    private BadgeAchieveInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so both must change together. The
     * achievement strings stay null here, so isFullAchieve throws on an entry rebuilt from a
     * parcel.
     */
    private BadgeAchieveInfo(Parcel in) {
        badgeId = in.readString();
        badgeImgUrl = in.readString();
        badgeName = in.readString();
        currentRankName = in.readString();
        currentRankValue = in.readInt();
    }

    private String getBadgeId() {
        return badgeId;
    }

    /**
     * Parses both strings as long values: "12" against "20" gives false, and "20" against "20"
     * gives true. A null or non-numeric string throws NumberFormatException.
     */
    public boolean isFullAchieve() {
        return Long.parseLong(mAchieveCurrentNum) >= Long.parseLong(mAchieveFullNum);
    }

    public boolean isNoRank(Context context) {
        // A null context gives false; otherwise the current rank name is compared with the
        // localized no-rank string resource.
        return context != null && context.getString(R.string.badge_no_rank).equals(currentRankName);
    }

    /**
     * The argument is treated as the newer snapshot: an old rank of 1 and a new rank of 2 give
     * true, while an equal or lower new rank gives false.
     */
    public boolean isRankup(BadgeAchieveInfo newBadgeInfo) {
        return newBadgeInfo.currentRankValue > this.currentRankValue;
    }

    public boolean isSameRank(BadgeAchieveInfo newBadgeInfo) {
        return this.currentRankValue == newBadgeInfo.currentRankValue;
    }

    private void setAchieveCurrentNum(String achieveCurrentNum) {
        mAchieveCurrentNum = achieveCurrentNum;
    }

    private void setAchieveFullNum(String achieveFullNum) {
        mAchieveFullNum = achieveFullNum;
    }

    private void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(badgeId);
        parcel.writeString(badgeImgUrl);
        parcel.writeString(badgeName);
        parcel.writeString(currentRankName);
        parcel.writeInt(currentRankValue);
    }
}
