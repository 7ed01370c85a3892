/*
 * Binds ResponseModel to the plain APIModelBase body, adding only an explicit empty constructor.
 */
package jp.co.sellalix.app.model.api.response.shop;

import jp.co.sellalix.app.model.api.APIModelBase;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class FavoriteShopNameUpdateResponse extends ResponseModel<APIModelBase> {

    public FavoriteShopNameUpdateResponse() {
    }
}
