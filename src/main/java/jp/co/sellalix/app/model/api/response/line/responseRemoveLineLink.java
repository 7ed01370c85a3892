package jp.co.sellalix.app.model.api.response.line;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 会員ID×LINE link情報削除でのレスポンス
 * 
 * 
 */

public class responseRemoveLineLink extends ResponseModel {
}
