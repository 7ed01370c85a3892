/*
 * Shows the campaign timeline as rows of a date and a message in the detail screen's nested list.
 * The constructor and setTimelines are package-private, so only code in this package builds and
 * fills it. The list is held by reference and must be set before the adapter is attached, since
 * getItemCount reads its size. Each date is formatted by the entry's getDateApply, and the message
 * is shown as is.
 */
package jp.co.sellalix.app.fragment.lotcampaign.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo;

public class TimelineListAdapter extends RecyclerView.Adapter<TimelineListAdapter.TimelineItemViewHolder> {

    private Context context;
    private ArrayList<LotCampaignTimeLineInfo> timelines;

    /**
     * The context is kept only for formatting dates at bind time.
     */
    TimelineListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineItemViewHolder holder, int position) {
        holder.dateText.setText(timelines.get(position).getDateApply(context));
        holder.messageText.setText(timelines.get(position).getMessage());
    }

    @Override
    public TimelineItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lotcampaign_timeline_item, parent, false);
        return new TimelineItemViewHolder(view);
    }

    void setTimelines(ArrayList<LotCampaignTimeLineInfo> list) {
        // Keeps the caller's list itself, and no change notification is sent; the owning holder
        // reattaches the adapter after calling this.
        timelines = list;
    }

    @Override
    public int getItemCount() {
        // Fails if no list has been set, so setTimelines must come first.
        return timelines.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell timeline entries apart.
        return 0;
    }

    static class TimelineItemViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView messageText;

        TimelineItemViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.dateText);
            messageText = view.findViewById(R.id.messageText);
        }
    }
}
