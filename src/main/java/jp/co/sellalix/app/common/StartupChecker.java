package jp.co.sellalix.app.common;

import android.content.Context;

/**
 * 起動時に保存データを消去するかどうかの判定.
 */
public class StartupChecker {

    /**
     * On the first run after an install, data restored from an earlier install is cleared. The
     * first-run flag stays set until the splash screen has finished its first run.
     */
    public static boolean shouldClearData(Context context) {
        return AppPrefs.isFirstExecution(context);
    }
}
