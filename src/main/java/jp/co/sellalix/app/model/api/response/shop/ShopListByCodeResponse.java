/*
 * Gson maps the shop-by-code reply, typed on ShopListByCode, into this class. It carries an errors
 * array of the product package's Error type, a result code and a ShopListByCodeResult.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.Error;

public class ShopListByCodeResponse extends ResponseModel<ShopListByCode> {

    @Expose
    @SerializedName("errors")
	private Error[] mErrors;

    @Expose
    @SerializedName("result")
	private ShopListByCodeResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

	public Error[] getErrors() {
		return mErrors;
	}

	public ShopListByCodeResult getResult() {
		return mResult;
	}

	public String getResultCode() {
		return mResultCode;
	}

	/**
	 * The result and code can be replaced after parsing; the errors array has no setter.
	 */
	public void setResult(ShopListByCodeResult mResult) {
		this.mResult = mResult;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}


}
