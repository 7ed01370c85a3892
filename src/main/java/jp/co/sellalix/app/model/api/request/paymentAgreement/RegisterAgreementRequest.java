/*
 * Carries a one-time token and an agreed terms version, both serialized by name and rendered as a
 * GET query string; the token can be replaced later through setOnetimeToken.
 */
package jp.co.sellalix.app.model.api.request.paymentAgreement;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 利用規約同意登録要求
 *
 */
public class RegisterAgreementRequest extends RequestModel{
    @SerializedName("onetime_token")
    private String mOnetimeToken;
    @SerializedName("agrmnt_term_ver")
    private String mAgrmntTermVer;

    public RegisterAgreementRequest(String onetimeToken, String agrmntTermVer){
        this.mOnetimeToken = onetimeToken;
        this.mAgrmntTermVer = agrmntTermVer;
    }

    @Override
    public String getGetParams() {
        String params = "?onetime_token=" + mOnetimeToken;
        // A null version drops the parameter, giving just ?onetime_token=abc, while an empty
        // string still adds agrmnt_term_ver= with no value.
        if (mAgrmntTermVer != null) {
            params = params + "&agrmnt_term_ver=" + mAgrmntTermVer;
        }
        return params;
    }

    public void setOnetimeToken(String onetimeToken) {
        this.mOnetimeToken = onetimeToken;
    }
}
