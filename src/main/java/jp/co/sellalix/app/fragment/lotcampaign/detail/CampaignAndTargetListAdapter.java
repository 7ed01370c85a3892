/*
 * Builds one RecyclerView list with up to two sections: lot targets under a title row with a
 * count, then a show-all button, and campaigns after a partition and a second title. getItemCount
 * recomputes displayMode and the section boundary positions from the two lists each time it is
 * called. getItemViewType and onBindViewHolder read that state, so both depend on getItemCount
 * having run after the lists last changed. onCreateViewHolder maps each ViewType id to a layout
 * and holder, and onBindViewHolder picks what to bind by comparing the position with those
 * boundaries. Campaign rows come from the lists filled by splitCampaigns, and taps are passed to
 * the LotTargetCampaignListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppCenterApiRequest;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.model.app.lottery.LotCampaignInfo;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;

public class CampaignAndTargetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null after construction, because the constructor swaps null arguments for empty lists;
     * getItemCount reads the sizes of both lists on every call.
     */
    public ArrayList<LotCampaignInfo> campaigns;
    public ArrayList<LotTargetInfo> lotTargets;
    private LotTargetCampaignListener listener;
    private Context context;
    /**
     * Only element 0 is read, as the count text of the lot target title row; when the list is
     * empty, that row hides its count views.
     */
    private ArrayList<String> countTexts;
    /**
     * Filled only by splitCampaigns; onBindViewHolder serves every campaign in
     * repNecessaryCampaigns before any in regularCampaigns.
     */
    private ArrayList<LotCampaignInfo> regularCampaigns;
    private ArrayList<LotCampaignInfo> repNecessaryCampaigns;

    /**
     * Boundary positions, recomputed by updateSectionPositions on each getItemCount call; a
     * section that is absent keeps 0 here.
     */
    public int lotTargetTitlePosition = 0;
    public int showAllButtonPosition = 0;
    public int partitionPosition = 0;
    public int campaignTitlePosition = 0;

    public CampaignAndTargetListAdapter(Context context,
                                        LotTargetCampaignListener listener,
                                        ArrayList<LotCampaignInfo> campaigns,
                                        ArrayList<LotTargetInfo> lotTargets,
                                        ArrayList<String> counts) {
        this.context = context;
        this.listener = listener;
        this.campaigns = campaigns != null ? campaigns : new ArrayList<LotCampaignInfo>();
        this.lotTargets = lotTargets != null ? lotTargets : new ArrayList<LotTargetInfo>();
        this.countTexts = counts;
        this.regularCampaigns = new ArrayList<>();
        this.repNecessaryCampaigns = new ArrayList<>();
    }

    /**
     * With 3 targets and 2 campaigns, the show-all button is at 4, the partition at 5, the
     * campaign title at 6 and the campaigns at 7 and 8. With campaigns only, the partition is at 1
     * and the title at 2. With targets only, campaignTitlePosition stays 0. Position 0 still binds
     * as the title, because onBindViewHolder tests lotTargetTitlePosition first.
     */
    private void updateSectionPositions() {
        lotTargetTitlePosition = 0;
        showAllButtonPosition = 0;
        partitionPosition = 0;
        campaignTitlePosition = 0;

        if (!lotTargets.isEmpty() && !campaigns.isEmpty()) {
            // セクションがゼロから始まるので1加算
            showAllButtonPosition = lotTargets.size() + 1;
            partitionPosition = showAllButtonPosition + 1;
            campaignTitlePosition = partitionPosition + 1;

        } else if (lotTargets.isEmpty() && !campaigns.isEmpty()){
            partitionPosition = 1;
            campaignTitlePosition = 2;

        } else if (!lotTargets.isEmpty() && campaigns.isEmpty()) {
            showAllButtonPosition = lotTargets.size() + 1;
            partitionPosition = showAllButtonPosition + 1;
        }
    }

    /**
     * Which sections the list shows; set by updateDisplayMode from the emptiness of campaigns and
     * lotTargets.
     */
    public enum DisplayMode {
        ALL, ONLY_LOT_TARGET, ONLY_LOT_CAMPAIGN, NONE
    }

    public interface LotTargetCampaignListener {
        void onShowAllClicked();
        void onCampaignClicked(LotCampaignInfo campaign);
        void onTargetClicked(LotTargetInfo target);
    }

    /**
     * These ids are returned by getItemViewType and matched again in onCreateViewHolder, so any
     * change to an id must keep both sides in step.
     */
    private enum ViewType {
        LOT_TARGET_CAMPAIGN_TITLE(0),
        LOT_TARGET_CAMPAIGN(1),
        LOT_TARGET_CAMPAIGN_ALL_SHOW_BTN(2),
        PARTITION(3),
        LOT_CAMPAIGN_TITLE(4),
        LOT_CAMPAIGN(5);

        private final int id;

        ViewType(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * The product is truncated, not rounded: 10.5 dp at density 1.5 gives 15.75, which becomes 15
     * px.
     */
    public int dpToPx(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Splits campaigns in their original order. With values "2", null and "1", the first and third
     * go to repNecessaryCampaigns and the second to regularCampaigns. onBindViewHolder indexes
     * only these two lists, and their sizes add up to campaigns.size(). So this must run after
     * campaigns changes and before campaign rows are bound.
     */
    public void splitCampaigns() {

        regularCampaigns = new ArrayList<>();
        repNecessaryCampaigns = new ArrayList<>();
        ArrayList<LotCampaignInfo> newNegaCampaigns = new ArrayList<>();

        // The two lists are reset above before this check, so a null campaigns field leaves both
        // of them empty.
        if (campaigns == null) {
            return;
        }

        for (LotCampaignInfo campaign : campaigns) {
            if ("1".equals(campaign.getDispMttrRepNecessity())) {
                newNegaCampaigns.add(campaign);
            } else if ("2".equals(campaign.getDispMttrRepNecessity())) {
                newNegaCampaigns.add(campaign);
            } else {
                //それ以外は通常キャンペーン
                regularCampaigns.add(campaign);
            }
        }

        repNecessaryCampaigns.addAll(newNegaCampaigns);
    }

    public DisplayMode displayMode;

    /**
     * Each combination of empty and non-empty lists maps to one mode; both lists empty gives NONE,
     * which yields zero rows.
     */
    private void updateDisplayMode() {
        if (campaigns.isEmpty() && lotTargets.isEmpty()) {
            displayMode = DisplayMode.NONE;

        } else if (campaigns.isEmpty() && !lotTargets.isEmpty()) {
            displayMode = DisplayMode.ONLY_LOT_TARGET;

        } else if (!campaigns.isEmpty() && lotTargets.isEmpty()) {
            displayMode = DisplayMode.ONLY_LOT_CAMPAIGN;

        } else {
            displayMode = DisplayMode.ALL;
        }
    }

    /**
     * ALL counts the title, the targets, the button, the partition, the campaign title and the
     * campaigns: 3 targets and 2 campaigns give 3 + 3 + 1 + 2 = 9 rows, at positions 0 to 8. This
     * call is also where displayMode and the section positions are brought up to date.
     */
    @Override
    public int getItemCount() {

        updateDisplayMode();

        // セクション情報の更新
        updateSectionPositions();

        switch (displayMode) {
            case ALL:
                return 3 + lotTargets.size() + 1 + campaigns.size();

            case ONLY_LOT_TARGET:
                return 1 + lotTargets.size() + 1;

            case ONLY_LOT_CAMPAIGN:
                // The three leading rows are the first title, the partition and the campaign
                // title.
                return 1 + 1 + 1 + campaigns.size();

            default:
                return 0;
        }
    }

    /**
     * Reads the displayMode last set by getItemCount. In ONLY_LOT_CAMPAIGN, row 0 still has the
     * lot target title type, followed by the partition.
     */
    @Override
    public int getItemViewType(int position) {

        switch (displayMode) {
            case ALL:
                if (position == 0) {
                    return ViewType.LOT_TARGET_CAMPAIGN_TITLE.getValue();
                } else if (position > 0 && position <= lotTargets.size()) {
                    return ViewType.LOT_TARGET_CAMPAIGN.getValue();
                } else if (position == lotTargets.size() + 1) {
                    return ViewType.LOT_TARGET_CAMPAIGN_ALL_SHOW_BTN.getValue();
                } else if (position == lotTargets.size() + 2) {
                    return ViewType.PARTITION.getValue();
                } else if (position == lotTargets.size() + 3) {
                    return ViewType.LOT_CAMPAIGN_TITLE.getValue();
                } else {
                    return ViewType.LOT_CAMPAIGN.getValue();
                }

            case ONLY_LOT_TARGET:
                if (position == 0) {
                    return ViewType.LOT_TARGET_CAMPAIGN_TITLE.getValue();
                } else if (position > 0 && position <= lotTargets.size()) {
                    return ViewType.LOT_TARGET_CAMPAIGN.getValue();
                } else {
                    return ViewType.LOT_TARGET_CAMPAIGN_ALL_SHOW_BTN.getValue();
                }

            case ONLY_LOT_CAMPAIGN:
                if (position == 0) {
                    return ViewType.LOT_TARGET_CAMPAIGN_TITLE.getValue();
                } else if (position == 1) {
                    return ViewType.PARTITION.getValue();
                } else if (position == 2) {
                    return ViewType.LOT_CAMPAIGN_TITLE.getValue();
                } else {
                    return ViewType.LOT_CAMPAIGN.getValue();
                }

            default:
                return 0;
        }
    }

    /**
     * The order of the checks matters. Position 0 is handled first, then target rows, and campaign
     * rows only after every boundary check, so section positions left at 0 are never matched by
     * mistake.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolderBase, @SuppressLint("RecyclerView") final int position) {

        if (displayMode == DisplayMode.NONE) {
            return;
        }

        String text;
        SpannableString spannableString;

        if (position == lotTargetTitlePosition) {
            final TitleViewHolder viewHolder = (TitleViewHolder) viewHolderBase;
            viewHolder.title.setText(context.getString(R.string.lotcampaign_list_lottarget_title));
            viewHolder.countArea.setVisibility(View.VISIBLE);

            // The text is set only when a count exists; the views hidden in the other branch are
            // not made visible again here.
            if (!this.countTexts.isEmpty()) {
                viewHolder.count.setText(this.countTexts.get(0));
            } else {
                viewHolder.count.setVisibility(View.GONE);
                viewHolder.countKen.setVisibility(View.GONE);
            }

        } else if (!lotTargets.isEmpty() && position <= lotTargets.size()) {
            // Cellを構成
            final LotTargetViewHolder viewHolder = (LotTargetViewHolder) viewHolderBase;
            // The title takes row 0, so row 1 maps to target index 0.
            final LotTargetInfo target = lotTargets.get(position - 1);

            //ゴコイチのエントリ期間が存在しない場合.
            if (target.getEntryTimeText(this.context) == null ||
                    target.getEntryTimeText(this.context).isEmpty()) {
                // INVISIBLE keeps the area's space, so cells with and without an entry period keep
                // the same height.
                viewHolder.timeArea.setVisibility(View.INVISIBLE);

            } else {

                viewHolder.timeArea.setVisibility(View.VISIBLE);
                viewHolder.dateYear.setText(target.getEntryTimeYear(this.context));
                text = target.getEntryTimeMonthAndDay(this.context)
                        + context.getString(R.string.lotcampaign_list_entry_time_to);

                //日付の書式変更
                spannableString = new SpannableString(text);
                // Sets characters 5 to 6 of the text (the end index 7 is exclusive) to 10.5 dp in
                // pixels. The text must be at least 7 characters long, or setSpan throws
                // IndexOutOfBoundsException.
                spannableString.setSpan(
                        new AbsoluteSizeSpan(dpToPx(this.context, 10.5)),
                        5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.date.setText(spannableString);
            }

            //参加する
            viewHolder.joinButtonArea.setVisibility(View.VISIBLE);

            viewHolder.name.setText(target.getName());

            // The target id is set as the image view's tag before the image load starts for that
            // same id.
            viewHolder.image.setTag(target.getId());
            ImageLoader.loadImageWithType(this.context, viewHolder.image,
                    AppCenterApiRequest.getGokoichiImageUrl(context, target.getId()),
                    true, ImageLoader.ImageType.LotTarget);

            //クリック処理
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTargetClicked(target);
                }
            });

        } else if (position == showAllButtonPosition) {
            //全ゴコイチエントリー一覧ボタン
            final AllShowViewHolder viewHolder = (AllShowViewHolder) viewHolderBase;
            viewHolder.showAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowAllClicked();
                }
            });

        }  else if (position == partitionPosition) {
            //区切り線

        } else if (position == campaignTitlePosition) {
            //キャンペーンヘッダ
            final TitleViewHolder viewHolder = (TitleViewHolder) viewHolderBase;
            viewHolder.title.setText(context.getString(R.string.lotcampaign_list_lotcampaign_title));
            // A recycled TitleViewHolder may come from the lot target title with its count area
            // shown, so the area is hidden explicitly here.
            viewHolder.countArea.setVisibility(View.GONE);

        } else if (position > campaignTitlePosition) {

            //キャンペーン
            final CampaignViewHolder viewHolder = (CampaignViewHolder) viewHolderBase;

            //positionに対応するキャンペーンを取得
            final LotCampaignInfo campaign;

            // Skips every row in front of the campaigns. With 3 targets, position 7 gives 7 - 1 -
            // 3 - 2 - 1 = 0. With no targets, position 3 gives 3 - 3 = 0.
            int target;
            if (lotTargets.isEmpty()) {
                //ゴコイチが0件の場合
                target = position - 3;
            } else {
                target = position - 1 - lotTargets.size() - 2 - 1;
            }

            // Indexes below repNecessaryCampaigns.size() come from that list, and the rest are
            // shifted into regularCampaigns. With 2 entries in repNecessaryCampaigns, index 3
            // reads regularCampaigns.get(1).
            if (target < repNecessaryCampaigns.size()) {
                campaign = repNecessaryCampaigns.get(target);
            } else {
                campaign = regularCampaigns.get(target - repNecessaryCampaigns.size());
            }

            // Same date layout as the target rows, but it uses the campaign's end time instead of
            // its entry period.
            if (campaign.getEndTimeText(this.context) == null ||
                    campaign.getEndTimeText(this.context).isEmpty()) {
                viewHolder.timeArea.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.timeArea.setVisibility(View.VISIBLE);
                viewHolder.dateYear.setText(campaign.getEndTimeYear(this.context));
                text = campaign.getEndTimeMonthAndDay(this.context)
                        + context.getString(R.string.lotcampaign_list_entry_time_to);

                //日付の書式変更
                spannableString = new SpannableString(text);
                spannableString.setSpan(
                        new AbsoluteSizeSpan(dpToPx(this.context, 10.5)),
                        5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.date.setText(spannableString);
            }

            viewHolder.image.setTag(campaign.getId());
            ImageLoader.loadImageWithType(this.context, viewHolder.image,
                    AppCenterApiRequest.getGokoichiImageUrl(context, campaign.getId()),
                    true, ImageLoader.ImageType.LotCampaign);

            viewHolder.bottomArea.setVisibility(View.VISIBLE);
            viewHolder.name.setText(campaign.getName());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCampaignClicked(campaign);
                }
            });

            //キャンペーンの目標人数と進行度の状況表示
            try {
                // parseInt throws NumberFormatException on null or non-numeric text, which sends
                // the cell to the catch block below.
                int keepNum = Integer.parseInt(campaign.getRealizedNum());
                int gaugeNum = Integer.parseInt(campaign.getGaugeNum());
                // Remaining count floored at 0: realized 10 and gauge 7 show 3, and equal or
                // higher gauge values show the completed area instead.
                int restNum = Math.max(0, keepNum - gaugeNum);
                viewHolder.progress.setVisibility(View.VISIBLE);
                // The bar's maximum is keepNum and its progress is gaugeNum.
                viewHolder.progress.setMax(keepNum);
                viewHolder.progress.setProgress(gaugeNum);
                //あと〇〇人表示
                if (restNum == 0) {
                    //0の時は必要人数達成済みを表示
                    viewHolder.completedCountArea.setVisibility(View.VISIBLE);
                    viewHolder.countArea.setVisibility(View.GONE);
                } else {
                    //0以外の時はあと〇〇人を表示
                    viewHolder.completedCountArea.setVisibility(View.GONE);
                    viewHolder.countArea.setVisibility(View.VISIBLE);
                    viewHolder.count.setText(String.valueOf(restNum));
                }
            }catch ( Exception err){
                //分からない場合はプログレスバーを非表示
                viewHolder.progress.setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the cell's layout size the same when the
                // numbers cannot be read.
                viewHolder.countArea.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Partition rows reuse TitleViewHolder. onBindViewHolder binds nothing for that position, so
     * the holder's fields are never read for that row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view;

        if (viewType == ViewType.LOT_TARGET_CAMPAIGN_TITLE.getValue()) {
            // タイトルCellを構成
            view = inflater.inflate(R.layout.lotcampaign_list_title_cell, viewGroup, false);
            return new TitleViewHolder(view);

        } else if (viewType == ViewType.LOT_TARGET_CAMPAIGN.getValue()) {
            // ゴコイチエントリーキャンペーンのリスト部分のCellを構成
            view = inflater.inflate(R.layout.lot_target_list_cell, viewGroup, false);
            return new LotTargetViewHolder(view);

        } else if (viewType == ViewType.LOT_TARGET_CAMPAIGN_ALL_SHOW_BTN.getValue()) {
            // 全ゴコイチエントリー一覧ボタンのCellを構成
            view = inflater.inflate(R.layout.lotcampaign_list_lot_target_all_show_cell, viewGroup, false);
            return new AllShowViewHolder(view);

        } else if (viewType == ViewType.PARTITION.getValue()) {
            // 区切り線Cellを構成
            view = inflater.inflate(R.layout.lotcampaign_list_partition_cell, viewGroup, false);
            return new TitleViewHolder(view);

        } else if (viewType == ViewType.LOT_CAMPAIGN_TITLE.getValue()) {
            // タイトルCellを構成
            view = inflater.inflate(R.layout.lotcampaign_list_title_cell, viewGroup, false);
            return new TitleViewHolder(view);

        } else {
            // キャンペーンCellを構成
            view = inflater.inflate(R.layout.lotcampaign_list_cell, viewGroup, false);
            return new CampaignViewHolder(view);
        }
    }

    /**
     * The id is the row's adapter position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by the lot target title, the campaign title and the partition rows; count and
     * countKen are used only for the lot target title.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout countArea;
        TextView count;
        TextView countKen;

        TitleViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.campaignTitle);
            this.countArea= view.findViewById(R.id.lotTargetCampaignCountArea);
            this.count = view.findViewById(R.id.lotTargetCampaignCount);
            this.countKen = view.findViewById(R.id.lotTargetCampaignCountKen);
        }
    }

    /**
     * Bound for positions 1 through lotTargets.size(), one row per target.
     */
    static class LotTargetViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView name;
        ImageView image;
        LinearLayout timeArea;
        ImageView timeIcon;
        TextView date;
        TextView dateYear;
        View joinButtonArea;
        ImageView joinButton;

        LotTargetViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.itemView.findViewById(R.id.cellLayout);
            this.name = this.itemView.findViewById(R.id.name);
            this.image = this.itemView.findViewById(R.id.imageView);
            this.timeArea = this.itemView.findViewById(R.id.time);
            this.timeIcon = this.itemView.findViewById(R.id.timeIcon);
            this.date = this.itemView.findViewById(R.id.date);
            this.dateYear = this.itemView.findViewById(R.id.dateYear);
            this.joinButtonArea = this.itemView.findViewById(R.id.campaignJoinButtonArea);
            this.joinButton = this.itemView.findViewById(R.id.campaignJoinButton);
        }
    }

    /**
     * Holds only the button; onBindViewHolder attaches a click handler that calls
     * onShowAllClicked.
     */
    static class AllShowViewHolder extends RecyclerView.ViewHolder {

        ImageView showAllButton;

        AllShowViewHolder(View view) {
            super(view);
            this.showAllButton = view.findViewById(R.id.lotTargetAllShowButton);
        }
    }

    /**
     * findViewById results are kept as fields so onBindViewHolder does no lookups while binding.
     */
    static class CampaignViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView name;
        ImageView image;
        LinearLayout countArea;
        TextView count;
        LinearLayout completedCountArea;
        LinearLayout timeArea;
        ImageView timeIcon;
        TextView date;
        TextView dateYear;
        ProgressBar progress;
        View bottomArea;
        ImageView detailButton;

        CampaignViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.itemView.findViewById(R.id.cellLayout);
            this.name = this.itemView.findViewById(R.id.name);
            this.image = this.itemView.findViewById(R.id.imageView);
            this.countArea = this.itemView.findViewById(R.id.countArea);
            this.count = this.itemView.findViewById(R.id.count);
            this.completedCountArea = this.itemView.findViewById(R.id.completedCountArea);
            this.timeArea = this.itemView.findViewById(R.id.time);
            this.timeIcon = this.itemView.findViewById(R.id.timeIcon);
            this.date = this.itemView.findViewById(R.id.date);
            this.dateYear = this.itemView.findViewById(R.id.dateYear);
            this.progress = this.itemView.findViewById(R.id.progress);
            this.bottomArea = this.itemView.findViewById(R.id.itemBottomArea);
            this.detailButton = this.itemView.findViewById(R.id.detailButton);
        }
    }
}
