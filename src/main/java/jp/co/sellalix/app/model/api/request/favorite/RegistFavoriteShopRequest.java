/*
 * Builds a request to register or clear a favorite shop from a token, a shop id, a shop name and a
 * flag string, all held in one inner wrapper. Gson nests them under fvrt_shop_info_rgst_kaijo_IVO,
 * and getGetParams writes the same values as a query string. setOnetimeToken changes the wrapper's
 * token, so both forms pick up the new value.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class RegistFavoriteShopRequest extends RequestModel {

    private class RegistFavoriteShopRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("tnpo_id")
        private String mShopId;
        @SerializedName("tnpo_nm")
        private String mShopName;
        /**
         * The flag is passed through as given; nothing here checks its value.
         */
        @SerializedName("rgst_kaijo_flg")
        private String mRegistDeleteFlag;

        RegistFavoriteShopRequestWrapper(String onetimeToken, String shopId, String shopName, String registDeleteFlag) {
            mOnetimeToken = onetimeToken;
            mShopId = shopId;
            mShopName = shopName;
            mRegistDeleteFlag = registDeleteFlag;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("fvrt_shop_info_rgst_kaijo_IVO")
    private RegistFavoriteShopRequestWrapper mRequestWrapper;


    public RegistFavoriteShopRequest(String onetimeToken, String shopId, String shopName, String registDeleteFlag) {
        mRequestWrapper = new RegistFavoriteShopRequestWrapper(onetimeToken, shopId, shopName, registDeleteFlag);
    }

    /**
     * Only the shop name goes through Uri.encode, so an & or a space in it is escaped as %26 or
     * %20 rather than ending the tnpo_nm value. The token, shop id and flag are appended
     * unencoded.
     */
    @Override
    public String getGetParams() {
        // Values are joined in field order (token, shop id, name, flag); the name is URL-encoded.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&tnpo_id=" + mRequestWrapper.mShopId
                + "&tnpo_nm=" + Uri.encode(mRequestWrapper.mShopName)
                + "&rgst_kaijo_flg=" + mRequestWrapper.mRegistDeleteFlag;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
