/*
 * Renders a badge's detail screen as one header row followed by one row per badge event. The
 * header shows the badge image, title, conditions, progress view and optional duration. Event rows
 * show each event's date and content. The adapter keeps two pieces of state across bindings:
 * whether the conditions text has been expanded, and the last header holder bound, which
 * updateEventTitleVisibility uses. Clicks on the "more" button and the question icon are passed to
 * the DetailListener given at construction.
 */
package jp.co.sellalix.app.fragment.myseven.badge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.badge.BadgeDetailInfo;
import jp.co.sellalix.app.model.app.badge.BadgeEventInfo;
import jp.co.sellalix.app.view.badge.BadgeDetailView;

public class BadgeDetailAdapter extends RecyclerView.Adapter<BadgeDetailAdapter.DetailViewHolder> {

    private BadgeDetailInfo detailInfo;
    private Context context;
    /**
     * Starts false and is only ever set to true, by the detail button's click. After that, every
     * rebind of the header shows the full conditions and keeps the button hidden.
     */
    private boolean conditionsExpanded;

    /**
     * Set on each header bind so updateEventTitleVisibility can change the timeline title without
     * rebinding. It stays null until the header has been bound once.
     */
    private InfoViewHolder currentInfoHolder;

    public interface DetailListener {
        void onMoreConditionsClick(String id);
        void onQuestionClick();
    } private DetailListener listener;

    public BadgeDetailAdapter(Context context, BadgeDetailInfo detailInfo, final DetailListener listener) {
        this.context = context;
        this.detailInfo = detailInfo;
        this.conditionsExpanded = false;

        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        // Counts the header row plus one row per event. For example, 3 events give 4 rows:
        // position 0 is the header and positions 1 to 3 map to event indices 0 to 2.
        return 1 + this.detailInfo.getBadgeEventInfos().size();
    }

    @Override
    public void onBindViewHolder(DetailViewHolder viewHolder, int position) {

        switch (viewHolder.getItemViewType()) {
            case 0:
                final InfoViewHolder infoViewHolder = (InfoViewHolder) viewHolder;
                currentInfoHolder = infoViewHolder;

                ImageLoader.loadInto(context, infoViewHolder.badgeImage, this.detailInfo.getImage());
                infoViewHolder.titleText.setText(this.detailInfo.getTitle());

                // Before expansion only the first-period conditions text is shown.
                if (conditionsExpanded) {
                    infoViewHolder.conditionsText.setText(this.detailInfo.getConditions());
                } else {
                    infoViewHolder.conditionsText.setText(this.detailInfo.getConditonsByFirstPeriod());
                }

                infoViewHolder.detailView.setNumerator(this.detailInfo.getNumerator());
                infoViewHolder.detailView.setDenominator(this.detailInfo.getDenominator());
                infoViewHolder.detailView.setConditions(this.detailInfo);

                boolean visible;
                // The button shows only when getConditionsSentence is neither 0 nor 1 and the text
                // is not yet expanded. For example, a value of 2 with conditionsExpanded false
                // makes it visible.
                if (this.detailInfo.getConditionsSentence() != 0
                        && this.detailInfo.getConditionsSentence() != 1
                        && !conditionsExpanded) {
                    visible = true;
                } else {
                    visible = false;
                }
                infoViewHolder.detailButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                infoViewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder is updated in place rather than rebound, and the flag is set
                        // first so later rebinds keep the expanded state. The listener is then
                        // told the badge id.
                        conditionsExpanded = true;
                        infoViewHolder.conditionsText.setText(detailInfo.getConditions());
                        infoViewHolder.detailButton.setVisibility(View.GONE);
                        listener.onMoreConditionsClick(detailInfo.getId());
                    }
                });
                infoViewHolder.questionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onQuestionClick();
                    }
                });

                infoViewHolder.durationText.setText(this.detailInfo.getDurationText());
                infoViewHolder.durationLayout.setVisibility(this.detailInfo.isDisplayDuration() ? View.VISIBLE : View.GONE);
                infoViewHolder.timelineTitle.setVisibility(this.detailInfo.hasBadgeEventInfos() ? View.VISIBLE : View.GONE);

                break;

            case 1:
                // Position is shifted by one because row 0 is the header.
                final BadgeEventInfo eventInfo = this.detailInfo.getBadgeEventInfos().get(position - 1);
                final EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
                eventViewHolder.dateText.setText(eventInfo.getDateApplay());
                eventViewHolder.contentText.setText(eventInfo.getContent());

                break;
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder holder;
        // Type 0 inflates the header layout. Every other type inflates the event layout, matching
        // getItemViewType.
        switch (viewType) {
            case 0:
                View infoView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.badge_detail_cell_info, parent, false);
                holder = new InfoViewHolder(infoView);

                break;
            default:
                View eventView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.badge_detail_cell_evant, parent, false);
                holder = new EventViewHolder(eventView);

                break;
        }
        return holder;
    }

    /**
     * Does nothing if no header has been bound yet.
     */
    public void updateEventTitleVisibility() {
        if (currentInfoHolder != null) {
            currentInfoHolder.timelineTitle.setVisibility(this.detailInfo.hasBadgeEventInfos() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0). All other positions are events (type 1).
        return position == 0 ? 0 : 1;
    }

    /**
     * Looks up the event row's two text views once, when the holder is created.
     */
    private static class EventViewHolder extends DetailViewHolder {
        private TextView dateText;
        private TextView contentText;

        EventViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.dateText);
            contentText = (TextView) itemView.findViewById(R.id.contentText);
        }
    }

    /**
     * Looks up every header widget once, when the holder is created, so binding only sets values
     * and listeners.
     */
    private static class InfoViewHolder extends DetailViewHolder {
        private TextView titleText;
        private ImageView questionIcon;
        private RelativeLayout durationLayout;
        private TextView durationText;
        private TextView conditionsText;
        private ImageView badgeImage;
        private BadgeDetailView detailView;
        private Button detailButton;
        private TextView timelineTitle;

        InfoViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            questionIcon = (ImageView) itemView.findViewById(R.id.badgeQuestion);
            durationLayout = (RelativeLayout) itemView.findViewById(R.id.durationLayout);
            durationText = (TextView) itemView.findViewById(R.id.durationText);
            conditionsText = (TextView) itemView.findViewById(R.id.achieveConditionsText);
            badgeImage = (ImageView) itemView.findViewById(R.id.badgeImage);
            detailView = (BadgeDetailView) itemView.findViewById(R.id.badgeDetailView);
            detailButton = (Button) itemView.findViewById(R.id.detailButton);
            timelineTitle  =  itemView.findViewById(R.id.title_timeline);
        }
    }

    /**
     * Shared base type so a single adapter can hold both header and event holders.
     */
    static class DetailViewHolder extends RecyclerView.ViewHolder {
        DetailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
