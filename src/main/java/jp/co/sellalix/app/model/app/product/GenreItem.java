/*
 * Holds the data for one genre entry: an id, a name, a title and an int drawable id, all set
 * together by the constructor and open to change through setters.
 */
package jp.co.sellalix.app.model.app.product;

/**
 * Productフラグメント
 * ジャンル取得アイテムモデル
 */
public class GenreItem {

    private String mName;
    private String mGenreId;
    private String mTitle;
    private int mDrawableId;

    /**
     * The arguments come in the order id, name, title, drawable, which differs from the order the
     * fields are declared in.
     */
    public GenreItem(String id, String name,String title, int drawableId) {
        mGenreId = id;
        mName = name;
        mTitle = title;
        mDrawableId = drawableId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public String getGenreId() {
        return mGenreId;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDrawableId(int drawableId) {
        this.mDrawableId = drawableId;
    }

    public void setGenreId(String genreId) {
        this.mGenreId = genreId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

}
