/*
 * Adapts an agreement list to a RecyclerView. Position 0 is always a header showing a title and an
 * optional subtext. Each later position shows items[position - 1], whose own getItemViewType picks
 * the cell. Type 2 items are AgreementContent shown as buttons that pass their agreement target to
 * the Listener; any other type gets a header layout. The header text is read at bind time, so the
 * setters must run before binding or be followed by a data refresh.
 */
package jp.co.sellalix.app.fragment.login.agreement;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.model.app.agreement.AgreementContent;
import jp.co.sellalix.app.model.app.agreement.AgreementItem;

/**
 * 規約一覧のアダプタ
 */
public class AgreementListAdapter extends RecyclerView.Adapter<AgreementListAdapter.BaseViewHolder> {

    /**
     * The list is held by reference, not copied. Its index is always the adapter position minus
     * one because of the header row.
     */
    private ArrayList<AgreementItem> items;
    private Listener listener;
    private String headerTitle;
    /**
     * Null by default, so the header subtext stays hidden until setHeaderSubText supplies
     * non-empty text.
     */
    private String headerSubText = null;

    public AgreementListAdapter(final ArrayList<AgreementItem> items, final Listener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
                headerViewHolder.titleView.setText(headerTitle);
                // Null or empty text hides the subtext. Otherwise the view is set to VISIBLE
                // explicitly, because a recycled header may have been hidden by an earlier bind.
                if (TextUtils.isEmpty(headerSubText)) {
                    headerViewHolder.subTextView.setVisibility(View.GONE);
                } else {
                    headerViewHolder.subTextView.setText(headerSubText);
                    headerViewHolder.subTextView.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                // Subtracts one for the header: position 3 reads items.get(2). The cast relies on
                // every type 2 item being an AgreementContent.
                final AgreementContent content = (AgreementContent) items.get(position - 1);
                ContentViewHolder contentViewHolder = (ContentViewHolder) viewHolder;
                contentViewHolder.button.setText(content.getTitle());
                // A new click listener is set on each bind, replacing the one on the recycled
                // button, so a tap always reports the item currently bound.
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
        // Type 0 and any type other than 2 fall through to the header layout.
        return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.agreement_list_cell_header, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty list still yields a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0) return 0;
        // Each item decides its own row type; type 2 is the only one bound with content.
        return items.get(position - 1).getItemViewType();
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setHeaderSubText(String headerSubText) {
        this.headerSubText = headerSubText;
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
        void onAgreementSelected(AgreementFragment.AgreementTarget agreementTarget);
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
        private TextView titleView;
        private TextView subTextView;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.headerText);
            subTextView = itemView.findViewById(R.id.headerTextSub);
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
