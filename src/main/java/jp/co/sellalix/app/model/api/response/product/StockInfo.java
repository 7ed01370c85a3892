/*
 * Holds the contents of the "stock_info" object: a start date, an end date and a message, all kept
 * as strings.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.SerializedName;

public class StockInfo {

	/**
	 * StockInfoResponse parses both dates with the pattern yyyy/MM/dd HH:mm:ss, so a date in any
	 * other format makes its validity check false.
	 */
	@SerializedName("date_from")
	private String mDateFrom;

	@SerializedName("date_to")
	private String mDateTo;

	@SerializedName("message")
	private String mErrorMessage;

	public String getDateFrom() {
		return mDateFrom;
	}

	public String getDateTo() {
		return mDateTo;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setDateFrom(String mDateFrom) {
		this.mDateFrom = mDateFrom;
	}

	public void setDateTo(String mDateTo) {
		this.mDateTo = mDateTo;
	}

	public void setErrorMessage(String mErrorMessage) {
		this.mErrorMessage = mErrorMessage;
	}

}
