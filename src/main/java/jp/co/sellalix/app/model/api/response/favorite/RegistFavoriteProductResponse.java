package jp.co.sellalix.app.model.api.response.favorite;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * お気に入り商品登録・削除APIレスポンス
 * 
 */
public class RegistFavoriteProductResponse extends ResponseModel<FavoriteDummy> {}
