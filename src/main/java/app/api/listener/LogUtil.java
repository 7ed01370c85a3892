package app.api.listener;

public class LogUtil {
    /**
     * The body is empty, so calls here produce no output.
     */
    public static void log(String method) {
    }
}
