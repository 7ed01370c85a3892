// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the area an area check found.
package jp.tordatra.brarilix.model;

public class BrariLixResult {

    private final String areaCode;
    private final String groupCode;
    private boolean specialGroup;

    public BrariLixResult(String areaCode, String groupCode) {
        this.areaCode = areaCode;
        this.groupCode = groupCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setSpecialGroup(boolean specialGroup) {
        this.specialGroup = specialGroup;
    }
}
