/*
 * Holds the two lists of layout contents read from first_view and second_view. It also supplies a
 * built-in default layout as JSON text. That text uses the same keys as this class's serialized
 * names, so it has the shape this class reads.
 */
package jp.co.sellalix.app.model.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.response.mypage.Content;

/**
 * Extends ResponseModel as a raw type. Text from getDefaultLayout has neither commonInfo nor
 * common_info, so if it is parsed into this class on its own, the inherited validate returns false
 * for it.
 */
public class LayoutFile extends ResponseModel {

    /**
     * Gson leaves this null, not empty, when the key is absent from the parsed JSON. The same
     * holds for mSecondView.
     */
    @SerializedName("first_view")
    private List<Content> mFirstView;

    @SerializedName("second_view")
    private List<Content> mSecondView;

    public List<Content> getFirstView() {
        return mFirstView;
    }

    public List<Content> getSecondView() {
        return mSecondView;
    }

    /**
     * マイページのデフォルトレイアウトを取得
     * 
     * @return レイアウトファイルのJSON文字列
     */
    public static String getDefaultLayout() {
        // Returns the same fixed string on every call. first_view lists eight entries and
        // second_view four, and ids 1 to 12 each appear once. Entries are not in id order: id 11
        // sits between ids 2 and 3, and id 12 between ids 4 and 5. The three advert entries and
        // shortcut carry the content_id "-". The others carry 001 to 008, rising in the order they
        // are written.
        String layout = "{\n" +
                "   \"first_view\" : [\n" +
                "      {\n" +
                "        \"id\" : 1,\n" +
                "        \"title\" : \"ichioshi\",\n" +
                "        \"content_id\" : \"001\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 2,\n" +
                "        \"title\" : \"advert1\",\n" +
                "        \"content_id\" : \"-\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 11,\n" +
                "        \"title\" : \"advert3\",\n" +
                "        \"content_id\" : \"-\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 3,\n" +
                "        \"title\" : \"campaign\",\n" +
                "        \"content_id\" : \"002\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 4,\n" +
                "        \"title\" : \"coupon\",\n" +
                "        \"content_id\" : \"003\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 12,\n" +
                "        \"title\" : \"shortcut\",\n" +
                "        \"content_id\" : \"-\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 5,\n" +
                "        \"title\" : \"achieve\",\n" +
                "        \"content_id\" : \"004\"\n" +
                "      },\n" +
                "      {\n" +
                "        \"id\" : 6,\n" +
                "        \"title\" : \"lottery\",\n" +
                "        \"content_id\" : \"005\"\n" +
                "      }\n" +
                "    ],\n" +
                "    \"second_view\" : [\n" +
                "        {\n" +
                "          \"id\" : 7,\n" +
                "          \"title\" : \"ranking\",\n" +
                "          \"content_id\" : \"006\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\" : 8,\n" +
                "          \"title\" : \"newitem\",\n" +
                "          \"content_id\" : \"007\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\" : 9,\n" +
                "          \"title\" : \"advert2\",\n" +
                "          \"content_id\" : \"-\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\" : 10,\n" +
                "          \"title\" : \"recommend\",\n" +
                "          \"content_id\" : \"008\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        return layout;
    }
}
