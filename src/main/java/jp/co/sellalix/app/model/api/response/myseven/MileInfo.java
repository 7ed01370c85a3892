/*
 * Holds the mile balance as the string the API sends, so callers parse or format it themselves; it
 * is null when mile_balance is absent.
 */
package jp.co.sellalix.app.model.api.response.myseven;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * マイル残高情報モデル
 */
public class MileInfo extends APIModelBase {

    /**
     * マイル残高
     */
    @Expose
    @SerializedName("mile_balance")
    private String mMileBalance;

    public String getMileBalance() {
        return mMileBalance;
    }
}
