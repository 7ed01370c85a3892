/*
 * Plain holder for a mile count, the current stage label, the miles needed for the next stage and
 * the next stage label. It does no computation and holds only what callers set.
 */
package jp.co.sellalix.app.model.app.member;

import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 多段階ポイント情報
 */
public class SevenMileInfo extends AppModelBase {

    private int mMile;
    private CharSequence mCurrentStage;
    private int mNextAchieveMile;
    private CharSequence mNextStage;

    public int getMile() {
        return mMile;
    }


    public int getNextAchieveMile() {
        return mNextAchieveMile;
    }

    public void setMile(int mile) {
        this.mMile = mile;
    }

    /**
     * Accepts a String but stores it as a CharSequence, whereas setCurrentStage accepts any
     * CharSequence.
     */
    public void setNextStage(String nextStage) {
        this.mNextStage = nextStage;
    }


    public CharSequence getCurrentStage() {
        return mCurrentStage;
    }


    public CharSequence getNextStage() {
        return mNextStage;
    }


    public void setCurrentStage(CharSequence currentStage) {
        this.mCurrentStage = currentStage;
    }


    public void setNextAchieveMile(int nextAchiveMile) {
        this.mNextAchieveMile = nextAchiveMile;
    }
}
