/*
 * Adapts a two-factor agreement list to a RecyclerView, using the same layout rules as the plain
 * agreement adapter. Position 0 is a header from its own layout with no data bound to it, and each
 * later position shows items[position - 1]. Type 2 items are AgreementTwofaContent shown as
 * buttons that pass a MemberRegistFragment.AgreementType to the Listener; any other type gets the
 * header layout.
 */
package jp.co.sellalix.app.fragment.login.agreement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment;
import jp.co.sellalix.app.model.app.agreement.AgreementItem;
import jp.co.sellalix.app.model.app.agreement.AgreementTwofaContent;

/**
 * 規約一覧のアダプタ
 */
public class TwofaAgreementListAdapter extends RecyclerView.Adapter<TwofaAgreementListAdapter.BaseViewHolder> {

    private ArrayList<AgreementItem> items;
    private Listener listener;

    public TwofaAgreementListAdapter(final ArrayList<AgreementItem> items, final Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                // The header row has no data to bind, so binding it does nothing.
                break;

            case 2:
                // Subtracts one for the header: position 1 reads items.get(0). The cast relies on
                // every type 2 item being an AgreementTwofaContent.
                final AgreementTwofaContent content = (AgreementTwofaContent) items.get(position - 1);
                ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
                contentViewHolder.button.setText(content.getTitle());
                // Rebinding replaces the recycled button's listener, so a tap always reports the
                // agreement type of the item now shown.
                contentViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAgreementSelected(content.getAgreeType());
                    }
                });
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch (viewType) {
            case 2:
                return new ContentViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.agreement_list_cell_content, viewGroup, false));
        }
        // Type 0 and any type other than 2 fall through to the two-factor header layout.
        return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.agreement_list_cell_header_twofal, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty list still shows the header alone.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) return 0;
        return items.get(position - 1).getItemViewType();
    }

    //================================================================================
    // Callback
    //================================================================================

    public interface Listener {

        /**
         * 規約選択コールバック
         *
         * @param agreementTarget 規約
         */
        void onAgreementSelected(MemberRegistFragment.AgreementType agreementTarget);
    }

    //================================================================================
    // V.Holder
    //================================================================================

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(final View itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends BaseViewHolder {

        HeaderViewHolder(final View itemView) {
            super(itemView);
            TextView titleView = itemView.findViewById(R.id.headerText);
            TextView subTextView = itemView.findViewById(R.id.headerTextSub);
        }
    }

    private static class ContentViewHolder extends BaseViewHolder {
        private Button button;

        ContentViewHolder(final View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.webButton);
        }
    }
}
