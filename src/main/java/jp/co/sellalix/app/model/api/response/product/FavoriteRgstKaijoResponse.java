/*
 * Binds the response wrapper to the FavoriteRgstKaijo payload type and adds nothing of its own.
 */
package jp.co.sellalix.app.model.api.response.product;

import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteRgstKaijo;

public class FavoriteRgstKaijoResponse extends ResponseModel<FavoriteRgstKaijo> {

}
