/*
 * Wraps a single popinfo ID in a nested object under its own Gson key and also turns that ID into
 * a one-parameter GET query string.
 */
package jp.co.sellalix.app.model.api.request.member;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 利用規約同意チェック API リクエスト
 */
public class GetUserRuleVersionRequest extends RequestModel {

    @SerializedName("use_rule_ver_cnfrm_yokyu_ivo")
    private UserRuleVersionRequestWrapper mRequestWrapper;

    public GetUserRuleVersionRequest(final String popinfoId) {

        mRequestWrapper = new UserRuleVersionRequestWrapper(popinfoId);

    }

    @Override
    public String getGetParams() {

        // Reads the ID through the wrapper built in the constructor, so a null ID gives
        // ?popinfo_id=null.
        return "?popinfo_id=" + mRequestWrapper.mPopinfoId;
    }

    private class UserRuleVersionRequestWrapper {
        @SerializedName("popinfo_id")
        private String mPopinfoId;

        UserRuleVersionRequestWrapper(final String popinfoId) {
            mPopinfoId = popinfoId;
        }
    }
}
