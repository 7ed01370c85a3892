/*
 * Bundles a token, popinfo ID, user category, display item count and a last-line marker into one
 * nested object under a single Gson key, and renders the same values as a GET query string. The
 * wrapper is built once in the constructor. setOnetimeToken replaces only its token and leaves the
 * other values unchanged.
 */
package jp.co.sellalix.app.model.api.request.news;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * おすすめ情報取得 API リクエスト
 */
public class GetNewsContentInfoRequest extends RequestModel {

    @SerializedName("osrse_cntns_info_get_yokyu_ivo")
    private NewsContentInfoGetRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     * @param onetimeToken ワンタイムトークン
     */
    public GetNewsContentInfoRequest(final String onetimeToken, final String popinfoId, final String usrKbn, final int dispItemNumb,
                                     final NewsLstPrevsLstLineInfo newsLstPrevsLstLineInfo) {

        mRequestWrapper = new NewsContentInfoGetRequestWrapper(onetimeToken, popinfoId, usrKbn, dispItemNumb, newsLstPrevsLstLineInfo);
    }

    @Override
    public String getGetParams() {

        // Values are joined in fixed order with no null checks. The int count prints as digits,
        // and the marker object goes through String.valueOf, which gives its toString text, or
        // null when it is absent.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken + "&popinfo_id=" + mRequestWrapper.mPopinfoId +
                "&usr_kbn=" + mRequestWrapper.mUsrKbn + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb + "&osrse_lst_prevs_lst_line_info=" + String.valueOf(mRequestWrapper.mNewsLstPrevsLstLineInfo);
    }

    public void setOnetimeToken(String onetimeToken) {

        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
    private class NewsContentInfoGetRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;

        /**
         * Stored as a primitive int, so unlike the other fields it can never be null and always
         * serializes as a number.
         */
        @SerializedName("disp_item_numb")
        private int mDispItemNumb;

        @SerializedName("osrse_lst_prevs_lst_line_info")
        private NewsLstPrevsLstLineInfo mNewsLstPrevsLstLineInfo;

        NewsContentInfoGetRequestWrapper(final String onetimeToken, final String popinfoId, final String usrKbn, final int dispItemNumb,
                                         final NewsLstPrevsLstLineInfo newsLstPrevsLstLineInfo) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mUsrKbn = usrKbn;
            mDispItemNumb = dispItemNumb;
            mNewsLstPrevsLstLineInfo = newsLstPrevsLstLineInfo;
        }

        public void setOnetimeToken(String onetimeToken) {

            mOnetimeToken = onetimeToken;
        }
    }
}
