/*
 * Binds ResponseModel to the FavoriteShopInfo body and declares no members of its own.
 */
package jp.co.sellalix.app.model.api.response.shop;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class FavoriteShopInfoResponse extends ResponseModel<FavoriteShopInfo> {

}
