/*
 * Holds what decides which re-agreement to show and which agreement versions to record: a display
 * division, registration type, auth pattern number, and the Seven ID and personal-info versions.
 * getAgreeForType turns the pattern number and division into an AgreeForType, and
 * setReAgreementVersion uses that result to copy versions out of a MemberInfo. The object is
 * Parcelable and is saved to and restored from a Bundle or an Intent's extras under one key.
 * setAgreementDispDivision wipes every field first, so the division must be set before anything
 * else.
 */
package jp.co.sellalix.app.model.app.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;

/**
 * Re-agreement version entity.
 */
public class ReAgreeVersion implements Parcelable {

    /**
     * CREATOR rebuilds instances through the Parcel constructor, which reads the five strings back
     * in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ReAgreeVersion> CREATOR = new Creator<ReAgreeVersion>() {
        @Override
        public ReAgreeVersion createFromParcel(Parcel source) {
            return new ReAgreeVersion(source);
        }

        @Override
        public ReAgreeVersion[] newArray(int size) {
            return new ReAgreeVersion[size];
        }
    };

    /**
     * The single key that saveInfo writes and getSavedInfo reads, for both the Bundle and the
     * Intent variants.
     */
    private static final String KEY_REAGREE_VERSION = "KeyReAgreeVersion";

    // 同意情報表示区分
    private String mAgreementDispDivision;
    // 会員登録種別
    private String mMemberRegistrationType;
    // 会員認証パターン番号
    private String mMemberAuthPatternNo;
    // セブンIDバージョン
    private String mSevenIdVersion;
    // 個人情報バージョン
    private String mSEJVersion;

    /**
     * A new instance starts with every field null, so getAgreeForType returns null until a pattern
     * or division is set.
     */
    public ReAgreeVersion() {
        clearInfo();
    }

    /**
     * The read order must match writeToParcel field for field. Swapping any two reads shifts
     * values into the wrong fields.
     */
    public ReAgreeVersion(Parcel in) {
        mAgreementDispDivision = in.readString();
        mMemberRegistrationType = in.readString();
        mMemberAuthPatternNo = in.readString();
        mSevenIdVersion = in.readString();
        mSEJVersion = in.readString();
    }

