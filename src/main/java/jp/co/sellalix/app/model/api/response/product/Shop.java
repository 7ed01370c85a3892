package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Shop {
    @SerializedName("addr")
    @Expose
    private String mAddr;
    /**
     * Opening hours arrive both as this list of strings and, in the next field, as a single
     * message string; the getters pass each one through without merging them.
     */
    @SerializedName("businessTimeList")
    @Expose
    private List<String> mBusinessTimeList;
    @SerializedName("businessTimeMsg")
    @Expose
    private String mBusinessTimeMsg;
    @SerializedName("comments")
    @Expose
    private List<String> mComments;
    /**
     * Distance and coordinates stay strings, and no getter parses them, so a caller that needs
     * numbers must convert them itself.
     */
    @SerializedName("distance")
    @Expose
    private String mDistance;
    /**
     * The flags are strings, not booleans, and are returned as parsed, so any comparison is left
     * to the caller.
     */
    @SerializedName("favoriteShopNoDispFlg")
    @Expose
    private String mFavoriteShopNoDispFlg;
    @SerializedName("lat")
    @Expose
    private String mLat;
    @SerializedName("lon")
    @Expose
    private String mLon;
    @SerializedName("newIconFlg")
    @Expose
    private String mNewIconFlg;
    /**
     * Uses the same Service type as the service list response, so each entry carries a flag name,
     * an icon URL and a name.
     */
    @SerializedName("services")
    @Expose
    private List<Service> mServices;
    @SerializedName("shopId")
    @Expose
    private String mShopId;
    @SerializedName("shopName")
    @Expose
    private String mShopName;
    @SerializedName("stockNoDispFlg")
    @Expose
    private String mStockNoDispFlg;
    @SerializedName("telNo")
    @Expose
    private String mTelNo;
    /**
     * Two-digit code that getTodoufuken reads; getTodoufukenCd returns it raw.
     */
    @SerializedName("todoufukenCd")
    @Expose
    private String mTodoufukenCd;
    /**
     * Zip and phone numbers are strings, so any leading zeros survive parsing.
     */
    @SerializedName("zipNo")
    @Expose
    private String mZipNo;

    public String getAddr() {
        return mAddr;
    }

    public List<String> getBusinessTimeList() {
        return mBusinessTimeList;
    }

    public String getBusinessTimeMsg() {
        return mBusinessTimeMsg;
    }

    public List<String> getComments() {
        return mComments;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getFavoriteShopNoDispFlg() {
        return mFavoriteShopNoDispFlg;
    }

    public String getLat() {
        return mLat;
    }

    public String getLon() {
        return mLon;
    }

    public String getNewIconFlg() {
        return mNewIconFlg;
    }

    public List<Service> getServices() {
        return mServices;
    }

    public String getShopId() {
        return mShopId;
    }

    public String getShopName() {
        return mShopName;
    }

    public String getStockNoDispFlg() {
        return mStockNoDispFlg;
    }

    public String getTelNo() {
        return mTelNo;
    }

    /**
     * Matches the code as an exact string against 47 names, for example "01" gives 北海道, "13" gives
     * 東京都 and "47" gives 沖縄県. Codes must be zero-padded, so "1" matches nothing. Any unmatched
     * code, including null, yields an empty string, because equals is always called on the literal
     * and never on the field.
     */
    public String getTodoufuken() {
        if ("01".equals(mTodoufukenCd)) return "北海道";
        else if ("02".equals(mTodoufukenCd)) return "青森県";
        else if ("03".equals(mTodoufukenCd)) return "岩手県";
        else if ("04".equals(mTodoufukenCd)) return "宮城県";
        else if ("05".equals(mTodoufukenCd)) return "秋田県";
        else if ("06".equals(mTodoufukenCd)) return "山形県";
        else if ("07".equals(mTodoufukenCd)) return "福島県";
        else if ("08".equals(mTodoufukenCd)) return "茨城県";
        else if ("09".equals(mTodoufukenCd)) return "栃木県";
        else if ("10".equals(mTodoufukenCd)) return "群馬県";
        else if ("11".equals(mTodoufukenCd)) return "埼玉県";
        else if ("12".equals(mTodoufukenCd)) return "千葉県";
        else if ("13".equals(mTodoufukenCd)) return "東京都";
        else if ("14".equals(mTodoufukenCd)) return "神奈川県";
        else if ("15".equals(mTodoufukenCd)) return "新潟県";
        else if ("16".equals(mTodoufukenCd)) return "富山県";
        else if ("17".equals(mTodoufukenCd)) return "石川県";
        else if ("18".equals(mTodoufukenCd)) return "福井県";
        else if ("19".equals(mTodoufukenCd)) return "山梨県";
        else if ("20".equals(mTodoufukenCd)) return "長野県";
        else if ("21".equals(mTodoufukenCd)) return "岐阜県";
        else if ("22".equals(mTodoufukenCd)) return "静岡県";
        else if ("23".equals(mTodoufukenCd)) return "愛知県";
        else if ("24".equals(mTodoufukenCd)) return "三重県";
        else if ("25".equals(mTodoufukenCd)) return "滋賀県";
        else if ("26".equals(mTodoufukenCd)) return "京都府";
        else if ("27".equals(mTodoufukenCd)) return "大阪府";
        else if ("28".equals(mTodoufukenCd)) return "兵庫県";
        else if ("29".equals(mTodoufukenCd)) return "奈良県";
        else if ("30".equals(mTodoufukenCd)) return "和歌山県";
        else if ("31".equals(mTodoufukenCd)) return "鳥取県";
        else if ("32".equals(mTodoufukenCd)) return "島根県";
        else if ("33".equals(mTodoufukenCd)) return "岡山県";
        else if ("34".equals(mTodoufukenCd)) return "広島県";
        else if ("35".equals(mTodoufukenCd)) return "山口県";
        else if ("36".equals(mTodoufukenCd)) return "徳島県";
        else if ("37".equals(mTodoufukenCd)) return "香川県";
        else if ("38".equals(mTodoufukenCd)) return "愛媛県";
        else if ("39".equals(mTodoufukenCd)) return "高知県";
        else if ("40".equals(mTodoufukenCd)) return "福岡県";
        else if ("41".equals(mTodoufukenCd)) return "佐賀県";
        else if ("42".equals(mTodoufukenCd)) return "長崎県";
        else if ("43".equals(mTodoufukenCd)) return "熊本県";
        else if ("44".equals(mTodoufukenCd)) return "大分県";
        else if ("45".equals(mTodoufukenCd)) return "宮崎県";
        else if ("46".equals(mTodoufukenCd)) return "鹿児島県";
        else if ("47".equals(mTodoufukenCd)) return "沖縄県";
        else return "";
    }

    /**
     * Raw code, or null if the key was absent, unlike getTodoufuken, which never returns null.
     */
    public String getTodoufukenCd() {
        return mTodoufukenCd;
    }

    public String getZipNo() {
        return mZipNo;
    }
}
