package jp.co.sellalix.app.model.api.response.favorite;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お気に入り商品登録有無取得APIレスポンスモデル
 * 
 */
public class GetFavoriteProductRegistedResponse extends ResponseModel<FavoriteProductList> {}
