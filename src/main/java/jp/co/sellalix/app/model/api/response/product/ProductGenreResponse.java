/*
 * Top-level body whose "products_genre" array is parsed into ProductGenre entries;
 * getProductGenres returns that list as it is, or null if the key is absent.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductGenreResponse {

    @SerializedName("products_genre")
    @Expose
    private List<ProductGenre> mProductGenres;

    public List<ProductGenre> getProductGenres() {
        return mProductGenres;
    }
}
