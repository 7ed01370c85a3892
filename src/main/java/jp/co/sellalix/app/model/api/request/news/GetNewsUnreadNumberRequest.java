/*
 * Holds four string parameters for an unread-count query inside one nested object under a single
 * Gson key. It renders them as a GET query string in the order token, popinfo ID, user category,
 * boot flag. Only the token can change after construction, through the wrapper's setter.
 */
package jp.co.sellalix.app.model.api.request.news;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * おすすめ未読件数取得 API リクエスト
 */
public class GetNewsUnreadNumberRequest extends RequestModel {

    @SerializedName("osrse_unread_numb_get_yokyu_ivo")
    private NewsUnreadNumberGetRequestWrapper mRequestWrapper;

    /**
     * コンストラクタ
     * @param onetimeToken ワンタイムトークン
     */
    public GetNewsUnreadNumberRequest(final String onetimeToken, final String popinfoId, final String usrKbn, final String mySevenBootFlg) {

        mRequestWrapper = new NewsUnreadNumberGetRequestWrapper(onetimeToken, popinfoId, usrKbn, mySevenBootFlg);
    }

    @Override
    public String getGetParams() {

        // No value is checked, so any null field is written as the text null. For example, T, P, U
        // and F give ?onetime_token=T&popinfo_id=P&usr_kbn=U&my_seven_boot_flg=F.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken + "&popinfo_id=" + mRequestWrapper.mPopinfoId +
                "&usr_kbn=" + mRequestWrapper.mUsrKbn + "&my_seven_boot_flg=" + mRequestWrapper.mMySevenBootFlg;
    }

    /**
     * Updates the same wrapper that getGetParams reads, so a refreshed token takes effect on the
     * next call.
     */
    public void setOnetimeToken(String onetimeToken) {

        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
    private class NewsUnreadNumberGetRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("usr_kbn")
        private String mUsrKbn;

        @SerializedName("my_seven_boot_flg")
        private String mMySevenBootFlg;

        NewsUnreadNumberGetRequestWrapper(final String onetimeToken, final String popinfoId, final String usrKbn, final String mySevenBootFlg) {
            mOnetimeToken = onetimeToken;
            mPopinfoId = popinfoId;
            mUsrKbn = usrKbn;
            mMySevenBootFlg = mySevenBootFlg;
        }

        public void setOnetimeToken(String onetimeToken) {

            mOnetimeToken = onetimeToken;
        }
    }
}
