/*
 * Holds two display-dialog settings, a center button type that defaults to 1 and a contents flag
 * that defaults to true; clone returns a field-by-field copy.
 */
package jp.co.sellalix.app.model.app.member;

/**
 * PayPay表示設定ダイアログの設定情報を扱うクラス
 */
public class PayPayDisplaySettingInfo  implements Cloneable{

    /** 中央ボタンの種類 */
    private int mCenterButtonType = 1;

    /** PayPayコンテンツの表示 */
    private boolean mIsPayPayContentsDisplay = true;

    public int getCenterButtonType() {
        return mCenterButtonType;
    }

    public boolean isPayPayContentsDisplay() {
        return mIsPayPayContentsDisplay;
    }

    public void setCenterButtonType(int centerButtonType) {
        mCenterButtonType = centerButtonType;
    }

    public void setPayPayContentsDisplay(boolean isPayPayContentsDisplay) {
        mIsPayPayContentsDisplay = isPayPayContentsDisplay;
    }

    @Override
    public PayPayDisplaySettingInfo clone() {
        PayPayDisplaySettingInfo info = null;
        try {
            // Object.clone copies the int and boolean fields, so the copy shares no state with the
            // original. Because the class implements Cloneable, the catch branch, which would
            // return null, is not reached.
            info = (PayPayDisplaySettingInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
