/*
 * Process-wide mutable SDK state held in static fields: configuration, device and token data,
 * timeout, last error and helper objects. EndpointConfigs reads merchantConfiguration from here.
 * deviceId and both tokens start as empty text, timeoutSeconds starts at 10, and every other
 * reference field starts null.
 */
package app.sdk.config;

import android.content.SharedPreferences;

import jp.dalronex.android.ext.sdk.PayPayConfiguration;

public final class SdkState {

    public static PayPayConfiguration merchantConfiguration;
    public static String deviceId = "";
    public static SharedPreferences preferences;

    public static String refreshToken = "";
    public static String accessToken = "";

    public static int timeoutSeconds = 10;
    public static Integer errorCode;
    public static String lastErrorMessage;

    public static DeviceIdentifier deviceIdentifier;
    public static TokenStorage tokenManager;
    public static SessionManager sessionManager;

    public static String clientId;
    public static String clientSecret;
    public static String deeplinkUrl;
    public static Integer androidVersion;
    public static String scanUsageUrlPath;
}
