/*
 * Same shape as ProductGenreResponse, but the genre list is read from the "ranking_genre" key into
 * the same ProductGenre type.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingGenreResponse {

    @SerializedName("ranking_genre")
    @Expose
    private List<ProductGenre> mProductGenres;

    public List<ProductGenre> getProductGenres() {
        return mProductGenres;
    }
}
