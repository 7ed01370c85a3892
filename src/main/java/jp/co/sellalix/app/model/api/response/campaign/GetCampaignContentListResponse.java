/*
 * Fixes ResponseModel's type parameter to CampaignContentInfo for campaign-list responses and adds
 * no members.
 */
package jp.co.sellalix.app.model.api.response.campaign;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class GetCampaignContentListResponse extends ResponseModel<CampaignContentInfo> {
}
