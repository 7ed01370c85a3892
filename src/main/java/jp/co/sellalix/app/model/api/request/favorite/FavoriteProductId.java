/*
 * Wraps one product id, which Gson writes under the key shohn_id. toString returns the bare id, so
 * a printed list of these shows plain ids.
 */
package jp.co.sellalix.app.model.api.request.favorite;

import com.google.gson.annotations.SerializedName;

public class FavoriteProductId {

    @SerializedName("shohn_id")
    private String mProductId;


    public FavoriteProductId(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    @Override
    public String toString() {
        return mProductId;
    }
}
