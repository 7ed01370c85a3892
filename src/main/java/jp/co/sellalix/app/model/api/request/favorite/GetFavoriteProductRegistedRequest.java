/*
 * Builds a request that carries a token and a list of FavoriteProductId. Gson nests them under
 * fvrt_shohn_rgst_or_not_get_IVO, and getGetParams also flattens them into a query string. The
 * wrapper keeps the list by reference, so later changes to the caller's list appear in both forms.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetFavoriteProductRegistedRequest extends RequestModel {

    private class GetFavoriteProductRegistedRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("shohn_id_lst")
        private List<FavoriteProductId> mProductIdList;

        GetFavoriteProductRegistedRequestWrapper(String onetimeToken, List<FavoriteProductId> productIdList) {
            mOnetimeToken = onetimeToken;
            mProductIdList = productIdList;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("fvrt_shohn_rgst_or_not_get_IVO")
    private GetFavoriteProductRegistedRequestWrapper mRequestWrapper;


    public GetFavoriteProductRegistedRequest(String onetimeToken, List<FavoriteProductId> productIdList) {
        mRequestWrapper = new GetFavoriteProductRegistedRequestWrapper(onetimeToken, productIdList);
    }

    @Override
    public String getGetParams() {
        // String.valueOf prints the list through the list's own toString, which calls
        // FavoriteProductId.toString for each element. For an ArrayList holding ids a and b this
        // gives shohn_id_lst=[a, b], unencoded, and a null list gives null.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&shohn_id_lst=" + String.valueOf(mRequestWrapper.mProductIdList);
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
