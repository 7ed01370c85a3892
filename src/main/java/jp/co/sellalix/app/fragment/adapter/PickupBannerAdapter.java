/*
 * Feeds a RecyclerView with pickup cells, preceded by a single full-width carousel row whenever
 * the banner list is non-empty. hasBanners decides whether that row exists, and getItemCount,
 * getItemViewType and the index shift in onBindViewHolder follow the same test, so pickup index
 * equals adapter position minus one when banners exist. The carousel row hands the whole banner
 * list to a BannerViewPager together with the BannerClickListener, while pickup taps go to the
 * PickupListener. Setters store new lists without notifying the RecyclerView. Pickup cells fade in
 * as binding moves forward, tracked by lastAnimatedPosition.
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

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.topic.BannerInfo;
import jp.co.sellalix.app.model.app.topic.PickupInfo;
import jp.co.sellalix.app.view.BannerViewPager;
import jp.co.sellalix.app.view.LayeredImageView;

/**
 * 画面表示用ピックアップリストアダプター
 */
public class PickupBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PickupListener {
        /**
         * ピックアップセルタップ時イベント
         * @param nextLayoutUrl 遷移先URL
         * @param pickupType ピックアップタイプ
         * @param cellTypeText ピックアップタイプ名
         */
        void onPickupClicked(String nextLayoutUrl, int pickupType, String cellTypeText);
    }

    private Context context;                    // カレントコンテクスト
    private PickupListener listener;            // イベントリスナー
    private List<PickupInfo> pickups;            // ピックアップ
    private List<BannerInfo> banners;            // バナー
    private BannerViewPager.BannerClickListener bannerViewListener;    // バナー用イベントリスナー
    private int cellWidth;                        // セル幅（px）
    private int cellHeight;                        // セル高さ（px）
    /**
     * Starts at 0 and holds the pickup index last bound, not the adapter position.
     */
    private int lastAnimatedPosition;            // 最後にアニメーションを適用したセルのインデックス

    public PickupBannerAdapter(Context context, PickupListener listener, BannerViewPager.BannerClickListener bannerViewListener, List<PickupInfo> info, List<BannerInfo> bannerInfo) {
        // コンストラクタ
        this.context = context;
        this.listener = listener;
        // The pickup list may be null; getItemCount then counts no pickups, so no pickup cell is
        // bound against it.
        this.pickups = info;
        // Goes through setBanners, which stores the list as given, null included.
        this.setBanners(bannerInfo);
        this.bannerViewListener = bannerViewListener;

        final int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        final int marginPx = this.context.getResources().getDimensionPixelSize(R.dimen.default_margin);
        final int divPx = this.context.getResources().getDimensionPixelSize(R.dimen.default_divider);
        // Half the screen width minus one and a half margins and a divider, e.g. 540 - 32 - 16 - 2
        // = 490 px on a 1080 px screen with a 32 px margin and a 2 px divider.
        cellWidth = screenWidth / 2 - marginPx - marginPx / 2 - divPx;
        // Keeps a 560:420 ratio with integer division, e.g. 490 * 420 / 560 = 367 px, passed with
        // the width to every loadResized call.
        cellHeight = cellWidth * 420 / 560;
    }

    private void fadeIn(View itemView) {
        // セルフェードインアニメーションを実行する
        Animator fadeAnim = AnimatorInflater.loadAnimator(context, R.animator.list_item_fade_in);
        fadeAnim.setTarget(itemView);
        fadeAnim.start();
    }

    /**
     * True only for a non-null, non-empty list; an empty banner list behaves like null for the row
     * count and view types.
     */
    public boolean hasBanners() {
        // バナーを持つかどうかを返す
        return (this.banners != null) && !this.banners.isEmpty();
    }

    @Override
    public int getItemCount() {
        // アイテム数を返す
        int pickupCount = (this.pickups == null) ? 0 : this.pickups.size();
        // Both lists null give 0; otherwise pickups plus one carousel row when banners exist, e.g.
        // 4 pickups and 2 banners give 5 rows, and null pickups with 2 banners give 1.
        return (this.pickups == null && this.banners == null) ? 0 : (!hasBanners()) ? pickupCount : pickupCount + 1;
    }

    /**
     * Type 1, the carousel, occurs only at position 0 while banners exist; every other position is
     * type 2, which onCreateViewHolder maps to a pickup cell.
     */
    @Override
    public int getItemViewType(int position) {
        // アイテムビュータイプを返す
        int viewType = (this.hasBanners() && position == 0) ?
                1 : // Carousel
                2;  // Pickup

        return viewType;
    }

    /**
     * True when no pickup rows exist: with banners the carousel alone counts as one row, so a
     * count of 1 or less still means empty.
     */
    public boolean isEmpty() {
        // ピックアップが空かどうかを返す
        return this.hasBanners() ? (this.getItemCount() <= 1) : (this.getItemCount() <= 0);
    }

    /**
     * Switching between an empty and a non-empty banner list adds or removes the carousel row and
     * shifts every pickup index, so the caller must refresh the whole list.
     */
    public void setBanners(List<BannerInfo> banners) {
        // 広告情報を設定する
        this.banners = banners;
    }

    public void setPickups(List<PickupInfo> pickups) {
        // ピックアップ情報を設定する
        this.pickups = pickups;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // セルの内容を設定する
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggerdGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Only the carousel row spans every column of a staggered grid; pickup cells take one
            // column.
            boolean isFullSpan = (holder.getItemViewType() == 1);
            staggerdGridLayoutParams.setFullSpan(isFullSpan);
            holder.itemView.setLayoutParams(staggerdGridLayoutParams);
        }

        if (holder instanceof BannerPagerViewHolder) {
            // Banner　Carousel
            BannerPagerViewHolder bannerViewHolder = (BannerPagerViewHolder)holder;
            // The pager height follows the screen width at a 970:270 ratio, e.g. 1080 * 270 / 970
            // = 300 px with integer division.
            int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
            int imageHeight = screenWidth * 270 / 970;

            // バナーセットと表示開始
            bannerViewHolder.bannerPager.setViewPagerSize(screenWidth, imageHeight);
            bannerViewHolder.bannerPager.setBannerInfoList(banners);
            bannerViewHolder.bannerPager.setListener(this.bannerViewListener);
            // Each rebind of the carousel row sets size, banner list and listener again and calls
            // startAutoScroll again.
            bannerViewHolder.bannerPager.startAutoScroll();
        }

        if (holder instanceof PickupViewHolder) {
            PickupViewHolder pickupViewHolder = (PickupViewHolder) holder;
            // 格納する位置（バナーを持つ場合は１デクリメントする）
            int tapPosition = (this.banners != null && this.banners.size() > 0) ? position - 1 : position;

            // tapPosition uses the same non-empty test as hasBanners, e.g. adapter position 1 with
            // banners reads pickup index 0; an out-of-range index is only logged.
            try {
                // Unlike the campaign list, loadResized is called even when the URL is null or
                // empty; clearing the bitmap and zeroing the height first keeps a recycled cell
                // from keeping the previous pickup's picture.
                PickupInfo pickup = this.pickups.get(tapPosition);

                // ピックアップ画像初期化
                ((PickupViewHolder) holder).cellImage.setImageBitmap(null);

                // サイズ初期化
                ((PickupViewHolder) holder).cellImage.getLayoutParams().height = 0;

                // 画像をセットする
                ImageLoader.loadResized(this.context, ((PickupViewHolder) holder).cellImage, pickup.getImgUrl(), this.cellWidth, this.cellHeight);

                // ピックアップタイトル
                ((PickupViewHolder) holder).titleText.setText(pickup.getCellText());

                // 親のタップ状態を引き継ぎ、画像自体はタップ不可にする
                ((PickupViewHolder) holder).cellImage.setDuplicateParentStateEnabled(true);
                ((PickupViewHolder) holder).cellImage.setClickable(false);


            }catch(IndexOutOfBoundsException e){
                Logger.logError(e);
            }

            // セルタップ時にリスナーへ通知する
            pickupViewHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pickup is looked up again at tap time by the bound index, so after
                    // setPickups without a rebind the tap reports whatever now sits at that index,
                    // and an index past the end is only logged.
                    try {
                        PickupInfo info = pickups.get(tapPosition);
                        listener.onPickupClicked(info.getNextlayoutUrl(), info.getPickupType(), info.getCellTypeText());
                    }catch(IndexOutOfBoundsException e){
                        Logger.logError(e);
                    }
                }
            });

            // アニメーション実行
            if (lastAnimatedPosition <= tapPosition) {
                fadeIn(holder.itemView);
            }
            // Recorded whether or not a fade ran, so only binds at or after the last index fade,
            // e.g. index 3 bound after 7 shows no fade.
            lastAnimatedPosition = tapPosition;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // セルを作成する
        if (viewType == 1) {
            // Carousel
            return new BannerPagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pickup_pager, parent, false));
        } else {
            // Pickup
            return new PickupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pickup_cell, parent, false));
        }
    }

    /**
     * Holds only the pager; all banner state is pushed into it on bind.
     */
    private static class BannerPagerViewHolder extends RecyclerView.ViewHolder {

        private BannerViewPager bannerPager;            // 広告ビューページャー

        BannerPagerViewHolder(View itemView) {
            super(itemView);

            bannerPager = (BannerViewPager) itemView.findViewById(R.id.imagePager);
        }
    }

    /**
     * セル内容格納パック
     */
    private static class PickupViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cellLayout;    // ピックアップ全体レイアウト
        private LayeredImageView cellImage;            // 背景画像
        private TextView titleText;            // ピックアップテキスト

        PickupViewHolder(View itemView) {
            super(itemView);
            // The row layout is found by the id cellLayput, which must exist in home_pickup_cell;
            // taps are attached to this layout rather than to the image.
            cellLayout = (LinearLayout) itemView.findViewById(R.id.cellLayput);
            cellImage = (LayeredImageView) itemView.findViewById(R.id.cellImage);
            cellImage.setLayers(R.drawable.home_cell_image_background, R.drawable.home_cell_image_background);
            titleText = (TextView) itemView.findViewById(R.id.cellText);
        }
    }
}
