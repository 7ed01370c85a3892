/*
 * Holds one line of previously shown recommendation data: an ID, a string value and an int, mapped
 * to snake_case JSON keys. The two newInstance factories build a line from either a
 * PickupContentInfo or a RecomendContentInfo. Both copy the same three values but take the ID from
 * different getters.
 */
package jp.co.sellalix.app.model.api.request.recommend;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.pickup.PickupContentInfo;
import jp.co.sellalix.app.model.api.response.pickup.RecomendContentInfo;

public class RecommendLstPrevsLstLineInfo {

    @SerializedName("rcmmndtn_id")
    private String mRcmmndtnId;
    @SerializedName("snddat_str_tmp")
    private String mSnddatStrTmp;
    /**
     * A primitive int, so it stays 0 when it is never set.
     */
    @SerializedName("yusn_grd")
    private int mYusnGrd;

    public String getRcmmndtnId() {
        return mRcmmndtnId;
    }

    public String getSnddatStrTmp() {
        return mSnddatStrTmp;
    }

    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setRcmmndtnId(String rcmmndtnId) {
        mRcmmndtnId = rcmmndtnId;
    }

    public void setSnddatStrTmp(String snddatStrTmp) {
        mSnddatStrTmp = snddatStrTmp;
    }

    public void setYusnGrd(int yusnGrd) {
        mYusnGrd = yusnGrd;
    }

    /**
     * Copies the ID from getCntnsId plus the two other values. A null input returns null instead
     * of an object, so callers must check the result.
     */
    public static RecommendLstPrevsLstLineInfo newInstance(PickupContentInfo info) {
        if (info != null) {
            RecommendLstPrevsLstLineInfo prevsLstLineInfo = new RecommendLstPrevsLstLineInfo();
            prevsLstLineInfo.setRcmmndtnId(info.getCntnsId());
            prevsLstLineInfo.setSnddatStrTmp(info.getSnddatStrTmp());
            prevsLstLineInfo.setYusnGrd(info.getYusnGrd());
            return prevsLstLineInfo;
        }
        return null;
    }

    /**
     * Same as the PickupContentInfo factory except the ID is read from getRcmmndtnId. A null input
     * also returns null here.
     */
    public static RecommendLstPrevsLstLineInfo newInstance(RecomendContentInfo info) {
        if (info != null) {
            RecommendLstPrevsLstLineInfo recommendPrevsLstLineInfo = new RecommendLstPrevsLstLineInfo();
            recommendPrevsLstLineInfo.setRcmmndtnId(info.getRcmmndtnId());
            recommendPrevsLstLineInfo.setSnddatStrTmp(info.getSnddatStrTmp());
            recommendPrevsLstLineInfo.setYusnGrd(info.getYusnGrd());
            return recommendPrevsLstLineInfo;
        }
        return null;
    }
}
