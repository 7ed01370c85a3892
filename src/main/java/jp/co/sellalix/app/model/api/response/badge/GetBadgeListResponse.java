package jp.co.sellalix.app.model.api.response.badge;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * バッジリスト取得レスポンスクラス
 * 
 */
public class GetBadgeListResponse extends ResponseModel<BadgeListInfo> {
}
