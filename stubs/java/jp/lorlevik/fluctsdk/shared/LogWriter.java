// Stand-in for a part of the ad SDK (ads are not rebuilt here): its log writer.
package jp.lorlevik.fluctsdk.shared;

public interface LogWriter {
    void debug(String tag, String message);

    void verbose(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable throwable);

    void warn(String tag, Throwable throwable);

    void error(String tag, String message);
}
