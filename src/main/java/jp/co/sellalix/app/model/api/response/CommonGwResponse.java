/*
 * Narrows validation to the common_info block. Unlike the parent, a response whose only valid
 * block is commonInfo fails validate.
 */
package jp.co.sellalix.app.model.api.response;

import jp.co.sellalix.app.model.api.GwCommonInfo;

/**
 * レスポンスクラス—共通部分
 */
public class CommonGwResponse extends CommonAppCenterResponse {
    @Override
    public GwCommonInfo getGwCommonInfo() {
        return super.getGwCommonInfo();
    }

    /*
     * 共通情報の検証
     *
     * @return 妥当性
     */
    @Override
    public boolean validate() {
        return !(getGwCommonInfo() == null || !getGwCommonInfo().validate());
    }
}
