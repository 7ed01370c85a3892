/*
 * Binds RegistUserRuleVersionInfo as the ResponseModel payload type and declares no members of its
 * own.
 */
package jp.co.sellalix.app.model.api.response.member;

import jp.co.sellalix.app.model.api.response.ResponseModel;

@SuppressWarnings("EmptyClass")
public class RegistUserRuleVersionResponse extends ResponseModel<RegistUserRuleVersionInfo> {


}
