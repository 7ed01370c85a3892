// Stand-in for a part of the ad SDK (ads are not rebuilt here): the values of the VAST macros ([TIMESTAMP],
// [CACHEBUSTING], [REASON], ...) put into tracking URLs.
package jp.lorlevik.fluctsdk.shared.vast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;

public class MacroKeyValue extends HashMap<String, String> {

    private static final Random random = new Random();

    public static void mergeBasic(MacroKeyValue kv) {
        kv.put("TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new Date()));
        kv.put("CACHEBUSTING", String.format(Locale.ROOT, "%08d", random.nextInt(100000000)));
    }

    public static void mergeAdVerification(MacroKeyValue kv, AdVerificationErrorReason reason) {
        kv.put("REASON", String.valueOf(reason.code));
    }
}
