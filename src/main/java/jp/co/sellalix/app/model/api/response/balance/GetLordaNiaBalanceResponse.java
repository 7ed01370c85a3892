/*
 * Holds the balance that Gson reads from the "balance" key as a string rather than a number, and
 * exposes it through a getter and setter for callers.
 */
package jp.co.sellalix.app.model.api.response.balance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * API モデル
 */
public class GetLordaNiaBalanceResponse extends ResponseModel<LordaNiaBalanceInfo> {

    @Expose
    @SerializedName("balance")
    private String mLordaNiaBalance;

    public String getLordaNiaBalance() {
        return mLordaNiaBalance;
    }

    public void setLordaNiaBalance(String lordaNiaBalance) {
        this.mLordaNiaBalance = lordaNiaBalance;
    }

}
