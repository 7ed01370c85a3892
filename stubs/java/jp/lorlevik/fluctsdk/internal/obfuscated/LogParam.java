// Stand-in for a part of the ad SDK (ads are not rebuilt here): the common fields of a log event and their keys.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public enum LogParam {
    EVENT_NAME("event_name"),
    EVENT_TIME("event_time"),
    EVENT_MILLI_TIME("event_milli_time"),
    LATENCY("latency"),
    RESPONSE_TIME("response_time"),
    GROUP_ID("group_id"),
    UNIT_ID("unit_id"),
    PKV_P("p"),
    PKV_K("k"),
    PKV_V("v"),
    IFA("ifa"),
    LIMIT_AD_TRACKING("lmt"),
    ERROR_CODE("error_code"),
    ADNW_ERROR_CODE("adnw_error_code"),
    EXTRA_INFO("extra_info"),
    STACK_TRACE("stack_trace"),
    OS("os"),
    PLATFORM("platform"),
    OS_VERSION("os_version"),
    SDK_VERSION("sdk_version"),
    DEVICE_NAME("device_name"),
    HARDWARE_VERSION("hardware_version"),
    LOCALE("locale"),
    TIMEZONE("timezone"),
    NETWORK("network"),
    APP_VERSION("app_version"),
    BUNDLE_IDENTIFIER("bundle"),
    MEDIATION_PLATFORM("mediation_platform"),
    MEDIATION_PLATFORM_SDK_VERSION("mediation_platform_sdk_version"),
    CHILD_DIRECTED("child_directed"),
    UNDER_AGE_OF_CONSENT("under_age_of_consent"),
    MAX_AD_CONTENT_RATE("max_ad_content_rate");

    public final String key;

    LogParam(String key) {
        this.key = key;
    }
}
