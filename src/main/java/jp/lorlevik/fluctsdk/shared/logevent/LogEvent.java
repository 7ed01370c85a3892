/*
 * Holds one log event's endpoint, name and key-to-value parameter map, and turns it into JSON or a
 * readable log line. A builder fills the map. Before sending, loadProvider overwrites the device
 * and app fields from a LogEventDataProvider, and copyAsImmutable runs that step before taking a
 * snapshot. The static helpers accept any ILogEvent, so these instance methods and other ILogEvent
 * types share one JSON, crash and message format.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable LogEvent.
 */
public class LogEvent implements ILogEvent {
    private final String mEventName;
    private final String mEndpoint;
    private final Map<String, Object> mParams;
    private final LogEventDataProvider mLogEventDataProvider;

    public LogEvent(String endpoint, String eventName, Map<String, Object> params, LogEventDataProvider logEventDataProvider) {
        mEndpoint = endpoint;
        mEventName = eventName;
        // The caller's map is copied, so later changes to a builder's map do not reach this event.
        // getParams returns this copy itself, so writes through it do change the event.
        mParams = new HashMap<>(params);
        mLogEventDataProvider = logEventDataProvider;
    }

    public ImmutableLogEvent copyAsImmutable() {
        // Provider values are written first so the snapshot carries the time and device fields;
        // calling it twice simply refreshes them.
        this.loadProvider();
        return new ImmutableLogEvent(this);
    }

    @Override
    public String getEndpoint() {
        return mEndpoint;
    }

    @Override
    public String getEventName() {
        return mEventName;
    }

    @NonNull
    @Override
    public String getJsonString() {
        return getJsonString(this);
    }

    @NonNull
    @Override
    public Map<String, Object> getParams() {
        return mParams;
    }

    @Override
    public boolean isCrashEvent() {
        return isCrashEvent(this);
    }

    /**
     * Call this method after all sets parameters you want.
     */
    public void loadProvider() {
        // Without a provider these keys keep whatever the builder stored, which is JSONObject.NULL
        // unless they were set.
        if (mLogEventDataProvider != null) {
            // Runs after the caller's own parameters are in place and overwrites any value already
            // under these keys.
            setParam(LogParam.EVENT_TIME, mLogEventDataProvider.getTimeStamp());
            setParam(LogParam.SDK_VERSION, mLogEventDataProvider.getSdkVersion());
            setParam(LogParam.OS_VERSION, mLogEventDataProvider.getOsVersion());
            setParam(LogParam.DEVICE_NAME, mLogEventDataProvider.getDeviceName());
            setParam(LogParam.HARDWARE_VERSION, mLogEventDataProvider.getHardwareVersion());
            setParam(LogParam.LOCALE, mLogEventDataProvider.getLocale());
            setParam(LogParam.TIMEZONE, mLogEventDataProvider.getTimezone());
            setParam(LogParam.NETWORK, mLogEventDataProvider.getNetwork());
            setParam(LogParam.APP_VERSION, mLogEventDataProvider.getAppVersion());
            setParam(LogParam.BUNDLE_IDENTIFIER, mLogEventDataProvider.getBundleIdentifier());
            setParam(LogParam.MEDIATION_PLATFORM, mLogEventDataProvider.getMediationPlatform());
            setParam(LogParam.MEDIATION_PLATFORM_SDK_VERSION, mLogEventDataProvider.getMediationPlatformSdkVersion());
        }
    }

    @NonNull
    @Override
    public String logMessage() {
        return logMessage(this);
    }

    private void setParam(LogParam logParam, Object value) {
        // A null is stored as JSONObject.NULL so the key stays in the map and is written as JSON
        // null instead of being dropped.
        if (value == null) {
            value = JSONObject.NULL;
        }
        mParams.put(logParam.key, value);
    }

    @NonNull
    @Override
    public String toString() {
        return toString(this);
    }

    @NonNull
    public static String getJsonString(@NonNull ILogEvent event) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
            try {
                // putOpt skips only a Java null key or value; JSONObject.NULL is a real object, so
                // placeholder entries come out as null.
                json.putOpt(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // entries that can't be serialized are skipped
            }
        }
        return json.toString();
    }

    public static boolean isCrashEvent(@NonNull ILogEvent event) {
        // Exact, case-sensitive match, so "Crash" is not a crash event.
        return event.getEventName().equals("crash");
    }

    /**
     * The first match wins. A creative parse error with a custom event name comes first, then an
     * error code, then an ad network name. For example, "LorlevikRewardedVideoFoo" gives "Error
     * (adnetwork: Foo) <eventName>".
     */
    @NonNull
    public static String logMessage(@NonNull ILogEvent event) {
        Map<String, Object> params = event.getParams();
        String eventName = event.getEventName();
        // Values are read as Object because unset keys hold JSONObject.NULL, which fails the
        // instanceof String checks below and so counts as absent.
        Object customEventName = params.get(FullscreenVideoLogEventBuilder.Param.CUSTOM_EVENT_NAME.getKey());
        Object errorCode = params.get(LogParam.ERROR_CODE.key);
        Object extraInfo = params.get(LogParam.EXTRA_INFO.key);
        Object adnwName = params.get(FullscreenVideoLogEventBuilder.Param.ADNW_NAME.getKey());
        if (LorlevikUtils.objectsEquals(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR.getName(), eventName)
                && customEventName instanceof String) {
            return "Error (adnetwork: " + ((String) customEventName).replace("LorlevikRewardedVideo", "") + ") " + eventName;
        }
        // The builder stores error codes as strings, so any event with an error code set takes
        // this branch. For example, name "load", code "5" and extra "timeout" give "Error load
        // (code: 5) timeout".
        if (errorCode instanceof String) {
            return logErrorMessage(eventName, (String) errorCode, extraInfo instanceof String ? (String) extraInfo : null, params);
        }
        if (!(adnwName instanceof String)) {
            return "Info " + eventName;
        }
        return "Info (adnetwork: " + adnwName + ") " + eventName;
    }

    @NonNull
    public static String toString(@NonNull ILogEvent event) {
        // Only the name is shown, e.g. "LogEvent[crash]", never the parameters.
        return "LogEvent[" + event.getEventName() + "]";
    }

    private static String logErrorMessage(
            String eventName,
            String errorCode,
            String extraInfo,
            Map<String, Object> params) {
        // Only the presence of the key matters, not its value; with "0012" stored, code "5"
        // becomes "5 [0012]".
        if (params.containsKey(LogParam.ADNW_ERROR_CODE.key)) {
            errorCode = String.format(Locale.ROOT, "%s [%s]", errorCode, params.get(LogParam.ADNW_ERROR_CODE.key));
        }
        String errorMessage = String.format(Locale.ROOT, "Error %s (code: %s)", eventName, errorCode);
        if (extraInfo != null) {
            errorMessage += " " + extraInfo;
        }
        return errorMessage;
    }
}
