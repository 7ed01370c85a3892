package sinm.oc.mz;

import android.os.AsyncTask;

import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;

/**
 * <p>
 * Abstract class of MBaaS service for Easy Connectivity. {@code IVO} is the
 * input value object type of the service. {@code OVO} is the result object type
 * of the service.
 * </p>
 * <p>
 * Invocation of service is executed asynchronously.
 * </p>
 *
 * @param <IVO>
 *            IVO value object type.
 * @param <OVO>
 *            OVO value object type.
 */
abstract class EcService<IVO, OVO> {
    
    private final String resourcePath;
    private final Class<OVO> outputClass;

    /**
     * Constructor.
     * 
     * @param resourcePath
     *            Service REST API resource path.
     * @param outputClass
     *            Output value object class.
     */
    public EcService(final String resourcePath, final Class<OVO> outputClass) {
        if (StringUtil.isNullOrBlank(resourcePath)) {
            throw new IllegalArgumentException("resourcePath must not be blank or null.");
        }
        if (outputClass == null) {
            throw new IllegalArgumentException("outputClass must not be null.");
        }
        this.resourcePath = resourcePath;
        this.outputClass = outputClass;
    }


    /**
     * Execute service invocation request in background thread.
     * 
     */
    private void executeAsyncRequest(final IVO ivo, final IMbaasCallback<OVO> callback,
            final boolean hasIVO) {
        new AsyncTask<Void, Void, OVO>() {
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected OVO doInBackground(Void... params) {
                OVO result = null;
                try {
                    if (hasIVO) {
                        Validator v = new Validator();
                        v.validate(ivo);
                    }
                    result =
                            MbaasSiteResource.getInstance().postForObject(
                                    EcService.this.resourcePath, ivo,
                                    EcService.this.outputClass);
                } catch (MbaasException e) {
                    exceptionToBeThrown = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(OVO result) {
                if (callback != null) {
                    if (exceptionToBeThrown != null) {
                        callback.onComplete(null, exceptionToBeThrown);
                    } else {
                        callback.onComplete(result, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * Execute service invocation request(asynchronously).
     * 
     * @param callback
     *            Callback.
     */
    public void asyncRequest(final IMbaasCallback<OVO> callback) {
        executeAsyncRequest(null, callback, false);
    }

    /**
     * Execute service invocation request(asynchronously).
     * 
     * @param ivo
     *            Input value object.
     * @param callback
     *            Callback.
     */
    public void asyncRequest(final IVO ivo, final IMbaasCallback<OVO> callback)
            throws MbaasParamException {
        if (ivo == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format(
                    Constants.Message.REQUIRED, "ivo"), "ivo");
        }
        executeAsyncRequest(ivo, callback, true);
    }

}
