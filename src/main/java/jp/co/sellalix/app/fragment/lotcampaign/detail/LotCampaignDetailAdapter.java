/*
 * Binds one campaign's detail data into a fixed four-row list: the overview, the prizes, the
 * timeline headline and one row that holds the whole timeline. Rows are keyed only by position, so
 * getItemViewType maps each position to its view type and onCreateViewHolder picks a holder class
 * from that type. The prize and timeline rows each own a nested RecyclerView, with
 * PrizeListAdapter and TimelineListAdapter created by the holders. The display mode read from
 * AppPreferences decides whether the overview shows the progress gauge or hands its image area to
 * the host through DetailListener. Both nested adapters must get their list before they are
 * attached.
 */
package jp.co.sellalix.app.fragment.lotcampaign.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.model.app.lottery.LotCampaignDetailInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignPrizeInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo;

/**
 * Adapter for the campaign detail screen. Rows are fixed by position: 0 is the overview, 1 the
 * prizes, 2 the timeline headline, and 3 the timeline row holding the whole timeline.
 */
public class LotCampaignDetailAdapter extends RecyclerView.Adapter<LotCampaignDetailAdapter.DetailViewHolder> {

    /**
     * Used both for preference lookups and for the text getters on detailInfo. It is also passed
     * to every holder so the nested adapters and layout managers can be built.
     */
    private Context context;
    private DetailListener listener;
    /**
     * The only data source; every row reads from it at bind time, so replacing it changes what
     * later binds show.
     */
    private LotCampaignDetailInfo detailInfo;

    public LotCampaignDetailAdapter(Context context, DetailListener listener, LotCampaignDetailInfo detailInfo) {
        this.context = context;
        this.listener = listener;
        this.detailInfo = detailInfo;
    }

