/*
 * Builds a request to register or clear a favorite product from a token, a product id, a product
 * name and a flag string, all kept in one inner wrapper. Gson nests them under
 * fvrt_shohn_rgst_kaijo_IVO with short keys, and getGetParams renders the same values as a query
 * string. setOnetimeToken updates the wrapper, so both forms carry the new token.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class RegistFavoriteProductRequest extends RequestModel {

    private class RegistFavoriteProductRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("shohn_id")
        private String mProductId;
        @SerializedName("shohn_nm")
        private String mProductName;
        /**
         * The flag is passed through as given; nothing here checks its value.
         */
        @SerializedName("rgst_kaijo_flg")
        private String mRegistDeleteFlag;

        RegistFavoriteProductRequestWrapper(String onetimeToken, String productId, String productName, String registDeleteFlag) {
            mOnetimeToken = onetimeToken;
            mProductId = productId;
            mProductName = productName;
            mRegistDeleteFlag = registDeleteFlag;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("fvrt_shohn_rgst_kaijo_IVO")
    private RegistFavoriteProductRequestWrapper mRequestWrapper;


    public RegistFavoriteProductRequest(String onetimeToken, String productId, String productName, String registDeleteFlag) {
        mRequestWrapper = new RegistFavoriteProductRequestWrapper(onetimeToken, productId, productName, registDeleteFlag);
    }

    /**
     * Uri.encode percent-escapes reserved characters, so a product name such as Tea & Cake becomes
     * Tea%20%26%20Cake and stays inside the shohn_nm value. The id, token and flag are appended as
     * they are.
     */
    @Override
    public String getGetParams() {
        // Values are joined in field order (token, id, name, flag); the name is URL-encoded.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&shohn_id=" + mRequestWrapper.mProductId
                + "&shohn_nm=" + Uri.encode(mRequestWrapper.mProductName)
                + "&rgst_kaijo_flg=" + mRequestWrapper.mRegistDeleteFlag;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
