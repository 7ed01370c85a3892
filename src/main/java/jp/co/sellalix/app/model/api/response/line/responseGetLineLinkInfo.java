package jp.co.sellalix.app.model.api.response.line;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 「会員ID」から、当人がLINEの友達情報紐付け登録しているか否か取得APIでのレスポンス
 * 
 * 
 */

public class responseGetLineLinkInfo extends ResponseModel<LineLinkInfo> {
}