    /**
     * Switches on the view type rather than the position, so each branch can cast the holder to
     * the class that onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {

        final int viewType = holder.getItemViewType();
        switch (viewType) {
            // 概要部
            case 0:
                final InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                infoViewHolder.titleText.setText(detailInfo.getLotCampaignName());
                infoViewHolder.explainText.setText(detailInfo.getLotCampaignExplain());

                // The preference value selects one of three overview layouts: "1", "2", or
                // anything else (including null), which shows the gauge.
                if ("1".equals(AppPreferences.getLotCampaignDetailDispMttrRep(context))) {
                    infoViewHolder.gaugeArea.setVisibility(View.GONE);
                    infoViewHolder.completedArea.setVisibility(View.GONE);
                    infoViewHolder.titleText.setBackgroundResource(R.drawable.logcampaign_title_background);
                    infoViewHolder.ethicalSeal.setVisibility(View.GONE);
                    listener.applyImageArea(infoViewHolder.imageArea, infoViewHolder.bannerImage);
                }
                else if ("2".equals(AppPreferences.getLotCampaignDetailDispMttrRep(context))) {
                    infoViewHolder.gaugeArea.setVisibility(View.GONE);
                    infoViewHolder.completedArea.setVisibility(View.GONE);
                    infoViewHolder.titleText.setBackgroundResource(R.drawable.logcampaign_title_background_ethical);
                    infoViewHolder.ethicalSeal.setVisibility(View.VISIBLE);
                    listener.applyImageArea(infoViewHolder.imageArea, infoViewHolder.bannerImage);
                }
                else {
                    // ゲージ表示
                    infoViewHolder.gaugeArea.setVisibility(View.VISIBLE);
                    infoViewHolder.gaugeNumText.setText(detailInfo.getGaugeNum());
                    infoViewHolder.realizedNumText.setText(detailInfo.getRealizedNum());
                    // Both counts must be decimal integer strings, or Integer.parseInt throws
                    // NumberFormatException. For example, realized "100" and gauge "40" give a
                    // remaining count of 60, a bar with max 100 and progress 40.
                    int realizeNumInt = Integer.parseInt(detailInfo.getRealizedNum());
                    int gaugeNumInt = Integer.parseInt(detailInfo.getGaugeNum());
                    int remainInt = realizeNumInt - gaugeNumInt;
                    String remainStr = String.valueOf(remainInt);
                    infoViewHolder.remainNumText.setText(remainStr);
                    infoViewHolder.gaugeProgress.setMax(realizeNumInt);
                    infoViewHolder.gaugeProgress.setProgress(gaugeNumInt);
                    // A remaining count of 0 or less swaps the gauge for the completed area.
                    if (remainInt <= 0) {
                        infoViewHolder.gaugeArea.setVisibility(View.GONE);
                        infoViewHolder.completedArea.setVisibility(View.VISIBLE);
                    } else {
                        infoViewHolder.gaugeArea.setVisibility(View.VISIBLE);
                        infoViewHolder.completedArea.setVisibility(View.GONE);
                    }
                }

                infoViewHolder.dateHeadlineText.setText(R.string.lotcampaign_detail_date);
                infoViewHolder.dateText.setText(detailInfo.getDateTimeText(context));
                String entryTimeText = detailInfo.getEntryTimeText(context);
                // The entry limit headline and value are hidden together when the text is null or
                // empty, or when the campaign is a reward lot type. When shown, they are made
                // visible again because a recycled holder may still have them hidden.
                if (TextUtils.isEmpty(entryTimeText)||detailInfo.isRewardLotType()) {
                    infoViewHolder.entryLimitHeadlineText.setVisibility(View.GONE);
                    infoViewHolder.entryLimitText.setVisibility(View.GONE);
                } else {
                    infoViewHolder.entryLimitHeadlineText.setVisibility(View.VISIBLE);
                    infoViewHolder.entryLimitText.setVisibility(View.VISIBLE);
                    infoViewHolder.entryLimitHeadlineText.setText(R.string.lotcampaign_detail_entry_limit);
                    infoViewHolder.entryLimitText.setText(entryTimeText);
                }
                break;
            case 1:
                // setPrizes must run before attachAdapter, because PrizeListAdapter.getItemCount
                // reads the list and would fail on null once the RecyclerView queries it.
                PrizeSectionViewHolder prizeSectionViewHolder = (PrizeSectionViewHolder) holder;
                prizeSectionViewHolder.setPrizes(detailInfo.getLotCampaignPrizeInfos());
                prizeSectionViewHolder.attachAdapter();
                if ("2".equals(AppPreferences.getLotCampaignDetailDispMttrRep(context))) {
                    prizeSectionViewHolder.ethicalImage.setVisibility(View.VISIBLE);
                    // A new listener replaces the old one on every bind. The id check forwards
                    // only clicks on the ethical description image to the host.
                    prizeSectionViewHolder.ethicalImage.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            int viewId = v.getId();
                            switch(viewId) {
                                case R.id.lotcampaign_ethical_description:
                                    listener.onEthicalDescriptionClick(v);
                                    break;
                            }
                        }
                    });
                } else {
                    prizeSectionViewHolder.ethicalImage.setVisibility(View.GONE);
                }
                break;
            case 2:
                // The headline row reuses the timeline layout and shows only its headline part,
                // filled with a fixed string.
                TimelineViewHolder headlineHolder = (TimelineViewHolder) holder;
                headlineHolder.headlineLayout.setVisibility(View.VISIBLE);
                headlineHolder.headlineText.setText(R.string.lotcampaign_detail_timeline);
                break;
            case 3:
                TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;
                // Position 3 gives the nested adapter the current timeline list and attaches it,
                // so a rebind after setDetailInfo shows the new entries.
                if (position == 3) {
                    timelineViewHolder.setTimelines(detailInfo.getLotCampaignTimeLineInfos());
                    timelineViewHolder.attachAdapter();
                } else {
                    timelineViewHolder.getAdapter().notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Types 2 and 3 both fall to the last branch and inflate the same timeline layout; binding
     * decides which part of it is used.
     */
    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (viewType == 0) {
            return new InfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lotcampaign_detail_cell_info, viewGroup, false), context);
        }
        else if (viewType == 1) {
            return new PrizeSectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lotcampaign_detail_cell_prize, viewGroup, false), context);
        }
        else {
            return new TimelineViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lotcampaign_detail_cell_timeline, viewGroup, false), context);
        }
    }

    @Override
    public int getItemCount() {

        // Example: any number of timeline entries give 4 rows (overview, prizes, headline, and one
        // row holding the whole timeline). With no entries only the overview and prizes are shown
        // and the headline is dropped. The timeline list must not be null.
        if (detailInfo.getLotCampaignTimeLineInfos().size() > 0) {
            return 4;
        }
        return 2;
    }

    /**
     * Only swaps the data reference and sends no change notification, so the caller has to notify
     * for visible rows to rebind.
     */
    public void setDetailInfo(LotCampaignDetailInfo info){
        this.detailInfo = info;
    }

    /**
     * Position maps straight to type, and anything past 2 becomes type 3. For example, position 3
     * gives type 3, the timeline row.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return 0;
        }
        else if (position == 1) {
            return 1;
        }
        else if (position == 2){
            return 2;
        }
        else {
            return 3;
        }
    }

    /**
     * Holds the overview row's views, looked up once when the holder is created.
     */
    private static class InfoViewHolder extends DetailViewHolder {

        private TextView titleText;

        private TextView explainText;

        private LinearLayout gaugeArea;

        private TextView gaugeNumText;

        private TextView realizedNumText;

        private TextView remainNumText;

        private ProgressBar gaugeProgress;

        private LinearLayout completedArea;

        private TextView dateHeadlineText;

        private TextView dateText;

        private TextView entryLimitHeadlineText;

        private TextView entryLimitText;

        private ImageView ethicalSeal;

        private LinearLayout imageArea;

        private ImageView bannerImage;

        InfoViewHolder(View v, Context context) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.lotcampaign_titleText);
            explainText = (TextView) v.findViewById(R.id.lotcampaign_explainText);

            gaugeArea = (LinearLayout) v.findViewById(R.id.gaugeArea);
            gaugeNumText = (TextView) v.findViewById(R.id.gaugeNumText);
            realizedNumText = (TextView) v.findViewById(R.id.realizeNumText);
            remainNumText = (TextView) v.findViewById(R.id.remainNumText);
            TextView gaugeExplainText = (TextView) v.findViewById(R.id.gaugeExplainText);
            gaugeProgress = (ProgressBar) v.findViewById(R.id.progress);
            FrameLayout remianArea = (FrameLayout) v.findViewById(R.id.remainArea);
            completedArea = (LinearLayout) v.findViewById(R.id.completedArea);

            LinearLayout dateHeadline = (LinearLayout) v.findViewById(R.id.lotcampaign_detail_date_headline);
            // The date and entry-limit headlines each contain a view with the id
            // detailHeadLineText, so each lookup is scoped to its own headline container to get
            // two separate TextViews.
            dateHeadlineText =(TextView) dateHeadline.findViewById(R.id.detailHeadLineText);

            dateText = (TextView) v.findViewById(R.id.lotcampaign_detail_date);

            LinearLayout entryHeadline = (LinearLayout) v.findViewById(R.id.lotcampaign_detail_entry_limit_headline);
            entryLimitHeadlineText = (TextView) entryHeadline.findViewById(R.id.detailHeadLineText);
            entryLimitText = (TextView) v.findViewById(R.id.lotcampaign_detail_entry_limit);
            ethicalSeal = (ImageView) v.findViewById(R.id.lotcampaign_ethical_seal);

            imageArea = (LinearLayout) v.findViewById(R.id.detail_image_area);
            bannerImage = (ImageView) v.findViewById(R.id.detail_image_banner);
        }
    }

     /**
      * Common base type, so the adapter can declare one holder type for rows built from three
      * different layouts.
      */
     static class DetailViewHolder extends RecyclerView.ViewHolder {

        DetailViewHolder(View v){
            super(v);
        }
    }

    /**
     * Serves both the headline row and the timeline row. Its nested adapter is created here but is
     * only attached when attachAdapter runs.
     */
    private static class TimelineViewHolder extends DetailViewHolder {

        private LinearLayout headlineLayout;

        private TextView headlineText;

        private RecyclerView timelineView;

        private TimelineListAdapter timelineAdapter;

        TimelineViewHolder(View v, Context context){
            super(v);
            headlineLayout = (LinearLayout) v.findViewById(R.id.lotcampaign_detail_timeline_headline);
            headlineText = (TextView) headlineLayout.findViewById(R.id.detailHeadLineText);

            timelineView = (RecyclerView) v.findViewById(R.id.timeline_list);
            timelineAdapter = new TimelineListAdapter(context);
            timelineView.setLayoutManager(new LinearLayoutManagerWrapper(context));
            timelineView.setHasFixedSize(true);
            // The nested list is built with a fixed size and made non-focusable, so it does not
            // take focus inside the outer list.
            timelineView.setFocusable(false);
        }

        private TimelineListAdapter getAdapter() {
            return timelineAdapter;
        }

        /**
         * Call this only after setTimelines; the nested adapter reads its list as soon as it is
         * attached.
         */
        private void attachAdapter() {
            timelineView.setAdapter(timelineAdapter);
        }

        private void setTimelines(ArrayList<LotCampaignTimeLineInfo> list) {
            timelineAdapter.setTimelines(list);
        }
    }

    /**
     * Owns the nested prize list and the ethical description image. Like the timeline holder, it
     * attaches its adapter only on request.
     */
    private static class PrizeSectionViewHolder extends DetailViewHolder {

        private LinearLayout headlineLayout;

        private TextView headlineText;

        private RecyclerView prizeList;

        private PrizeListAdapter prizeAdapter;

        private ImageView ethicalImage;

        PrizeSectionViewHolder(View v, Context context){
            super(v);
            headlineLayout = (LinearLayout) v.findViewById(R.id.lotcampaign_detail_prize_headline);
            headlineText = (TextView) headlineLayout.findViewById(R.id.detailHeadLineText);
            // The prize headline text never changes, so it is set once here instead of on every
            // bind.
            headlineText.setText(R.string.lotcampaign_detail_prize);

            prizeList = (RecyclerView) v.findViewById(R.id.prize_list);
            prizeAdapter = new PrizeListAdapter(context);
            prizeList.setLayoutManager(new LinearLayoutManagerWrapper(context));
            prizeList.setHasFixedSize(true);
            prizeList.setFocusable(false);

            ethicalImage = v.findViewById(R.id.lotcampaign_ethical_description);
        }

        private void attachAdapter() {
            prizeList.setAdapter(prizeAdapter);
        }

        private void setPrizes(ArrayList<LotCampaignPrizeInfo> list) {
            prizeAdapter.setPrizes(list);
        }
    }

    /**
     * Implemented by the host screen, which fills the overview's image area in modes "1" and "2"
     * and handles taps on the ethical description image.
     */
    public interface DetailListener {

        void onEthicalDescriptionClick(View view);

        void applyImageArea(LinearLayout linearLayout, ImageView bannerImage);
    }
}
