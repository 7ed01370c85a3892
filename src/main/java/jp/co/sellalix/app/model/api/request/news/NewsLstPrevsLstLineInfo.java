/*
 * Holds a send timestamp and an ID as a Gson-serializable pair that cannot be changed once built,
 * because its setters are private.
 */
package jp.co.sellalix.app.model.api.request.news;

import com.google.gson.annotations.SerializedName;

/**
 * おすすめ最終行配信日時 API リクエスト
 */
public class NewsLstPrevsLstLineInfo {

    @SerializedName("osrse_id")
    private String mOsrseId;

    @SerializedName("snddat_tmp")
    private String mSnddatTmp;

    /**
     * Takes the timestamp first and the ID second, the reverse of the field order, so callers must
     * pass the arguments in that order.
     */
    public NewsLstPrevsLstLineInfo(final String snddattmp, final String osrseId) {

        setOsrseId(osrseId);
        setSnddatTmp(snddattmp);
    }

    private void setOsrseId(final String osrseId) {

        mOsrseId = osrseId;
    }


    private void setSnddatTmp(final String snddatTmp) {

        mSnddatTmp = snddatTmp;
    }

    public String getOsrseId() {
        return mOsrseId;
    }

    public String getSnddatTmp() {
        return mSnddatTmp;
    }
}
