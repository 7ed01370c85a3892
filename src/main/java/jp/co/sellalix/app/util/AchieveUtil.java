package jp.co.sellalix.app.util;

import android.app.Activity;

import jp.co.sellalix.app.common.SEJApplication;

/**
 * 達成画面（オーバーレイ）に関する処理.
 */
public class AchieveUtil {

    /**
     * Called when an achieve overlay has closed. SEJApplication reports achieved badges one per
     * check, so the check is run again to let the next one show.
     */
    public static void onAchievePageClosed(Activity activity) {
        if (activity == null) {
            return;
        }
        ((SEJApplication) activity.getApplication()).refreshBadges();
    }
}
