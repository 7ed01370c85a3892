package jp.co.sellalix.app.model.api.response.favorite;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お気に入り店舗一覧取得APIレスポンスモデル
 * 
 */
public class GetFavoriteShopListResponse extends ResponseModel<FavoriteShopList> {}
