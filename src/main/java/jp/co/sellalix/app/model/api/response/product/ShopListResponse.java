/*
 * Gson maps a shop list reply, typed on ShopList, into this class: an errors array, a result code
 * and a ShopListResult body.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ShopListResponse extends ResponseModel<ShopList> {

    @Expose
    @SerializedName("errors")
	private Error[] mErrors;

    @Expose
    @SerializedName("result")
	private ShopListResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

	public Error[] getErrors() {
		return mErrors;
	}

	public ShopListResult getResult() {
		return mResult;
	}

	public String getResultCode() {
		return mResultCode;
	}

	/**
	 * The result and code can be replaced after parsing, but the errors array has no setter and
	 * comes only from Gson.
	 */
	public void setResult(ShopListResult mResult) {
		this.mResult = mResult;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}

}
