/*
 * Holds the filters for a ranking item list: area, two genre codes, aggregation period, random
 * flag, offset and limit. It renders them as a query string in which only the two genre codes are
 * optional.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class RankingItemListRequest extends RequestModel{
    @SerializedName("areaCode")
    private String mAreaCode;
    @SerializedName("apiGenreCode")
    private String mApiGenreCode;
    @SerializedName("genreCode")
    private String mGenreCode;
    @SerializedName("aggregatePeriod")
    private String mAggregatePeriod;
    @SerializedName("randomFlg")
    private int mRandomFlg;
    /**
     * As a boxed Integer this may be null, which shows up in the query as offset=null, while
     * randomFlg is a primitive int and always has a number.
     */
    @SerializedName("offset")
    private Integer mOffset;
    @SerializedName("limit")
    private Integer mLimit;

    /**
     * コンストラクタ
     */
    public RankingItemListRequest(String areaCode, String apiGenreCode, String genreCode, String aggregatePeriod, int randomFlg, Integer offset, Integer limit){
        mAreaCode = areaCode;
        mApiGenreCode = apiGenreCode;
        mGenreCode = genreCode;
        mAggregatePeriod = aggregatePeriod;
        mRandomFlg = randomFlg;
        mOffset = offset;
        mLimit = limit;
    }
    @Override
    public String getGetParams() {
        String param="";
        param += "?areaCode="+mAreaCode;
        // Both null and empty genre codes are left out, so with neither set the query goes from
        // areaCode straight to aggregatePeriod.
        if (mApiGenreCode!=null && !"".equals(mApiGenreCode)) {
            param += "&apiGenreCode=" + mApiGenreCode;
        }
        if (mGenreCode!=null && !"".equals(mGenreCode)) {
            param += "&genreCode=" + mGenreCode;
        }

        param+="&aggregatePeriod="+ mAggregatePeriod +"&randomFlg="+ mRandomFlg +"&offset="+ mOffset +"&limit="+mLimit;
        return param;
    }
}
