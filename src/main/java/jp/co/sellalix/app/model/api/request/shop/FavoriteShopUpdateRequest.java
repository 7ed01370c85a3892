/*
 * Holds a one-time token, a shop ID, a shop name and a register flag in a wrapper that Gson
 * serializes under fvrt_shop_info_rgst_kaijo_IVO, and writes the same four values into a GET query
 * string. The constructor's shopId, shopName and registFlg become the keys tnpo_id, tnpo_nm and
 * rgst_kaijo_flg in both forms. setOnetimeToken replaces only the token and keeps the other
 * values.
 */
package jp.co.sellalix.app.model.api.request.shop;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class FavoriteShopUpdateRequest extends RequestModel {

    @SerializedName("fvrt_shop_info_rgst_kaijo_IVO")
    private FavoriteShopUpdateRequestWrapper mFavoriteShopUpdateRequestWrapper;

    /**
     * コンストラクター
     */
    public FavoriteShopUpdateRequest(final String onetimeToken, String shopId, String shopName, String registFlg) {
        // The constructor arguments are passed to the wrapper in the same order, and the wrapper
        // is the only place these values are kept.
        mFavoriteShopUpdateRequestWrapper = new FavoriteShopUpdateRequestWrapper(onetimeToken, shopId, shopName, registFlg);
    }

    @Override
    public String getGetParams() {
        // All four values are appended as given, with no URL encoding. A shop name containing
        // characters such as & or spaces therefore goes into the query string unchanged, and a
        // null field appears as "null".
        StringBuilder urlParams = new StringBuilder("?onetime_token=");
        urlParams.append(mFavoriteShopUpdateRequestWrapper.mOnetimeToken);
        urlParams.append("&tnpo_id=");
        urlParams.append(mFavoriteShopUpdateRequestWrapper.mTnpoId);
        urlParams.append("&tnpo_nm=");
        urlParams.append(mFavoriteShopUpdateRequestWrapper.mTnpoNm);
        urlParams.append("&rgst_kaijo_flg=");
        urlParams.append(mFavoriteShopUpdateRequestWrapper.mRgstKaijoFlg);
        return urlParams.toString();
    }

    public void setOnetimeToken(String onetimeToken) {
        mFavoriteShopUpdateRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * FavoriteShopUpdateRequestWrapperラッパー
     */
    private class FavoriteShopUpdateRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("tnpo_id")
        private String mTnpoId;
        @SerializedName("tnpo_nm")
        private String mTnpoNm;
        @SerializedName("rgst_kaijo_flg")
        private String mRgstKaijoFlg;


        /**
         * コンストラクター
         *
         * @param onetimeToken oneTimeトークン
         */
        public FavoriteShopUpdateRequestWrapper(final String onetimeToken, String shopId, String shopName, String registFlg) {
            // Maps the constructor's shop names onto the serialized key fields: shopId to mTnpoId,
            // shopName to mTnpoNm and registFlg to mRgstKaijoFlg.
            mOnetimeToken = onetimeToken;
            mTnpoId = shopId;
            mTnpoNm = shopName;
            mRgstKaijoFlg = registFlg;
        }

        /**
         * oneTimeトークンの設定
         *
         * @param onetimeToken　oneTimeトークン
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }


}
