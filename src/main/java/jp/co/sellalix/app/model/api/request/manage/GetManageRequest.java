/*
 * Holds the parameters of a rights-management lookup and renders them as a GET query string, with
 * each field also carrying its own Gson key. The token is always written first, while the three
 * flag and ID values are added only when non-null. The token can be replaced after construction,
 * and getGetParams reads the fields each time it is called.
 */
package jp.co.sellalix.app.model.api.request.manage;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

/**
 * 権利管理情報取得 API リクエスト
 */
public class GetManageRequest extends RequestModel {

    @SerializedName("onetime_token")
    private String mOnetimeToken;

    @SerializedName("aksk_renk_same_flg")
    private String mPpRenkSameFlg;

    @SerializedName("aksk_tying_flg")
    private String mPpTyingFlg;

    @SerializedName("aksk_cmn_id")
    private String mPpCmnId;

    public GetManageRequest(final String onetime_token, final String ppRenkSameFlg,
                            final String ppTyingFlg, final String ppCmnId) {

        mOnetimeToken = onetime_token;
        mPpRenkSameFlg = ppRenkSameFlg;
        mPpTyingFlg = ppTyingFlg;
        mPpCmnId = ppCmnId;
    }

    @Override
    public String getGetParams() {

        // A null token is written as the text null. Each later non-null value adds &key=value, so
        // with only the common ID C set, the result is ?onetime_token=T&aksk_cmn_id=C.
        String params = "?onetime_token=" + mOnetimeToken;
        //アカウント連携済みフラグ
        if (mPpRenkSameFlg != null) {
            params = params + "&aksk_renk_same_flg=" + mPpRenkSameFlg;
        }
        //アカウント結び付きフラグ
        if (mPpTyingFlg != null) {
            params = params + "&aksk_tying_flg=" + mPpTyingFlg;
        }
        //SEJ共通ID
        if (mPpCmnId != null) {
            params = params + "&aksk_cmn_id=" + mPpCmnId;
        }
        return params;
    }

    public void setOnetimeToken(String onetimeToken) {

        mOnetimeToken = onetimeToken;
    }
}
