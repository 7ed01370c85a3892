package jp.co.sellalix.app.model.api.response.member;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * 生体認証利用設定更新 API レスポンス（commonInfo のみを読む）
 */
public class BiometricSettingResponse extends ResponseModel<APIModelBase> {
}
