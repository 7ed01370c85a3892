/*
 * Holds the suggestList array as a list of strings, returned as-is; like result in
 * ItemSuggestResponse, the field has no @Expose.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemSuggestResult {

    @SerializedName("suggestList")
    private List<String> mSuggestList;

    public List<String> getSuggestList() {
        return mSuggestList;
    }
}
