/*
 * Builds pickup display models from recommendation response entries. Each model is tagged with the
 * recommend pickup type, and its label icon path and label text are looked up through a
 * PickupContentManager.PickupContentStore using the entry's rcmmndtnType. The getters for cell
 * text and cell type text fall back to an empty string. setSnddatStrTmp rewrites hyphens as
 * slashes, so stored timestamps use the slash layout.
 */
package jp.co.sellalix.app.model.app.topic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.fragment.campaign.PickupContentManager;
import jp.co.sellalix.app.model.api.response.pickup.RecomendContentInfo;
import jp.co.sellalix.app.model.app.AppModelBase;

public class PickupInfo extends AppModelBase {

    private String mId;
    private String mImgUrl;
    private int mYusnGrd;
    private String mSnddatStrTmp;
    private String mNextlayoutUrl;
    private int mPickupType;
    private String mCellTypeIcon;
    private String mCellTypeText;
    private String mCellText;

    //コンテンツ種別（0：レコメンド）
    private static final String CONTENT_TYPE_RECOMMEND = "0";
    //コンテンツ種別（1:キャンペーン）
    private static final String CONTENT_TYPE_CAMPAIGN = "1";

    /**
     * getPickupInfoList stores this value on every item it builds. The public campaign value 2 is
     * not assigned anywhere in this class.
     */
    private static final int PICKUP_TYPE_RECOMMEND = 1;
    public static final int PICKUP_TYPE_CAMPAIGN = 2;


    public String getCellText() {
        // Null cell text is returned as an empty string.
        return mCellText != null ? mCellText : "";
    }

    public String getCellTypeIcon() {
        return mCellTypeIcon;
    }

    /**
     * Returns empty text whenever the icon path is null, even if a label was stored. Otherwise it
     * returns the stored label, which may itself be null.
     */
    public String getCellTypeText() {
        if (mCellTypeIcon == null) {
            return "";
        }

        return mCellTypeText;
    }

    public String getId() {
        return mId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public String getNextlayoutUrl() {
        return mNextlayoutUrl;
    }

    /**
     * Returns null, not an empty list, when the input list is null, while an empty input gives an
     * empty list. The context and store must be usable for every entry, because both label lookups
     * are made per entry.
     */
    public List<PickupInfo> getPickupInfoList(Context context, PickupContentManager.PickupContentStore pickupContentStore, ArrayList<RecomendContentInfo> recomendContentInfo){
        new Date();
        List<PickupInfo> recommendInfoList = new ArrayList<>();

        if (recomendContentInfo == null) {
            return null;
        }

        for(int index=0; index < recomendContentInfo.size(); index ++){
            RecomendContentInfo data = recomendContentInfo.get(index);
            {
                PickupInfo recommendInfo = new PickupInfo();
                recommendInfo.setPickupType(PICKUP_TYPE_RECOMMEND);
                recommendInfo.setId(data.getRcmmndtnId());
                recommendInfo.setImgUrl(data.getImgUrl());
                recommendInfo.setCellText(data.getRcmmdtnText());
                recommendInfo.setNextlayoutUrl(data.getNextLayoutUrl());
                recommendInfo.setYusnGrd(data.getYusnGrd());
                // A null timestamp is turned into an empty string before it reaches
                // setSnddatStrTmp, because that setter calls replace and would throw on null.
                recommendInfo.setSnddatStrTmp((data.getSnddatStrTmp() != null) ? data.getSnddatStrTmp() : "");
                recommendInfo.setCellTypeIcon(pickupContentStore.getLabelIconPath(context, data.getRcmmndtnType()));
                recommendInfo.setCellTypeText(pickupContentStore.getLabel(data.getRcmmndtnType()));

                recommendInfoList.add(recommendInfo);
            }
        }

        return recommendInfoList;
    }

    public int getPickupType() {
        return mPickupType;
    }

    public String getSnddatStrTmp() {
        return mSnddatStrTmp;
    }

    public int getYusnGrd() {
        return mYusnGrd;
    }

    public void setCellText(String cellText) {
        mCellText = cellText;
    }

    public void setCellTypeIcon(String cellTypeIcon) {
        mCellTypeIcon = cellTypeIcon;
    }

    public void setCellTypeText(String cellTypeText) {
        mCellTypeText = cellTypeText;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNextlayoutUrl(String nextlayoutUrl) {
        mNextlayoutUrl = nextlayoutUrl;
    }

    public void setPickupType(int pickupType) {
        mPickupType = pickupType;
    }

    public void setSnddatStrTmp(String snddatStrTmp) {
        // Replaces every hyphen with a slash, so a value written with hyphen date separators ends
        // up in the same slash layout the campaign timestamps use. A null argument throws.
        mSnddatStrTmp = snddatStrTmp.replace("-","/");
    }

    public void setYusnGrd(int yusnGrd) {
        mYusnGrd = yusnGrd;
    }

}
