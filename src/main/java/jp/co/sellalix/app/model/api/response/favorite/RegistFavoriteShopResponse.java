package jp.co.sellalix.app.model.api.response.favorite;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * [APIモデル]
 * お気に入り店舗登録・削除APIレスポンス
 * 
 */
public class RegistFavoriteShopResponse extends ResponseModel<FavoriteDummy>{}
