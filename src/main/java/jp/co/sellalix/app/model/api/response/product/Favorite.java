/*
 * Carries one product's favorite registration state as Gson reads it from a response, pairing the
 * shohn_id key with the fvrt_rgst_or_not value, both kept as raw strings.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * お気に入り登録状態
 */
public class Favorite extends APIModelBase {
    //商品ID
    @Expose
    @SerializedName("shohn_id")
    private String mId;

    //お気に入り登録有無
    @Expose
    @SerializedName("fvrt_rgst_or_not")
    private String mFavorite;

    public String getFavorite() {
        return mFavorite;
    }

    public String getId() {
        return mId;
    }
}
