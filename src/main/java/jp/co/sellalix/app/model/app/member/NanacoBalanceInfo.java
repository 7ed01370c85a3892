/*
 * Holds balance figures copied as raw strings from a NanacoInfoOriginalInfo and turns them into
 * display values on demand. The static getInstance is the only place that fills most fields, since
 * every setter except setNanacoNo is private. The getters parse numbers and reformat dates each
 * time they are called. Two parallel sets are kept, a plain set and a center set, and
 * isExistCenterInfo tells callers whether the center set is present. The date getters need a
 * Context because both the parse pattern and the output pattern come from string resources.
 */
package jp.co.sellalix.app.model.app.member;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.AppModelBase;

import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;

/**
 * NANACO残高情報
 */
public class NanacoBalanceInfo extends AppModelBase {
	/** NANACO番号 */
	private String mNanacoNo;
	/** 本部管理 - 現在の総eマネー */
	private String mCenterEMoney;
	/** 本部管理 - 現在の永久不滅ポイント */
	private String mCenterPoint1;
	/** 本部管理 - 現在の期間限定ポイント */
	private String mCenterPoint2;
	/** 本部管理 - 現在の保有ポイント */
	private String mCenterPointToatl;
	/** 本部管理 - 現在の合計ポイントの日付 */
	private String mCenterTotalDate;
	/** 現在の総eマネー */
	private String mEMoney;
	/** 現在の永久不滅ポイント */
	private String mPoint1;
	/** 現在の期間限定ポイント */
	private String mPoint2;
	/** 現在の保有ポイント */
	private String mPointTotal;
	/** ポイント有効期限情報1 */
	private String mDispTimeLimit1;
	/** ポイント有効期限情報2 */
	private String mDispTimeLimit2;
	/** 本部管理 - ポイント有効期限情報1 */
	private String mDispCenterTimeLimit1;
	/** 本部管理 - ポイント有効期限情報2 */
	private String mDispCenterTimeLimit2;
	/** 合計ポイントの日付 */
	private String mTotalDate;

