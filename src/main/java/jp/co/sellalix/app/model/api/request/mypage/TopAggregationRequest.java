/*
 * Gathers a token, popinfo ID, user category and a list of content-type entries into one nested
 * object under a single Gson key, and also renders them as a GET query string. The outer class
 * holds only the wrapper. Both getGetParams and setOnetimeToken reach through it, so a token set
 * later shows up in the next query string and serialization.
 */
package jp.co.sellalix.app.model.api.request.mypage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * マイセブントップ情報集計 API リクエスト
 */
public class TopAggregationRequest extends RequestModel {

    @SerializedName("top_aggregation_IVO")
    private TopAggregationRequestWrapper mTopAggregationRequestWrapper;

    /**
     * コンストラクタ
     * @param onetimeToken ワンタイムトークン
     */
    public TopAggregationRequest(final String onetimeToken, final String popInfoId, final String usrKbn,
                                 final List<ContentTypeInfo> contentTypeInfoList) {

        mTopAggregationRequestWrapper = new TopAggregationRequestWrapper(onetimeToken, popInfoId, usrKbn, contentTypeInfoList);
    }

    @Override
    public String getGetParams() {

        // The three strings are inserted as they are, in fixed order. The list goes through
        // String.valueOf, which gives its toString text, or null when the list is null.
        return "?onetime_token=" + mTopAggregationRequestWrapper.mOnetimeToken + "&popinfo_id=" + mTopAggregationRequestWrapper.mPopInfoId + "&usr_kbn=" + mTopAggregationRequestWrapper.mUsrKbn + "&cntns_type_lst=" + String.valueOf(mTopAggregationRequestWrapper.mContentTypeInfo);
    }

    public void setOnetimeToken(String onetimeToken) {

        mTopAggregationRequestWrapper.setOnetimeToken(onetimeToken);
    }
    private class TopAggregationRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopInfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;

        /**
         * Keeps the caller's list reference as given, so changes the caller makes to that list
         * afterwards show up whenever this request is read.
         */
        @SerializedName("cntns_type_lst")
        private List<ContentTypeInfo> mContentTypeInfo;

        public TopAggregationRequestWrapper(final String onetimeToken, final String popInfoId, final String usrKbn,
                                            final List<ContentTypeInfo> contentTypeInfoList) {
            mOnetimeToken = onetimeToken;
            mPopInfoId = popInfoId;
            mUsrKbn = usrKbn;
            mContentTypeInfo = contentTypeInfoList;
        }

        public void setOnetimeToken(String onetimeToken) {

            mOnetimeToken = onetimeToken;
        }
    }
}
