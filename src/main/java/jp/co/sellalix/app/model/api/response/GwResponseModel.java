/*
 * Specialises ResponseModel so that validate depends only on the common_info block. A present and
 * valid commonInfo on its own is not enough here, although the parent would accept it.
 */
package jp.co.sellalix.app.model.api.response;

import jp.co.sellalix.app.model.api.GwCommonInfo;

/**
 * レスポンスクラス
 * 
 */
public class GwResponseModel extends ResponseModel {

    @Override
    public GwCommonInfo getGwCommonInfo() {
        return super.getGwCommonInfo();
    }

    /*
     * (非 Javadoc)
     * 
     * @see jp.co.sellalix.app.model.api.APIModelBase#validate()
     */
    @Override
    public boolean validate() {
        if (getGwCommonInfo() == null || !getGwCommonInfo().validate()) {
            return false;
        }
        return true;
    }
}
