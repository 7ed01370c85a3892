/*
 * Fixes ResponseModel's type parameter to BannerContentInfo for banner-content responses and adds
 * no members.
 */
package jp.co.sellalix.app.model.api.response.banner;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class GetBannerContentResponse extends ResponseModel<BannerContentInfo> {
}
