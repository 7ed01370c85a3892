/*
 * Typed response for fetching the agreement, whose service info parses as AgreementServiceInfo.
 */
package jp.co.sellalix.app.model.api.response.paymentAgreement;

import jp.co.sellalix.app.model.api.response.ResponseModel;

public class GetAgreementResponse extends ResponseModel<AgreementServiceInfo> {

}
