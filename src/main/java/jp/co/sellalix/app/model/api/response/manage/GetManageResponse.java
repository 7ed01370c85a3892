package jp.co.sellalix.app.model.api.response.manage;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**************************************************************************/
/*
	概要		: 管理情報取得レスポンス
	備考		: なし
/*************************************************************************/
@SuppressWarnings("EmptyClass")
public class GetManageResponse extends ResponseModel<ServiceInfo> {
}
