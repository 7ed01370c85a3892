// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): receives the area code its area check finds.
package jp.brarilix.library;

public interface AreaSelectListener {
    void onAreaSelected(String areaCode);
}
