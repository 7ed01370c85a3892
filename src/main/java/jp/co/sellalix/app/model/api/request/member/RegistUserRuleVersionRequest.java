/*
 * Carries a popinfo ID and a terms version inside one nested object under a single Gson key, and
 * renders both as a GET query string with the ID first.
 */
package jp.co.sellalix.app.model.api.request.member;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 利用規約同意登録 API リクエスト
 */
public class RegistUserRuleVersionRequest extends RequestModel {

    @SerializedName("use_rule_ver_upd_yokyu_ivo")
    private RegistUserRuleVersionRequestWrapper mRequestWrapper;

    public RegistUserRuleVersionRequest(final String popinfoId, final String sejUseRuleVer) {

        mRequestWrapper = new RegistUserRuleVersionRequestWrapper(popinfoId, sejUseRuleVer);

    }


    @Override
    public String getGetParams() {

        // Neither value is checked for null, so a missing version is written as
        // sej_use_rule_ver=null. For example, ID P and version 3 give
        // ?popinfo_id=P&sej_use_rule_ver=3.
        return "?popinfo_id=" + mRequestWrapper.mPopinfoId + "&sej_use_rule_ver=" + mRequestWrapper.mSejUseRuleVer;
    }
    private class RegistUserRuleVersionRequestWrapper {
        @SerializedName("popinfo_id")
        private String mPopinfoId;

        @SerializedName("sej_use_rule_ver")
        private String mSejUseRuleVer;

        RegistUserRuleVersionRequestWrapper(final String popinfoId, final String sejUseRuleVer) {
            mPopinfoId = popinfoId;
            mSejUseRuleVer = sejUseRuleVer;
        }
    }
}
