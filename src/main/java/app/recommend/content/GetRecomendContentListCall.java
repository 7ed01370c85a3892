/*
 * Loads one page of recommended content from the app-center API. The private constructor builds a
 * request model from the client id, a search word, a page size kept as a String, an int start
 * position and the previous list's last-line info. newInstance creates the instance and executes
 * it under the caller's request code. The overrides supply that model as the body, name the
 * endpoint resource and parse the reply with Gson. updateOmniToken keeps the model's one-time
 * token in step with the superclass.
 */
package app.recommend.content;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.ApiResponseListener;
import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.pickup.GetRecomendContentListRequest;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.pickup.GetRecomendContentListResponse;

public class GetRecomendContentListCall extends AppCenterApiRequest<GetRecomendContentListRequest, GetRecomendContentListResponse> {

    /**
     * Created once; holds paging inputs and the token once one is set.
     */
    private GetRecomendContentListRequest request;

    /**
     * CTOR
     *
     * @param context
     * @param clientId
     * @param searchWord
     * @param viewCount
     * @param viewStartPosition
     * @param recommendLstPrevsLstLineInfo
     * @param listener
     */
    private GetRecomendContentListCall(@NonNull Context context,
                                       String clientId,
                                       String searchWord,
                                       String viewCount,
                                       int viewStartPosition,
                                       RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo,
                                       ApiResponseListener listener) {
        // The client id goes to the superclass and also into the model built on the next line.
        super(context, listener, clientId);
        // The five values reach the model unchanged and in the same order; the page size stays a
        // String and is not parsed or checked here.
        buildRequest(clientId, searchWord, viewCount, viewStartPosition, recommendLstPrevsLstLineInfo);
    }

    /**
     * インスタンス生成
     *
     * @param context
     * @param requestCode
     * @param clientId
     * @param searchWord
     * @param viewCount
     * @param viewStartPosition
     * @param recommendLstPrevsLstLineInfo
     * @param listener
     * @return
     */
    public static GetRecomendContentListCall newInstance(Context context,
                                                         int requestCode,
                                                         String clientId,
                                                         String searchWord,
                                                         String viewCount,
                                                         int viewStartPosition,
                                                         RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo,
                                                         ApiResponseListener listener) {
        // Each newInstance call sends one page request, so loading the next page means a new
        // instance with a new start position and last-line info.
        GetRecomendContentListCall instance = new GetRecomendContentListCall(context, clientId, searchWord, viewCount, viewStartPosition, recommendLstPrevsLstLineInfo, listener);

        // API呼び出し
        instance.execute(requestCode);
        // Returned already executing.
        return instance;
    }

    /**
     * APIリクエスト生成
     *
     * @param clientId
     * @param searchWord
     * @param viewCount
     * @param viewStartPosition
     * @param recommendLstPrevsLstLineInfo
     */
    private void buildRequest(String clientId,
                              String searchWord,
                              String viewCount,
                              int viewStartPosition,
                              RecommendLstPrevsLstLineInfo recommendLstPrevsLstLineInfo) {
        // For example, a client id, "cake", "20", 40 and the previous page's last-line object
        // build a model asking for 20 entries from position 40; the model and the server decide
        // what those values mean.
        request = new GetRecomendContentListRequest(
                clientId,
                searchWord,
                viewCount ,
                viewStartPosition ,
                recommendLstPrevsLstLineInfo
        );
    }

    @Override
    protected void updateOmniToken(String token) {
        super.updateOmniToken(token);
        // Without this copy, the body would still carry the token it held before the superclass
        // update.
        request.setOnetimeToken(token);
    }

    /**
     * Omniトークンを除いたパラメータ
     *
     * @return
     */
    @Override
    protected GetRecomendContentListRequest getRequestModel() {
        // The same object built in the constructor, and it includes the one-time token once one is
        // set.
        return request;
    }

    /**
     * レスポンス生成
     *
     * @param responseBody
     * @return
     */
    @Override
    protected GetRecomendContentListResponse parseResponse(String responseBody) {
        GetRecomendContentListResponse response;
        try {
            // Gson maps the body onto GetRecomendContentListResponse; a null body gives null.
            response = new Gson().fromJson(responseBody, GetRecomendContentListResponse.class);
        } catch (JsonSyntaxException e) {

            // レスポンス解析例外
            Logger.logError(e);

            // The syntax error is logged and then rethrown, so no partial page is returned.
            throw e;
        }
        return response;
    }

    @Override
    protected int getUrlResId() {
        // Endpoint resource for recommended content.
        return R.string.url_api_get_recomend_content;
    }
}
