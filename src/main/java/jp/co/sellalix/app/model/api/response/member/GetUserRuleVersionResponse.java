/*
 * Binds UserRuleVersionInfo as the ResponseModel payload type and adds no members.
 */
package jp.co.sellalix.app.model.api.response.member;

import jp.co.sellalix.app.model.api.response.ResponseModel;

@SuppressWarnings("EmptyClass")
public class GetUserRuleVersionResponse extends ResponseModel<UserRuleVersionInfo> {


}
