// Stand-in for a part of the ad SDK (ads are not rebuilt here): picks the MP4 media file whose width is
// nearest the screen's.
package jp.lorlevik.fluctsdk.shared.vast.utils;

import android.content.Context;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

public class VastMediaFileSelector {

    private final int screenWidth;

    public VastMediaFileSelector(Context context) {
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public VastMediaFile select(List<VastMediaFile> mediaFiles) {
        VastMediaFile selected = null;
        for (VastMediaFile mediaFile : mediaFiles) {
            if ("video/mp4".equals(mediaFile.type)
                    && (selected == null || Math.abs(mediaFile.width - screenWidth) < Math.abs(selected.width - screenWidth))) {
                selected = mediaFile;
            }
        }
        return selected;
    }
}
