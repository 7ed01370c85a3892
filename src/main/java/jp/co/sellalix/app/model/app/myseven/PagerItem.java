package jp.co.sellalix.app.model.app.myseven;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * MY 7'＆Pay フラグメント
 * ViewPager　ページャーアイテムのモデル
 */
public class PagerItem implements Parcelable {
    private int mBalance;
    private boolean mHasData; // データをもっているか

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PagerItem> CREATOR = new Creator<PagerItem>() {
        @Override
        public PagerItem createFromParcel(Parcel source) {
            // The page type written by writeToParcel is created again, as every page is a subclass.
            PagerItem item;
            try {
                item = (PagerItem) Class.forName(source.readString()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new BadParcelableException(e);
            }
            item.readFromParcel(source);
            return item;
        }

        @Override
        public PagerItem[] newArray(int size) {
            return new PagerItem[size];
        }
    };

    PagerItem() {
    }

    /**
     * Only this constructor and setHasData set mHasData to true; the no-arg constructor leaves
     * balance 0 and no data.
     */
    PagerItem(int balance) {
        mBalance = balance;
        mHasData = true;
    }

    public int getBalance() {
        return mBalance;
    }

    public boolean hasData() {
        return mHasData;
    }

    public void setBalance(int balance) {
        mBalance = balance;
    }

    public void setHasData(boolean hasData) {
        mHasData = hasData;
    }

    /**
     * The base class supplies no layout and returns 0; subclasses return their own page layout.
     */
    public int getLayoutResourceId() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by CREATOR and readFromParcel; the flag is one byte, nonzero
        // meaning true.
        dest.writeString(getClass().getName());
        dest.writeInt(mBalance);
        dest.writeByte((byte) (mHasData ? 1 : 0));
    }

    void readFromParcel(Parcel in) {
        mBalance = in.readInt();
        mHasData = in.readByte() != 0;
    }
}
