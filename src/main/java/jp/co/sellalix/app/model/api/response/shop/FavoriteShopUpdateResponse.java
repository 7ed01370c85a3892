/*
 * Binds ResponseModel to the FavoriteShopUpdate body and declares nothing else.
 */
package jp.co.sellalix.app.model.api.response.shop;

import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteShopUpdate;

public class FavoriteShopUpdateResponse extends ResponseModel<FavoriteShopUpdate> {

}
