/*
 * Lists lot targets under one header row, and tapping a target row reports that target to
 * TargetClickListener. Position 0 is always the header, and each later position maps to targets at
 * position minus one. The ViewType ids tie getItemViewType to onCreateViewHolder, so each row gets
 * its own layout. Target rows show an optional entry-time block, the name, and an image loaded by
 * target id.
 */
package jp.co.sellalix.app.fragment.lotcampaign.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;
import app.api.AppCenterApiRequest;

public class LotTargetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null after construction, because the constructor replaces a null list with an empty
     * one.
     */
    public ArrayList<LotTargetInfo> targets;

    private Context context;

    private TargetClickListener listener;

    /**
     * Only the first title is shown, in the header. This list must be non-null because
     * onBindViewHolder calls isEmpty on it.
     */
    private ArrayList<String> titles;

    public LotTargetListAdapter(Context context, TargetClickListener listener, ArrayList<LotTargetInfo> list, ArrayList<String> titles) {
        this.context = context;
        this.listener = listener;
        this.targets = list == null ? new ArrayList<>() : list;
        this.titles = titles;
    }

    /**
     * The ids returned by getItemViewType; onCreateViewHolder compares against the same ids, so
     * both must stay in step.
     */
    private enum ViewType {
        /**
         * ヘッダー
         */
        TOTAL(0),

        /**
         * キャンペーン
         */
        LOT_TARGET_CAMPAIGN(1);

        /**
         * typeId
         */
        private final int typeId;

        /**
         * constructor
         *
         * @param typeId int
         */
        ViewType(int typeId) {
            this.typeId = typeId;
        }

        /**
         * @return typeId
         */
        public int getId() {
            return typeId;
        }
    }

    @Override
    public int getItemCount() {
        // The header is added only when there are targets. For example, 3 targets give 4 rows, and
        // 0 targets give 0 rows, so the header is hidden too.
        int targetsCount = (targets.isEmpty()) ? 0 : targets.size();
        targetsCount += (targetsCount == 0) ? 0 : 1;
        return targetsCount;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.TOTAL.getId() : ViewType.LOT_TARGET_CAMPAIGN.getId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (position == 0) {
            final TotalViewHolder totalViewHolder = (TotalViewHolder) holder;
            // With no titles the header is bound without new text, so a recycled header keeps
            // whatever text it showed before.
            if (!titles.isEmpty()) {
                totalViewHolder.totalText.setText(titles.get(0));
            }

            return;
        }

        final LotTargetInfo target = targets.get(position - 1);

        final TargetViewHolder targetViewHolder = (TargetViewHolder) holder;

        if(target.getEntryTimeText(context) == null || target.getEntryTimeText(context).isEmpty()){
            // INVISIBLE rather than GONE keeps the time block's space, so rows with and without an
            // entry time keep the same layout.
            targetViewHolder.timeLayout.setVisibility(View.INVISIBLE);
        } else {
            targetViewHolder.timeLayout.setVisibility(View.VISIBLE);
            targetViewHolder.yearText.setText(target.getEntryTimeYear(context));
            final String entry_time_month_and_day = target.getEntryTimeMonthAndDay(context) + context.getString(R.string.lotcampaign_list_entry_time_to);
            Spannable entry_time_date = new SpannableString(entry_time_month_and_day);
            // Characters 5 to 6 (the end index 7 is exclusive) are drawn at 10.5dp. The combined
            // string must be at least 7 characters long, or setSpan throws.
            entry_time_date.setSpan(new AbsoluteSizeSpan(dpToPx(context, 10.5)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            targetViewHolder.dateText.setText(entry_time_date);
        }

        targetViewHolder.nameText.setText(target.getName());

        ImageLoader.loadImageWithType(context, targetViewHolder.imageView, AppCenterApiRequest.getGokoichiImageUrl(context, target.getId()), true, ImageLoader.ImageType.LotTarget);

        targetViewHolder.joinButtonArea.setVisibility(View.VISIBLE);

        // The listener captures this row's target, so a tap reports the item bound at that time
        // even after the row is recycled.
        targetViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTargetClick(target);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ViewType.TOTAL.getId()) {
            View view = inflater.inflate(R.layout.lot_target_campaign_total_cell, parent, false);
            return new TotalViewHolder(view);
        }

        View view = inflater.inflate(R.layout.lot_target_list_cell, parent, false);
        return new TargetViewHolder(view);
    }

    static class TargetViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView imageView;
        LinearLayout timeLayout;
        TextView dateText;
        TextView yearText;
        View itemView;
        View joinButtonArea;

        TargetViewHolder(View view) {
            super(view);
            itemView = view;
            itemView.findViewById(R.id.cellLayout);
            nameText = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.imageView);
            timeLayout = itemView.findViewById(R.id.time);
            ImageView timeIcon = itemView.findViewById(R.id.timeIcon);
            dateText = itemView.findViewById(R.id.date);
            yearText = itemView.findViewById(R.id.dateYear);
            joinButtonArea = itemView.findViewById(R.id.campaignJoinButtonArea);
            ImageView campaignJoinButton = itemView.findViewById(R.id.campaignJoinButton);
        }
    }

    static class TotalViewHolder extends RecyclerView.ViewHolder {
        TextView totalText;

        TotalViewHolder(View view) {
            super(view);
            totalText = view.findViewById(R.id.totalText);
        }
    }

    public interface TargetClickListener {
        void onTargetClick(LotTargetInfo target);
    }

    /**
     * Scales by screen density and truncates toward zero. For example, 10.5dp at density 2.0 gives
     * 21px, and at density 1.5 it gives 15.75, stored as 15.
     */
    public int dpToPx(Context context, double dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().density));
    }
}
