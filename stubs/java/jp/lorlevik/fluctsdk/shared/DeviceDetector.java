// Stand-in for a part of the ad SDK (ads are not rebuilt here): tells whether the device is a
// Pixel phone, whose video playback the SDK draws on a texture view.
package jp.lorlevik.fluctsdk.shared;

import android.os.Build;

public class DeviceDetector {

    public boolean isPixelDevice() {
        return "Google".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("Pixel");
    }
}
