/*
 * Builds a favorite-shop list request whose only value is the one-time token. Gson nests the token
 * under fvrt_shop_info_get_IVO, and getGetParams writes it as ?onetime_token=... . setOnetimeToken
 * updates the single wrapper field that both forms read, so a refreshed token reaches the body and
 * the query alike.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetFavoriteShopListRequest extends RequestModel {

    private class GetFavoriteShopListRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        GetFavoriteShopListRequestWrapper(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("fvrt_shop_info_get_IVO")
    private GetFavoriteShopListRequestWrapper mRequestWrapper;


    public GetFavoriteShopListRequest(String onetimeToken) {
        mRequestWrapper = new GetFavoriteShopListRequestWrapper(onetimeToken);
    }

    @Override
    public String getGetParams() {
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
