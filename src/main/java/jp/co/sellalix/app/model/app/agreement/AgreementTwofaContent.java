/*
 * Same row shape as AgreementContent, but it is keyed by MemberRegistFragment's AgreementType. Its
 * view type is also always VIEW_TYPE_CONTENT, so both row classes share one layout type.
 */
package jp.co.sellalix.app.model.app.agreement;

import jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 2要素認証用同意内容クラス
 */
public class AgreementTwofaContent extends AppModelBase implements AgreementItem {

    private String mTitle;
    private MemberRegistFragment.AgreementType mAgreeType;

    @Override
    public int getItemViewType() {
        return VIEW_TYPE_CONTENT;
    }

    public MemberRegistFragment.AgreementType getAgreeType() {
        return mAgreeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAgreeType(MemberRegistFragment.AgreementType mAgreeType) {
        this.mAgreeType = mAgreeType;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }
}
