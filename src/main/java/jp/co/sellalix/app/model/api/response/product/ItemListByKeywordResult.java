/*
 * Wraps the items array of a keyword search as a list of Item, returned as-is and null when the
 * key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemListByKeywordResult {

    @Expose
    @SerializedName("items")
    private List<Item> mItems;

    public List<Item> getItems() {
        return mItems;
    }
}
