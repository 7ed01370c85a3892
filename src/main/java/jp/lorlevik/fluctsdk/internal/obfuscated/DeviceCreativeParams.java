/*
 * Parses ad parameters for adapters whose settings depend on the device. parseParams copies every
 * entry of the creative's "data" object as a string. It then adds "use_texture_view", set from the
 * injected DeviceDetector's Pixel check. The nested Pangle rewarded provider binds this logic to
 * its adapter class name, and its no-argument constructor creates its own DeviceDetector.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.DeviceDetector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceCreativeParams implements NetworkParamsProvider {
    @NonNull
    private final DeviceDetector deviceDetector;

    protected DeviceCreativeParams(@NonNull DeviceDetector deviceDetector) {
        this.deviceDetector = deviceDetector;
    }

    /**
     * Asks the detector each time params are parsed; the result is not cached.
     */
    private boolean isPixelDevice() {
        return deviceDetector.isPixelDevice();
    }

    @NonNull
    @Override
    public Map<String, String> parseParams(@NonNull JSONObject json) throws JSONException {
        final Map<String, String> creativeParams = new HashMap<>();

        final Iterator<String> iterator = json.getJSONObject("data").keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            creativeParams.put(key, json.getJSONObject("data").getString(key));
        }

        // Written after the data loop, so a "use_texture_view" key sent in "data" is replaced. The
        // value is the text "true" or "false".
        creativeParams.put("use_texture_view", Boolean.toString(isPixelDevice()));
        return creativeParams;
    }

    /**
     * Used for creatives whose class name equals Pangle's rewarded-video adapter name. The second
     * constructor lets a detector be supplied, for example a stub.
     */
    public static class PangleRewardedParams extends DeviceCreativeParams {
        public PangleRewardedParams() {
            this(new DeviceDetector());
        }

        public PangleRewardedParams(@NonNull DeviceDetector deviceDetector) {
            super(deviceDetector);
        }

        @NonNull
        @Override
        public String getAdapterClassName() {
            return AdNetwork.PANGLE.getRewardedVideoClassName();
        }
    }
}
