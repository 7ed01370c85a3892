/*
 * Wraps a badge_notice payload and decides whether it should be shown. isValid requires the
 * current time to lie strictly inside the notice's date window and the message to be non-empty.
 * Each check logs any failure and returns false.
 */
package jp.co.sellalix.app.model.api.response.badge;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class BadgeNoticeResponse extends ResponseModel {

    /**
     * Parses in the device's default locale and time zone, so both window bounds are read as local
     * time.
     */
    private static final SimpleDateFormat DateParser = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    @SerializedName(value = "badge_notice")
    private BadgeNotice mBadgeNotice;

    /**
     * バッジお知らせが掲載期間内かを返します。
     * @return 時間内である場合にtrue
     */
    private boolean isValidTerm() {
        try {
            Date dateFrom = DateParser.parse(mBadgeNotice.getDateFrom());
            Date dateTo = DateParser.parse(mBadgeNotice.getDateTo());
            Date currentDate = Calendar.getInstance().getTime();

            // Both bounds are exclusive, so a current time equal to date_from or date_to gives
            // false. A null notice, a null date, or text that does not match the pattern lands in
            // the catch and also gives false.
            return dateFrom.before(currentDate) && dateTo.after(currentDate);

        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * バッジお知らせメッセージが空ではないかを返します。
     * @return メッセージが空ではない場合にtrue
     */
    private boolean isValidMessage() {
        try {
            String message = mBadgeNotice.getMessage();
            return message != null && !message.isEmpty();

        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    public BadgeNotice getBadgeNotice() {
        return mBadgeNotice;
    }

    /**
     * Unlike the checks above, this does not catch exceptions, so a null notice throws
     * NullPointerException.
     */
    public String getMessage() {
        return mBadgeNotice.getMessage();
    }

    /**
     * @return バッジお知らせを表示すべきかを返します
     */
    public boolean isValid() {
        // isValidMessage runs only when the term check passes.
        return isValidTerm() && isValidMessage();
    }

    public void setBadgeNotice(BadgeNotice badgeNotice) {
        this.mBadgeNotice = badgeNotice;
    }
}
