/*
 * Collects parameters for one log event and produces a LogEvent from them. The self-type T and the
 * abstract getThis let subclass setters chain with their own type. Every LogParam key starts as
 * JSONObject.NULL and setters replace these slots. build then adds the current milli time and
 * latency before handing the map and the optional data provider to LogEvent, which copies the map.
 * Overwriting a value that is already non-null is allowed but logged as a warning.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.MaxAdContentRating;
import jp.lorlevik.fluctsdk.internal.obfuscated.LogParam;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.MediaId;

import org.json.JSONObject;

public abstract class LogEventBuilder<T extends LogEventBuilder<T>> {
    private static final String TAG = LogEventBuilder.class.getSimpleName();

    @NonNull
    private LogWriter logWriter;
    private final String endpoint;
    private final String eventName;

    protected final Map<String, Object> params;
    private LogEventDataProvider logEventDataProvider;

    @NonNull
    private LatencyManager latencyManager;

    protected LogEventBuilder(String endpoint, String eventName) {
        // The default writer gets no extra arguments and runs in the ONLY_ON_SDK_DEBUG mode.
        this(endpoint, eventName, new LogWriterImpl(null, null, LogWriterImpl.Mode.ONLY_ON_SDK_DEBUG));
    }

    protected LogEventBuilder(String endpoint, String eventName, @NonNull LogWriter logWriter) {
        this.endpoint = endpoint;
        this.eventName = eventName;

        params = new HashMap<>();
        this.logWriter = logWriter;

        // start with every parameter set to null
        for (LogParam l : LogParam.values()) {
            // Filling with JSONObject.NULL, rather than leaving keys out, keeps every key in the
            // JSON output and stops the first real write to a key from warning.
            setCommonParam(l, JSONObject.NULL);
        }

        setCommonParam(LogParam.EVENT_NAME, eventName);
        setCommonParam(LogParam.OS, "Android");
        setCommonParam(LogParam.PLATFORM, "Android");

        // These defaults are non-null, so when setUserTargetingInfo replaces them an overwrite
        // warning is logged.
        setCommonParam(LogParam.CHILD_DIRECTED, false);
        setCommonParam(LogParam.UNDER_AGE_OF_CONSENT, false);
    }

    @NonNull
    public LogEvent build() {
        // Needs a data provider; without one EVENT_MILLI_TIME stays JSONObject.NULL and the
        // latency step below is skipped.
        setMilliTime();

        // All three must be real values, so the data provider and setMediaId must both be set
        // before build for latency to be recorded.
        if (isNotNull(LogParam.EVENT_MILLI_TIME) && isNotNull(LogParam.GROUP_ID) && isNotNull(LogParam.UNIT_ID)) {
            Long milliTime = Long.parseLong(params.get(LogParam.EVENT_MILLI_TIME.key).toString());
            String groupId = params.get(LogParam.GROUP_ID.key).toString();
            String unitId = params.get(LogParam.UNIT_ID.key).toString();
            setLatency(milliTime, groupId, unitId);
        }
        return new LogEvent(endpoint, eventName, params, logEventDataProvider);
    }

    public T setAdInfo(AdvertisingInfo adInfo) {
        // A null info leaves IFA and the tracking flag as JSONObject.NULL.
        if (adInfo == null) {
            return getThis();
        }
        setCommonParam(LogParam.IFA, adInfo.getAdvertisingId());
        setCommonParam(LogParam.LIMIT_AD_TRACKING, adInfo.isLmt());
        return getThis();
    }

    /**
     * set ADNW's error code
     */
    @Deprecated
    public T setAdnwErrorCode(String errorCode) {
        setCommonParam(LogParam.ADNW_ERROR_CODE, errorCode);
        return getThis();
    }

    public T setAdnwErrorCode(Integer errorCode) {
        // Routes through the padded string form, so 12 is stored as "0012" and null as
        // JSONObject.NULL.
        return setAdnwErrorCode(convertAdnwErrorCode(errorCode));
    }

    public T setDataProvider(LogEventDataProvider logEventDataProvider) {
        this.logEventDataProvider = logEventDataProvider;
        return getThis();
    }

    public T setErrorCode(int errorCode) {
        // Stored as a string because LogEvent.logMessage treats only a String error code as an
        // error.
        setCommonParam(LogParam.ERROR_CODE, String.valueOf(errorCode));
        return getThis();
    }

    public T setErrorCode(@NonNull LorlevikErrorCode errorCode) {
        setCommonParam(LogParam.ERROR_CODE, String.valueOf(errorCode.getCode()));
        return getThis();
    }

    public T setExtraInfo(String extraInfo) {
        setCommonParam(LogParam.EXTRA_INFO, extraInfo);
        return getThis();
    }

    protected void setLatency(@NonNull Long milliTime, @NonNull String groupId, @NonNull String unitId) {
        // The field stays null until setLatencyManager is called, and until then LATENCY keeps its
        // JSONObject.NULL placeholder.
        if (latencyManager != null) {
            Long latency = latencyManager.getLatencyAndSetMilliTime(milliTime, groupId, unitId);
            setCommonParam(LogParam.LATENCY, latency);
        }
    }

    @NonNull
    public T setLatencyManager(@NonNull LatencyManager latencyManager) {
        this.latencyManager = latencyManager;
        return getThis();
    }

    public T setMediaId(MediaId mediaId) {
        // mediaId is dereferenced, so a null argument throws.
        setCommonParam(LogParam.GROUP_ID, mediaId.getGroupId());
        setCommonParam(LogParam.UNIT_ID, mediaId.getUnitId());
        return getThis();
    }

    public T setPKV(String p, String k, String v) {
        setCommonParam(LogParam.PKV_P, p);
        setCommonParam(LogParam.PKV_K, k);
        setCommonParam(LogParam.PKV_V, v);
        return getThis();
    }

    public T setResponseTime(Long responseTime) {
        setCommonParam(LogParam.RESPONSE_TIME, responseTime);
        return getThis();
    }

    public T setStackTrace(String stackTrace) {
        setCommonParam(LogParam.STACK_TRACE, stackTrace);
        return getThis();
    }

    @NonNull
    public T setUserTargetingInfo(@NonNull LorlevikAdRequestTargeting targetingInfo) {
        setCommonParam(LogParam.CHILD_DIRECTED, targetingInfo.isChildDirectedTreatmentRequired());
        setCommonParam(LogParam.UNDER_AGE_OF_CONSENT, targetingInfo.isUnderAgeOfConsent());
        MaxAdContentRating maxAdContentRating = targetingInfo.getMaxAdContentRating();
        if (maxAdContentRating != null) {
            // Without a rating, the key keeps its JSONObject.NULL placeholder.
            setCommonParam(LogParam.MAX_AD_CONTENT_RATE, maxAdContentRating.label);
        }
        return getThis();
    }

    public static String convertAdnwErrorCode(Integer errorCode) {
        // Pads to at least four digits: 12 gives "0012", -5 gives "-005", and 12345 stays "12345".
        return errorCode != null
                ? String.format(Locale.ROOT, "%04d", errorCode)
                : null;
    }

    private boolean isNotNull(LogParam logParam) {
        // Compares by identity with the JSONObject.NULL marker, so a key missing from the map
        // (plain null) counts as not null.
        return params.get(logParam.key) != JSONObject.NULL;
    }

    private void setCommonParam(LogParam logParam, Object value) {
        // Warns only when a real value is replaced; the write happens either way.
        if (params.containsKey(logParam.key) && isNotNull(logParam)) {
            logWriter.warn(TAG, String.format(Locale.ROOT, "`%s` will be overwritten", logParam.key));
        }
        setParam(logParam.key, value);
    }

    private void setMilliTime() {
        if (logEventDataProvider != null) {
            setCommonParam(LogParam.EVENT_MILLI_TIME, logEventDataProvider.getMilliTimeStamp());
        }
    }

    protected void setParam(String key, Object value) {
        // Same null-to-JSONObject.NULL rule as in LogEvent, also used by subclasses for their own
        // keys.
        if (value == null) {
            value = JSONObject.NULL;
        }
        params.put(key, value);
    }

    protected abstract T getThis();
}
