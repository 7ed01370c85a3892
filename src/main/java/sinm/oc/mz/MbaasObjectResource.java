/*
 * Builds the REST paths for object operations in a bucket and sends them through the MbaasResource
 * base class. Create and update wrap the caller's JSON as {"data": ...}, and update and delete add
 * an "x-last-modified" entry to the request parameters. Find is the only call that builds an
 * absolute URI from MbaasEnvironment.getBaseURL(); the others pass relative paths to the base
 * class.
 */
package sinm.oc.mz;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

class MbaasObjectResource extends MbaasResource {

    /**
     * ログ用タグ
     */
    private static final String TAG = "MbaasObjectResource";

    /**
     * リソースアクセス用URI
     */
    private static final String RESOURCE_URI_FMT = "objects/%s";
    /**
     * The get, put and delete formats share one shape; for bucket "items" and id "x1" each gives
     * "objects/items/x1".
     */
    private static final String RESOURCE_URI_GET_FMT = "objects/%s/%s";
    private static final String RESOURCE_URI_PUT_FMT = "objects/%s/%s";
    private static final String RESOURCE_URI_DELETE_FMT = "objects/%s/%s";
    private static final String RESOURCE_URI_FIND_FMT = "objects/%s/find";
    private static final String RESOURCE_URI_FIND_WITH_PARAM_FMT = "objects/%s/find?%s";

    /**
     * rest api群です。<br>
     *
     */
    protected MbaasObjectResource() {
        super();
    }

    /**
     * 以下のJSONデータレイアウト<br>
     * <code>
     * {
     *   "data":{....}
     * }
     * </code><br>
     * の"data"部分を埋めるメソッドです<br>
     *
     * @param data
     *            "data"に格納するJSON
     * @return "data"にdataを格納したJSON
     * @throws MbaasSystemException
     */
    private JSONObject getRequestBody(final JSONObject data) throws MbaasSystemException {
        // Creates a new wrapper rather than changing the caller's JSON, so the object's own data
        // stays unchanged.
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("data", data);
        } catch (JSONException jsone) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, jsone);
        }

        return requestBody;
    }

    void deleteRequest(final String bucketName,
            final String objectId, final String lastModAt) {

        String deleteReq = String.format(RESOURCE_URI_DELETE_FMT, bucketName, objectId);
        Map<String, String> param = new HashMap<String, String>();
        // The date string from MbaasObject.delete goes in the parameter map handed to the base
        // class.
        param.put("x-last-modified", lastModAt);

        super.delete(deleteReq, param);
    }
    String findRequest(final String bucketName,
            final String queryParamStr) {

        String resourceUrl;
        // With a blank query the path is "objects/items/find" for bucket "items"; otherwise "?"
        // and the query string are appended.
        if (StringUtil.isNullOrBlank(queryParamStr)) {
            resourceUrl = String.format(RESOURCE_URI_FIND_FMT, bucketName);
        } else {
            resourceUrl = String.format(RESOURCE_URI_FIND_WITH_PARAM_FMT, bucketName, queryParamStr);
        }

        URI restAPI;
        try {
            restAPI = new URI(MbaasEnvironment.getBaseURL() + resourceUrl);
        }
        catch (Throwable t) {
            // If handleException returns instead of throwing, the empty string reaches
            // parseSearchResponse, which rejects it as a blank reply.
            handleException(t);
            return "";
        }

        return super.get(restAPI);
    }

    String getRequest(final String bucketName, final String objectId) {

        String get = String.format(RESOURCE_URI_GET_FMT, bucketName, objectId);

        // The body from the base class is returned unchanged; MbaasObject.get turns null into
        // SDK_ERROR.
        return super.get(get);
    }

    @Override
    protected String postForJson(final String bucketName,
            final JSONObject json) throws MbaasSystemException {

        String res = String.format(RESOURCE_URI_FMT, bucketName);
        MbaasLog.d(TAG, res);


        // ヘッダーをセットします。
        setHeader();

        // setHeader runs just before the call so headers are in place for this post; the body is
        // the data wrapped under "data".
        return super.postForJson(res, getRequestBody(json));
    }


    String putRequest(final String bucketName, final String objectId,
            final String lastModAt, final JSONObject json) throws MbaasSystemException {

        String put = String.format(RESOURCE_URI_PUT_FMT, bucketName, objectId);

        JSONObject requestBody = getRequestBody(json);


        Map<String, String> param = new HashMap<String, String>();
        // Update uses the same version parameter as delete, holding the formatted last-modified
        // date.
        param.put("x-last-modified", lastModAt);


        return super.put(put, param, requestBody);
    }
}
