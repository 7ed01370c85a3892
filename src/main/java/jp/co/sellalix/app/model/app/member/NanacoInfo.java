/*
 * Summarises a lookup result. getInstance parses the e-money and point strings of a
 * NanacoInfoOriginalInfo into int balances, while the number, the pre-order number and its time
 * limit are held as strings. Balances and date are written only through getInstance because their
 * setters are private. The number and the pre-order fields can also be set publicly, and logout
 * clears the number and the pre-order number. Callers use hasNanacoNo and hasPreOrderNo to tell
 * whether those fields are set.
 */
package jp.co.sellalix.app.model.app.member;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.AppModelBase;

import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;

/**
 * NANACOポイントの再照会 (NANACO番号登録処理)、残高情報 (NANACO残高照会処理) 結果
 */
public class NanacoInfo extends AppModelBase {
    /** NANACO番号 */
    private String mNanacoNo;

    /** 予約番号 */
    private String mPreOrderNo;

    /** ユーザー登録情報 (NANACO連携処理) */
    private AppMemberInfoReferOVO mMemberInfoReferOVO;

    /** 残高情報項目: 保有資金 */
    private int mMoneyBlance;

    /** 残高情報項目: 保有ポイント. */
    private int mPointBlance;

    /** 合計情報日付 */
    private String mTotalDate;

    /** 予約番号の有効期限 */
    private String mPreOrderTimeLimit;

    public void setNanacoNo(String nanacoNo) {
        mNanacoNo = nanacoNo;
    }

    private void setMoneyBlance(int moneyBlance) {
        mMoneyBlance = moneyBlance;
    }

    private void setPointBlance(int pointBlance) {
        mPointBlance = pointBlance;
    }

    private void setTotalDate(String totalDate) {
        mTotalDate = totalDate;
    }

    public void setPreOrderNo(String preOrderNo) {
        mPreOrderNo = preOrderNo;
    }

    public void setPreOrderTimeLimit(String preOrderTimeLimit) {
        mPreOrderTimeLimit = preOrderTimeLimit;
    }

    public String getNanacoNo() {
        return mNanacoNo;
    }

    public int getMoneyBlance() {
        return mMoneyBlance;
    }

    public int getPointBlance() {
        return mPointBlance;
    }

    public String getPreOrderNo() {
        return mPreOrderNo;
    }

    public String getPreOrderTimeLimit() {
        return mPreOrderTimeLimit;
    }

    public String getTotalDate() {
        return mTotalDate;
    }

    /**
     * 合計ポイントの日付を変換して取得する
     * @return 合計ポイントの日付
     */
    public String getFormattedTotalDate(String srcFormat, String dstFormat) {
    	// Returns "" when no date is stored, and returns null after logging when the stored date
    	// does not parse with srcFormat; callers must handle both results.
    	String dstTotalDate = null;
    	if (mTotalDate != null) {
    		// The same formatter first parses with the caller's source pattern and then formats
    		// with the destination pattern. For example, a date parsed as yyyyMMdd can be written
    		// out again as yyyy/MM/dd.
    		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
    		try {
    			df.applyPattern(srcFormat);
    			Date d = df.parse(mTotalDate);
    			// 日付フォーマット指定
    			df.applyPattern(dstFormat);
    			dstTotalDate = df.format(d);
    		} catch (ParseException e) {
    			Logger.logError(e);
    		}
    	} else {
    		dstTotalDate = "";
    	}
    	return dstTotalDate;
    }

    /**
     * NANACO番号登録有無を取得する
     * @return true:登録済み
     */
    public boolean hasNanacoNo() {
    	// Only null counts as absent; an empty string still reports true.
    	return mNanacoNo == null ? false : true;
    }

    /**
     * 予約番号登録有無を取得する
     * @return true:登録済み
     */
    public boolean hasPreOrderNo() {
    	return mPreOrderNo == null ? false : true;
    }

    /**
     * NANACOポイントの再照会 (NANACO番号登録処理)、残高情報 (NANACO残高照会処理) 結果 のオブジェクトを生成して返す
     * @param originalInfo NanacoInfoOriginalInfoオブジェクト
     * @return NANACOポイントの再照会 (NANACO番号登録処理)、残高情報 (NANACO残高照会処理) 結果
     */
    public static NanacoInfo getInstance(NanacoInfoOriginalInfo originalInfo) {
        NanacoInfo instance = null;

        // A null input yields a null result instead of an empty object.
        if (originalInfo != null) {
            instance = new NanacoInfo();
            instance.setNanacoNo(originalInfo.getNanacoNo());
            // The e-money string must be numeric: null or other text makes parseInt throw, and
            // there is no fallback.
            int eMoney = Integer.parseInt(originalInfo.getEMoney());
            instance.setMoneyBlance(eMoney);
            // The point balance is the sum of both totals. For example, PointAll 300 plus
            // CenterPointAll 50 gives 350. A missing CenterPointAll counts as 0; otherwise both
            // must be numeric or parseInt throws.
            int point1 = Integer.parseInt(originalInfo.getPointAll());
            int point2 = originalInfo.getCenterPointAll() == null ? 0 : Integer.parseInt(originalInfo.getCenterPointAll());
            int pointTotal = point1 + point2;
            instance.setPointBlance(pointTotal);
            instance.setTotalDate(originalInfo.getTotalDate());
        }
        return instance;
    }

    /**
     * 予約番号とNANACO番号を破棄する
     */
    public void logout() {
    	// Only the two identifiers are cleared. Balances, date and the pre-order time limit keep
    	// their values, so hasNanacoNo and hasPreOrderNo turn false while the balance getters
    	// still return the old figures.
    	mPreOrderNo = null;
    	mNanacoNo = null;
    }
}
