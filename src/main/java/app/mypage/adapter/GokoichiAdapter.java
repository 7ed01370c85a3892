/*
 * Binds campaign cards, then appends one footer cell whose arrow reports onFooterClick. Each card
 * shows a name, an image whose URL is built from the campaign id, and an end timestamp split into
 * year and month/day. It also has a progress bar of the shown entrant count against the required
 * count. getItemCount, getItemViewType and onBindViewHolder agree that index items.size() is the
 * footer. The static expanded flag is shared by every instance of the adapter. Once any card's
 * image measures wider than its limit, every card bound afterwards is shrunk through
 * applyItemWidth before layout.
 */
package app.mypage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.model.api.response.mypage.Gokoichi;
import app.api.AppCenterApiRequest;

/**
 * 合言葉情報の表示を管理するアダプター
 */
public class GokoichiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*
     * 画像の幅を縮小するかどうかのスイッチ
     * 一度縮小するものが出たら他もそのサイズへ縮小する
     * */
    public static boolean expanded = false;

    /** メンバー変数：コンテキスト */
    private Context context;

    /** メンバー変数：合言葉一覧 */
    List<Gokoichi> items;

    /** メンバー変数：リスナー */
    private GokoichiListener listener;

    /** メンバー変数：アイテム種別 */
    public static int VIEW_TYPE_ITEM = 1;

    /** メンバー変数：フッター種別 */
    public static int VIEW_TYPE_FOOTER = 0;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param listener リスナー
     * @param items   合言葉一覧
     */
    public GokoichiAdapter(Context context, GokoichiListener listener, List<Gokoichi> items) {
        super();
        this.context  = context;
        this.items    = items;
        this.listener = listener;
    }

    /**
     * Narrows the image to the given width and unpins the time block from below the image. It is
     * called from bind when expanded is already set, and from the layout listener when this card's
     * image overflows.
     */
    private void applyItemWidth(int itemWidth, GokoichiViewHolder gokoichiHolder) {
        // 画像の幅を指定幅に変更する
        ViewGroup.LayoutParams layoutParams2 = gokoichiHolder.imageView.getLayoutParams();
        layoutParams2.width = itemWidth;
        gokoichiHolder.imageView.setLayoutParams(layoutParams2);
        // 時間レイアウトの制約を解除する
        ConstraintLayout.LayoutParams lpParams = (ConstraintLayout.LayoutParams) gokoichiHolder.timeLayout.getLayoutParams();
        // -1 is ConstraintLayout's UNSET value, so the top-to-bottom constraint is dropped rather
        // than pointed at another view.
        lpParams.topToBottom = -1;
        gokoichiHolder.timeLayout.setLayoutParams(lpParams);
    }

    private void onItemClick(Gokoichi item, View view) {
        // Forwards only the tapped card's item to the detail handler.
        listener.onDetailClick(item);
    }

    /**
     * 合言葉のサイズ（+1はフッター部のために＋１）を返却します。
     */
    @Override
    public int getItemCount() {
        // A null list gives no rows and no footer; otherwise the footer is appended, e.g. 5 items
        // give 6 rows with the footer at position 5.
        return items == null ? 0 : items.size() + 1;
    }

    /**
     * 合言葉の種別を返却します。
     */
    @Override
    public int getItemViewType(int position) {
        // Index items.size() is the footer; onBindViewHolder repeats this test to choose its cast,
        // so the two must change together.
        if (position == items.size()) return VIEW_TYPE_FOOTER; else return VIEW_TYPE_ITEM;
    }

    /**
     * 合言葉のViewにバインドする
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Footer branch: the holder came from the footer case of onCreateViewHolder, and its
        // listener is reattached because holders are recycled.
        if (position == items.size()) {
            RightEndViewHolder buttonVH = (RightEndViewHolder) holder;
            buttonVH.rightEndButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFooterClick();
                }
            });
        } else {
            final GokoichiViewHolder gokoichiHolder = (GokoichiViewHolder) holder;
            final Gokoichi item = items.get(position);

            // コマの幅をDisplayMetricsからとったデバイスの幅の1/2.5になるように計算して設定
            final ViewGroup.LayoutParams layoutParams = gokoichiHolder.komaView.getLayoutParams();

            // The lambda captures this bind's item, so a recycled card reports its current
            // campaign.
            gokoichiHolder.komaView.setOnClickListener(
                view -> onItemClick(item, view)
            );

            // サーバーから受け取った名前を画面にセットする
            gokoichiHolder.nameText.setText(item.getLotteryCampaignName());

            // サムネイル画像を設定する
            ImageLoader.loadImageWithType(context, gokoichiHolder.imageView, AppCenterApiRequest.getGokoichiImageUrl(context, item.getLotteryCampaignId()), true, ImageLoader.ImageType.LotCampaign);

            // 日付オブジェクトの作成
            final SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            // format1 reads the server's end timestamp in the yyyy/MM/dd hh:mm:ss shape; format2
            // and format3 write the same instant back as a four-digit year and an MM/dd string.
            final SimpleDateFormat format2 = new SimpleDateFormat("yyyy");
            final SimpleDateFormat format3 = new SimpleDateFormat("MM/dd");

            // Empty defaults mean a timestamp that fails to parse leaves both texts blank instead
            // of showing a recycled holder's old date.
            String year = "";
            String date = "";

            // The timestamp is parsed once per output format; any exception is only logged at
            // debug level and the blank defaults stand.
            try {
                year = format2.format(format1.parse(item.getLotteryTrgtEndTmp()));
                date = format3.format(format1.parse(item.getLotteryTrgtEndTmp()));
            } catch (Exception e){
                Log.d(GokoichiAdapter.class.getName(), "parse error.", e);
            }

            // タイマーの表示を設定
            gokoichiHolder.yearText.setText(year);
            gokoichiHolder.dateText.setText(date);

            // 表示用参加人数と設立人数が設定されている場合のみ処理を実行する
            if (!(item.getLotteryCampaignDispNum() == null) && !("".equals(item.getLotteryCampaignDispNum())) &&
                    !(item.getEstablNum() == null) && !("".equals(item.getEstablNum()))) {

                // Both strings are read as decimal integers: apply is the displayed entrant count
                // and end is the required count.
                int apply = Integer.parseInt(item.getLotteryCampaignDispNum());
                int end = Integer.parseInt(item.getEstablNum());

                // count is the gap between the two, e.g. end 10 and apply 7 give 3; abs keeps it
                // non-negative even when apply exceeds end.
                int count = Math.abs(end - apply);
                // The bar's max is the required count and its progress the shown count, so 7 of 10
                // fills it to 70%.
                gokoichiHolder.progressBar.setMax(end);
                gokoichiHolder.progressBar.setProgress(apply);

                // 設立人数が1名の場合、1よりも大きい場合で処理が異なる
                if (end == 1) {
                    // With a required count of one, the last-one layout replaces the numeric
                    // countdown, so countText is left untouched.
                    gokoichiHolder.lastOneCountArea.setVisibility(View.VISIBLE);
                    gokoichiHolder.countArea.setVisibility(View.GONE);
                } else {
                    gokoichiHolder.countArea.setVisibility(View.VISIBLE);
                    gokoichiHolder.lastOneCountArea.setVisibility(View.GONE);
                    gokoichiHolder.countText.setText(String.valueOf(count));
                }
            } else {
                // スペースを残すため非表示(INVISIBLE)にする
                gokoichiHolder.countArea.findViewById(R.id.countArea).setVisibility(View.INVISIBLE);
                // Without both numbers the count layout stays INVISIBLE so it keeps its space, the
                // last-one layout is removed, and progress resets to 0 so a recycled card shows an
                // empty bar.
                gokoichiHolder.lastOneCountArea.setVisibility(View.GONE);
                gokoichiHolder.progressBar.setProgress(0);
            }

            // The card is 40% of the screen width (1 / 2.5), e.g. 432 px on a 1080 px screen.
            layoutParams.width  = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.5);

            // itemエリアの左右マージンの設定
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) layoutParams;
            final int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin);
            final int edgeMargin    = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);
            // 先頭の場合は左マージンは余計に
            if (position == 0) {
                // The first card gets the wider edge margin on its left; every later card starts
                // at 0 and is spaced by its predecessor's right default margin.
                marginLp.setMargins(edgeMargin, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
            }
            // 先頭の場合以外はデフォルトマージンで
            if (position != 0) {
                marginLp.setMargins(0, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
            }

            // 縮小時の画像の幅はコマ幅の1/2.3とする
            int itemWidth = (int) (layoutParams.width / 2.3);
            // すでに幅調整したものがある場合は幅調整をする
            if (expanded) {
                // expanded is already set because an earlier card overflowed, so this card shrinks
                // at once without waiting for its own measurement; e.g. a 432 px card caps the
                // image at 187 px (432 / 2.3 = 187.8, truncated).
                applyItemWidth(itemWidth, gokoichiHolder);
            }

            // 画像の幅が指定幅を超えていたら縮小する
            gokoichiHolder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the check runs once
                    // per bind and the relayout caused by applyItemWidth does not re-enter it.
                    gokoichiHolder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = gokoichiHolder.imageView.getMeasuredWidth();
                    // An oversized image sets the shared flag, so cards bound later shrink up
                    // front, and this card is shrunk now.
                    if (width > itemWidth) {
                        expanded = true;
                        applyItemWidth(itemWidth, gokoichiHolder);
                    }
                }
            });

            // komaView's params were edited in place above for width and margins; this call
            // applies them to the card.
            gokoichiHolder.komaView.setLayoutParams(layoutParams);
        }
    }

    /**
     * ビューホルダを生成して返却します。
     *
     * @param parent   親Viewグループ
     * @param viewType ビュータイプ
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.fragment_viewpager_right, parent, false);
            // The footer holder gets the adapter's context for its screen-width sizing.
            return new RightEndViewHolder(view, context);
        } else {
            View view = inflater.inflate(R.layout.fragment_mypage_gokoichi, parent, false);
            return new GokoichiViewHolder(view);
        }
    }

    /**
     * 合言葉の詳細情報一覧を保持するViewホルダー
     */
    private class GokoichiViewHolder extends RecyclerView.ViewHolder {

        /** メンバー変数：コマのView */
        private View komaView;

        /** メンバー変数：合言葉の名前テキスト */
        private TextView nameText;

        /** メンバー変数：合言葉のイメージビュー */
        private ImageView imageView;

        /** メンバー変数：合言葉の時間レイアウト */
        private LinearLayout timeLayout;

        /** メンバー変数：合言葉の年 */
        private TextView yearText;

        /** メンバー変数：合言葉の時間 */
        private TextView dateText;

        /** メンバー変数：合言葉の進捗レベル */
        private ProgressBar progressBar;

        /** メンバー変数：参加者の人数テキスト */
        private TextView countText;

        /** メンバー変数：参加者の数レイアウト */
        private LinearLayout countArea;

        /** メンバー変数：参加者の数レイアウト（設立人数が1名の場合） */
        private LinearLayout lastOneCountArea;

        /**
         * コンストラクタ
         *
         * @param view 対象のView
         */
        GokoichiViewHolder(View view) {
            // Each child view is resolved once per holder, so binds only change content and
            // visibility.
            super(view);
            this.komaView         = view.findViewById(R.id.gokoichi_koma);
            ConstraintLayout itemTopArea = (ConstraintLayout) view.findViewById(R.id.itemTopArea);
            this.nameText         = (TextView) view.findViewById(R.id.name);
            this.imageView        = (ImageView) view.findViewById(R.id.image_view);
            this.timeLayout       = (LinearLayout) view.findViewById(com.appsflyer.R.id.time);
            this.yearText         = (TextView) view.findViewById(R.id.dateYear);
            this.dateText         = (TextView) view.findViewById(R.id.date);
            this.progressBar      = (ProgressBar) view.findViewById(R.id.progress);
            this.countText        = (TextView) view.findViewById(R.id.count);
            this.countArea        = (LinearLayout) view.findViewById(R.id.countArea);

            this.lastOneCountArea = (LinearLayout) view.findViewById(R.id.lastOneCountArea);
        }
    }

    /**
     * 合言葉一覧のリスナー（クリックイベント用）
     */
    public interface GokoichiListener {

        /**
         * コマがクリックされた場合の処理を呼び出す
         *
         * @param gokoichi クリックされた合言葉
         */
        void onDetailClick(Gokoichi gokoichi);

        /**
         * 右端ボタンがクリックされた場合の処理を呼び出す
         */
        void onFooterClick();

    }

}
