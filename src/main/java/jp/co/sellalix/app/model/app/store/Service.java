/*
 * Store service used as a filter option and passed between screens as a Parcelable. Code, name and
 * icon URL are fixed at construction; the checked state is the only mutable field and starts
 * false. writeToParcel and the Parcel constructor handle the four fields in the same order, and
 * CREATOR relies on that order to rebuild each item.
 */
package jp.co.sellalix.app.model.app.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店舗のサービス（絞り込み条件）モデル
 * 画面間では "services" のParcelableリストとして受け渡す.
 */
public class Service implements Parcelable {

    private String mCode;
    private String mName;
    private String mUrl;
    private boolean mChecked;

    /**
     * @param code サービスフラグ名
     * @param name サービス名
     * @param url  サービスアイコンURL
     */
    public Service(String code, String name, String url) {
        mCode = code;
        mName = name;
        mUrl = url;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one without the other mixes up
     * the fields. Any nonzero byte becomes checked.
     */
    protected Service(Parcel in) {
        mCode = in.readString();
        mName = in.readString();
        mUrl = in.readString();
        mChecked = in.readByte() != 0;
    }

    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeString(mName);
        dest.writeString(mUrl);
        // The boolean goes into the parcel as one byte: 1 when checked, 0 otherwise.
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }
}
