/*
 * Keeps a launch count since the LordaNia info was updated and a flag for whether its balloon
 * should show; both are set by callers, and the class never compares the count with
 * SHOULD_SHOW_LAUNCH_NUM itself.
 */
package jp.co.sellalix.app.model.app.member;

/**
 * セブンペイアピール情報を保持するモデル
 */
public class LordaNiaAppealInfo {

    /**
     * バルーンの表示間隔（アプリ起動数）
     */
    public static final int SHOULD_SHOW_LAUNCH_NUM = 2;

    /**
     * セブンペイ情報更新後からのアプリ起動数
     */
    private int mLaunchCntFromLordaNiaUpdate;

    /**
     * バルーンを表示すべきか
     */
    private boolean mShouldShowLordaNiaBalloon;

    /**
     * The flag starts true, so a new instance asks for the balloon until a caller clears it; the
     * count starts at 0.
     */
    public LordaNiaAppealInfo() {
        mShouldShowLordaNiaBalloon = true;
    }

    public int getLaunchCntFromLordaNiaUpdate() {
        return mLaunchCntFromLordaNiaUpdate;
    }

    public void setLaunchCntFromLordaNiaUpdate(int launchCntFromLordaNiaUpdate) {
        this.mLaunchCntFromLordaNiaUpdate = launchCntFromLordaNiaUpdate;
    }

    public void setShouldShowLordaNiaBalloon(boolean flag) {
        this.mShouldShowLordaNiaBalloon = flag;
    }

    public boolean shouldShowLordaNiaBalloon() {
        return this.mShouldShowLordaNiaBalloon;
    }

}
