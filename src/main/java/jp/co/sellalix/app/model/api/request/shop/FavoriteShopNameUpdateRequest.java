/*
 * Groups a one-time token and a list of UpdateShop entries in a wrapper that Gson serializes under
 * fvrt_shop_name_update_IVO, and also writes both into a GET query string. setOnetimeToken changes
 * the token inside that same wrapper, which is where getGetParams reads it, so a new token shows
 * up on the next call.
 */
package jp.co.sellalix.app.model.api.request.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.sellalix.app.model.api.request.RequestModel;
import jp.co.sellalix.app.model.api.response.shop.UpdateShop;

public class FavoriteShopNameUpdateRequest extends RequestModel {

    @SerializedName("fvrt_shop_name_update_IVO")
    private FavoriteShopNameUpdateRequestWrapper mFavoriteShopNameUpdateRequestWrapper;

    /**
     * コンストラクター
     */
    public FavoriteShopNameUpdateRequest(final String onetimeToken, List<UpdateShop> tnpoList) {
        mFavoriteShopNameUpdateRequestWrapper = new FavoriteShopNameUpdateRequestWrapper(onetimeToken, tnpoList);
    }

    @Override
    public String getGetParams() {
        StringBuilder urlParams = new StringBuilder("?onetime_token=");
        urlParams.append(mFavoriteShopNameUpdateRequestWrapper.mOnetimeToken);
        urlParams.append("&tnpo_lst=");
        // The list is appended through its toString, not as JSON and not URL-encoded, so the value
        // depends on how the list and UpdateShop format themselves. A null list appears as "null".
        urlParams.append(mFavoriteShopNameUpdateRequestWrapper.mTnpoLst);
        return urlParams.toString();
    }

    public void setOnetimeToken(String onetimeToken) {
        mFavoriteShopNameUpdateRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * FavoriteShopNameUpdateRequestWrapperラッパー
     */
    private class FavoriteShopNameUpdateRequestWrapper {

        // oneTimeトークン
        @SerializedName("onetime_token")
        private String mOnetimeToken;

        /**
         * Serialized as tnpo_lst inside the wrapper object.
         */
        @SerializedName("tnpo_lst")
        private List<UpdateShop> mTnpoLst;

        /**
         * コンストラクター
         *
         * @param onetimeToken oneTimeトークン
         */
        public FavoriteShopNameUpdateRequestWrapper(final String onetimeToken, List<UpdateShop> tnpoList) {
            mOnetimeToken = onetimeToken;
            // The caller's list is stored by reference, not copied.
            mTnpoLst =tnpoList;
        }

        /**
         * oneTimeトークンの設定
         *
         * @param onetimeToken　oneTimeトークン
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
