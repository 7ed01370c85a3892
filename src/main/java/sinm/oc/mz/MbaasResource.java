/*
 * Sends REST calls to the backend through a RestTemplate and turns each failed call into a typed
 * SDK exception. Each request method prepends the configured base URL, except the URI variant. It
 * then stamps a fresh request id into the shared headers field with createRequestID, sends the
 * call, and on any Throwable passes that id to handleException. handleException picks the
 * exception from the HTTP status and the JSON error body's code. For site-service errors it may
 * also deserialize the body into a class from the order io bean package. Every path of
 * handleException throws, so the fallback returns after the catch blocks only satisfy Java's
 * return rules.
 */
package sinm.oc.mz;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasCapacityOverException;
import sinm.oc.mz.exception.MbaasConflictException;
import sinm.oc.mz.exception.MbaasIOException;
import sinm.oc.mz.exception.MbaasOpenApiException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasRecommendEngineException;
import sinm.oc.mz.exception.MbaasSiteBusinessException;
import sinm.oc.mz.exception.MbaasSiteServiceException;
import sinm.oc.mz.exception.MbaasSystemException;
import sinm.oc.mz.exception.MbaasTargetNotFoundException;
import sinm.oc.mz.exception.MbaasTimeOutException;

class MbaasResource {

    private static final String HEADER_META_DEVICEID = "X-DEVICE-ID";
    private static final String HEADER_REQUEST_ID = "X-REQUEST-ID";
    /**
     * Used as the device part of the request id when the headers carry no X-DEVICE-ID value.
     */
    private static final String DEVICEID_ALL_ZERO = "000000000000000000000000000000000000";

    private static final String TAG = MbaasResource.class.getSimpleName();

    /**
     * Shared by every request on this instance; createRequestID rewrites its X-REQUEST-ID before
     * each call.
     */
    protected HttpHeaders headers = new HttpHeaders();

    protected MbaasResource() {
        setHeader();
    }

    protected void delete(String url) {
        delete(url, null);
    }

    /**
     * Copies the shared headers and merges the optional ones into the copy, so they apply to this
     * call only. The request id is created first, so the copy already carries it. add appends, so
     * an optional header whose name is already present is sent with both values.
     */
    protected void delete(String url, Map<String, String> optReqHeaders) {

        url = MbaasEnvironment.getBaseURL() + url;
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.putAll(headers);

        if (optReqHeaders != null) {
            // merge headers
            for (Map.Entry<String, String> e : optReqHeaders.entrySet()) {
                httpHeaders.add(e.getKey(), e.getValue());
            }
        }
        HttpEntity<String> httpEntity = new HttpEntity<String>(httpHeaders);

        try {
            restTemplate.exchange(url, HttpMethod.DELETE, httpEntity, String.class);

        } catch (final Throwable t) {
            // handleException always throws, so a failed delete never returns normally.
            handleException(t, requestId);
        }
    }

    protected String get(String url) {

        url = MbaasEnvironment.getBaseURL() + url;
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);
        HttpEntity<String> requestEntity = new HttpEntity<String>(headers);

