/*
 * Serialises the custom key-value targeting into a JSON object string that maps each key to an
 * array of its values; for example, key "a" with values x and y gives {"a":["x","y"]}.
 */
package jp.lorlevik.fluctsdk.shared.targeting;

import androidx.annotation.NonNull;

import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomKvStringifier {
    @NonNull
    private final LorlevikAdRequestTargeting targeting;

    public CustomKvStringifier(@NonNull LorlevikAdRequestTargeting targeting) {
        this.targeting = targeting;
    }

    public String stringify() {
        Set<String> customTargetingKeys = targeting.getTargetingValueKeys();
        // An empty key set returns null rather than an empty object.
        if (customTargetingKeys.size() < 1) return null;

        JSONObject customTargetingJson = new JSONObject();
        try {
            for (String key : customTargetingKeys) {
                customTargetingJson.put(key, new JSONArray(targeting.getTargetingValues(key)));
            }
        } catch (JSONException e) {
            // A JSON failure surfaces as an unchecked exception, not as a partial string.
            throw new IllegalArgumentException(e);
        }

        return customTargetingJson.toString();
    }
}
