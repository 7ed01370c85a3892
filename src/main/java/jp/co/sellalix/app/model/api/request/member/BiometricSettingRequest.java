/*
 * Request model for updating the member's biometric authentication setting. The token and flag are
 * kept in a private inner wrapper, and Gson nests that wrapper under biometric_auth_upd_yokyu_ivo.
 * getGetParams builds its query string from the same two fields, so the body and the query carry
 * the same values.
 */
package jp.co.sellalix.app.model.api.request.member;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 生体認証利用設定更新 API リクエスト
 */
public class BiometricSettingRequest extends RequestModel {

    @SerializedName("biometric_auth_upd_yokyu_ivo")
    private BiometricSettingRequestWrapper mRequestWrapper;

    /**
     * @param onetimeToken     会員のトークン
     * @param biometricAuthFlg 生体認証利用フラグ（"1":利用する）
     */
    public BiometricSettingRequest(final String onetimeToken, final String biometricAuthFlg) {
        mRequestWrapper = new BiometricSettingRequestWrapper(onetimeToken, biometricAuthFlg);
    }

    @Override
    public String getGetParams() {
        // Values are appended without encoding. For example, token abc and flag 1 give
        // ?onetime_token=abc&biometric_auth_flg=1, and a null value becomes the text null.
        return "?onetime_token=" + mRequestWrapper.mOnetimeToken + "&biometric_auth_flg=" + mRequestWrapper.mBiometricAuthFlg;
    }

    /**
     * Replaces only the token in the wrapper and keeps the flag, so the same request object can
     * carry a new token.
     */
    public void setOnetimeToken(String onetimeToken) {
        mRequestWrapper.mOnetimeToken = onetimeToken;
    }

    private class BiometricSettingRequestWrapper {

        @SerializedName("onetime_token")
        private String mOnetimeToken;

        @SerializedName("biometric_auth_flg")
        private String mBiometricAuthFlg;

        BiometricSettingRequestWrapper(final String onetimeToken, final String biometricAuthFlg) {
            mOnetimeToken = onetimeToken;
            mBiometricAuthFlg = biometricAuthFlg;
        }
    }
}
