/*
 * Callback contract for requests that hand back a parsed model on success, or the status code,
 * common info and exception on error.
 */
package app.api;

import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;

import sinm.oc.mz.exception.MbaasException;

public interface ApiResponseListener extends BaseApiListener {

    void onResponseSuccess(int requestId, int statusCode, ResponseModel responseModel);

    void onResponseError(int requestId, int statusCode, CommonInfo commonInfo, MbaasException error);
}
