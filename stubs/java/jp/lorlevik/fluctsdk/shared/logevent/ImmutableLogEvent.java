// Stand-in for a part of the ad SDK (ads are not rebuilt here): a frozen copy of a log event, as it is queued.
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImmutableLogEvent implements ILogEvent {

    private final String endpoint;
    private final String eventName;
    private final Map<String, Object> params;

    ImmutableLogEvent(LogEvent event) {
        this.endpoint = event.getEndpoint();
        this.eventName = event.getEventName();
        this.params = Collections.unmodifiableMap(new HashMap<>(event.getParams()));
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public String getJsonString() {
        return LogEvent.getJsonString(this);
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public boolean isCrashEvent() {
        return LogEvent.isCrashEvent(this);
    }

    @Override
    public String logMessage() {
        return LogEvent.logMessage(this);
    }

    @Override
    public String toString() {
        return LogEvent.toString(this);
    }
}
