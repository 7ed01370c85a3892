/*
 * Maps the common outer shape of a response: a commonInfo block, a common_info block and an
 * untyped serviceInfo. validate passes when either common block is present and validates itself.
 */
package jp.co.sellalix.app.model.api.response;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.GwCommonInfo;

/**
 * レスポンスクラス—共通部分
 */
public class CommonAppCenterResponse {
    @Expose
    @SerializedName(value = "commonInfo")
    private CommonInfo mCommonInfo;

    @Expose
    @SerializedName(value = "common_info")
    private GwCommonInfo mGwCommonInfo;

    @Expose
    @SerializedName(value = "serviceInfo")
    private Object mServiceInfo;

    public CommonInfo getCommonInfo() {
        return mCommonInfo;
    }

    public GwCommonInfo getGwCommonInfo(){
        return mGwCommonInfo;
    }

    public boolean isEmptyServiceInfo() {
        return mServiceInfo == null || TextUtils.isEmpty(mServiceInfo.toString());
    }

    /*
     * 共通情報の検証
     * 
     * @return 妥当性
     */
    public boolean validate() {
        // Each negated group is true only for a block that is present and valid. So a response
        // with a valid common_info and no commonInfo still passes.
        return !(mCommonInfo == null || !mCommonInfo.validate())
                || !(mGwCommonInfo == null || !mGwCommonInfo.validate());
    }
}
