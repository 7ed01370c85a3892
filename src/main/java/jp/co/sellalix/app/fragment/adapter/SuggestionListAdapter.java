/*
 * Shows each SuggestionItem's name as one tappable row in a RecyclerView. onCreateViewHolder
 * inflates the suggestion layout, onBindViewHolder writes the name for a position, and a tap
 * reports that position to the SuggestionActionListener. Positions map one-to-one onto the
 * suggestions list, because there is no header or loading row.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.product.SuggestionItem;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.SuggestionViewHolder> {

    private SuggestionActionListener listener;
    /**
     * Held by reference; getItemCount reads its size directly, so it must be non-null before the
     * adapter is attached.
     */
    private ArrayList<SuggestionItem> suggestions;

    public interface SuggestionActionListener {
        void onSuggestionClick(int i);
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView suggestionText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            suggestionText = itemView.findViewById(R.id.suggestionTextView);

            itemView.setOnClickListener(this);
        }

        public TextView getSuggestionText() {
            return suggestionText;
        }

        @Override
        public void onClick(View view) {
            Logger.logInfo("onClick");
            // The adapter position is passed unchanged, because it equals the index into
            // suggestions.
            listener.onSuggestionClick(getAdapterPosition());
        }
    }

    public SuggestionListAdapter(Context context, SuggestionActionListener listener, ArrayList<SuggestionItem> suggestions){
        this.listener = listener;
        this.suggestions = suggestions;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        SuggestionItem suggestion = suggestions.get(position);

        holder.getSuggestionText().setText(suggestion.getName());
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_suggestion, parent, false);
        return new SuggestionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Unlike StoreListAdapter, a null list is not treated as empty here.
        return suggestions.size();
    }
}
