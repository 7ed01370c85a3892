package jp.co.sellalix.app.model.api.response.badge;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * バッジ獲得状況時系列リスト取得レスポンスクラス
 * 
 */
public class GetBadgeTimeLineResponse extends ResponseModel<BadgeTimeLineInfo> {
}
