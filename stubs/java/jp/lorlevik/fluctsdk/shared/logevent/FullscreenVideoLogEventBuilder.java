// Stand-in for a part of the ad SDK (ads are not rebuilt here): the log events of the rewarded video and
// the fields they carry beside the common ones.
package jp.lorlevik.fluctsdk.shared.logevent;

import org.json.JSONObject;

import java.util.Map;

import jp.lorlevik.fluctsdk.internal.obfuscated.AdConfig;
import jp.lorlevik.fluctsdk.internal.obfuscated.RewardedVideoAdapter;

public class FullscreenVideoLogEventBuilder extends LogEventBuilder<FullscreenVideoLogEventBuilder> {

    public enum EndpointType {
        REWARDED("rewarded");

        private final String endpoint;

        EndpointType(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    public enum Event {
        INIT, CRASH, REQUEST_LORLEVIK, NO_CONTENT, FAILED_REQUEST, CREATIVE_PARSE_ERROR, FAILED_MAKE_AD_CONFIG,
        FAILED_MAKE_ADAPTERS, REQUEST_ADNW, READY, FAILED_READY, NOFILL, START, CLICK, COMPLETE, CLOSE, FAILED_PLAY,
        VAST_PARSE_ERROR, VIDEO_START, VIDEO_FIRST_QUARTILE, VIDEO_MIDPOINT, VIDEO_THIRD_QUARTILE, VIDEO_COMPLETE,
        ENDCARD_VISIBLE, ENDCARD_CLICK, PLAYER_CLICK, INVALID_CLICK_THROUGH_URI;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum Param {
        CUSTOM_EVENT_NAME("custom_event_name"),
        ADNW_NAME("adnw_name"),
        ADNW_SDK_VERSION("adnw_sdk_version"),
        ACTIVATIONS("activations"),
        CREATIVE_JSON("creative_json"),
        EXTRA_CREATIVE_INFO("extra_creative_info");

        private final String key;

        Param(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /** Details of the creative that an ad network adds to its events. */
    public abstract static class ExtraCreativeInfo {
        public abstract JSONObject toJsonObject();
    }

    public static class ExtraCreativeInfoEmpty extends ExtraCreativeInfo {
        @Override
        public JSONObject toJsonObject() {
            return new JSONObject();
        }
    }

    public FullscreenVideoLogEventBuilder(EndpointType endpointType, Event event) {
        super(endpointType.endpoint, event.getName());
    }

    public FullscreenVideoLogEventBuilder setActivations(Map<String, Boolean> activations) {
        setParam(Param.ACTIVATIONS.getKey(), new JSONObject(activations));
        return this;
    }

    public FullscreenVideoLogEventBuilder setCreative(AdConfig creative) {
        setCustomEventName(creative.getAdapterClassName());
        return setPKV(creative.getP(), creative.getK(), creative.getV());
    }

    public FullscreenVideoLogEventBuilder setCreativeJson(JSONObject creativeJson) {
        setParam(Param.CREATIVE_JSON.getKey(), creativeJson != null ? creativeJson.toString() : null);
        return this;
    }

    public FullscreenVideoLogEventBuilder setAdapter(RewardedVideoAdapter adapter) {
        setParam(Param.ADNW_SDK_VERSION.getKey(), adapter.getSdkVersion());
        return setAdnw(adapter.getName());
    }

    public FullscreenVideoLogEventBuilder setExtraCreativeInfo(ExtraCreativeInfo info) {
        setParam(Param.EXTRA_CREATIVE_INFO.getKey(), info.toJsonObject());
        return this;
    }

    public FullscreenVideoLogEventBuilder setCustomEventName(String customEventName) {
        setParam(Param.CUSTOM_EVENT_NAME.getKey(), customEventName);
        return this;
    }

    public FullscreenVideoLogEventBuilder setAdnw(String adnwName) {
        setParam(Param.ADNW_NAME.getKey(), adnwName);
        return this;
    }

    @Override
    protected FullscreenVideoLogEventBuilder getThis() {
        return this;
    }
}
