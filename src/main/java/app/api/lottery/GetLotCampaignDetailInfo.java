/*
 * Fetches the detail of one lottery campaign, identified by lotId, from the AppCenter API and
 * decodes the JSON reply. create builds the instance, whose constructor fills the request model
 * from the user token and lotId, then calls execute with the caller's request id. The base class
 * reaches the model, URL resource and parser through the overridden hooks. updateOmniToken passes
 * each one-time token to the base class and then stores it on the same model.
 */
package app.api.lottery;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.lottery.GetLotCampaignDetailInfoRequest;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignDetailInfoResponse;

/**
 * AppCenter 懸賞キャンペーン詳細取得通信クラス
 */
public class GetLotCampaignDetailInfo extends AppCenterApiRequest<GetLotCampaignDetailInfoRequest, GetLotCampaignDetailInfoResponse> {

    /**
     * Built once in the constructor; getRequestModel returns it and updateOmniToken mutates it, so
     * both work on one object.
     */
    private GetLotCampaignDetailInfoRequest request;

    private GetLotCampaignDetailInfo(@NonNull Context context, String userToken, String lotId, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, lotId);
    }

    /**
     * AppCenter 懸賞キャンペーン詳細取得通信クラス実行
     *
     * @param context   呼び出し元Context
     * @param requestId リクエストID
     * @param userToken ユーザトークン
     * @param lotId     懸賞ID
     * @param listener  リクエストレスポンスリスナーインタフェース
     */
    public static GetLotCampaignDetailInfo create(Context context, int requestId, String userToken, String lotId, ApiResponseListener listener) {
        GetLotCampaignDetailInfo request = new GetLotCampaignDetailInfo(context, userToken, lotId, listener);
        // Runs only after the constructor has assigned the request field.
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String lotId) {
        this.request = new GetLotCampaignDetailInfoRequest(userToken, lotId);
    }

    /**
     * ワンタイムトークン更新（内部処理）
     *
     * @param uniqueToken ワンタイムトークン
     */
    @Override
    protected void updateOmniToken(String uniqueToken) {
        // The base handling must run first; the model is updated only afterwards.
        super.updateOmniToken(uniqueToken);

        // ワンタイムトークンをセットする。
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected GetLotCampaignDetailInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetLotCampaignDetailInfoResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            // Decodes the whole body into the response type; a JsonSyntaxException is handled
            // below.
            return gson.fromJson(text, GetLotCampaignDetailInfoResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so the caller still sees the parse failure.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        // Returns the string resource id of this request's endpoint; the resource's name says
        // detail_list.
        return R.string.url_api_get_lotcampaign_detail_list;
    }
}
