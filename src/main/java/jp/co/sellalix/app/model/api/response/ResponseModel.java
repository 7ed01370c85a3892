/*
 * Generic base for parsed responses. It holds two alternative common blocks, commonInfo and
 * common_info, plus a serviceInfo payload whose type each subclass fixes through the ServiceInfo
 * parameter, for example BadgeListInfo in GetBadgeListResponse. Subclasses override validate to
 * demand one particular block.
 */
package jp.co.sellalix.app.model.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.GwCommonInfo;

/**
 * レスポンスクラス
 * 
 * @param <ServiceInfo>
 *            サービス情報
 */
public class ResponseModel<ServiceInfo extends APIModelBase> extends APIModelBase {

    @Expose
    @SerializedName(value = "commonInfo")
    private CommonInfo mCommonInfo;

    @Expose
    @SerializedName(value = "common_info")
    private GwCommonInfo mGwCommonInfo;

    @Expose
    @SerializedName(value = "serviceInfo")
    private ServiceInfo mServiceInfo;

    public CommonInfo getCommonInfo() {
        return mCommonInfo;
    }

    public GwCommonInfo getGwCommonInfo() {
        return mGwCommonInfo;
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        mCommonInfo = commonInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.mServiceInfo = serviceInfo;
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.sellalix.app.model.api.APIModelBase#validate()
     */
    @Override
    public boolean validate() {
        // By De Morgan's law this is true when at least one block is present and validates. It is
        // false only when both blocks are missing or invalid.
        return !((getCommonInfo() == null || !getCommonInfo().validate())
                && (getGwCommonInfo() == null || !getGwCommonInfo().validate()));
    }
}
