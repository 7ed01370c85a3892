package jp.co.sellalix.app.model.api.response.news;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お知らせコンテンツ情報取得API
 */
public class GetNewsContentInfoResponse extends ResponseModel<NewsContentInfoList> {
}
