/*
 * Binds product rows and loading placeholder rows into a RecyclerView; a null entry in the
 * products list becomes a loading row, any other entry a product cell. Each product cell takes one
 * of two layouts chosen by the item's area-on-sale flag: a not-on-sale cell with image, name, a
 * no-sale label and the favourite toggle, or a full cell whose favourite toggle, ranking badge,
 * price, search button and release date depend on showFavorites, showRanking, mode, areaFlag and
 * the item's button flag. Taps on the cell, the search button and the favourite toggles reach
 * ProductListener with the adapter position; cell and search taps pass through only while
 * SEJApplication reports a pending splash.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.product.ProductItem;

/**
 * 画面表示用商品リストアダプター
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 商品セルイベントリスナー
     */
    public interface ProductListener {

        /**
         * セルタップ
         * @param position 位置
         */
        void onItemClicked(int position);

        /**
         * 在庫確認ボタンタップ
         * @param position 位置
         */
        void onSearchClicked(int position);

        /**
         * お気に入り（解除）ボタンタップ
         * @param position 位置
         */
        void onFavoriteOffClicked(int position);

        /**
         * お気に入りボタンタップ
         * @param position 位置
         */
        void onFavoriteOnClicked(int position);
    }

    private Context context;                            // カレントコンテクスト
    private ProductListener listener;                    // リスナー
    private ArrayList<ProductItem> products;            // 商品リスト
    /**
     * Both flags default to false and are read on each bind, so changing them affects only cells
     * bound afterwards.
     */
    private boolean showFavorites = false;                // お気に入りボタン表示フラグ
    private boolean showRanking = false;                // ランキング表示フラグ
    /**
     * Mode 1 chooses the shorter search-button label and, together with areaFlag "0", hides the
     * button and release date; any other value uses the longer label.
     */
    private int mode;                                    // モード

    /**
     * Compared only against "0", and only in mode 1.
     */
    private String areaFlag;	                        // 市区町村フラグ

    public ProductAdapter(Context context, ProductListener listener, ArrayList<ProductItem> products, int mode, String areaFlag) {
        // コンストラクタ
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        // The list is kept as given, not copied, so the caller's additions and removals, including
        // null loading entries, are what getItemCount and getItemViewType see.
        this.products = products;
        this.areaFlag = areaFlag;
    }

    /**
     * Every visibility a layout uses is set explicitly on each bind because holders are reused
     * across items of both layouts; the position also serves as the ranking source.
     */
    private void bindProduct(ProductViewHolder productViewHolder, int position) {
        // 商品を貼り付ける
        ProductItem product = this.products.get(position);

        // エリア販売期間フラグが0の時、商品テキストのみ表示させる
        if ("0".equals(product.getAreaOnSaleFlg())) {
            productViewHolder.productImageView.setVisibility(View.VISIBLE);
            productViewHolder.nameText.setVisibility(View.VISIBLE);
            productViewHolder.noSaleText.setVisibility(View.VISIBLE);
            productViewHolder.priceText.setVisibility(View.GONE);
            productViewHolder.searchButton.setVisibility(View.GONE);
            productViewHolder.releaseDateText.setVisibility(View.GONE);
            productViewHolder.rankArea.setVisibility(View.GONE);

            // 画像はダミーを当てる
            int networkImage = R.drawable.item_no_image;
            // A fixed placeholder drawable is shown and no network image load is started for this
            // layout.
            productViewHolder.productImageView.setImageDrawable(context.getDrawable(networkImage));

            // 商品セルテキスト
            if(product.getName() != null && !product.getName().isEmpty()) {
                productViewHolder.getNameText().setText(product.getName());
            }else{
                productViewHolder.getNameText().setText("");
            }
            // お気に入りボタン
            productViewHolder.favoriteArea.setVisibility(View.VISIBLE);
            if(product.getFavoriteFlg()){
                productViewHolder.favoriteOnView.setVisibility(View.VISIBLE);
                productViewHolder.favoriteOffView.setVisibility(View.GONE);
            }else {
                productViewHolder.favoriteOnView.setVisibility(View.GONE);
                productViewHolder.favoriteOffView.setVisibility(View.VISIBLE);
            }
        // エリア販売期間フラグが0以外の時
        }else{
            productViewHolder.productImageView.setVisibility(View.VISIBLE);
            productViewHolder.nameText.setVisibility(View.VISIBLE);
            productViewHolder.priceText.setVisibility(View.VISIBLE);
            productViewHolder.searchButton.setVisibility(View.VISIBLE);
            productViewHolder.releaseDateText.setVisibility(View.VISIBLE);
            productViewHolder.noSaleText.setVisibility(View.GONE);

            // 商品名
            productViewHolder.getNameText().setText(product.getName());

            // 画像
            productViewHolder.getProductImageView().setImageResource(R.drawable.item_no_image);
            // The placeholder resource is set directly before loadPlaceholder is called for the
            // product picture, replacing whatever a reused holder showed last.
            ImageLoader.loadPlaceholder(context, productViewHolder.getProductImageView(), product.getPictureUrl(), R.drawable.item_no_image);

            // お気に入り
            if (this.showFavorites) {
                productViewHolder.favoriteArea.setVisibility(View.VISIBLE);
                if (product.getFavoriteFlg()) {
                    productViewHolder.favoriteOnView.setVisibility(View.VISIBLE);
                    productViewHolder.favoriteOffView.setVisibility(View.GONE);
                } else {
                    productViewHolder.favoriteOnView.setVisibility(View.GONE);
                    productViewHolder.favoriteOffView.setVisibility(View.VISIBLE);
                }
            } else {
                productViewHolder.favoriteArea.setVisibility(View.GONE);
            }

            // ランキング
            if (this.showRanking) {
                // ランキング
                productViewHolder.rankArea.setVisibility(View.VISIBLE);

                // ランク表示位置を取得
                final int rank = position + 1;
                // Rank is the adapter position plus one, counting every earlier row; e.g. position
                // 0 shows the rank1 image, while position 4 hides the image and shows the text 5.
                switch (rank) {
                    case 1:
                        // 1位
                        productViewHolder.rankNumberText.setVisibility(View.GONE);
                        productViewHolder.rankImageView.setVisibility(View.VISIBLE);
                        productViewHolder.rankImageView.setImageResource(R.drawable.rank1);
                        break;
                    case 2:
                        // 2位
                        productViewHolder.rankNumberText.setVisibility(View.GONE);
                        productViewHolder.rankImageView.setVisibility(View.VISIBLE);
                        productViewHolder.rankImageView.setImageResource(R.drawable.rank2);
                        break;
                    case 3:
                        // 3位
                        productViewHolder.rankNumberText.setVisibility(View.GONE);
                        productViewHolder.rankImageView.setVisibility(View.VISIBLE);
                        productViewHolder.rankImageView.setImageResource(R.drawable.rank3);
                        break;
                    default:
                        // 4位以下
                        productViewHolder.rankNumberText.setVisibility(View.VISIBLE);
                        productViewHolder.rankImageView.setVisibility(View.GONE);
                        productViewHolder.rankNumberText.setText(rank + "");
                        break;
                }
            }

            // 価格
            productViewHolder.getPriceText().setText(product.getPrice());

            // ボタン名
            if (this.mode == 1) {
                productViewHolder.getSearchButton().setText("在庫を確認する");
            } else {
                productViewHolder.getSearchButton().setText("在庫のある店舗を探す");
            }

            // 市区町村フラグで発売日・在庫検索ボタンの表示を切り替え
            if (mode == 1 && "0".equals(areaFlag)) {
                // Mode 1 with areaFlag "0" hides both the button and the release date, overriding
                // the item's button flag.
                productViewHolder.getSearchButton().setVisibility(View.GONE);
                productViewHolder.getReleaseDateText().setVisibility(View.GONE);
            } else if (product.getBtnDispFlg() != null && !"".equals(product.getBtnDispFlg())) {      // ボタン表示フラグで在庫検索ボタンまたは発売日を表示
                if (product.isBtnDispFlg()) {
                    // isBtnDispFlg() true shows only the button; false falls back to the release
                    // date when one is present.
                    productViewHolder.getSearchButton().setVisibility(View.VISIBLE);
                    productViewHolder.getReleaseDateText().setVisibility(View.GONE);
                } else if (product.getReleaseDate() != null && !product.getReleaseDate().isEmpty()) {
                    // 発売日が無ければ表示しない
                    productViewHolder.getSearchButton().setVisibility(View.GONE);
                    productViewHolder.getReleaseDateText().setVisibility(View.VISIBLE);
                    // The release date must hold at least 8 characters, since characters 4 and 5
                    // become the month and 6 and 7 the day; the leading characters are not shown.
                    final String releaseDateText = "発売日：" + product.getReleaseDate().substring(4, 6) + "月" + product.getReleaseDate().substring(6, 8) + "日以降";
                    productViewHolder.getReleaseDateText().setText(releaseDateText);
                } else {
                    productViewHolder.getSearchButton().setVisibility(View.GONE);
                    productViewHolder.getReleaseDateText().setVisibility(View.GONE);
                }
            } else {
                productViewHolder.getSearchButton().setVisibility(View.GONE);
                productViewHolder.getReleaseDateText().setVisibility(View.GONE);
            }
        }
    }

    public void setShowFavorites(boolean showFavorites) {
        // お気に入りボタン表示フラグをセットする
        this.showFavorites = showFavorites;
    }

    public void setShowRanking(boolean showRanking) {
        // ランキング表示フラグをセットする
        this.showRanking = showRanking;
    }

    /**
     * Includes null loading entries, each counted as one row.
     */
    @Override
    public int getItemCount() {
        // アイテム数を返す
        return this.products.size();
    }

    /**
     * A null item gives type 1, the loading row; every other item gives type 0, the product cell,
     * matching onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // アイテムビュータイプを返す
        ProductItem item = this.products.get(position);
        int viewType = (item == null) ? 1 : 0;

        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // ビューホルダーに内容を設定する
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productHolder = (ProductViewHolder)holder;
            bindProduct(productHolder, position);
        }else{
            // Any holder that is not a ProductViewHolder is treated as a loading row;
            // onCreateViewHolder creates only these two kinds.
            LoadingViewHolder loadingHolder = (LoadingViewHolder)holder;
            bindLoading(loadingHolder, position);
        }
    }

    /**
     * Loading rows carry no item data, so there is nothing to bind.
     */
    private void bindLoading(LoadingViewHolder holder, int position) {
        // ロード中アイテムには設定する内容がない
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // セルを作成する
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product, parent, false);
            return new ProductViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Inflated from view_product_loading for null entries; it keeps no fields.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        // ロード中ビューホルダ
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView productImageView;
        private final TextView nameText;
        private final TextView priceText;
        private final Button searchButton;
        private final View favoriteArea;
        private final ImageView favoriteOffView;
        private final ImageView favoriteOnView;
        private final View rankArea;
        private final TextView rankNumberText;
        private final ImageView rankImageView;
        private final TextView noSaleText;
        private final TextView releaseDateText;

        /**
         * Listeners are attached once per holder and read getAdapterPosition() at tap time, so
         * they report the holder's current position, which is RecyclerView.NO_POSITION while the
         * holder has no valid position.
         */
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.productTextView);
            productImageView = itemView.findViewById(R.id.productImageView);
            priceText = itemView.findViewById(R.id.productPriceTextView);
            searchButton = itemView.findViewById(R.id.productSearchButton);
            favoriteArea = itemView.findViewById(R.id.favoriteArea);
            favoriteOffView = itemView.findViewById(R.id.favoriteOff);
            favoriteOnView = itemView.findViewById(R.id.favoriteOn);
            rankArea = itemView.findViewById(R.id.rankArea);
            rankNumberText = itemView.findViewById(R.id.rankImage1);
            rankImageView = itemView.findViewById(R.id.rankImage2);
            noSaleText = itemView.findViewById(R.id.noSaleTextView);

            // 在庫を検索ボタン
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logInfo("SearchButton onClick");
                    SEJApplication application = SEJApplication.instance;
                    // The tap reaches the listener only when the application instance exists and
                    // isSplashPending() returns true; deferRestoreStartup() runs first, then the
                    // position is reported, otherwise the tap is only logged.
                    if (application != null && application.isSplashPending()) {
                        application.deferRestoreStartup();
                        listener.onSearchClicked(getAdapterPosition());
                    }
                }
            });

            // お気に入りOFFボタン
            favoriteOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is disabled for 1000 ms after each tap so repeated taps within
                    // that second are ignored; the Handler posts the re-enable to the looper of
                    // the thread handling the click.
                    favoriteOffView.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            favoriteOffView.setEnabled(true);
                        }
                    },1000);
                    Logger.logInfo("FavoriteOffButton onClick");
                    listener.onFavoriteOffClicked(getAdapterPosition());
                }
            });

            // お気に入りONボタン
            favoriteOnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same one-second guard as the off toggle, applied to the on toggle.
                    favoriteOnView.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            favoriteOnView.setEnabled(true);
                        }
                    },1000);
                    Logger.logInfo("FavoriteOnButton onClick");
                    listener.onFavoriteOnClicked(getAdapterPosition());
                }
            });

            releaseDateText = itemView.findViewById(R.id.productReleaseDate);
            // The whole row uses this holder as its click listener, handled by onClick below.
            itemView.setOnClickListener(this);
        }

        public ImageView getProductImageView() {
            return productImageView;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getReleaseDateText() {
            return releaseDateText;
        }

        /**
         * Same gate as the search button: a cell tap is forwarded with the current adapter
         * position only while the application instance exists and reports a pending splash.
         */
        @Override
        public void onClick(View v) {
            Logger.logInfo("cell onClick");
            SEJApplication application = SEJApplication.instance;
            if (application != null && application.isSplashPending()) {
                application.deferRestoreStartup();

                listener.onItemClicked(getAdapterPosition());
            }
        }

        public Button getSearchButton() {
            return searchButton;
        }

        public TextView getNameText() {
            return nameText;
        }
    }
}
