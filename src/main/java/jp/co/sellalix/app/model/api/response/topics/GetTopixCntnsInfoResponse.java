package jp.co.sellalix.app.model.api.response.topics;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * トピックスコンテンツ情報取得API
 */
public class GetTopixCntnsInfoResponse extends ResponseModel<TopicsContentInfoList> {
}
