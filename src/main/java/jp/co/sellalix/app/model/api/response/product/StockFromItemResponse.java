/*
 * Gson maps the per-item stock reply, typed on StockFromItem, into this class. It carries an
 * errors array, a result code and a StockFromItemResult whose Stock entries each describe one
 * shop.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class StockFromItemResponse extends ResponseModel<StockFromItem>{

    @Expose
    @SerializedName("errors")
	private Error[] mErrors;

    @Expose
    @SerializedName("result")
	private StockFromItemResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

	public Error[] getErrors() {
		return mErrors;
	}

	public StockFromItemResult getResult() {
		return mResult;
	}

	public String getResultCode() {
		return mResultCode;
	}

	/**
	 * The result and code can be replaced after parsing; the errors array has no setter and is
	 * filled only by Gson.
	 */
	public void setResult(StockFromItemResult mResult) {
		this.mResult = mResult;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}

}
