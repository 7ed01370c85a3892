/*
 * Shows product cards in a horizontal RecyclerView in one of three modes, RANKING, NEW_PRODUCT or
 * FAVORITE, fixed at construction. The mode decides when a footer cell is added, how the product
 * image loads, whether rank badges appear, and which ProductListener method a card or footer tap
 * calls. Position items.size() is the footer: getItemViewType and onBindViewHolder test for it,
 * and onCreateViewHolder builds a RightEndViewHolder for it. Each card is a third of the screen
 * wide. Cards outside the sale area collapse to an area notice and take no taps.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Callback;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.response.product.Item;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class ProductViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout itemLayout;
        private TextView productName, productPrice,rankText;
        private FrameLayout rankArea,soldOutArea;
        private ImageView productImage,rankImage;

        ProductViewHolder(View v) {
            super(v);
            this.itemLayout = v.findViewById(R.id.itemLayout);
            this.rankArea = v.findViewById(R.id.rankArea);
            this.rankText = v.findViewById(R.id.rankImage1);
            this.rankImage = v.findViewById(R.id.rankImage2);
            this.productImage = v.findViewById(R.id.productImageView);
            this.productName = v.findViewById(R.id.productTextView);
            this.productPrice = v.findViewById(R.id.productPriceTextView);
            this.soldOutArea = v.findViewById(R.id.areaLayout);

        }
    }

    private Context context;
    private ProductListener listener;
    List<Item> items;
    private ProductListType type;
    public static int itemViewType = 1;
    public static int footerViewType;
    /**
     * Written on each RANKING bind and read only within that same bind.
     */
    private int rank = 0;

    public enum ProductListType {
        RANKING, NEW_PRODUCT, FAVORITE;
    }

    public ProductAdapter(Context context, ProductListener listener, List<Item> items, ProductListType type) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.type = type;
    }

    /**
     * Maps the adapter's mode to one listener method. The tapped view is not used.
     */
    private void onItemClick(Item item, View view) {
        switch (this.type) {
            case RANKING:
                this.listener.onRankingClick(item);
                break;
            case NEW_PRODUCT:
                this.listener.onNewProductClick(item);
                break;
                case FAVORITE:
                this.listener.onFavoriteClick(item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // RANKING and NEW_PRODUCT add a footer whenever any item exists, while FAVORITE adds one
        // only past 3 items. 3 favorites give 3 rows and no footer, and 4 give 5 rows with the
        // footer at position 4. 0 items give 0 rows in every mode.
        switch (this.type) {
            case RANKING:
            case NEW_PRODUCT:
                if (items.size() > 0) {
                    return items.size() + 1;
                } else {
                    return items.size();
                }
            case FAVORITE:
                if (items.size() > 3) {
                    return items.size() + 1;
                } else {
                    return items.size();
                }
            default:
                return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For FAVORITE with 3 or fewer items no position reaches items.size(), so every row is a
        // card.
        if (position == (items.size())) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == (items.size())) {
            ((RightEndViewHolder)holder).rightEndButton.setOnClickListener(new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View v) {
                                                                                   // Picks the more callback by mode. FAVORITE runs on
                                                                                   // into the default break, so it calls only
                                                                                   // onFavoriteMore.
                                                                                   switch (ProductAdapter.this.type) {
                                                                                       case RANKING:
                                                                                           ProductAdapter.this.listener.onRankingMore();
                                                                                           break;
                                                                                       case NEW_PRODUCT:
                                                                                           ProductAdapter.this.listener.onNewProductMore();
                                                                                           break;
                                                                                       case FAVORITE:
                                                                                           ProductAdapter.this.listener.onFavoriteMore();
                                                                                           default:
                                                                                               break;
                                                                                   }
                                                                               }
                                                                           }
            );
        } else {
            final ProductViewHolder myHolder = (ProductViewHolder) holder;
            final Item item = items.get(position);

            ViewGroup.LayoutParams params = myHolder.itemLayout.getLayoutParams();
            // RANKING and NEW_PRODUCT load through loadWithTransform, passing null as the
            // transform argument, and swap in the no-image drawable on error. FAVORITE passes that
            // drawable as the placeholder instead.
            switch (type) {
                case RANKING:
                case NEW_PRODUCT:
                    ImageLoader.loadWithTransform(context,myHolder.productImage,item.getMainPictureUrl(),null,new Callback(){
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            myHolder.productImage.setImageResource(R.drawable.item_no_image);
                        }
                    });
                    break;
                case FAVORITE:
                    ImageLoader.loadPlaceholder(context,myHolder.productImage,item.getMainPictureUrl(),R.drawable.item_no_image);
                    break;
            }
            // Only the exact string "0" marks an item outside the sale area. null or any other
            // value shows the product.
            if ("0".equals(item.getAreaOnSaleFlg())) {
                /* 販売対象外の場合、エリア表示 */
                myHolder.productImage.setVisibility(View.GONE);
                myHolder.productPrice.setVisibility(View.GONE);
                myHolder.productName.setVisibility(View.GONE);
                myHolder.soldOutArea.setVisibility(View.VISIBLE);
                // Clearing the listener stops taps on the notice. Both branches set every
                // visibility, so a recycled holder never keeps the other state.
                myHolder.itemLayout.setOnClickListener(null);
            } else {
                /* 販売対象なら商品情報 */
                myHolder.productImage.setVisibility(View.VISIBLE);
                myHolder.productPrice.setVisibility(View.VISIBLE);
                myHolder.productName.setVisibility(View.VISIBLE);
                myHolder.soldOutArea.setVisibility(View.GONE);
                myHolder.productPrice.setText(item.getPrice());
                myHolder.productName.setText(item.getName());

                myHolder.itemLayout.setOnClickListener(view -> this.onItemClick(item, view));
            }

            // The rank comes from the position, so the list must already be in ranking order.
            // Positions 0 to 2 show the rank1 to rank3 images, and position 4 shows the text 5.
            // rankArea is made visible only here and is not hidden for the other modes.
            if (this.type == ProductListType.RANKING) {

                myHolder.rankArea.setVisibility(View.VISIBLE);

                this.rank = position + 1;

                switch (this.rank) {
                    case 1:
                        myHolder.rankText.setVisibility(View.GONE);
                        myHolder.rankImage.setVisibility(View.VISIBLE);
                        myHolder.rankImage.setImageResource(R.drawable.rank1);
                        break;

                    case 2:
                        myHolder.rankText.setVisibility(View.GONE);
                        myHolder.rankImage.setVisibility(View.VISIBLE);
                        myHolder.rankImage.setImageResource(R.drawable.rank2);
                        break;

                    case 3:
                        myHolder.rankText.setVisibility(View.GONE);
                        myHolder.rankImage.setVisibility(View.VISIBLE);
                        myHolder.rankImage.setImageResource(R.drawable.rank3);
                        break;

                    default:
                        myHolder.rankText.setVisibility(View.VISIBLE);
                        myHolder.rankImage.setVisibility(View.GONE);
                        myHolder.rankText.setText(rank+"");
                        break;
                }
            }

            // Multiplying by 1.0f/3 gives a third of the screen width, so 1080 px gives 360.
            params.width = (int) (((float) this.context.getResources().getDisplayMetrics().widthPixels) * 1.0f/3);

            ViewGroup.MarginLayoutParams etParameters = (ViewGroup.MarginLayoutParams) params;
            final int marginDefault = this.context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin);
            // Only the first card gets a left margin, the default one. The right margin is carried
            // over from the current params.
            if (position == 0) {
                etParameters.setMargins(marginDefault, etParameters.topMargin, etParameters.rightMargin, etParameters.bottomMargin);
            }
            if (position != 0) {
                etParameters.setMargins(0, etParameters.topMargin, etParameters.rightMargin, etParameters.bottomMargin);
            }
            // お気に入りが3件以下の場合、最後のカードに右マージンを設定
            if (this.type == ProductListType.FAVORITE && items.size() <= 3 && position == getItemCount()-1) {
                // Without a footer the last row is a card, so getItemCount() - 1 equals
                // items.size() - 1. With 2 favorites, the card at position 1 gets this right
                // margin.
                etParameters.setMargins(etParameters.leftMargin, etParameters.topMargin, marginDefault, etParameters.bottomMargin);
            }

            myHolder.itemLayout.setLayoutParams(params);
        }

    }

    /**
     * Each mode has a tap callback and a more callback, and only the pair for the adapter's mode
     * is ever called.
     */
    public interface ProductListener {
        void onRankingClick(Item item);
        void onNewProductClick(Item item);
        void onFavoriteClick(Item item);

        void onRankingMore();
        void onNewProductMore();
        void onFavoriteMore();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // inflate the layout
        if (viewType == footerViewType) {
            // The footer layout and holder are the same ones used by the other adapters in this
            // package.
            v = inflater.inflate(R.layout.fragment_viewpager_right, parent, false);
            return new RightEndViewHolder(v, context);
        } else {
            v = inflater.inflate(R.layout.fragment_mypage_product_item, parent, false);
            return new ProductViewHolder(v);
        }
    }

}
