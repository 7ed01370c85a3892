/*
 * Fetches one page of lottery campaigns from the AppCenter API. create builds the request with a
 * fixed page size of 999 and a cursor taken from the last entry of the previously held list, then
 * calls execute. The base class reads the model, URL resource and parser through the overridden
 * hooks. onSuccess bypasses the base success path: it substitutes an empty HoldLotCampaignInfo for
 * a missing service info and notifies the stored listener directly.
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
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.lottery.GetLotCampaignListRequest;
import jp.co.sellalix.app.model.api.request.lottery.LotCampaignLstPrevsLineInfo;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignListResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotCampaignInfo;

import sinm.oc.mz.exception.MbaasException;

/**
 * AppCenter 懸賞キャンペーン一覧取得通信クラス
 */
public class GetLotCampaignList extends AppCenterApiRequest<GetLotCampaignListRequest, GetLotCampaignListResponse> {

    private GetLotCampaignListRequest request;
    /**
     * Stored copy of the listener that onSuccess notifies directly; when null, successful
     * responses are discarded.
     */
    private ApiResponseListener responseListener;

    private GetLotCampaignList(@NonNull Context context, int requestId, String userToken, HoldLotCampaignInfo paging, ApiResponseListener listener) {
        super(context, listener, userToken);

        //リクエストパラメータ設定
        buildRequest(userToken, 999, toPrevsLineInfo(paging));
        responseListener = listener;
    }

    /**
     * AppCenter 懸賞キャンペーン一覧取得通信実行
     *
     * @param context   呼び出し元Context
     * @param requestId リクエストID
     * @param userToken ユーザトークン
     * @param listener  リクエストレスポンスリスナーインタフェース
     */
    public static GetLotCampaignList create(Context context, int requestId, String userToken, HoldLotCampaignInfo paging, ApiResponseListener listener) {
        GetLotCampaignList request = new GetLotCampaignList(context, requestId, userToken, paging, listener);
        request.execute(requestId);
        return request;
    }

    private LotCampaignLstPrevsLineInfo toPrevsLineInfo(HoldLotCampaignInfo paging) {
        // A null holder, a null list or an empty list all produce a null cursor in the request.
        if (paging == null || paging.getLotCampaignTopList() == null || paging.getLotCampaignTopList().size() == 0) {
            return null;
        }
        // Example: a held list of 3 entries wraps the entry at index 2 as the cursor for the next
        // page.
        return new LotCampaignLstPrevsLineInfo(paging.getLotCampaignTopList().get(paging.getLotCampaignTopList().size() - 1));
    }

    private void buildRequest(String userToken, int dispCount, LotCampaignLstPrevsLineInfo prevsLineInfo) {
        this.request = new GetLotCampaignListRequest(userToken, dispCount, prevsLineInfo);
    }

    /**
     * AppCenter 懸賞キャンペーン一覧取得通信タイムアウト/通信エラー発生
     *
     * @param requestId リクエストID
     * @param statusCode HTTPステータスコード
     * @param info APIレスポンスのinfoデータ
     * @param e 発生例外情報（MbaasException）
     */
    @Override
    protected void onError(int requestId, int statusCode, CommonInfo info, MbaasException e) {
        // Only delegates to the base error handling; nothing list-specific is added.
        super.onError(requestId, statusCode, info, e);
    }

    /**
     * ワンタイムトークン更新（内部処理）
     *
     * @param uniqueToken ワンタイムトークン
     */
    @Override
    protected void updateOmniToken(String uniqueToken) {
        // The base update runs first, then the token is also stored on the request model.
        super.updateOmniToken(uniqueToken);

        // ワンタイムトークンをセットする。
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected GetLotCampaignListRequest getRequestModel() {
        return request;
    }

    @Override
    protected GetLotCampaignListResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, GetLotCampaignListResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so the failure still propagates.
            throw e;
        }
    }

    @Override
    protected void onSuccess(int requestId, int statusCode, GetLotCampaignListResponse response) {
        // super.onSuccess is not called, so with no listener the response goes nowhere.
        if (null == responseListener) {
            return;
        }

        if (response.getServiceInfo() == null) {
            // The listener therefore always receives a non-null service info; if its top list is
            // null or empty, passing it back to create yields a null cursor.
            response.setServiceInfo(new HoldLotCampaignInfo());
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
        return R.string.url_api_get_lotcampaign_list;
    }
}
