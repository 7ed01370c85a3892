package jp.co.sellalix.app.model.api.response.login;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * 会員IDログアウト情報登録APIレスポンスモデル
 * 
 * 
 */
public class RegistLogoutResponse extends ResponseModel<RegistLogoutInfo> {

}
