/*
 * Reports the transport of the device's active network as one of four NetworkType values, or null
 * when there is no active network or its transport is not recognised. The constructor fetches the
 * ConnectivityManager once. On API 23 and up, getNetworkType reads the capabilities of the active
 * Network; below that it maps the legacy NetworkInfo type code. NetworkType.toDisplayName turns a
 * result into a label, and gives an empty string for null.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public class NetworkTypeDetector {

    public enum NetworkType {
        ETHERNET("ETHERNET"),
        WIFI("WIFI"),
        /**
         * CELLULAR is labelled "MOBILE", not with its constant name.
         */
        CELLULAR("MOBILE"),
        BLUETOOTH("BLUETOOTH");

        private final String displayName;

        NetworkType(@NonNull String displayName) {
            this.displayName = displayName;
        }

        @NonNull
        public static String toDisplayName(NetworkType networkType) {
            return networkType == null ? "" : networkType.displayName;
        }
    }

    private final ConnectivityManager connectivityManager;

    public NetworkTypeDetector(@NonNull Context context) {
        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A context that yields no ConnectivityManager, including one that yields null, fails
        // construction here instead of on each later query.
        if (!(connectivityService instanceof ConnectivityManager)) {
            throw new IllegalStateException("Cannot resolve ConnectivityManager.");
        }
        connectivityManager = (ConnectivityManager) connectivityService;
    }

    public NetworkType getNetworkType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            // No active network returns null, the same value as an unrecognised transport, so
            // callers cannot tell offline from unknown.
            if (network == null) {
                return null;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            return networkCapabilities == null ? null : typeFromCapabilities(networkCapabilities);
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Below API 23, an active network that is not connected also yields null.
            return activeNetwork == null || !activeNetwork.isConnected() ? null : typeFromNetworkType(activeNetwork.getType());
        }
    }

    private NetworkType typeFromCapabilities(@NonNull NetworkCapabilities networkCapabilities) {
        // The checks run in a fixed order and the first transport found decides: a network
        // reporting both Ethernet and Wi-Fi counts as ETHERNET, and Wi-Fi beats cellular.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkType.ETHERNET;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkType.BLUETOOTH;
        }
        return null;
    }

    /**
     * Converts a legacy ConnectivityManager.TYPE_* code; any other code, such as TYPE_VPN, returns
     * null.
     */
    public NetworkType typeFromNetworkType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.CELLULAR;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            default:
                return null;
        }
    }
}
