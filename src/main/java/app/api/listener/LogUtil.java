package app.api.listener;

public class LogUtil {
    /**
     * The body is empty, so calls here produce no output.
     */
    public static void log(String method) {
    }

    /**
     * Records the member's prefecture for analytics; like log, it produces no output.
     */
    public static void setUserPrefecture(String prefecture) {
    }
}
