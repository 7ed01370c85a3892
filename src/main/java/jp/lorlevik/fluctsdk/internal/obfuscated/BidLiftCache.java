/*
 * Keeps one WinningCreative per pair of strings g and s in a shared instance that is created on
 * first use. put stores the creative under the key g + "_" + s. getAndRemove returns it once, and
 * only when its price is at least the price that PricePointParser reads from pp; on that match it
 * removes the entry. A missing key, a pp that yields no price, or a cached price below the parsed
 * one each return null and leave the entry in place.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

public class BidLiftCache {
    private static BidLiftCache instance;

    @NonNull
    private final Map<String, WinningCreative> cache = new HashMap<>();
    private static final String TAG = "h";

    @NonNull
    public static BidLiftCache getInstance() {
        if (instance == null) {
            instance = new BidLiftCache();
        }
        return instance;
    }

    public void put(@NonNull String g, @NonNull String s, @NonNull WinningCreative creative) {
        // A second put for the same g and s replaces the earlier creative.
        cache.put(buildKey(g, s), creative);
        LorlevikInternalLog.d(TAG, "BidLiftCache set g: %s, s: %s", g, s);
    }

    public WinningCreative getAndRemove(@NonNull String g, @NonNull String s, @NonNull String pp) {
        WinningCreative cached = cache.get(buildKey(g, s));
        if (cached == null) {
            // no match creative
            LorlevikInternalLog.d(TAG, "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s", g, s, pp);
            return null;
        }
        Double creativePrice = PricePointParser.parseTrailingPrice(pp);
        if (creativePrice == null) {
            // invalid pricePoint
            LorlevikInternalLog.d(TAG, "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s", g, s, pp);
            return null;
        }
        // The int price is widened and compared with the parsed Double, so equal prices match: a
        // cached 120 against a parsed 120.0 returns the creative, while against 150.0 it returns
        // null.
        if (cached.getPrice() < creativePrice) {
            // no match creative
            LorlevikInternalLog.d(TAG, "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s", g, s, pp);
            return null;
        }
        LorlevikInternalLog.d(TAG, "match creative. price: %s, pricePoint: %s", cached.getPrice(), creativePrice);
        cache.remove(buildKey(g, s));
        return cached;
    }

    private String buildKey(@NonNull String g, @NonNull String s) {
        return g + "_" + s;
    }
}
