package jp.co.sellalix.app.model.api.response.product;

import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * お気に入り情報取得レスポンス　状態
 * {
 * "fvrt_shohn_lst": [
 * {
 * "shohn_id": "",
 * "fvrt_rgst_or_not": ""
 * },
 * {
 * "shohn_id": "--",
 * "fvrt_rgst_or_not": "--"
 * }
 * ],
 * }
 */
public class FavoriteStateResponse extends ResponseModel<FavoriteState> {

}
