/*
 * Holder for one search-suggestion name, stored exactly as given, null included.
 */
package jp.co.sellalix.app.model.app.product;

/**
 * Productフラグメント
 * 検索候補アイテムモデル
 */
public class SuggestionItem {

    private String mName;

    public SuggestionItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
