/*
 * Picks the highest-priced ad for one unit from a JSON response and keeps it as a JSON string plus
 * an integer price. parseBestCreative keeps the entries of "ads" whose "unit_id" equals the given
 * id and whose "price" is present and not null. It sorts them by price from highest to lowest,
 * then rebuilds a copy of the response whose "ads" array holds only the winner.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningCreative {
    private final static String TAG = "g";

    @NonNull
    private final String creativeJson;
    private final int price;

    WinningCreative(@NonNull String creativeJson, int price) {
        this.creativeJson = creativeJson;
        this.price = price;
    }

    static WinningCreative parseBestCreative(@NonNull JSONObject response, @NonNull String unitId) throws JSONException {
        JSONArray ads = response.getJSONArray("ads");
        ArrayList<JSONObject> filteredAds = new ArrayList<>();
        // A missing "ads" array, an entry that is not an object, or an entry without "unit_id"
        // throws JSONException out of the method.
        for (int i = 0, len = ads.length(); i < len; i++) {
            JSONObject adObject = ads.getJSONObject(i);
            if (adObject.getString("unit_id").equals(unitId)
                    && !adObject.isNull("price")) {
                filteredAds.add(adObject);
            }
        }
        if (filteredAds.size() == 0) {
            LorlevikInternalLog.d(TAG, "no creatives");
            // When no entry matches with a price, the result is null rather than an exception.
            return null;
        }
        if (filteredAds.size() > 1) {
            // highest price first
            Collections.sort(filteredAds, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    try {
                        // Sorting is by descending price: 80, 150, 100 become 150, 100, 80. A pair
                        // where getInt cannot read a price compares as equal.
                        return o2.getInt("price") - o1.getInt("price");
                    } catch (JSONException e) {
                        return 0;
                    }
                }
            });
        }
        // Copying through toString and re-parsing leaves the caller's response unchanged, and
        // every other top-level field is kept in the stored JSON.
        JSONObject copied = new JSONObject(response.toString());
        JSONObject bestAdObject = filteredAds.get(0);
        copied.remove("ads");
        JSONArray replaced = new JSONArray();
        replaced.put(bestAdObject);
        copied.put("ads", replaced);
        // getInt truncates a fractional price, so 99.9 is stored as 99.
        int price = bestAdObject.getInt("price");
        LorlevikInternalLog.d(TAG, "success parse creative with price: %s", price);
        return new WinningCreative(copied.toString(), price);
    }

    public int getPrice() {
        return price;
    }

    @NonNull
    public String getCreativeJson() {
        return creativeJson;
    }
}
