package jp.co.sellalix.app.model.api.response.login;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 会員IDログイン情報登録APIレスポンスモデル
 * 
 * 
 */
public class RegistTerminalInfoResponse extends ResponseModel<RegistTerminalInfoInfo> {

}
