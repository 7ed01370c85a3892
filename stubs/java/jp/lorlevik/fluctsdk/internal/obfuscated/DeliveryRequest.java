// Stand-in for a part of the ad SDK (ads are not rebuilt here): asks the ad server for the ads of one slot.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.shared.MediaId;

public interface DeliveryRequest {
    AdLoadTask requestAd(Context context, MediaId mediaId, String height, String width);
}
