/*
 * Wraps the items array of an item-list reply as product Item objects. getItems returns the stored
 * list itself, or null when items is absent.
 */
package jp.co.sellalix.app.model.api.response.coupon;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.response.product.Item;

public class CouponItemListResult {

    @SerializedName("items")
    @Expose
    private List<Item> mItems = null;

    public List<Item> getItems() {
        return mItems;
    }
}
