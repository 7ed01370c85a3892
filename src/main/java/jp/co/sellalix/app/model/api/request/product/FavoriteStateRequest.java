/*
 * Asks whether each product in a set is a favorite, starting from a one-time token and a list of
 * ProductItem objects. The constructor reduces the items to their codes and wraps each code in a
 * ProductId, so each serializes as an object with a shohn_id key under
 * fvrt_shohn_rgst_or_not_get_IVO. getGetParams prints that list through ProductId.toString, so the
 * query holds the bare codes.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.app.product.ProductItem;

/**
 * お気に入り状態判定要求
 */
public class FavoriteStateRequest extends RequestModel {


    @SerializedName("fvrt_shohn_rgst_or_not_get_IVO")
    private FavoriteStateRequestWrapper mRequestWrapper;

    public FavoriteStateRequest(String onetimeToken, ArrayList<ProductItem> productItems) {
        mRequestWrapper = new FavoriteStateRequestWrapper(onetimeToken);
        // The ID list must be filled here, since the wrapper constructor leaves it null and
        // getGetParams reads it.
        mRequestWrapper.setIdList(productItems);
    }

    @Override
    public String getGetParams() {
        String params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&shohn_id_lst=" + mRequestWrapper.mIdList;
        return params;
    }

    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class FavoriteStateRequestWrapper {
        @SerializedName("shohn_id_lst")
        private List<ProductId> mIdList;
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        public FavoriteStateRequestWrapper(String onetimeToken) {
            this.mOnetimeToken = onetimeToken;
        }

        public void setIdList(ArrayList<ProductItem> productItems) {
            mIdList = new ArrayList<>();
            for (ProductItem productItem : productItems) {
                mIdList.add(new ProductId(productItem.getCode()));
            }
        }

        public void setOnetimeToken(String onetimeToken) {
            this.mOnetimeToken = onetimeToken;
        }

        private class ProductId {
            @SerializedName("shohn_id")
            private String mId;

            public ProductId(String itemId) {
                mId = itemId;
            }

            @Override
            public String toString() {
                return mId;
            }
        }
    }
}
