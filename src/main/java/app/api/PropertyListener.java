/*
 * Receives a parsed AppProperty on success, or only the request id and status code on failure.
 */
package app.api;

import jp.co.sellalix.app.model.api.response.AppProperty;

public interface PropertyListener extends BaseApiListener {

    void onPropertyResponse(int requestId, int statusCode, AppProperty appProperty);

    void onPropertyError(int requestId, int statusCode);

}
