/*
 * Gson maps a keyword shop search reply into this class. It holds an errors array, limit and
 * offset as strings, a total count, a result code and a ShopListResult body, and it exposes all of
 * these only through getters.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class ShopListByKeywordResponse extends ResponseModel<ShopListByKeyword>{

    @Expose
    @SerializedName("errors")
	private Error[] mErrors;

    @Expose
    @SerializedName("limit")
	private String mLimit;

    @Expose
    @SerializedName("offset")
	private String mOffset;


    @Expose
    @SerializedName("result")
	private ShopListResult mResult;

    @Expose
    @SerializedName("resultCode")
	private String mResultCode;

    /**
     * A plain int, so a reply without "total" leaves 0 here, while the string fields stay null.
     */
    @Expose
    @SerializedName("total")
	private int mTotal;

	public Error[] getErrors() {
		return mErrors;
	}

	public String getLimit() {
		return mLimit;
	}

	public String getOffset() {
		return mOffset;
	}

	public ShopListResult getResult() {
		return mResult;
	}

	public String getResultCode() {
		return mResultCode;
	}

	public int getTotal() {
		return mTotal;
	}

}
