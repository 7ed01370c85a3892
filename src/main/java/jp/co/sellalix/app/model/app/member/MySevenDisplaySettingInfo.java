/*
 * Two display toggles for the nanaco point and electronic money balances, both shown by default;
 * clone gives an independent copy.
 */
package jp.co.sellalix.app.model.app.member;

public class MySevenDisplaySettingInfo implements Cloneable {

    // nanacoポイント表示設定
    private boolean mIsShownNanacoPointBalance = true;

    // nanaco電子マネー表示設定
    private boolean mIsShownNanacoMoneyBalance = true;

    public boolean isShownNanacoPointBalance() {
        return mIsShownNanacoPointBalance;
    }

    public boolean isShownNanacoMoneyBalance() {
        return mIsShownNanacoMoneyBalance;
    }

    public void setShownNanacoPointBalance(boolean isShownNanacoPointBalance) {
        mIsShownNanacoPointBalance = isShownNanacoPointBalance;
    }

    public void setShownNanacoMoneyBalance(boolean isShownNanacoMoneyBalance) {
        mIsShownNanacoMoneyBalance = isShownNanacoMoneyBalance;
    }

    /**
     * A shallow copy is complete here because both fields are primitives; the catch cannot run
     * since the class implements Cloneable, so null is not returned in practice.
     */
    @Override
    public MySevenDisplaySettingInfo clone() {
        try {
            return (MySevenDisplaySettingInfo) super.clone();
        }catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
