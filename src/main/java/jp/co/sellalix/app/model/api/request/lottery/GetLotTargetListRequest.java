/*
 * Builds the lottery target list request from a one-time token, an int item count and a
 * LotTargetLstPrevsLineInfo, kept in one wrapper that Gson nests under a single top-level key. The
 * JSON body writes the LotTargetLstPrevsLineInfo as a nested object of its four annotated fields.
 * getGetParams instead appends it through Java string conversion.
 */
package jp.co.sellalix.app.model.api.request.lottery;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * GetLotTargetListBody
 */
public class GetLotTargetListRequest extends RequestModel {

    @SerializedName("lottery_trgt_lst_refr_ivo")
    private GetLotTargetListRequestWrapper mRequestWrapper;


    public GetLotTargetListRequest(String onetimeToken, int dispItemNumb, LotTargetLstPrevsLineInfo lottoTargetList){
        mRequestWrapper = new GetLotTargetListRequestWrapper(onetimeToken, dispItemNumb, lottoTargetList);
    }

    @Override
    public String getGetParams() {
        // The item count is rendered in decimal, so 0 gives disp_item_numb=0; no value is encoded.
        return "?"+"onetime_token="    + mRequestWrapper.mOnetimeToken +
                "&"+"disp_item_numb="  + mRequestWrapper.mDispItemNumb +
                "&"+"lottery_trgt_lst_prevs_lst_line_info=" + mRequestWrapper.mLotTargetLstPrevsLineInfo;
    }

    /**
     * @param onetimeToken the onetimeToken to set
     */
    public void setOnetimeToken(String onetimeToken) {
        // Updates only the token in the wrapper.
        mRequestWrapper.setOnetimeToken(onetimeToken);
    }

    /**
     * GetLotTargetListRequestWrapper
     */
    private class GetLotTargetListRequestWrapper {

        @SerializedName("onetime_token")
        private String                      mOnetimeToken;

        @SerializedName("disp_item_numb")
        private int                         mDispItemNumb;

        /**
         * Held by reference, so its public setters can still change what this request sends after
         * construction.
         */
        @SerializedName("lottery_trgt_lst_prevs_lst_line_info")
        private LotTargetLstPrevsLineInfo   mLotTargetLstPrevsLineInfo;


        GetLotTargetListRequestWrapper (String onetimeToken, int dispItemNumb, LotTargetLstPrevsLineInfo lottoTargetList){
            mOnetimeToken         = onetimeToken;
            mDispItemNumb         = dispItemNumb;
            mLotTargetLstPrevsLineInfo  = lottoTargetList;
         }

        /**
         * @param onetimeToken the onetimeToken to set
         */
        public void setOnetimeToken(String onetimeToken) {
            mOnetimeToken = onetimeToken;
        }
    }
}
