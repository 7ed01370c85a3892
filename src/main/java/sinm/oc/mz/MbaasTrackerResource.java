/*
 * A lazily created single instance that posts tracking JSON to the "transitions" resource through
 * the inherited postForJson and returns the response text.
 */
package sinm.oc.mz;

import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

class MbaasTrackerResource extends MbaasResource {

    /** リソースURIフォーマット. */
    private static final String RESOURCE_URI_FMT = "transitions";

    /** instance. */
    private static MbaasTrackerResource instance;

    /** Default constracutor. */
    private MbaasTrackerResource() {
    }

    /**
     *
     * @return トレーサーリソースインスタンス
     */
    static synchronized MbaasTrackerResource getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new MbaasTrackerResource();
        }
        return instance;
    }

    /**
     * トラッキングデータを送信します.
     *
     * @param jsonObject : リクエストボジ
     * @return レスポンス
     * @throws MbaasSystemException システム例外
     */
    String postRequest(final JSONObject jsonObject) throws MbaasSystemException {
        return super.postForJson(MbaasTrackerResource.RESOURCE_URI_FMT, jsonObject);
    }
}
