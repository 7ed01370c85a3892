// Stand-in for a part of the push SDK (push service not rebuilt here): one beacon or Wi-Fi device seen by a scan.
package jp.quavalor.popinfo.sdk.device;

public class DeviceInfo {

    private final String category;
    private final String eventValue;
    private final int rssi;

    public DeviceInfo(String category, String eventValue, int rssi) {
        this.category = category;
        this.eventValue = eventValue;
        this.rssi = rssi;
    }

    public String getCategory() {
        return category;
    }

    public String getEventValue() {
        return eventValue;
    }

    public int getRssi() {
        return rssi;
    }

    /** The whitelist rows that match this device. */
    public String getWhitelistSelection() {
        return "type = '" + category.replace("'", "''") + "'";
    }
}
