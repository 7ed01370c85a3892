/*
 * Typed response for registering the agreement, parsed into the same AgreementServiceInfo payload.
 */
package jp.co.sellalix.app.model.api.response.paymentAgreement;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class RegisterAgreementResponse extends ResponseModel<AgreementServiceInfo> {

}
