package jp.co.sellalix.app.common;

/**
 *  呼び出し先の種別
 */
public enum CallTarget {

    /**
     * Omnichannel呼び出し（UTMパラメータあり）
     **/
    CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM,


    /**
     * Omnichannel呼び出し（UTMパラメータなし）
     **/
    CALL_OMNI_WITHOUT_UTM_PARAM,

    /**
     * マイル関連の呼び出し
     **/
    CALL_MILE,

    /**
     * nanaco履歴関連の呼び出し
     **/
    CALL_NANACO_HISTORY,

    /**
     * IDP(OIDC)関連の呼び出し
     **/
    CALL_IDP_OIDC,
}
