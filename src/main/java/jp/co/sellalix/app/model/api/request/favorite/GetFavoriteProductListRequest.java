/*
 * Builds a favorite-product list request in two forms from one inner wrapper. Gson nests the
 * token, the page size and a product id under the key fvrt_shohn_lst_get_IVO. getGetParams writes
 * the same three values as a query string. Because both forms read the same wrapper,
 * setOnetimeToken changes the token in each of them.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetFavoriteProductListRequest extends RequestModel {

    /**
     * Holds the values that the body and the query share; the outer request reaches them only
     * through mRequestWrapper.
     */
    private class GetFavoriteProductListRequestWrapper {
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("disp_item_numb")
        private int mDispItemNumb;
        @SerializedName("prevs_lst_disp_shohn_id")
        private String mPrevsLstDispShohnId;

        GetFavoriteProductListRequestWrapper(String onetimeToken, int dispItemNumb, String prevsLstDispShohnId) {
            mOnetimeToken = onetimeToken;
            mDispItemNumb = dispItemNumb;
            mPrevsLstDispShohnId = prevsLstDispShohnId;
        }

        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }

    @SerializedName("fvrt_shohn_lst_get_IVO")
    private GetFavoriteProductListRequestWrapper mRequestWrapper;


    public GetFavoriteProductListRequest(String onetimeToken, int dispItemNumb, String prevsLstDispShohnId) {
        mRequestWrapper = new GetFavoriteProductListRequestWrapper(onetimeToken, dispItemNumb, prevsLstDispShohnId);
    }

    @Override
    public String getGetParams() {
        // The values are appended without URL encoding, and a null id becomes the text null. For
        // example, token t, size 20 and a null id give
        // ?onetime_token=t&disp_item_numb=20&prevs_lst_disp_shohn_id=null.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
                + "&prevs_lst_disp_shohn_id=" + mRequestWrapper.mPrevsLstDispShohnId;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }
}
