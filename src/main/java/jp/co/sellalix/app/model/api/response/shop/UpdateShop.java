/*
 * A shop ID and name read from the "tnpo_id" and "tnpo_nm" keys. The setters let code build one
 * directly as well as through Gson.
 */
package jp.co.sellalix.app.model.api.response.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateShop {

    @Expose
    @SerializedName("tnpo_id")
	private String mTnpoId;

    @Expose
    @SerializedName("tnpo_nm")
	private String mTnpoNm;

	public String getTnpoId() {
		return mTnpoId;
	}

	public String getTnpoNm() {
		return mTnpoNm;
	}

	public void setTnpoId(String mTnpoId) {
		this.mTnpoId = mTnpoId;
	}

	public void setTnpoNm(String mTnpoNm) {
		this.mTnpoNm = mTnpoNm;
	}

}
