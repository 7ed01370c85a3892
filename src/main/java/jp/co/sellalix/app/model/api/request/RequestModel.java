/*
 * Base for API requests: each subclass builds its own GET query string, while the POST body is the
 * whole request object serialized to JSON by Gson.
 */
package jp.co.sellalix.app.model.api.request;

import com.google.gson.Gson;

import jp.co.sellalix.app.model.api.APIModelBase;

public abstract class RequestModel extends APIModelBase {
	
	/**
	 * GETパラメータを取得する
	 */
	public abstract String getGetParams();

	/**
	 * POSTパラメータを取得する
	 */
	public String getPostParams() {
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
}
