/*
 * Eagerly created singleton that sends its typed GET and POST calls under the 'ec/' path. It
 * reapplies the standard headers through setHeader before each of those calls and leaves the other
 * request methods unprefixed.
 */
package sinm.oc.mz;

class MbaasSiteResource extends MbaasResource {

    private static final String SITE_URL_ENDPOINT = "ec/";

    private static MbaasSiteResource INSTANCE = new MbaasSiteResource();

    static MbaasSiteResource getInstance() {
        return INSTANCE;
    }

    private MbaasSiteResource() {
    };

    @Override
    protected <U> U get(String url, Class<U> responseType) {

        setHeader();
        return super.get(SITE_URL_ENDPOINT + url, responseType);
    }

    @Override
    protected <T, U> U postForObject(String url, T resBody, Class<U> responseType) {

        setHeader();
        return super.postForObject(SITE_URL_ENDPOINT + url, resBody, responseType);
    }
}
