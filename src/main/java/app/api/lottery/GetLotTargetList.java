/*
 * Fetches a page of lottery target campaigns from the AppCenter API. create always asks for 4
 * items, while createWithCount uses the caller's count when positive and otherwise falls back to
 * 4. Both take the cursor from the last entry of the held page, build the request in a constructor
 * and then call execute. onSuccess fills in a missing service info before notifying the stored
 * listener, and the base class reaches the model, URL resource and parser through the overridden
 * hooks.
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
import jp.co.sellalix.app.model.api.request.lottery.GetLotTargetListRequest;
import jp.co.sellalix.app.model.api.request.lottery.LotTargetLstPrevsLineInfo;
import jp.co.sellalix.app.model.api.response.lottery.GetLotTargetListResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotTargetCampaignInfo;

/**
 * AppCenter 懸賞対象キャンペーン一覧取得通信クラス
 */
public class GetLotTargetList extends AppCenterApiRequest<GetLotTargetListRequest, GetLotTargetListResponse> {

    private GetLotTargetListRequest request;
    /**
     * Copy of the listener that onSuccess notifies directly; when null, successful responses are
     * dropped.
     */
    private ApiResponseListener responseListener;

    private GetLotTargetList(@NonNull Context context, int requestId, String userToken, HoldLotTargetCampaignInfo paging, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, 4, toPrevsLineInfo(paging));
        responseListener = listener;
    }

    /**
     * AppCenter 懸賞対象キャンペーン一覧取得通信実行
     *
     * @param context   呼び出し元Context
     * @param requestId リクエストID
     * @param userToken ユーザトークン
     * @param listener  リクエストレスポンスリスナーインタフェース
     */
    public static GetLotTargetList create(Context context, int requestId, String userToken, HoldLotTargetCampaignInfo paging, ApiResponseListener listener) {
        GetLotTargetList request = new GetLotTargetList(context, requestId, userToken, paging, listener);
        request.execute(requestId);
        return request;
    }

    private GetLotTargetList(@NonNull Context context, int requestId, String userToken, int dispCount, HoldLotTargetCampaignInfo paging, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        if (dispCount > 0) {
            buildRequest(userToken, dispCount, toPrevsLineInfo(paging));
        }
        else {
            buildRequest(userToken, 4, toPrevsLineInfo(paging));
        }
        responseListener = listener;
    }

    /**
     * AppCenter 懸賞対象キャンペーン一覧取得通信実行
     *
     * @param context   呼び出し元Context
     * @param requestId リクエストID
     * @param userToken ユーザトークン
     * @param dispCount 取得件数
     * @param listener  リクエストレスポンスリスナーインタフェース
     */
    public static GetLotTargetList createWithCount(Context context, int requestId, String userToken, int dispCount, HoldLotTargetCampaignInfo paging, ApiResponseListener listener) {
        // Uses the six-argument constructor, the only path that honours a caller-supplied count.
        GetLotTargetList request = new GetLotTargetList(context, requestId, userToken, dispCount, paging, listener);
        request.execute(requestId);
        return request;
    }

    private LotTargetLstPrevsLineInfo toPrevsLineInfo(HoldLotTargetCampaignInfo paging) {
        // A null holder, a null list or an empty list all give a null cursor.
        if (paging == null || paging.getLotTargetTopList() == null || paging.getLotTargetTopList().size() == 0) {
            return null;
        }
        // Example: with 5 held entries, the entry at index 4 becomes the cursor.
        return new LotTargetLstPrevsLineInfo(paging.getLotTargetTopList().get(paging.getLotTargetTopList().size() - 1));
    }

    private void buildRequest(String userToken, int dispCount, LotTargetLstPrevsLineInfo prevsLineInfo) {
        this.request = new GetLotTargetListRequest(userToken, dispCount, prevsLineInfo);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        // Runs after the base update, so the model carries the same one-time token.
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected GetLotTargetListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetLotTargetListResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, GetLotTargetListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so the parse failure is not swallowed.
            throw e;
        }
    }

    @Override
    protected void onSuccess(int requestId, int statusCode, GetLotTargetListResponse response) {
        // Replaces the base success path; without a listener nothing is delivered.
        if (null == responseListener) {
            return;
        }

        if (response.getServiceInfo() == null) {
            // The listener always receives a non-null service info, so callers can hand it back as
            // the paging argument without a null check.
            response.setServiceInfo(new HoldLotTargetCampaignInfo());
        }

        responseListener.onResponseSuccess(requestId, statusCode, response);
    }

    @Override
    public void execute(int requestId) {
        // Delegates unchanged to the base execute.
        super.execute(requestId);
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_get_lotcampaign_target_list;
    }
}
