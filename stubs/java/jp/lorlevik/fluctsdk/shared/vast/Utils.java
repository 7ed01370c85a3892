// Stand-in for a part of the ad SDK (ads are not rebuilt here): VAST numbers, times and URLs.
package jp.lorlevik.fluctsdk.shared.vast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public final class Utils {

    public static Float tryParseFloat(String value) {
        try {
            return value != null ? Float.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds, or null. */
    public static Integer parseTime(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.trim().split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            return (Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60) * 1000
                    + Math.round(Float.parseFloat(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Milliseconds as "HH:MM:SS.mmm". */
    public static String toTimeString(int millis) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
