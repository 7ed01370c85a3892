/*
 * Runs a server-side custom code by wrapping the caller's JSON body under an "input" key, turning
 * the code identifier into its exec path, setting headers and passing the POST to MbaasResource.
 */
package sinm.oc.mz;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

class MbaasCustomCodeResource extends MbaasResource {
	
	/**
	 * SDKクラスを識別するためのTAG
	 */
	private static final String TAG = "MbaasCustomCodeResource";
	
	/**
	 * カスタムコード実行
	 */
	private static final String EXECUTE_URI_FMT = "customcodes/%s/exec";
	
	/**
	 * コンストラクタ
	 */
	protected MbaasCustomCodeResource() {
	}

	/* (非 Javadoc)
	 * @see sinm.oc.mz.MbaasResource#postForJson(java.lang.String, org.json.JSONObject)
	 */
	@Override
	protected String postForJson(String resourceUri, JSONObject reqBody)
			throws MbaasSystemException {
		JSONObject wrapperReqBody = new JSONObject();

		// A null body becomes an empty object, so the request sent is {"input":{}}.
		if(null == reqBody){
			reqBody = new JSONObject();
		}

		try {
			wrapperReqBody.put("input",reqBody);
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		// The caller passes only the identifier: "abc" becomes "customcodes/abc/exec".
		resourceUri = String.format(EXECUTE_URI_FMT, resourceUri);

		MbaasLog.d(TAG, resourceUri);
		// Headers are set right before delegating, as in the other resource calls.
		setHeader();
		return super.postForJson(resourceUri, wrapperReqBody);
	}

}
