// Stand-in for the listener type of Xiaomi's GetApps install-referrer library (com.miui.referrer; not served),
// which the AppsFlyer SDK implements in a class of its own. The JVM, unlike Android, must load that type to
// load the SDK; the SDK then looks for the GetApps client, finds none and skips it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