    /**
     * Get info object from a bundle if exists.
     *
     * @param savedInstanceState A bundle to get.
     * @return the info object in the bundle. If the info not exist, get a new info object with default values.
     */
    public static ReAgreeVersion getSavedInfo(Bundle savedInstanceState) {
        // A null bundle or a missing key gives a fresh empty object, so callers receive an
        // instance rather than null in those cases.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_REAGREE_VERSION)) {
            return savedInstanceState.getParcelable(KEY_REAGREE_VERSION);
        }
        return new ReAgreeVersion();
    }

    /**
     * Get the type of AgreeFor.
     *
     * @return The type of AgreeFor.
     */
    public AgreementFragment.AgreeForType getAgreeForType() {
        // The pattern "AS" is checked before the division, so pattern "AS" with division "2" still
        // yields APP_STOP.
        if ("AS".equals(mMemberAuthPatternNo)) {
            return AgreementFragment.AgreeForType.APP_STOP;
        }
        // With any pattern other than "AS", an empty or null division gives null, as does any
        // division other than "1", "2" or "3".
        if (TextUtils.isEmpty(mAgreementDispDivision)) {
            return null;
        }
        if (mAgreementDispDivision.equals("1")) {
            // セブンIDのみ再同意
            return AgreementFragment.AgreeForType.RE_AGREE_SEVEN_ID_ONLY;
        } else if (mAgreementDispDivision.equals("2")) {
            // 個人情報のみ再同意
            return AgreementFragment.AgreeForType.RE_AGREE_SEJ_ONLY;
        } else if (mAgreementDispDivision.equals("3")) {
            // セブンIDと個人情報と再同意
            return AgreementFragment.AgreeForType.RE_AGREE_SEVEN_ID_AND_SEJ;
        }
        return null;
    }


    public String getMemberAuthPatternNo() {
        return mMemberAuthPatternNo;
    }

    public String getMemberRegistrationType() {
        return mMemberRegistrationType;
    }

    public String getSEJVersion() {
        return mSEJVersion;
    }

    public String getSevenIdVersion() {
        return mSevenIdVersion;
    }

    /**
     * 個人情報だけ再同意か否か
     *
     * @return true 個人情報だけ再同意の場合
     */
    public boolean isReagreeSejOnly() {
        // Calls equals on the constant, so a null division gives false instead of throwing.
        return "2".equals(this.mAgreementDispDivision);
    }

    /**
     * Save the current info object to a bundle.
     *
     * @param outState A bundle to save the info object.
     */
    public void saveInfo(Bundle outState) {
        // A null bundle is ignored, so nothing is saved.
        if (outState == null) {
            return;
        }
        outState.putParcelable(KEY_REAGREE_VERSION, this);
    }

    private void clearInfo() {
        mAgreementDispDivision = null;
        mMemberRegistrationType = null;
        mMemberAuthPatternNo = null;
        mSevenIdVersion = null;
        mSEJVersion = null;
    }

    public void setAgreementDispDivision(String dispDivision) {
        // Clears every field before storing the division, which discards any pattern, registration
        // type or versions set earlier. Call this first, then the other setters.
        clearInfo();
        this.mAgreementDispDivision = dispDivision;
    }

    public void setMemberAuthPatternNo(String authPatternNo) {
        this.mMemberAuthPatternNo = authPatternNo;
    }

    public void setMemberRegistrationType(String memberRegistrationType) {
        this.mMemberRegistrationType = memberRegistrationType;
    }

    /**
     * Set Re-agreement version to this object.
     *
     * @param memberInfo The member info object.
     */
    public void setReAgreementVersion(@NonNull MemberInfo memberInfo) {
        // Nothing is copied when getAgreeForType returns null, for example when the division is
        // empty and the pattern is not "AS".
        AgreementFragment.AgreeForType agreeForType = getAgreeForType();
        if (agreeForType == null) {
            return;
        }
        switch (agreeForType) {
            case APP_STOP:
            case RE_AGREE_SEVEN_ID_AND_SEJ:
                // Only APP_STOP can reach this check with division "2", because
                // RE_AGREE_SEVEN_ID_AND_SEJ needs division "3". So pattern "AS" with division "2"
                // copies only the personal-info version, while with any other division it copies
                // both versions.
                if (!isReagreeSejOnly()) {
                    mSevenIdVersion = memberInfo.sevenIdAgreementVer;
                }
                mSEJVersion = memberInfo.sejAgreementVer;
                break;
            case RE_AGREE_SEJ_ONLY:
                mSEJVersion = memberInfo.sejAgreementVer;
                break;
            case RE_AGREE_SEVEN_ID_ONLY:
                mSevenIdVersion = memberInfo.sevenIdAgreementVer;
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAgreementDispDivision);
        dest.writeString(mMemberRegistrationType);
        dest.writeString(mMemberAuthPatternNo);
        dest.writeString(mSevenIdVersion);
        dest.writeString(mSEJVersion);
    }

    /**
     * Stores this object as an Intent extra under the same key. getSavedInfo(Intent) reads it back
     * through the extras bundle.
     */
    public void saveInfo(Intent outState) {
        if (outState == null) {
            return;
        }
        outState.putExtra(KEY_REAGREE_VERSION, this);
    }

    public static ReAgreeVersion getSavedInfo(Intent savedInstanceState) {
        if (savedInstanceState != null) {
            // getExtras returns null when the Intent has no extras, and the Bundle overload then
            // yields a fresh empty object.
            return getSavedInfo(savedInstanceState.getExtras());
        }
        return new ReAgreeVersion();
    }
}
