/*
 * Sends a named general service request to the common/generalServiceLink resource in the
 * background and passes the JSON reply to a callback. linkGeneralService checks the input,
 * convertIvoToJson wraps it as {serviceName, ivo}, and executeAsyncGeneralRequest posts it. The
 * callback then gets either the reply or an MbaasException on the main thread.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.bean.common.io.GeneralServiceLinkIVO;
import sinm.oc.mz.bean.common.io.GeneralServiceLinkOVO;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * <p>
 * This class provides common service to invoke MBaaS common service interface
 * functionality.
 * </p>
 *
 */
public final class EcCommonService {
	
	private static final String RESOURCE_PATH = "common/generalServiceLink";

	/**
	 * A JSONException from put is printed and the partly filled object is returned. A null ivo
	 * throws NullPointerException.
	 */
	public static JSONObject convertIvoToJson(GeneralServiceLinkIVO ivo){
		JSONObject ivoJson = new JSONObject();
		try {
			ivoJson.put("serviceName", ivo.getServiceName());
			ivoJson.put("ivo", ivo.getIvo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ivoJson;
	}
	
	private static void executeAsyncGeneralRequest(final JSONObject sendJson, final IMbaasCallback<GeneralServiceLinkOVO> callback){
		new AsyncTask<Void, Void, GeneralServiceLinkOVO>() {
            private MbaasException exceptionToBeThrown = null;
            private GeneralServiceLinkOVO genericServiceOVO = new GeneralServiceLinkOVO();
            private String reponse = null;

            @Override
            protected GeneralServiceLinkOVO doInBackground(Void... params) {
                try {
                    
                    // The reply is read as a raw string so it can be parsed here into a JSONObject
                    // instead of being mapped to a typed class.
                    reponse = MbaasSiteResource.getInstance().postForObject(
					                                    RESOURCE_PATH, 
					                                    sendJson.toString(), 
					                                    String.class);
  
                    // A reply that is not a JSON object becomes an SDK_ERROR system exception,
                    // which is passed to the callback.
                    genericServiceOVO.setOvo(new JSONObject(reponse));
                    return genericServiceOVO;
                } catch (JSONException e) {
					e.printStackTrace();
					exceptionToBeThrown = new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
					return null;
				} catch (Exception e) {
                    // MbaasResource throws MbaasException without declaring it.
                    if (!(e instanceof MbaasException)) {
                        // Apart from JSONException, the try block can only throw unchecked
                        // exceptions, so this rethrow compiles. It lets any other runtime failure
                        // escape the task instead of reaching the callback.
                        throw e;
                    }
                    exceptionToBeThrown = (MbaasException) e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GeneralServiceLinkOVO ovo) {
                // Runs on the main thread. With no callback the result is dropped; otherwise
                // exactly one of ovo or the exception is passed.
                if (callback != null) {
                    if (exceptionToBeThrown != null) {
                        callback.onComplete(null, exceptionToBeThrown);
                    } else {
                        callback.onComplete(ovo, null);
                    }
                }
            }
        }.execute();
		
	}
	
    /**
     * Execute MBaaS common service interface(asynchronously).
     * 
     * @param ivo
     * @param callback
     * @throws MbaasParamException
     *             when the service name is blank or the ivo data is null.
     */
    public static void linkGeneralService(final GeneralServiceLinkIVO ivo,
            IMbaasCallback<GeneralServiceLinkOVO> callback) throws MbaasParamException {
        // Both checks throw before any task starts, so invalid input never reaches the network.
        // ivo itself must not be null.
        if(StringUtil.isNullOrBlank(ivo.getServiceName())){
			throw new MbaasParamException(
					MbaasParamException.Code.BLANK,
					"ServiceName is required.",
					"serviceName");
        }
		
        if(ivo.getIvo() == null){
			throw new MbaasParamException(
					MbaasParamException.Code.BLANK,
					"ivoData is required.",
					"serviceName");
        }

		JSONObject sendJson = convertIvoToJson(ivo);
		
		executeAsyncGeneralRequest(sendJson, callback);
    }

}
