/*
 * Wraps the "stock_info" object and decides whether it applies now. isValid needs the current time
 * to fall strictly between the parsed start and end dates and the message to be non-empty. Any
 * exception in either check is logged and counts as not valid.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class StockInfoResponse extends ResponseModel {

	/**
	 * A single static formatter, using the device's default locale, parses both dates in every
	 * instance.
	 */
	private static final SimpleDateFormat DateParser;

	static {
		DateParser = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
	}

	@SerializedName("stock_info")
	private StockInfo mStockInfo;

	private boolean isValidMessage() {
		try {
			// An empty message gives false; a null message or null mStockInfo throws inside the
			// try, and the catch also returns false.
			return !mStockInfo.getErrorMessage().isEmpty() && mStockInfo.getErrorMessage() != null;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}

	private boolean isValidTerm() {
		try {
			final Date dateFrom = DateParser.parse(mStockInfo.getDateFrom());
			final Date dateTo = DateParser.parse(mStockInfo.getDateTo());
			final Date now = Calendar.getInstance().getTime();

			// Both bounds are exclusive, so a time equal to either date is outside the term; a
			// null or unparseable date goes to the catch.
			return dateFrom.before(now) && dateTo.after(now);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}

	/**
	 * Throws if mStockInfo is null, whereas isValid returns false in that case.
	 */
	public String getErrorMessage() {
		return mStockInfo.getErrorMessage();
	}

	public StockInfo getStockInfo() {
		return mStockInfo;
	}

	public boolean isValid() {
		return isValidTerm() && isValidMessage();
	}

	public void setStockInfo(StockInfo mStockInfo) {
		this.mStockInfo = mStockInfo;
	}

}
