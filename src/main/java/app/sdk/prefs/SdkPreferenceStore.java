/*
 * Supplies the SharedPreferences file name for the SDK through one shared singleton.
 */
package app.sdk.prefs;

public final class SdkPreferenceStore extends PreferenceStore {
    public static final SdkPreferenceStore instance = new SdkPreferenceStore();

    @Override
    public String getPreferenceName() {
        return "paypay_sdk_key_shared_preference";
    }
}