        try {
            HttpEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class);
            // A null response is returned as an empty string rather than null.
            return response == null ? "" : response.getBody();
        } catch (final Throwable t) {
            handleException(t, requestId);
        }
        // Not reached when the call fails, because handleException throws on every path; present
        // for Java's return rule.
        return "";
    }

    protected <U> U get(String url, Class<U> responseType) {

        url = MbaasEnvironment.getBaseURL() + url;

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);
        HttpEntity<String> requestEntity = new HttpEntity<String>(headers);

        try {
            return restTemplate.exchange(url, HttpMethod.GET, requestEntity, responseType)
                    .getBody();
        } catch (final Throwable t) {
            handleException(t, requestId);
        }
        return null;
    }

    /**
     * Takes an absolute URI, so the base URL is not prepended here.
     */
    protected String get(URI url) {

        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);
        HttpEntity<String> requestEntity = new HttpEntity<String>(headers);

        try {
            HttpEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class);
            return response == null ? "" : response.getBody();
        } catch (final Throwable t) {
            handleException(t, requestId);
        }
        return "";
    }

    /**
     * Handles result code 100. When a caused resource is named, the body is mapped onto its class,
     * and the method always ends by throwing MbaasSiteServiceException with the raw JSON and that
     * object, which may be null.
     */
    private void checkErrorException(JSONObject resJson, String causedResource, String requestId)
            throws IOException, MbaasSiteServiceException {
        Object ovo = null;
        if (!StringUtil.isNullOrBlank(causedResource)) {
            ovo = getOvoObject(resJson, causedResource);
        }

        throw new MbaasSiteServiceException(resJson.toString(), ovo, requestId);
    }

    /**
     * Parses detailMessage as JSON and throws a business exception for resultCode 050 or a
     * site-service exception for 100. If detailMessage is not JSON, has no resultCode, has another
     * code, or cannot be mapped onto the class, the method returns normally. handleException then
     * throws a plain MbaasSiteServiceException instead.
     */
    private void checkParticularException(ErrorBody errBody, String requestId) throws MbaasSiteServiceException {
        try {
            JSONObject siteMessage = new JSONObject(errBody.detailMessage);
            // Warning
            if (hasSpecificSiteCode(siteMessage, "050")) {
                checkWarningException(siteMessage, errBody.causedResource, requestId);
            }
            // Error
            if (hasSpecificSiteCode(siteMessage, "100")) {
                checkErrorException(siteMessage, errBody.causedResource, requestId);
            }
        } catch (final JSONException e) {
        } catch (final IOException e) {
        }
    }

    /**
     * When the error names no caused resource, a messageCode that starts with the cart search
     * warning prefix selects CartReferOVO. Any other code selects no class, so the exception
     * carries a null object. A missing messageCode makes getString throw JSONException, which the
     * caller ignores.
     */
    private void checkWarningException(JSONObject resJson, String causedResource, String requestId)
            throws JSONException, IOException, MbaasSiteBusinessException {

        if (StringUtil.isNullOrBlank(causedResource)) {
            String messageCode = resJson.getString("messageCode");
            if (messageCode != null && messageCode.startsWith("omni.messagecode.cart.search.warn")) {
                causedResource = "CartReferOVO";
            } else {
                causedResource = null;
            }
        }
        Object ovo = getOvoObject(resJson, causedResource);

        throw new MbaasSiteBusinessException(resJson, ovo, requestId);
    }

    /**
     * Builds the id from four parts: the device id and '_', the current Tokyo time to the second
     * as 14 digits, six digits of the microsecond clock, and a trailing 'A'. The id is also
     * written into the passed headers, so the request that follows carries it.
     */
    static String createRequestID(HttpHeaders headers) {
        // yyyyMMddHHmmssSSSSSSA
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

        StringBuilder requestId = new StringBuilder();
        requestId.append(dateFormatGmt.format(new Date()));
        String ts = String.valueOf(getmicTime());
        // Keeps the last six digits, that is the millisecond-within-second and microsecond digits;
        // for 1234567890123456 this appends '123456'.
        requestId.append(ts.substring(ts.length() - 6));

        // 000000000000000000000000000000000000_yyyyMMddHHmmssSSSSSSA
        String did = headers.getFirst(HEADER_META_DEVICEID);
        String reqityId;
        if (did != null) {
            reqityId = new StringBuilder().append(did).append("_").append(requestId.toString()).append("A").toString();
        } else {
            reqityId = new StringBuilder().append(DEVICEID_ALL_ZERO).append("_").append(requestId.toString())
                    .append("A").toString();
        }

        // Clears the previous request's id before add, since add appends and would otherwise send
        // two ids.
        if (headers.containsKey(HEADER_REQUEST_ID)) {
            headers.put(HEADER_REQUEST_ID, null);
        }
        headers.add(HEADER_REQUEST_ID, reqityId);

        return reqityId;
    }

    /**
     * Looks up only names ending in 'OVO', inside the sinm.oc.mz.bean.order.io package. A null
     * name, another suffix or an unknown class gives null.
     */
    private Class<?> getClassOfOVO(String causedResource) {

        String cls = null;
        Class<?> ovoCls = null;

        try {
            cls = causedResource;

            if (cls != null && cls.endsWith("OVO")) {
                causedResource = "sinm.oc.mz.bean.order.io." + causedResource;
                ovoCls = Class.forName(causedResource);
            }
        } catch (final ClassNotFoundException e) {
        }

        return ovoCls;
    }

    private Object getOvoObject(JSONObject resBody, String causedResource) throws IOException {
        Class<?> ovoCls = getClassOfOVO(causedResource);
        if (ovoCls != null) {
            // Maps the whole JSON message onto the class with the shared ObjectMapper; a mapping
            // failure surfaces as IOException.
            return RestTemplateFactory.getObjectMapper().readValue(resBody.toString(), ovoCls);
        }

        return null;
    }

    /**
     * Returns microseconds since the epoch: milliseconds times 1000, plus the sub-millisecond part
     * of nanoTime. For nano 5123456789, nano mod 1000000 is 456789 and dividing by 1000 gives 456,
     * so 1000 milliseconds become 1000456.
     */
    public static Long getmicTime() {
        final Long simple = System.currentTimeMillis() * 1000;
        final Long nano = System.nanoTime();
        return simple + (nano - ((nano / 1000000) * 1000000)) / 1000;
    }

    /**
     * Throws JSONException when resultCode is absent; checkParticularException catches it.
     */
    private boolean hasSpecificSiteCode(JSONObject resJson, String siteCode) throws JSONException {
        if (siteCode.equals(resJson.getString("resultCode"))) {
            return true;
        }

        return false;
    }

    /**
     * True only when the body is JSON with an object under 'error'. Otherwise each status branch
     * falls back to a generic exception built from the HTTP message.
     */
    private boolean isResBodyValid(String body) {
        try {
            JSONObject errorJson = new JSONObject(body);
            errorJson.getJSONObject("error");
            return true;
        } catch (final JSONException e) {
            return false;
        }
    }

    /**
     * Run by the constructor and again by subclasses before requests. setContentType and
     * setAcceptEncoding replace their values, so repeating the call does not pile up those two
     * headers.
     */
    protected void setHeader() {

        MbaasEnvironment.setMBaasHeader(headers);

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("charset", "utf-8");

        headers.setContentType(new MediaType("application", "json", params));
        headers.setAcceptEncoding(ContentCodingType.GZIP);
    }

    protected void handleException(Throwable t) {
        handleException(t, null);
    }

    /**
     * Turns any Throwable into an SDK exception tagged with requestId. Client errors are split by
     * status, and 400 and 401 are split further by the code in the JSON error body. A server error
     * becomes SERVER_ERROR with the response body, ResourceAccessException becomes
     * MbaasIOException, and anything else becomes SDK_ERROR.
     */
    protected void handleException(Throwable t, String requestId) {
        try {
            if (t instanceof HttpClientErrorException) {

                HttpClientErrorException t40x = (HttpClientErrorException) t;
                if (HttpStatus.BAD_REQUEST == t40x.getStatusCode()) {

                    try {
                        String resBody = t40x.getResponseBodyAsString();
                        // A 400 without the expected error object becomes a param exception of
                        // kind OTHER with an empty caused resource.
                        if (!isResBodyValid(resBody)) {
                            throw new MbaasParamException(t40x, MbaasParamException.Code.OTHER, t40x.getMessage(), "",
                                    requestId);
                        }

                        ErrorBody errBody = new ErrorBody(resBody);

                        // AE0014 becomes a failed-login auth exception, and the detail message is
                        // kept on it.
                        if ("ME_OMZ_AE0014".equals(errBody.code)) {

                            MbaasAuthException ae = new MbaasAuthException(t40x,
                                    MbaasAuthException.Code.LOGIN_AUTHENTICATION_FAILED, errBody.message, requestId);
                            ae.setDetailMessage(errBody.detailMessage);

                            throw ae;

                        } else if ("ME_OMZ_AE0031".equals(errBody.code)) {
                            // May throw a more specific business or site-service exception read
                            // from detailMessage. If it returns, the generic site-service
                            // exception below is thrown.
                            checkParticularException(errBody, requestId);
                            throw new MbaasSiteServiceException(errBody.detailMessage, null, requestId);
                        } else if ("ME_OMZ_AE0032".equals(errBody.code)) {
                            throw new MbaasOpenApiException(errBody.detailMessage, requestId);
                        } else if ("ME_OMZ_AE0033".equals(errBody.code)) {
                            throw new MbaasRecommendEngineException(errBody.detailMessage, requestId);
                        }

                        // The remaining 400 codes become param exceptions. AE0001 to AE0003 map to
                        // specific kinds, and any other code maps to OTHER.
                        MbaasParamException.Code pc = MbaasParamException.Code.OTHER;
                        if ("ME_OMZ_AE0001".equals(errBody.code)) {
                            pc = MbaasParamException.Code.BLANK;
                        } else if ("ME_OMZ_AE0002".equals(errBody.code)) {
                            pc = MbaasParamException.Code.DIGIT_OUT_OF_RANGE;
                        } else if ("ME_OMZ_AE0003".equals(errBody.code)) {
                            pc = MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED;
                        }

                        throw new MbaasParamException(t, pc, errBody.message, errBody.causedResource, requestId);
                    } catch (final JSONException e) {
                        // A JSON read failure while building ErrorBody becomes SDK_ERROR.
                        throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e, requestId);
                    }

                } else if (HttpStatus.UNAUTHORIZED == t40x.getStatusCode()) {

                    try {
                        String resBody = t40x.getResponseBodyAsString();
                        if (!isResBodyValid(resBody)) {
                            throw new MbaasAuthException(t, MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                                    t.getMessage(), requestId);
                        }

                        ErrorBody errBody = new ErrorBody(resBody);

                        // Kept as the result for AE0024 and for any code not listed below.
                        MbaasAuthException.Code ac = MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED;

                        if ("ME_OMZ_AE0023".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.APPLICATION_AUTHENTICATION_FAILED;
                        } else if ("ME_OMZ_AE0024".equals(errBody.code)) {
                            // stays APPLICATION_NOT_AUTHENTICATED
                        } else if ("ME_OMZ_AE0025".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.LOGIN_AUTHENTICATION_REQUIRED;
                        } else if ("ME_OMZ_AE0036".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.SEVEN_AND_ID_LOGIN_REQUIRED;
                        } else if ("ME_OMZ_AE0038".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.OMNITOKEN_EXPIRED;
                        } else if ("ME_OMZ_AE0039".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.OMNITOKEN_ILLEGAL;
                        } else if ("ME_OMZ_AE0040".equals(errBody.code)) {
                            ac = MbaasAuthException.Code.APP_MEMBER_LOGIN_REQUIRED;
                        }

                        throw new MbaasAuthException(t, ac, errBody.message, requestId);

                    } catch (final JSONException e) {
                        throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e, requestId);
                    }

                } else if (HttpStatus.NOT_FOUND == t40x.getStatusCode()) {
                    try {
                        String resBody = t40x.getResponseBodyAsString();
                        if (!isResBodyValid(resBody)) {
                            // An invalid error body falls back to the HTTP message and an empty
                            // caused resource.
                            throw new MbaasTargetNotFoundException(t, t.getMessage(), "", requestId);
                        }
                        ErrorBody errBody = new ErrorBody(resBody);
                        // The not-found exception carries the resource named in the error body.
                        throw new MbaasTargetNotFoundException(t, errBody.message, errBody.causedResource, requestId);
                    } catch (final JSONException e) {
                        throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e, requestId);
                    }
                } else if (HttpStatus.REQUEST_TIMEOUT == t40x.getStatusCode()) {
                    throw new MbaasTimeOutException(t, requestId);
                } else if (HttpStatus.CONFLICT == t40x.getStatusCode()) {
                    throw new MbaasConflictException(t, requestId);
                } else if (HttpStatus.REQUEST_ENTITY_TOO_LARGE == t40x.getStatusCode()) {
                    throw new MbaasCapacityOverException(t, requestId);
                } else {
                    throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, t, requestId);
                }

            } else if (t instanceof HttpServerErrorException) {
                HttpServerErrorException t50x = (HttpServerErrorException) t;
                // Keeps the raw server response body on the exception.
                throw new MbaasSystemException(MbaasSystemException.Code.SERVER_ERROR, t, requestId, t50x.getResponseBodyAsString());
            } else if (t instanceof ResourceAccessException) {
                // RestTemplate raises ResourceAccessException for I/O failures such as refused
                // connections or timeouts.
                throw new MbaasIOException(t, requestId);
            } else {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, t, requestId);
            }
        } catch (Throwable undeclared) {
            // Every branch above throws. The exception is passed on unchanged through sneakyThrow,
            // so checked SDK exceptions can leave a method that declares none.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows the given throwable without requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // original object is thrown as it is. The RuntimeException return type only lets callers
        // write 'throw'.
        throw (T) thrown;
    }

    protected String postForJson(String url, JSONObject resBody) throws MbaasSystemException {

        url = MbaasEnvironment.getBaseURL() + url;
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);

        HttpEntity<String> requestEntity;
        // With a null resBody the POST is sent with headers only and no body.
        if (resBody != null) {
            requestEntity = new HttpEntity<String>(resBody.toString(), headers);
        } else {
            requestEntity = new HttpEntity<String>(headers);
        }
        MbaasLog.d(TAG, requestEntity.toString());

        String result = "";

        try {
            result = restTemplate.postForObject(url, requestEntity, String.class);
        } catch (final Throwable t) {
            handleException(t, requestId);
        }

        // Returns the response text, which can be null if the server sends no body.
        return result;
    }

    protected String put(String url, JSONObject resBody) {
        return put(url, null, resBody);
    }

    /**
     * Uses the same header merging as delete. A null resBody sends a PUT with no body.
     */
    protected String put(String url, Map<String, String> optReqHeaders, JSONObject resBody) {

        url = MbaasEnvironment.getBaseURL() + url;
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();
        String requestId = createRequestID(headers);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.putAll(headers);

        if (optReqHeaders != null) {
            // merge headers
            for (Map.Entry<String, String> e : optReqHeaders.entrySet()) {
                httpHeaders.add(e.getKey(), e.getValue());
            }
        }

        HttpEntity<String> requestEntity;
        if (resBody != null) {
            requestEntity = new HttpEntity<String>(resBody.toString(), httpHeaders);
        } else {
            requestEntity = new HttpEntity<String>(null, httpHeaders);
        }

        try {
            HttpEntity<String> response = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, String.class);
            return response == null ? "" : response.getBody();
        } catch (final Throwable t) {
            handleException(t, requestId);
        }
        return "";
    }

    /**
     * RestTemplate's message converters serialize resBody and convert the response into
     * responseType.
     */
    protected <T, U> U postForObject(String url, T resBody, Class<U> responseType) {

        url = MbaasEnvironment.getBaseURL() + url;
        RestTemplate restTemplate = RestTemplateFactory.getRestTemplate();

        String requestId = createRequestID(headers);

        HttpEntity<T> requestEntity = new HttpEntity<T>(resBody, headers);

        U uResBody = null;

        try {
            uResBody = restTemplate.postForObject(url, requestEntity, responseType);
        } catch (final Throwable t) {
            handleException(t, requestId);
        }

        return uResBody;
    }

    /**
     * Fields default to empty strings, so missing keys read as '' and the code comparisons in
     * handleException fall through to their defaults.
     */
    private class ErrorBody {

        private String code = "";
        private String message = "";
        private String causedResource = "";
        private String detailMessage = "";

        /**
         * Throws JSONException when the body is not JSON or has no 'error' object, which is why
         * handleException checks isResBodyValid first.
         */
        public ErrorBody(String body) throws JSONException {
            JSONObject errorJson = new JSONObject(body);
            JSONObject error = errorJson.getJSONObject("error");
            if (error.has("code")) {
                this.code = error.getString("code");
            }

            if (error.has("message")) {
                this.message = error.getString("message");
            }

            if (error.has("causedResource")) {
                this.causedResource = error.getString("causedResource");
            }

            if (error.has("detailMessage")) {
                this.detailMessage = error.getString("detailMessage");
            }
        }
    }
}
