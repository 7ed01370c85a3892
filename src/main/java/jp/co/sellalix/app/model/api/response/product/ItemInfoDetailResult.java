/*
 * Maps a JSON object whose item key holds one Item, returned unchanged by getItem.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemInfoDetailResult {

    @Expose
    @SerializedName("item")
    private Item mItem;

    public Item getItem() {
        return mItem;
    }
}