	/**
	 * ＮＡＮＡＣＯ情報Ｔ(本部管理)
	 * @return true:ある　false:ない
	 */
	public boolean isExistCenterInfo() {
		// Only the center e-money and the center date are checked, so the center point fields may
		// still be null when this returns true; their getters then fall back to 0.
		if (mCenterEMoney != null && mCenterTotalDate != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 本部管理の電子マネー残高を取得する
	 * @return 本部管理の電子マネー残高
	 */
	public Integer getCenterEMoney() {
		// A missing value reads as 0 instead of throwing, but a non-numeric string still makes
		// Integer.valueOf throw NumberFormatException.
		if (mCenterEMoney == null) {
			return 0;
		} else {
			return Integer.valueOf(mCenterEMoney);
		}
	}

	/**
	 * 本部管理の永久不滅ポイントを取得する
	 * @return 本部管理の永久不滅ポイント
	 */
	public Integer getCenterPoint1() {
		if (mCenterPoint1 == null) {
			return 0;
		} else {
			// A leading minus is stripped, the rest is parsed and the result is negated, so "-120"
			// gives 120 and then -120. Any other non-numeric text throws NumberFormatException.
			if (mCenterPoint1.startsWith("-")) {
				return -Integer.valueOf(mCenterPoint1.substring(1));
			} else {
				return Integer.valueOf(mCenterPoint1);
			}
		}
	}

	/**
	 * 本部管理の期間限定ポイントを取得する
	 * @return 本部管理の期間限定ポイント
	 */
	public Integer getCenterPoint2() {
		if (mCenterPoint2 == null) {
			return 0;
		} else {
			// Uses the same sign handling as getCenterPoint1, so "-5" yields -5 and "40" yields
			// 40.
			if (mCenterPoint2.startsWith("-")) {
				return -Integer.valueOf(mCenterPoint2.substring(1));
			} else {
				return Integer.valueOf(mCenterPoint2);
			}
		}
	}

	/**
	 * 本部管理の保有ポイント総合を取得する
	 * @return 本部管理の保有ポイント総合
	 */
	public Integer getCenterPointTotal() {
		if (mCenterPointToatl == null) {
			return 0;
		} else {
			// Uses the same sign handling as the other center point getters; null has already been
			// mapped to 0 above.
			if (mCenterPointToatl.startsWith("-")) {
				return -Integer.valueOf(mCenterPointToatl.substring(1));
			} else {
				return Integer.valueOf(mCenterPointToatl);
			}
		}
	}

	/**
	 * 本部管理の合計ポイントの日付を取得する
	 * @return 本部管理の合計ポイントの日付
	 */
	public String getCenterTotalDate(Context context) {
		// Both null and empty fall back to the default date string, so the parse below only ever
		// sees non-empty input.
		if (mCenterTotalDate != null && !mCenterTotalDate.equals("")) {
			// The default date instance is cast to SimpleDateFormat so that applyPattern can set
			// the input pattern first and, after parsing, the output pattern on the same object.
			SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
			df.applyPattern(context.getString(R.string.date_format2));
			try {
				Date d = df.parse(mCenterTotalDate);
				// 日付フォーマット指定
				df.applyPattern(context.getString(R.string.date_format_and_information));
				return df.format(d);
			} catch (ParseException e) {
				Logger.logError(e);
				// When the text does not match the input pattern, the error is logged and the
				// stored string is returned unchanged.
				return mCenterTotalDate;
			}
		} else {
			return context.getString(R.string.default_nanaco_date);
		}
	}

	/**
	 * 本部管理の有効期限タイトル1を取得する
	 * @return 本部管理の有効期限タイトル1
	 */
	public String getDispCenterTimeLimit1() {
		return mDispCenterTimeLimit1;
	}

	/**
	 * 本部管理の有効期限タイトル2を取得する
	 * @return 本部管理の有効期限タイトル2
	 */
	public String getDispCenterTimeLimit2() {
		return mDispCenterTimeLimit2;
	}

	/**
	 * 有効期限タイトル1を取得する
	 * @return 有効期限タイトル1
	 */
	public String getDispTimeLimit1() {
		return mDispTimeLimit1;
	}

	/**
	 * 有効期限タイトル2を取得する
	 * @return 有効期限タイトル2
	 */
	public String getDispTimeLimit2() {
		return mDispTimeLimit2;
	}

	/**
	 * eマネー残高を取得する
	 * @return eマネー残高
	 */
	public Integer getEMoney() {
		// Unlike the center getters, there is no null default here: a null or non-numeric mEMoney
		// makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(mEMoney);
	}

	/**
	 * NANACO番号を取得する
	 * @return NANACO番号
	 */
	public String getNanacoNo() {
		// Only a number of exactly 16 characters is grouped; null or any other length is returned
		// as stored.
		if (mNanacoNo != null && mNanacoNo.length() == 16) {
			// 16桁の場合、４桁ごとにスペースで区切る
			StringBuilder hypenedString = new StringBuilder(mNanacoNo);
			// Insertions run from the right so that earlier offsets do not shift. For example,
			// "1234567890123456" becomes "123456789012 3456", then "12345678 9012 3456", then
			// "1234 5678 9012 3456".
			hypenedString.insert(12, " ");
			hypenedString.insert(8, " ");
			hypenedString.insert(4, " ");
			return hypenedString.toString();
		} else {
			return mNanacoNo;
		}
	}

	/**
	 * 永久不滅ポイントを取得する
	 * @return 永久不滅ポイント
	 */
	public Integer getPoint1() {
		// The plain point getters pass the string straight to Integer.valueOf, which accepts a
		// leading minus but throws on null.
		return Integer.valueOf(mPoint1);
	}

	/**
	 * 期間限定ポイントを取得する
	 * @return 期間限定ポイント
	 */
	public Integer getPoint2() {
		return Integer.valueOf(mPoint2);
	}

	/**
	 * 保有ポイント総合を取得する
	 * @return 保有ポイント総合
	 */
	public Integer getPointTotal() {
		return Integer.valueOf(mPointTotal);
	}

	/**
	 * 合計ポイントの日付を取得する
	 * @return 合計ポイントの日付
	 */
	public String getTotalDate(Context context) {
		// Only null falls back to the default. An empty string goes on to the parse, fails, is
		// logged and is returned as the empty string.
		if (mTotalDate == null) {
			return context.getString(R.string.default_nanaco_date);
		}
		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
		df.applyPattern(context.getString(R.string.date_format2));
		try {
			Date d = df.parse(mTotalDate);
			// 日付フォーマット指定
			df.applyPattern(context.getString(R.string.date_format_and_information));
			return df.format(d);
		} catch (ParseException e) {
			Logger.logError(e);
			return mTotalDate;
		}
	}

	/**
	 * NanacoInfoOriginalInfoオブジェクトからNanacoBalanceInfoへの移送
	 * @param originalInfo NanacoInfoOriginalInfo
	 * @return NanacoBalanceInfo
	 */
	public static NanacoBalanceInfo getInstance(NanacoInfoOriginalInfo originalInfo) {
		// originalInfo must be non-null because it is read without a check. Values are copied as
		// strings with no parsing, so bad numbers only show up when a getter is called.
		NanacoBalanceInfo instance = new NanacoBalanceInfo();
		instance.setNanacoNo(originalInfo.getNanacoNo());
		instance.setEMoney(originalInfo.getEMoney());
		instance.setPoint1(originalInfo.getPoint1());
		instance.setPoint2(originalInfo.getPoint2());
		// The source's all-points value feeds the total, both for the plain set here and for the
		// center set below.
		instance.setPointTotal(originalInfo.getPointAll());
		instance.setDispTimeLimit1(originalInfo.getDispTimeLimit1());
		instance.setDispTimeLimit2(originalInfo.getDispTimeLimit2());
		instance.setTotalDate(originalInfo.getTotalDate());

		instance.setCenterEMoney(originalInfo.getCenterEMoney());
		instance.setCenterPoint1(originalInfo.getCenterPoint1());
		instance.setCenterPoint2(originalInfo.getCenterPoint2());
		instance.setCenterPointToatl(originalInfo.getCenterPointAll());
		instance.setDispCenterTimeLimit1(originalInfo.getDispCenterTimeLimit1());
		instance.setDispCenterTimeLimit2(originalInfo.getDispCenterTimeLimit2());
		instance.setCenterTotalDate(originalInfo.getCenterTotalDate());
		return instance;
	}

	/**
	 * 本部管理の電子マネーを設定する
	 * @param centerEMoney 本部管理の電子マネー
	 */
	private void setCenterEMoney(String centerEMoney) {
		this.mCenterEMoney = centerEMoney;
	}

	/**
	 * 本部管理の永久不滅ポイントを設定する
	 * @param centerPoint1 本部管理の永久不滅ポイント
	 */
	private void setCenterPoint1(String centerPoint1) {
		this.mCenterPoint1 = centerPoint1;
	}

	/**
	 * 本部管理の期間限定ポイントを設定する
	 * @param centerPoint2 本部管理の期間限定ポイント
	 */
	private void setCenterPoint2(String centerPoint2) {
		this.mCenterPoint2 = centerPoint2;
	}

	/**
	 * 本部管理の保有ポイント総合を設定する
	 * @param centerPointToatl 本部管理の保有ポイント総合
	 */
	private void setCenterPointToatl(String centerPointToatl) {
		this.mCenterPointToatl = centerPointToatl;
	}

	/**
	 * 本部管理の合計ポイントの日付を設定する
	 * @param centerTotalDate 本部管理の合計ポイントの日付
	 */
	private void setCenterTotalDate(String centerTotalDate) {
		this.mCenterTotalDate = centerTotalDate;
	}

	/**
	 * 本部管理の有効期限タイトル1を設定する
	 * @param dispCenterTimeLimit1 本部管理の有効期限タイトル1
	 */
	private void setDispCenterTimeLimit1(String dispCenterTimeLimit1) {
		this.mDispCenterTimeLimit1 = dispCenterTimeLimit1;
	}

	/**
	 * 本部管理の有効期限タイトル2を設定する
	 * @param dispCenterTimeLimit2 本部管理の有効期限タイトル2
	 */
	private void setDispCenterTimeLimit2(String dispCenterTimeLimit2) {
		this.mDispCenterTimeLimit2 = dispCenterTimeLimit2;
	}

	/**
	 * 有効期限タイトル1を設定する
	 * @param dispTimeLimit1 有効期限タイトル1
	 */
	private void setDispTimeLimit1(String dispTimeLimit1) {
		this.mDispTimeLimit1 = dispTimeLimit1;
	}

	/**
	 * 有効期限タイトル2を設定する
	 * @param dispTimeLimit2 有効期限タイトル2
	 */
	private void setDispTimeLimit2(String dispTimeLimit2) {
		this.mDispTimeLimit2 = dispTimeLimit2;
	}

	/**
	 * eマネーを設定する
	 * @param eMoney eマネー
	 */
	private void setEMoney(String eMoney) {
		this.mEMoney = eMoney;
	}

	/**
	 * 永久不滅ポイントを設定する
	 * @param point1 永久不滅ポイント
	 */
	private void setPoint1(String point1) {
		this.mPoint1 = point1;
	}

	/**
	 * 期間限定ポイントを設定する
	 * @param point2 期間限定ポイント
	 */
	private void setPoint2(String point2) {
		this.mPoint2 = point2;
	}

	/**
	 * 保有ポイント総合を設定する
	 * @param pointAll 保有ポイント総合
	 */
	private void setPointTotal(String pointAll) {
		this.mPointTotal = pointAll;
	}

	/**
	 * 合計ポイントの日付を設定する
	 * @param totalDate 合計ポイントの日付
	 */
	private void setTotalDate(String totalDate) {
		this.mTotalDate = totalDate;
	}

	/**
	 * @param nanacoNo the nanacoNo to set
	 */
	public void setNanacoNo(String nanacoNo) {
		// This is the only public setter, so the number can be replaced after getInstance while
		// every other field stays as copied.
		this.mNanacoNo = nanacoNo;
	}
}
