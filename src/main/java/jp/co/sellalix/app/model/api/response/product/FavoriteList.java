/*
 * Wraps the shohn_id_lst array as a list of FavoriteItem entries and can flatten it into the
 * product IDs alone.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.model.api.APIModelBase;

public class FavoriteList extends APIModelBase {
    @Expose
    @SerializedName("shohn_id_lst")
    private List<FavoriteItem> mShohnList;

    /**
     * Builds a new list of IDs in array order; a null or empty array gives an empty list, and an
     * item with no ID adds null.
     */
    public List<String> getFavoriteIdList() {
        List<String> list = new ArrayList<>();
        if (mShohnList != null && !mShohnList.isEmpty()) {
            for (FavoriteItem item : mShohnList) {
                list.add(item.getShohnId());
            }
        }
        return list;
    }

    /**
     * Returns the field itself, which is null when the key was missing.
     */
    public List<FavoriteItem> getFavoriteList() {
        return mShohnList;
    }
}
