package jp.co.sellalix.app.model.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.GwCommonInfo;

/**
 * レスポンスクラス—共通部分
 */
public class CommonGwResponse extends CommonAppCenterResponse {
    @Expose
    @SerializedName(value = "common_info")
    private GwCommonInfo mGwCommonInfo;

    @Override
    public GwCommonInfo getGwCommonInfo() {
        return mGwCommonInfo;
    }

    /*
     * 共通情報の検証
     *
     * @return 妥当性
     */
    @Override
    public boolean validate() {
        // Only the common_info block counts here. commonInfo from the parent is not consulted.
        return !(mGwCommonInfo == null || !mGwCommonInfo.validate());
    }
}
