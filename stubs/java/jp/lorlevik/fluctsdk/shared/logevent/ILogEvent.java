// Stand-in for a part of the ad SDK (ads are not rebuilt here): what a log event offers its recorder and sender.
package jp.lorlevik.fluctsdk.shared.logevent;

import java.util.Map;

public interface ILogEvent {
    String getEndpoint();

    String getEventName();

    String getJsonString();

    Map<String, Object> getParams();

    boolean isCrashEvent();

    String logMessage();
}
