/*
 * Holds one new-product entry that Gson fills, whose only field is the image URL read from the
 * JSON key disp_url, reached through a plain getter and setter.
 */
package jp.co.sellalix.app.model.api.response.nproduct;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * 新商品一覧　画像/URL
 */
public class NewProductInfo extends APIModelBase {

	/*
	 * イメージURL
	*/
	@Expose
	@SerializedName("disp_url")
	private String mDispUrl;


	/**
	 * @return disp_url
	 */
	public String getDispUrl() {
		return mDispUrl;
	}

	/**
	 * @param dispUrl セットする disp_url
	 */
	public void setDispUrl(String dispUrl) {
		this.mDispUrl = dispUrl;
	}

}
