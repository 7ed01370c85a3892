/*
 * Feeds a RecyclerView with a grid of campaign cells, optionally preceded by one full-width notice
 * banner row. The banner row exists only while headerText is non-null, and that same check drives
 * the item count, the view type at position 0 and the shift from adapter position to list index,
 * so all three stay consistent. Taps on campaign cells and on the banner areas are forwarded to
 * the CampaignListener given at construction. Cells fade in as binding moves forward through the
 * list, tracked by lastAnimatedPosition. setCampaigns and setHeaderText only store the value and
 * leave refreshing the view to the caller.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.mypage.adapter.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.topic.CampaignInfo;
import jp.co.sellalix.app.view.LayeredImageView;

/**
 * 画面表示用キャンペーンリストアダプター
 */
public class CampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * キャンペーン画面イベントリスナー
     */
    public interface CampaignListener {
        /**
         * キャンペーンセルタップ処理
         * @param nextLayoutUrl 遷移先URL
         */
        void onCampaignClicked(String nextLayoutUrl);

        /**
         * おしらせバナークローズ処理
         */
        void onBannerDismissClicked();

        /**
         * おしらせバナータップ処理
         */
        void onBannerClicked();
    }

    private Context context;                    // カレントコンテクスト
    private CampaignListener listener;            // イベントリスナー
    private List<CampaignInfo> campaigns;    // キャンペーンリスト
    private int cellWidth;                        // セル幅（px）
    private int cellHeight;                        // セル高さ（px）
    /**
     * Starts at 0, so the first campaign cell bound is animated; it is compared against each newly
     * bound list index in onBindViewHolder.
     */
    private int lastAnimatedPosition;            // 最後にアニメーションを適用したセルのインデックス
    /**
     * Null means no banner row; any non-null value adds one row at position 0.
     */
    private String headerText;                    // ヘッダーメッセージ

    public CampaignAdapter(Context context, CampaignListener listener, List<CampaignInfo> info) {
        // コンストラクタ
        this.context = context;
        this.listener = listener;
        // A null list is replaced by an empty one so campaignCount and getItemCount can call
        // size() right after construction.
        this.campaigns = info == null ? new ArrayList<>() : info;

        final int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        final int marginPx = this.context.getResources().getDimensionPixelSize(R.dimen.default_margin);
        final int divPx = this.context.getResources().getDimensionPixelSize(R.dimen.default_divider);
        // Half the screen width minus one and a half margins and one divider, e.g. a 1080 px
        // screen with a 32 px margin and a 2 px divider gives 540 - 32 - 16 - 2 = 490 px.
        cellWidth = screenWidth / 2 - marginPx - marginPx / 2 - divPx;
        // Height keeps a 560:420 ratio to the width with integer division, e.g. 490 * 420 / 560 =
        // 367 px; both values are passed to ImageLoader.loadResized for every campaign image.
        cellHeight = cellWidth * 420 / 560;
    }

    /**
     * Counts campaigns only, unlike getItemCount, which adds one for the banner row.
     */
    public int campaignCount() {
        return this.campaigns.size();
    }

    /**
     * Returns the final campaign, or null when the list is null or empty; the size check already
     * rules out an out-of-range index, and the catch only logs.
     */
    public CampaignInfo getLastCampaign() {
        CampaignInfo info = null;
        if (this.campaigns != null && this.campaigns.size() != 0) {
            try {
                info = this.campaigns.get(this.campaigns.size() - 1);
            } catch (IndexOutOfBoundsException e) {
                Logger.logError(e);
            }
        }
        return info;
    }

    /**
     * One extra row is reported whenever headerText is set, e.g. 6 campaigns plus a header give 7
     * rows.
     */
    @Override
    public int getItemCount() {
        // アイテム数を返す
        return this.headerText == null ? campaigns.size() : campaigns.size() + 1;
    }

    /**
     * View type 0 is the banner and occurs only at position 0 while a header is set; every other
     * position is type 1, matching onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // アイテムビュータイプを返す
        int viewType = (this.headerText != null && position == 0) ?
                0 : // Header
                1;  // Campaign

        return viewType;
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setCampaigns(List<CampaignInfo> campaigns) {
        // キャンペーン情報を設定する
        this.campaigns = campaigns;
    }

    /**
     * Setting or clearing the text changes the row count and shifts every campaign index by one,
     * so a full refresh is needed afterwards.
     */
    public void setHeaderText(String headerText) {
        // ヘッダーメッセージを設定する
        this.headerText = headerText;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // セルの内容を設定する
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only under a StaggeredGridLayoutManager: the banner row is made to span every column
        // while campaign cells occupy a single column.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggerdGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            boolean isFullSpan = (holder.getItemViewType() == 0);
            staggerdGridLayoutParams.setFullSpan(isFullSpan);
            holder.itemView.setLayoutParams(staggerdGridLayoutParams);
        }

        if (holder instanceof BannerViewHolder) {
            // Banner
            BannerViewHolder bannerHolder = (BannerViewHolder)holder;

            // Text
            bannerHolder.text.setText(this.headerText);

            // Button
            bannerHolder.iconArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBannerClicked();
                }
            });

            bannerHolder.textArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBannerClicked();
                }
            });

            // Only the close area reports a dismissal; the icon and text areas both report a plain
            // banner tap.
            bannerHolder.closeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBannerDismissClicked();
                }
            });
        }

        if (holder instanceof CampaignViewHolder) {
            // Cell
            CampaignViewHolder campaignViewHolder = (CampaignViewHolder) holder;
            // ヘッダー分を除いたキャンペーンリスト上の位置
            int tapPosition = (this.headerText != null) ? position - 1 : position;

            // tapPosition removes the banner offset, e.g. adapter position 3 with a header reads
            // campaign index 2; an index past the list end is only logged, leaving the holder's
            // views as they were.
            try {
                CampaignInfo campaign = campaigns.get(tapPosition);

                // キャンペーン背景画像初期化
                campaignViewHolder.cellImage.setImageBitmap(null);

                // キャンペーン画像サイズ初期化
                campaignViewHolder.cellImage.getLayoutParams().height = 0;

                // 画像URL が存在する場合に画像をセットする
                if ((campaign.getImgUrl() != null) && !campaign.getImgUrl().isEmpty()) {
                    // The image is cleared and its height zeroed first so a recycled holder does
                    // not keep the previous campaign's picture or size; with no URL the image
                    // stays empty at zero height.
                    ImageLoader.loadResized(this.context, campaignViewHolder.cellImage, campaign.getImgUrl(), this.cellWidth, this.cellHeight);
                }

                // キャンペーンタイトル（文字）
                campaignViewHolder.titleText.setText(campaign.getCampaignText());

                // The listener captures the campaign read at bind time, so a tap reports that
                // campaign's next layout URL even if the list is replaced before the cell is
                // rebound.
                campaignViewHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCampaignClicked(campaign.getNextlayoutUrl());
                    }
                });
            } catch (IndexOutOfBoundsException e) {
                Logger.logError(e);
            }

            // アニメーション実行
            if (lastAnimatedPosition <= tapPosition) {
                // Fades only when binding an equal or later index than the last one, so scrolling
                // back up through cells already seen binds them without a fade.
                fadeIn(holder.itemView);
            }
            // Updated even when no fade ran, e.g. going back from index 8 to 5 skips the fade, and
            // a following bind of 6 fades again.
            lastAnimatedPosition = tapPosition;
        }
    }

    /**
     * Inflates a new Animator from resources on each call and starts it on the given cell view.
     */
    private void fadeIn(View itemView) {
        // セルフェードインアニメーションを実行する
        Animator fadeAnim = AnimatorInflater.loadAnimator(context, R.animator.list_item_fade_in);
        fadeAnim.setTarget(itemView);
        fadeAnim.start();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // セルを作成する
        if (viewType == 0) {
            // Banner
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_permission_banner_cell, parent, false);
            return new BannerViewHolder(v);
        } else {
            // Campaign
            return new CampaignViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_campaign_cell, parent, false));
        }
    }

    /**
     * セル内容格納パック
     */
    static class CampaignViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cellLayout;    // キャンペーン全体レイアウト
        private LayeredImageView cellImage;            // 背景画像
        private TextView titleText;            // キャンペーンテキスト

        /**
         * Both layers of the LayeredImageView get the same background drawable, set once per
         * holder rather than on each bind.
         */
        CampaignViewHolder(View itemView) {
            super(itemView);
            cellLayout = (LinearLayout) itemView.findViewById(R.id.cellLayout);
            cellImage = (LayeredImageView) itemView.findViewById(R.id.cellImage);
            cellImage.setLayers(R.drawable.home_cell_image_background, R.drawable.home_cell_image_background);
            titleText = (TextView) itemView.findViewById(R.id.cellText);
        }
    }
}
