/*
 * Holds the three values of a new-product lookup in one private inner wrapper, serialized under
 * new_shohn_info_get_yokyu_ivo, and also renders the same values as a GET query string.
 * setOnetimeToken writes into that wrapper, so a later getGetParams call carries the replaced
 * token without the other values being rebuilt.
 */
package jp.co.sellalix.app.model.api.request.nproduct;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 新商品情報取得要求
 */
public class GetNewProductRequest extends RequestModel{

    /**
     * Built once in the constructor; getGetParams and the token setter both act on this same
     * instance.
     */
    @SerializedName("new_shohn_info_get_yokyu_ivo")
    private NewProductRequestWrapper mRequestWrapper;
    /**
     * コンストラクタ
     *
     * @param onetimeToken
     * @param popInfoId
     * @param userType
     */
    public GetNewProductRequest(String onetimeToken, String popInfoId, String userType){
        mRequestWrapper = new NewProductRequestWrapper(onetimeToken, popInfoId, userType);
    }

    @Override
    public String getGetParams() {
        // Reads the wrapper's private fields directly, which the enclosing class may do with its
        // inner class, and each parameter name matches that field's serialized name.
        String params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&popinfo_id=" + mRequestWrapper.mPopinfoId
                + "&usr_kbn=" + mRequestWrapper.mUsrKbn;
        return params;
    }
    public void setOnetimeToken(String onetimeToken){
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class NewProductRequestWrapper{
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("popinfo_id")
        private String mPopinfoId;
        @SerializedName("usr_kbn")
        private String mUsrKbn;

        NewProductRequestWrapper(String onetimeToken, String popInfoId, String userType){
            this.mOnetimeToken = onetimeToken;
            this.mPopinfoId = popInfoId;
            this.mUsrKbn = userType;
        }

        public void setOnetimeToken(String onetimeToken){
            this.mOnetimeToken = onetimeToken;
        }

    }
}
