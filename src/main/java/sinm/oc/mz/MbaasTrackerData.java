/*
 * Holds one tracking record and renders it as JSON. The nested Builder takes the required data
 * type and content ID, rejects null or blank ones with IllegalArgumentException, and stamps the
 * tracking date when it is created. The optional member ID and parameter map are set by chained
 * calls before build copies every field into the record. toJson always writes data_type,
 * contents_id and tracking_date, and adds member_id and parameter only when present.
 */
package sinm.oc.mz;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トラッカーデータ.
 */
final class MbaasTrackerData implements Serializable {
    private static final String TAG = Tracker.class.getSimpleName();

    private final EDataType dataType;

    private final String contentId;

    /**
     * Set when the Builder is constructed, not when build or toJson runs.
     */
    private final Date trackingDate;

    private String memberId;

    private Map<String, String> params;

    private MbaasTrackerData(final Builder builder) {
        this.dataType = builder.dataType;
        this.contentId = builder.contentId;
        this.trackingDate = builder.trackingDate;
        this.memberId = builder.memberId;
        // The map reference is shared with the Builder and the caller, so later changes to the
        // caller's map show up in toJson.
        this.params = builder.params;
    }

    /**
     * トラッキングデータをJsonに変換します.
     *
     * @return jsonObject
     */
    public JSONObject toJson() {

        // On a JSONException the error is logged, and the object is returned
        // with whatever keys were put before the failure.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data_type", this.dataType.getDataType());
            jsonObject.put("contents_id", this.contentId);
            // The pattern gives second precision on a 24-hour clock.
            jsonObject.put("tracking_date", DateUtil.dateToStr(this.trackingDate, "yyyy-MM-dd HH:mm:ss"));
            // A null or blank member ID leaves the key out entirely instead of writing an empty
            // value.
            if (!StringUtil.isNullOrBlank(this.memberId)) {
                jsonObject.put("member_id", this.memberId);
            }
            if (params != null) {
                // The map becomes a nested JSON object; an empty map gives {}.
                jsonObject.put("parameter", new JSONObject(this.params));
            }
        } catch (final JSONException e) {
            MbaasLog.e(TAG, e.toString(), e);
        }
        return jsonObject;
    }

    /**
     * The required fields are final and set once in the constructor; the optional ones can be set
     * any number of times before build, and the last value wins.
     */
    public static class Builder {
        private final EDataType dataType;

        private final String contentId;

        private final Date trackingDate;

        private String memberId;

        private Map<String, String> params;

        /**
         * @param dataType  :イベントタイプ
         * @param contentId :コンテンツID
         */
        public Builder(final EDataType dataType, final String contentId) {

            if (dataType == null) {
                throw new IllegalArgumentException("dataType must be set");
            }
            if (StringUtil.isNullOrBlank(contentId)) {
                throw new IllegalArgumentException("contentId must be set");
            }
            this.dataType = dataType;
            this.contentId = contentId;
            this.trackingDate = new Date();
        }

        public MbaasTrackerData build() {
            return new MbaasTrackerData(this);
        }

        /**
         * @param memberId :　メンバーID
         */
        public Builder memberId(final String memberId) {
            this.memberId = memberId;
            return this;
        }

        /**
         * @param params : トラッキングパラメータ
         */
        public Builder parameter(final Map<String, String> params) {
            // Passing null clears any earlier map, so the record has no parameter key.
            this.params = params;
            return this;
        }
    }
}
