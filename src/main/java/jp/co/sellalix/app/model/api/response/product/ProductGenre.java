/*
 * One genre entry parsed from JSON, holding a name, an id read from the snake_case key "genre_id",
 * two platform-named strings and an enabled value; the getters return each field unchanged.
 */
package jp.co.sellalix.app.model.api.response.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductGenre {
    @SerializedName("android")
    @Expose
    private String mAndroid;
    /**
     * An int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("enabled")
    @Expose
    private int mEnabled;
    @SerializedName("genre_id")
    @Expose
    private String mGenreId;
    @SerializedName("ios")
    @Expose
    private String mIos;
    @SerializedName("name")
    @Expose
    private String mName;

    public String getAndroid() {
        return mAndroid;
    }

    public int getEnabled() {
        return mEnabled;
    }

    public String getGenreId() {
        return mGenreId;
    }

    public String getIos() {
        return mIos;
    }

    public String getName() {
        return mName;
    }
}
