/*
 * Carries a one-time token, product ID, product name and a flag passed as rgst_kaijo_flg for
 * changing a product's favorite state. The four values sit in an inner wrapper serialized under
 * fvrt_shohn_rgst_kaijo_IVO, and getGetParams renders them as a query string. setOnetimeToken
 * forwards to the wrapper, so the token can be refreshed without rebuilding the rest.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * お気に入り登録解除要求
 */
public class FavoriteRgstKaijoRequest extends RequestModel{


    /**
     * Set once in the constructor; getGetParams and setOnetimeToken both act on this same
     * instance.
     */
    @SerializedName("fvrt_shohn_rgst_kaijo_IVO")
    FavoriteRgstKaijoRequestWrapper mFavoriteRgstKaijoRequestWrapper;

    public FavoriteRgstKaijoRequest(String onetimeToken, String shohn_id, String shohn_nm, String rgst_kaijo_flg){
        mFavoriteRgstKaijoRequestWrapper = new FavoriteRgstKaijoRequestWrapper(onetimeToken, shohn_id, shohn_nm, rgst_kaijo_flg);
    }

    @Override
    public String getGetParams() {
        // Each value appears exactly as stored, and a null one becomes the text null, for example
        // shohn_nm=null.
        String params = "?onetime_token=" + mFavoriteRgstKaijoRequestWrapper.mOnetimeToken
                + "&shohn_id=" + mFavoriteRgstKaijoRequestWrapper.mId
                + "&shohn_nm=" + mFavoriteRgstKaijoRequestWrapper.mName
                + "&rgst_kaijo_flg=" + mFavoriteRgstKaijoRequestWrapper.mFlag;
        return params;
    }

    public void setOnetimeToken(String onetimeToken){
        mFavoriteRgstKaijoRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class FavoriteRgstKaijoRequestWrapper{
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("shohn_id")
        private String mId;
        @SerializedName("shohn_nm")
        private String mName;
        @SerializedName("rgst_kaijo_flg")
        private String mFlag;

        public FavoriteRgstKaijoRequestWrapper(String onetimeToken, String shohn_id, String shohn_nm, String rgst_kaijo_flg){
            this.mOnetimeToken = onetimeToken;
            this.mId = shohn_id;
            this.mName = shohn_nm;
            this.mFlag = rgst_kaijo_flg;
        }

        public void setOnetimeToken(String onetimeToken){
            this.mOnetimeToken = onetimeToken;
        }
    }
}
