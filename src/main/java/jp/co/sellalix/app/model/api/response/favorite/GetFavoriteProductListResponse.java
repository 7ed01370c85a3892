package jp.co.sellalix.app.model.api.response.favorite;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お気に入り商品ID取得APIレスポンスモデル
 * 
 */
public class GetFavoriteProductListResponse extends ResponseModel<FavoriteProductIdList> {}
