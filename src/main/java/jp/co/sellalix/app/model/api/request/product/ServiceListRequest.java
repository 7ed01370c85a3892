/*
 * Sends no parameters: getGetParams returns an empty query string, since the request has no
 * fields.
 */
package jp.co.sellalix.app.model.api.request.product;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class ServiceListRequest extends RequestModel {

    @Override
    public String getGetParams() {
        return "";
    }
}
