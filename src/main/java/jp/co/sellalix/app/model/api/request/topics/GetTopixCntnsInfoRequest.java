/*
 * Describes the request for topics content info. The constructor packs the one-time token, popinfo
 * ID and usr_kbn value into an inner wrapper, which Gson serializes under
 * topix_cntns_info_get_yokyu_ivo. getGetParams renders the same three values as a query string.
 * setOnetimeToken replaces only the token, so the same request object can be sent again with a
 * fresh token and the next getGetParams call reflects it.
 */
package jp.co.sellalix.app.model.api.request.topics;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お知らせリクエストクラス
 * 
 */
public class GetTopixCntnsInfoRequest extends RequestModel {

    /**
     * ラッパークラス
     */
    @SerializedName("topix_cntns_info_get_yokyu_ivo")
    private TopicsContentInfoGetRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     * 
     * @param onetimeToken
     *            ワンタイムトークン
     * @param popinfoId
     *            ポップアップID
     * @param usrKbn
     *            会員区分
     */
    public GetTopixCntnsInfoRequest(String onetimeToken, String popinfoId, String usrKbn) {
        mRequestWrapper = new TopicsContentInfoGetRequestWrapper(onetimeToken, popinfoId, usrKbn);
    }

    /*
     * リクエストパラメータすべてを&で区切った文字列を取得
     */
    @Override
    public String getGetParams() {
        // Builds the query with its keys in a fixed order. For token abc, ID 10 and usr_kbn 1 the
        // result is ?onetime_token=abc&popinfo_id=10&usr_kbn=1. Values are appended unchanged, so
        // a null value appears as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("onetime_token");
        sb.append("=");
        sb.append(mRequestWrapper.mOnetimeToken);
        sb.append("&");
        sb.append("popinfo_id");
        sb.append("=");
        sb.append(mRequestWrapper.mPopinfoId);
        sb.append("&");
        sb.append("usr_kbn");
        sb.append("=");
        sb.append(mRequestWrapper.mUsrKbn);
        return sb.toString();
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * お知らせ情報取得リクエストラップクラス
     * 
     */
    private class TopicsContentInfoGetRequestWrapper {

        TopicsContentInfoGetRequestWrapper(String onetimeToken, String popinfoId, String usrKbn) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mUsrKbn = usrKbn;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;
    }
}
