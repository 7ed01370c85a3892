/*
 * Requests a page of favorite products from a one-time token, the number of items to show and the
 * ID of the last product shown before. These are held in a private wrapper serialized under
 * fvrt_shohn_lst_get_IVO and also rendered as a query string, and the token can be swapped later
 * through setOnetimeToken.
 */
package jp.co.sellalix.app.model.api.request.product;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class FavoriteListRequest extends RequestModel{
    @SerializedName("fvrt_shohn_lst_get_IVO")
    private FavoriteListRequestWrapper mRequestWrapper;

    public FavoriteListRequest(String onetimeToken, int dispItemNum, String prev_topIdItemInfo){
        mRequestWrapper = new FavoriteListRequestWrapper(onetimeToken, dispItemNum, prev_topIdItemInfo);
    }

    @Override
    public String getGetParams() {
        String params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
                + "&disp_item_numb=" + mRequestWrapper.mItemNum
                + "&prevs_lst_disp_shohn_id=" + mRequestWrapper.mLastDispId;
        return params;
    }

    public void setOnetimeToken(String onetimeToken){
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    private class FavoriteListRequestWrapper{
        @SerializedName("onetime_token")
        private String mOnetimeToken;
        @SerializedName("disp_item_numb")
        private int mItemNum;
        @SerializedName("prevs_lst_disp_shohn_id")
        private String mLastDispId;

        public FavoriteListRequestWrapper(String onetimeToken, int dispItemNum, String lastDispId){
            this.mOnetimeToken = onetimeToken;
            this.mItemNum = dispItemNum;
            // A null last-shown ID becomes an empty string, so the query ends with
            // prevs_lst_disp_shohn_id= rather than the text null.
            this.mLastDispId = lastDispId == null ? "" : lastDispId;
        }

        public void setOnetimeToken(String onetimeToken){
            this.mOnetimeToken = onetimeToken;
        }
    }
}
