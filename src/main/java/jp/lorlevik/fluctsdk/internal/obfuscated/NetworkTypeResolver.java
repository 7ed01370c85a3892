/*
 * Resolves the active network's transport to a NetworkKind, or to null when offline or
 * unrecognised, with the same mapping as NetworkTypeDetector. It takes the Context on each call
 * and has no display labels. On API 23 and up it reads the NetworkCapabilities of the active
 * Network; below that it maps the connected NetworkInfo's legacy type code. Both mapping steps are
 * protected, so a subclass can replace either one.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public class NetworkTypeResolver {
    public enum NetworkKind {
        WIFI,
        CELLULAR,
        ETHERNET,
        BLUETOOTH,
    }

    public NetworkTypeResolver() {
    }

    public NetworkKind resolve(Context context) {
        // The service is cast without a check, so a result that is not a ConnectivityManager
        // throws ClassCastException here.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return null;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            return networkCapabilities == null ? null : fromCapabilities(networkCapabilities);
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A NetworkInfo that exists but is not connected counts as offline.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                return null;
            }
            return fromType(activeNetwork.getType());
        }
    }

    /**
     * Ethernet is checked before Wi-Fi, Wi-Fi before cellular, and cellular before Bluetooth; the
     * first transport present decides the result.
     */
    protected NetworkKind fromCapabilities(@NonNull NetworkCapabilities networkCapabilities) {
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NetworkKind.ETHERNET;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkKind.WIFI;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkKind.CELLULAR;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return NetworkKind.BLUETOOTH;
        }
        return null;
    }

    /**
     * Legacy type codes other than the four handled here return null.
     */
    protected NetworkKind fromType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkKind.CELLULAR;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkKind.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkKind.WIFI;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkKind.BLUETOOTH;
            default:
                return null;
        }
    }
}
