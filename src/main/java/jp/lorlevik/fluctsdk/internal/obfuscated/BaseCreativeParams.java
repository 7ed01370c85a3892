/*
 * Gives the two nested adapter-parameter providers one shared parseParams; they differ only in the
 * adapter class name each one reports. parseParams copies every entry of the creative's "data"
 * object as a string, then adds "p", "k" and "v" from its "pkv" object.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCreativeParams implements NetworkParamsProvider {
    /**
     * Reports the Lorlevik rewarded-video adapter name, so this provider's parsing is used for
     * creatives with that class name.
     */
    public static class LorlevikRewardedParams extends BaseCreativeParams {
        @Override
        @NonNull
        public String getAdapterClassName() {
            return AdNetwork.LORLEVIK.getRewardedVideoClassName();
        }
    }

    /**
     * Reports the Lorlevik video-interstitial adapter name, and otherwise parses exactly like the
     * rewarded provider.
     */
    public static class LorlevikInterstitialParams extends BaseCreativeParams {
        @Override
        @NonNull
        public String getAdapterClassName() {
            return AdNetwork.LORLEVIK.getVideoInterstitialClassName();
        }
    }

    @Override
    @NonNull
    public Map<String, String> parseParams(@NonNull JSONObject json) throws JSONException {
        final Map<String, String> creativeParams = new HashMap<>();

        // A missing or non-object "data" or "pkv" makes getJSONObject throw JSONException, and the
        // whole creative fails to parse.
        final Iterator<String> iterator = json.getJSONObject("data").keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            creativeParams.put(key, json.getJSONObject("data").getString(key));
        }

        // These puts come after the data loop, so when "data" also has a key "p", "k" or "v", the
        // value from "pkv" replaces it.
        creativeParams.put("p", json.getJSONObject("pkv").getString("p"));
        creativeParams.put("k", json.getJSONObject("pkv").getString("k"));
        creativeParams.put("v", json.getJSONObject("pkv").getString("v"));

        return creativeParams;
    }
}
