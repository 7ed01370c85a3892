package jp.co.sellalix.app.model.api.response.product;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お気に入り情報取得レスポンス
 * {
 * "shohn_id_lst": [
 * {
 * "shohn_id": "",
 * "shohn_nm": ""
 * },
 * {
 * "shohn_id": "--",
 * "shohn_nm": "--"
 * }
 * ],
 * }
 */
public class FavoriteListResponse extends ResponseModel<FavoriteList> {

}
