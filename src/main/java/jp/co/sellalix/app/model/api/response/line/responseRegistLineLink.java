package jp.co.sellalix.app.model.api.response.line;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 会員ID×LINE link情報登録API（LINEアプリから起動時）でのレスポンス
 */

public class responseRegistLineLink extends ResponseModel {
}
