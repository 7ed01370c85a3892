/*
 * Wraps a one-time token in an inner object, so that Gson serialization puts the token under the
 * key fvrt_shop_info_get_IVO. The same token is also written into a GET query string.
 * setOnetimeToken writes into that wrapper, so later calls to getGetParams pick up the new token
 * without building a new request.
 */
package jp.co.sellalix.app.model.api.request.shop;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class FavoriteShopInfoRequest extends RequestModel {

    @SerializedName("fvrt_shop_info_get_IVO")
    private FavoriteShopInfoRequestWrapper mFavoriteShopInfoRequestWrapper;

    /**
     * コンストラクター
     */
    public FavoriteShopInfoRequest(final String onetimeToken) {
        // The wrapper is created once here; getGetParams and setOnetimeToken both depend on it
        // being non-null.
        mFavoriteShopInfoRequestWrapper = new FavoriteShopInfoRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {
        StringBuilder urlParams = new StringBuilder("?onetime_token=");
        // Reads the token straight from the wrapper's private field, which is allowed because the
        // wrapper is an inner class. The token is not URL-encoded.
        urlParams.append(mFavoriteShopInfoRequestWrapper.mOnetimeToken);
        return urlParams.toString();
    }

    public void setOnetimeToken(String onetimeToken) {
        mFavoriteShopInfoRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * FavoriteShopInfoRequestWrapperラッパー
     */
    private class FavoriteShopInfoRequestWrapper {

        // oneTimeトークン
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        /**
         * コンストラクター
         *
         * @param onetimeToken oneTimeトークン
         */
        public FavoriteShopInfoRequestWrapper(final String onetimeToken) {
            mOnetimeToken = onetimeToken;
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
