/*
 * Binds favourite shops in a list that loops once there are two or more. getItemCount then reports
 * Integer.MAX_VALUE, and onBindViewHolder maps each position back into the list with a modulo.
 * Each bind first restores default alpha and hides both status labels. It then either dims the
 * card and drops its click handlers for status 1 or 2, or wires the card and stock button to
 * ShopListener. The delete button is wired whatever the status.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.shop.Shop;

/**
 * お気に入りショップの表示を管理するアダプター
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** メンバー変数：コンテキスト */
    private Context context;

    /** メンバー変数：ショップ一覧 */
    private List<Shop> shops;

    /** メンバー変数：リスナー */
    private ShopListener listener;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param listener リスナー
     * @param shops   ショップのお気に入り一覧
     */
    public ShopAdapter(Context context, ShopListener listener, List<Shop> shops) {
        super();
        this.context = context;
        this.shops = shops;
        this.listener = listener;
    }

    /**
     * ショップのサイズを返却します（複数件の場合はループ表示のため最大値）。
     */
    @Override
    public int getItemCount() {
        // One shop gives a single row; two or more give Integer.MAX_VALUE so the list seems
        // endless, e.g. with 3 shops positions 0 to 4 show shops 0, 1, 2, 0, 1.
        if (shops == null || shops.isEmpty()) return 0;
        else if (shops.size() == 1) return shops.size();
        else return Integer.MAX_VALUE;
    }

    /**
     * ショップのViewにバインドする
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one view type exists, so the cast holds; the shop is then picked by position modulo
        // the list size, since position can far exceed it.
        final ShopViewHolder shopHolder = (ShopViewHolder) holder;

        // ショップのリストをpositionを元に指定
        final Shop shop = shops.get(position % shops.size());

        // 画面処理部
        ViewGroup.LayoutParams layoutParams = shopHolder.favoriteLayout.getLayoutParams();
        // The card is 80% of the screen width, e.g. 864 px on a 1080 px screen.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 4.0f / 5.0f);
        shopHolder.favoriteLayout.setLayoutParams(layoutParams);

        // ショップリストの表示は【店舗名＋「店」】とする。
        String shopName = shop.getShopName() + "店";
        shopHolder.nameText.setText(shopName);

        //状態を初期化
        shopHolder.nameText.setAlpha((float) 1.0);
        // Defaults are restored first because a recycled holder may still carry the dimmed alpha
        // or a status label from a status 1 or 2 shop.
        shopHolder.closedText.setVisibility(View.GONE);
        shopHolder.closeText.setVisibility(View.GONE);
        shopHolder.iconView.setAlpha((float) 1.0);

        // ステータスが1または2の場合は各種処理を実行
        if ("1".equals(shop.getShopStatus()) || "2".equals(shop.getShopStatus())) {

            // Status 1 or 2 dims the icon and removes both click listeners, so the card and stock
            // button do nothing and only delete stays active.
            shopHolder.iconView.setAlpha((float) 0.6);
            shopHolder.favoriteLayout.setOnClickListener(null);
            shopHolder.zaikoButton.setOnClickListener(null);

            // Status 1 shows closeText; status 2 also fades the name to 0.2 and shows closedText;
            // both hide the stock button.
            if ("1".equals(shop.getShopStatus())) {
                shopHolder.zaikoButton.setVisibility(View.GONE);
                shopHolder.closeText.setVisibility(View.VISIBLE);
            } else if ("2".equals(shop.getShopStatus())) {
                shopHolder.nameText.setAlpha((float) 0.2);
                shopHolder.zaikoButton.setVisibility(View.GONE);
                shopHolder.closedText.setVisibility(View.VISIBLE);
            }
        } else {
            // 各指定リストがクリックされたときの処理
            shopHolder.favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShopClick(shop);
                }
            });

            // 在庫一覧がクリックされたときの処理
            shopHolder.zaikoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onZaikoClick(shop);
                }
            });

            // StockNoDispFlgが0なら在庫ボタンを非表示
            if ("0".equals(shop.getStockNoDispFlg())) {
                // Any other value, null included, shows the stock button.
                shopHolder.zaikoButton.setVisibility(View.GONE);
            } else {
                shopHolder.zaikoButton.setVisibility(View.VISIBLE);
            }
        }

        // 削除ボタンが押された時の処理
        shopHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is wired for every status, so closed shops can still be removed.
                listener.onDeleteClick(shop);
            }
        });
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

        View view = inflater.inflate(R.layout.fragment_mypage_favorite_shop, parent, false);

        return new ShopViewHolder(view);
    }

    /**
     * お気に入りショップの詳細情報一覧を保持するViewホルダー
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        /** お気に入りショップ
         */
        private RelativeLayout favoriteLayout;

        /** 名前テキストビュー
         */
        private TextView nameText;

        /** アイコンビュー
         */
        private ImageView iconView;

        /** 在庫確認ボタン
         */
        private TextView zaikoButton;

        /** ステータス1の場合の表示
         */
        private TextView closeText;

        /** ステータス2の場合の表示
         */
        private TextView closedText;

        /** 削除ボタン
         */
        private Button deleteButton;

        /**
         * コンストラクタ
         *
         * @param view 対象のView
         */
        ShopViewHolder(View view) {
            // Child views are resolved once per holder, so each bind only changes content, alpha,
            // visibility and listeners.
            super(view);
            this.favoriteLayout = (RelativeLayout) view.findViewById(R.id.favoriteShopLayout);
            this.nameText = (TextView) view.findViewById(R.id.shopName1);
            this.iconView = (ImageView) view.findViewById(R.id.shopIcon);
            this.zaikoButton = (TextView) view.findViewById(R.id.zaikoButton);
            this.closeText = (TextView) view.findViewById(R.id.closeButton);
            this.closedText = (TextView) view.findViewById(R.id.closedShopText);
            this.deleteButton = (Button) view.findViewById(R.id.deleteButton);
        }
    }

    /**
     * ショップのリスナー（クリックイベント用）
     */
    public interface ShopListener {
        /**
         * 在庫ボタンがクリックされた場合の処理を呼び出す
         *
         * @param shop お気に入りに登録されているショップ
         */
        void onZaikoClick(Shop shop);

        /**
         * ショップリストがクリックされたときの処理
         * @param shop お気に入りに登録されているショップ
         */
        void onShopClick(Shop shop);

        /**
         * 削除ボタンがクリックされた場合の処理を呼び出す
         *
         * @param shop お気に入りに登録されているショップ
         */
        void onDeleteClick(Shop shop);
    }
}
