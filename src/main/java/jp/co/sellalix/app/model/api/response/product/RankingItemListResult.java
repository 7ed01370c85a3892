/*
 * Wraps the "items" array of a ranking result in a list of Item, returned unchanged, or null when
 * the key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingItemListResult {

    @SerializedName("items")
    @Expose
    private List<Item> mItems;

    public List<Item> getItems() {
        return mItems;
    }
}
