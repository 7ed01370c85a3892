/*
 * Builds one AdConfig from a creative's JSON. It first reads the fields every creative needs:
 * class name, priority, load order, type and the p/k/v values. The ad parameters then come from
 * the first provider whose adapter class name equals the creative's class name. When no provider
 * matches, the raw "data" object is copied instead.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreativeParser {

    @NonNull
    public AdConfig parseCreative(JSONObject json, @NonNull List<NetworkParamsProvider> paramProviders) throws JSONException {
        String className = json.getString("class_name");
        // getInt throws JSONException when the key is missing or its value cannot be read as a
        // number.
        int priority = json.getInt("priority");
        int loadOrder = json.getInt("load_order");

        // An unknown type name makes valueOf throw IllegalArgumentException, not JSONException.
        AdConfig.CreativeType creativeType = AdConfig.CreativeType.valueOf(json.getString("type"));
        String impUrl = null;
        // Only ADNW creatives need "imp_url"; for every other type impUrl stays null and the key
        // may be absent.
        if (creativeType == AdConfig.CreativeType.ADNW) {
            impUrl = json.getString("imp_url");
        }
        String p = json.getJSONObject("pkv").getString("p");
        String k = json.getJSONObject("pkv").getString("k");
        String v = json.getJSONObject("pkv").getString("v");

        Map<String, String> creativeParams = new HashMap<>();

        // The first matching provider wins and returns at once, so a later provider with the same
        // adapter name is never used.
        for (NetworkParamsProvider paramProvider : paramProviders) {
            if (className.equals(paramProvider.getAdapterClassName())) {
                creativeParams = paramProvider.parseParams(json);
                return createCreative(className, priority, loadOrder, impUrl, p, k, v, creativeParams, creativeType);
            }
        }

        // Without a matching provider every data value is copied as a string. Unlike the Lorlevik
        // providers, p, k and v are not merged into this map; they reach AdConfig only through
        // their own arguments.
        Iterator<String> iterator = json.getJSONObject("data").keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            creativeParams.put(key, json.getJSONObject("data").getString(key));
        }

        return createCreative(className, priority, loadOrder, impUrl, p, k, v, creativeParams, creativeType);
    }

    @NonNull
    public AdConfig createCreative(String className, int priority, int loadOrder, String impUrl, String p, String k, String v,
                                   Map<String, String> creativeParams, AdConfig.CreativeType creativeType) {
        return new AdConfig(className, priority, loadOrder, impUrl, p, k, v, creativeParams, creativeType);
    }
}
