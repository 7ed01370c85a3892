/*
 * Logging facade in which every method except logObject and logMemberId has an empty body, so all
 * messages are dropped. Those two methods only prepare arguments and pass them to the empty
 * methods.
 */
package jp.co.sellalix.app.common;

import sinm.oc.mz.MbaasMember;

public class Logger {

    public static void logInfo(final String message) {
    }

    public static void logDebug(final String message) {
    }

    public static void logError(final Throwable throwable) {
    }

    public static void logError(final String message) {
    }

    /**
     * log and debug are the names most screens log by.
     */
    public static void log(final Object message) {
    }

    public static void debug(final Object message) {
    }

    public static void trace() {
    }

    public static void flush() {
    }

    public static void logObject(Object obj) {
        if (obj != null) {
            logWithTag(obj.getClass().getSimpleName(), obj);
        } else {
            logWithTag("", null);
        }
    }

    public static void logMemberId() {
        // MbaasMember.getMemberIdHash() is still called and concatenated, even though logInfo
        // discards the text.
        logInfo("ID Hash:" + MbaasMember.getMemberIdHash());
    }

    public static void logWithTag(String tag, Object message) {
    }
}
