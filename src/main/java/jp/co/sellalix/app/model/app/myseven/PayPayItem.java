/*
 * Pager page for PayPay that adds an int type to the balance and flag inherited from PagerItem and
 * writes that type to the parcel after them.
 */
package jp.co.sellalix.app.model.app.myseven;

import android.os.Parcel;

import jp.co.sellalix.app.R;

/**
 * MY 7'＆Pay フラグメント
 * PayPay 　ページャーアイテム
 */
public class PayPayItem extends PagerItem {

    private int mType;

    public PayPayItem() {}

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * This constructor stores the type, not a balance; the implicit no-argument super constructor
     * leaves balance 0 and hasData false.
     */
    public PayPayItem(int balanceType) {
        mType = balanceType;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_page_paypay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes after the base fields, so readFromParcel must read it last, after
        // super.readFromParcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(mType);
    }

    @Override
    void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mType = in.readInt();
    }
}
