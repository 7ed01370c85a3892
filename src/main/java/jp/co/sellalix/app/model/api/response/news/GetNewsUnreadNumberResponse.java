package jp.co.sellalix.app.model.api.response.news;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お知らせ未読件数取得API
 */
public class GetNewsUnreadNumberResponse extends ResponseModel<NewsUnreadNumber> {
}
