// Stand-in for a part of the ad SDK (ads are not rebuilt here): where downloaded ad videos are kept.
package jp.lorlevik.fluctsdk.shared.io;

import android.content.Context;

import java.io.File;

public class CacheService {

    private final File directory;

    public CacheService(Context context) {
        this.directory = new File(context.getCacheDir(), "lorlevik_videos");
    }

    public File getDirectory() {
        return directory;
    }
}
