/*
 * Holds the fvrt_shohn_lst array as a list of Favorite entries, one per product's registration
 * state, returned as-is and null when the key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.APIModelBase;

public class FavoriteState extends APIModelBase {
    @Expose
    @SerializedName("fvrt_shohn_lst")
    private List<Favorite> mFavoriteList;

    public List<Favorite> getFavoriteList() {
        return mFavoriteList;
    }
}
