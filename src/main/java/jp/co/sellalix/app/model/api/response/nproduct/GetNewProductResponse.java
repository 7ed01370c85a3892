package jp.co.sellalix.app.model.api.response.nproduct;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * 新商品一覧情報取得 responseクラス
 */
public class GetNewProductResponse extends ResponseModel<NewProductInfo> {

}
