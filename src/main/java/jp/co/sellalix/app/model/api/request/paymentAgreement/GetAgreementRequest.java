/*
 * Carries only a one-time token for the terms-of-use agreement check, serialized as onetime_token
 * and sent as the lone query parameter; setOnetimeToken replaces it before a later getGetParams
 * call.
 */
package jp.co.sellalix.app.model.api.request.paymentAgreement;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 利用規約同意確認要求
 *
 */
public class GetAgreementRequest extends RequestModel{

    @SerializedName("onetime_token")
    private String mOnetimeToken;

    public GetAgreementRequest(String onetimeToken){
        this.mOnetimeToken = onetimeToken;
    }

    @Override
    public String getGetParams() {
        return "?onetime_token="+ mOnetimeToken;
    }

    public void setOnetimeToken(String onetimeToken) {
        this.mOnetimeToken = onetimeToken;
    }
}
