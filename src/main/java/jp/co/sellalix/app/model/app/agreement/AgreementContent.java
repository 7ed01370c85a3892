/*
 * A row for the agreement list that always reports VIEW_TYPE_CONTENT, so an adapter can pick the
 * content layout for it. It carries a title and the AgreementFragment target that the row stands
 * for.
 */
package jp.co.sellalix.app.model.app.agreement;

import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.model.app.AppModelBase;

/**
 * 同意内容の情報
 */
public class AgreementContent extends AppModelBase implements AgreementItem {

    private String mTitle;
    private AgreementFragment.AgreementTarget mAgreeType;

    @Override
    public int getItemViewType() {
        return VIEW_TYPE_CONTENT;
    }

    public AgreementFragment.AgreementTarget getAgreeType() {
        return mAgreeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAgreeType(AgreementFragment.AgreementTarget mAgreeType) {
        this.mAgreeType = mAgreeType;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }
}
