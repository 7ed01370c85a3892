/*
 * Gson maps the per-shop stock reply, typed on StockFromShop, into this class: an errors array, a
 * result code and a StockFromShopResult that holds the Stock list.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class StockFromShopResponse extends ResponseModel<StockFromShop> {

    @Expose
    @SerializedName("errors")
	private Error[] mErrors;

    @Expose
    @SerializedName("result")
	private StockFromShopResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

	public Error[] getErrors() {
		return mErrors;
	}

	public StockFromShopResult getResult() {
		return mResult;
	}

	public String getResultCode() {
		return mResultCode;
	}

	/**
	 * The result and code can be replaced after parsing; the errors array has no setter and comes
	 * only from Gson.
	 */
	public void setResult(StockFromShopResult mResult) {
		this.mResult = mResult;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}


}
