// Stand-in for a part of the ad SDK (ads are not rebuilt here): reads the price at the end of a
// price point string such as "pp_12.5".
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PricePointParser {

    private static final Pattern TRAILING_PRICE = Pattern.compile("(\\d+(?:\\.\\d+)?)$");

    static Double parseTrailingPrice(String pricePoint) {
        Matcher matcher = TRAILING_PRICE.matcher(pricePoint);
        return matcher.find() ? Double.valueOf(matcher.group(1)) : null;
    }
}
