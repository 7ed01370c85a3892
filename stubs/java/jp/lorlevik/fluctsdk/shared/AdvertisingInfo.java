// Stand-in for a part of the ad SDK (ads are not rebuilt here): the advertising id and its limit-ad-tracking flag.
package jp.lorlevik.fluctsdk.shared;

public class AdvertisingInfo {

    private final String advertisingId;
    private final boolean lmt;

    public AdvertisingInfo(String advertisingId, boolean lmt) {
        this.advertisingId = advertisingId;
        this.lmt = lmt;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean isLmt() {
        return lmt;
    }
}
