// Stand-in for a part of the ad SDK (ads are not rebuilt here): the group and unit of an ad slot.
package jp.lorlevik.fluctsdk.shared;

public class MediaId {

    private final String groupId;
    private final String unitId;

    public MediaId(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUnitId() {
        return unitId;
    }
}
