package jp.co.sellalix.app.model.api.response.mypage;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * トップ集約情報取得API
 */
public class TopAggregationResponse extends ResponseModel<TopAggregation> {
}
