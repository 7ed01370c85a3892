/*
 * Holds the appKind and omniId values, which Gson serializes under those keys, and also builds
 * them into a GET query string; omniId can be replaced after construction.
 */
package jp.co.sellalix.app.model.api.request.balance;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * API モデル
 */
public class GetLordaNiaBalanceRequest extends RequestModel {

    @SerializedName("appKind")
    private String mAppKind;

    @SerializedName("omniId")
    private String mOmniId;

    public GetLordaNiaBalanceRequest(String appKind, String omniId) {
        this.mAppKind = appKind;
        this.mOmniId = omniId;
    }

    @Override
    public String getGetParams() {
        // Values are joined as given, with no encoding, so appKind "a" with a null omniId gives
        // ?appKind=a&omniId=null.
        return "?appKind=" + mAppKind +
                "&omniId=" + mOmniId;
    }

    public void setOmniId(String omniId) {
        this.mOmniId = omniId;
    }

}
