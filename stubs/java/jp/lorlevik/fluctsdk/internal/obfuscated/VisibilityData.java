// Stand-in for a part of the ad SDK (ads are not rebuilt here): how much of a view was seen.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class VisibilityData {

    public final float visibleRatio;
    public final int width;
    public final int height;

    public VisibilityData(float visibleRatio, int width, int height) {
        this.visibleRatio = visibleRatio;
        this.width = width;
        this.height = height;
    }
}
