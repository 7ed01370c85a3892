/*
 * Runs a named server-side custom code with an optional JSON parameter and keeps the JSON result
 * for getResult. Callers set the parameter with setParam, then call execute on the current thread
 * or asyncExecute. asyncExecute runs the same customCodeExec in an AsyncTask and reports to the
 * stored callback on the main thread. Both paths post through MbaasCustomCodeResource and parse
 * the reply in parseExecuteResponse, which writes the shared resultObject field. A failed call
 * leaves the previous result in place.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * Mbaas Custom Code Invocation class.
 *
 */
public final class MbaasCustomCode {
    private static final String TAG = "MbaasCustomCode";

    private IMbaasCallback<MbaasCustomCode> mbaasCustomCodeCallback;
    private Object resultObject;
    private JSONObject customCodeinput;
    private String customCodeName;
    private MbaasCustomCodeResource customCodeResource;

    /**
     * {@link MbaasCustomCode} constructor
     *
     * @param customCodeName
     *            custom code name
     * @throws MbaasParamException
     *             if customCodeName is empty or invalid characters
     */
    public MbaasCustomCode(String customCodeName) throws MbaasParamException {
        // The name is checked here so that a bad name fails when the object is built rather than
        // later in a background task.
        if (StringUtil.isNullOrBlank(customCodeName)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "customCodeName"), "customCodeName");
        }
        if (!StringUtil.isValidAlphanumeric(customCodeName, customCodeName.length())) {
            throw new MbaasParamException(MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED,
                    String.format(Constants.Message.INVALID_FORMAT, "customCodeName"),
                    "customCodeName");
        }

        this.customCodeResource = new MbaasCustomCodeResource();
        this.customCodeName = customCodeName;
    }

    private void customCodeExec() throws MbaasAuthException, MbaasParamException,
            MbaasSystemException {
        // A blank device id means the app has not authenticated yet, so the call is refused before
        // any request is sent.
        if (StringUtil.isNullOrBlank(MbaasEnvironment.getDeviceId())) {
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }
        if (StringUtil.isNullOrBlank(customCodeName)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK,
                    "customCodeName is required.", "customCodeName");
        }

        String jobj = null;
        // customCodeinput is null unless setParam was called before this point.
        jobj = customCodeResource.postForJson(customCodeName, customCodeinput);

        parseExecuteResponse(jobj);
    }

    /**
     * Parse the custom code response and keep its result.
     *
     * @param response
     *            response JSON string.
     * @throws MbaasSystemException
     *             if the response is not valid JSON or has no result.
     */
    private void parseExecuteResponse(String response) throws MbaasSystemException {
        // The reply must be a JSON object with a result key; for example, {"result":[1,2]} stores
        // a JSONArray. Invalid JSON or a missing key throws SDK_ERROR.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(response);
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }

        if (!jobj.has("result")) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                    "executeCustomCode response is null."));
        }

        try {
            resultObject = jobj.get("result");
        } catch (JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * Perform custom code request asynchronously.
     *
     * @param mbaasCustomCodeCallback
     *            {@link IMbaasCallback} for result of invoking.
     */
    public void asyncExecute(IMbaasCallback<MbaasCustomCode> mbaasCustomCodeCallback) {
        // Kept in a field because the inner task reads it in onPostExecute. A second call before
        // the first finishes replaces the callback for both tasks.
        this.mbaasCustomCodeCallback = mbaasCustomCodeCallback;

        // A new task is made each time, because an AsyncTask instance can run only once.
        ExecuteCustomCodeTask task = new ExecuteCustomCodeTask();
        task.execute();
    }

    /**
     * Perform custom code request synchronously.
     *
     * @throws MbaasAuthException
     * @throws MbaasParamException
     * @throws MbaasSystemException
     */
    public void execute() throws MbaasAuthException, MbaasParamException, MbaasSystemException {
        customCodeExec();
    }

    /**
     * Get result object of custom code invocation.
     *
     * @return result object.
     */
    public Object getResult() {
        // Null until a call succeeds.
        return resultObject;
    }

    /**
     * Set input parameter that will be sent to custom code.
     *
     * @param param
     *            the object parameter.
     */
    public void setParam(JSONObject param) {
        this.customCodeinput = param;
    }

    /**
     * An inner, non-static class, so it reads and writes the outer object's fields.
     */
    private class ExecuteCustomCodeTask extends AsyncTask<Void, Void, Void> {
        private MbaasException exceptionToBeThrown;

        public ExecuteCustomCodeTask() {
            super();

            this.exceptionToBeThrown = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An MbaasException is caught and kept for onPostExecute; other runtime exceptions
                // are not caught here.
                customCodeExec();
            } catch (MbaasException e) {
                this.exceptionToBeThrown = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (mbaasCustomCodeCallback != null) {
                if (this.exceptionToBeThrown != null) {
                    mbaasCustomCodeCallback.onComplete(null, this.exceptionToBeThrown);
                } else {
                    // On success the outer instance is passed, so the callback can read getResult.
                    mbaasCustomCodeCallback.onComplete(MbaasCustomCode.this, null);
                }
            }
            MbaasLog.d(TAG, "onPostExecute");
        }
    }
}
