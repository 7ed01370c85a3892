/*
 * Feeds a RecyclerView with one header row at adapter position 0, followed by one row per
 * StockItem, so every stock row sits one position after its list index. onCreateViewHolder picks
 * the header or stock layout from getItemViewType. onBindViewHolder then fills either the
 * underlined header text or a stock row's distance, update time, shop name and stock status,
 * passing the status part to bindStockStatus, which compares counts against limits read from the
 * application's AppProperty. Row clicks go to the StockActionListener: the header is reported on
 * its own, and stock rows are reported by their list index.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.StoreListFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.app.store.StockItem;

public class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by bindStockStatus to resolve the status strings and text colors.
     */
    private Context context;
    private StockActionListener listener;
    /**
     * Kept by reference, not copied, so stockItems.get(i) is always drawn at adapter position i +
     * 1.
     */
    private ArrayList<StockItem> stockItems;

    /**
     * Header clicks carry no index, while stock clicks carry an index into stockItems that is
     * already adjusted for the header row.
     */
    public interface StockActionListener {
        void onHeaderClick();
        void onStockItemClick(int position);
    }

    /**
     * Holder for the single row at position 0; onBindViewHolder sets its text and underlines it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView ethicalText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            ethicalText = itemView.findViewById(R.id.ethical_text);

            itemView.setOnClickListener(this);
        }

        public TextView getEthicalText() {
            return ethicalText;
        }

        @Override
        public void onClick(View view) {
            Logger.logInfo("onClick");
            // Position 0 is the header; any other position is shifted down by one to get the
            // stockItems index, so adapter position 3 reports index 2.
            if(getAdapterPosition()==0){
                listener.onHeaderClick();
            } else {
                listener.onStockItemClick(getAdapterPosition()-1);
            }
        }
    }

    /**
     * Holder for each stock row; it looks up its views once, and they are reused whenever the row
     * is recycled for another item.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

        private final TextView distanceText;
        private final TextView updatedText;
        private final TextView nameText;
        private final TextView stockText;
        private final TextView separatorText;
        /**
         * This view has no getter, so onBindViewHolder reads the field directly when it passes it
         * to bindStockStatus.
         */
        private final TextView ecalStockText;

        public StockViewHolder(@NonNull View itemView) {
            super(itemView);

            distanceText = itemView.findViewById(R.id.stock_distance);
            updatedText = itemView.findViewById(R.id.stock_update);
            nameText = itemView.findViewById(R.id.stock_name);
            stockText = itemView.findViewById(R.id.stock_stock);
            separatorText = itemView.findViewById(R.id.stock_separator);
            ecalStockText = itemView.findViewById(R.id.stock_ecal_stock);

            ImageView arrowIcon = itemView.findViewById(R.id.icon_arrow_right);

            itemView.setOnClickListener(this);
        }

        public TextView getDistanceText() {
            return distanceText;
        }

        public TextView getNameText(){
            return nameText;
        }

        public TextView getStockText() {
            return stockText;
        }

        public TextView getSeparatorText() {
            return separatorText;
        }

        public TextView getUpdatedText() {
            return updatedText;
        }

        @Override
        public void onClick(View view) {
            Logger.logInfo("onClick");
            // Uses the same mapping as the header holder, so both holder types report the same
            // indices to the listener.
            if(getAdapterPosition()==0){
                listener.onHeaderClick();
            } else {
                listener.onStockItemClick(getAdapterPosition()-1);
            }
        }
    }

    public StockListAdapter(Context context, StockActionListener listener, ArrayList<StockItem> stockItems){
        this.context = context;
        this.listener = listener;
        boolean isStoreListFragment = listener instanceof StoreListFragment;
        this.stockItems = stockItems;
    }

    /**
     * Sets the stock and ethical-stock wording and colors from the item's counts, and does nothing
     * unless item, stockT and ecalT are all non-null; separatorT may be null.
     */
    public void bindStockStatus(StockItem item, TextView stockT, TextView ecalT, TextView separatorT){
        if (item != null && stockT != null && ecalT != null) {
            String stock = "", ecal = "";
            // True exactly when no separator view was passed; then a missing ethical stock hides
            // ecalT itself, and otherwise the separator is hidden or shown instead.
            boolean useSeparator = (separatorT == null);

            // If this is null, the limit checks are skipped, so any positive count shows the plain
            // in-stock wording.
            AppProperty appProperty = SEJApplication.instance.getAppProperty();

            if (item.getStockCnt() > 0) {
                // A count at or below the normal limit gets the limited wording: with a limit of
                // 5, counts 3 and 5 are limited and 6 is in stock, while 0 or less falls to the
                // no-stock branch.
                if (appProperty != null && appProperty.getProductsWazukaLimit().getNormalLimit() >= item.getStockCnt()) {
                    stock = context.getString(R.string.product_stock_limited_stock);
                } else {
                    stock = context.getString(R.string.product_stock_in_stock);
                }
                stockT.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.sejColor, null));
            } else {
                stock = context.getString(R.string.product_stock_no_stock);
                stockT.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.shop_no_stock, null));
                // Whenever a separator is passed, the ethical branch below sets its visibility
                // again either way, so its final state depends only on the ethical count.
                if (!useSeparator)
                separatorT.setVisibility(View.GONE);
            }
            stockT.setText(stock);

            if(item.getEcalStockCnt() > 0){
                // Same threshold rule as above, comparing the ethical count with the ethical
                // limit.
                if(appProperty != null && appProperty.getProductsWazukaLimit().getEthicalLimit() >= item.getEcalStockCnt()){
                    ecal = context.getString(R.string.ethical_stock_limited_stock);
                }else{
                    ecal = context.getString(R.string.ethical_stock_in_stock);
                }
                if (!useSeparator)
                    separatorT.setVisibility(View.VISIBLE);
            } else {
                if (useSeparator) {
                    ecalT.setVisibility(View.GONE);
                } else {
                    separatorT.setVisibility(View.GONE);
                }
            }
            // ecal is still empty when there is no ethical stock, which clears text left over from
            // a recycled row.
            ecalT.setText(ecal);
        }
    }

    // One extra row for the header at position 0
    @Override
    public int getItemCount() {
        return stockItems.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means header and 1 means stock row; onCreateViewHolder checks for the same value
        // 0.
        return position==0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.getEthicalText().setText("食品ロス削減のためエシカルプロジェクトを推進しています。");
            // The underline flag is OR-ed into the existing flags, so binding the header again
            // leaves it unchanged.
            headerViewHolder.getEthicalText().setPaintFlags(headerViewHolder.getEthicalText().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Subtracting one skips the header row to reach the list index.
            StockItem stockItem = stockItems.get(position-1);

            if (stockItem.getDistance() != null) {
                // The number uses the default locale's grouping, so 1234 shows as "現在地から1,234m"; a
                // null distance blanks the text so a recycled row does not keep another shop's
                // value.
                int distance = Integer.valueOf(stockItem.getDistance());
                ((StockViewHolder)holder).getDistanceText().setText(String.format("現在地から%,d", distance)+"m");
            } else {
                ((StockViewHolder)holder).getDistanceText().setText("");
            }

            // A null or empty update date blanks the text instead of being parsed.
            if(stockItem.getStockUpdDate()==null || "".equals(stockItem.getStockUpdDate())){
                ((StockViewHolder)holder).getUpdatedText().setText("");
            }
            else {
                // Only hour and minute are shown: a stored value whose time is 09:05 becomes
                // "（09:05最終更新）". Both formats use the same default time zone, so the time
                // round-trips unchanged.
                SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat dfs = new SimpleDateFormat("HH:mm");

                Date dateInput = null;

                try {
                    // On a parse failure the stack trace is printed and dateInput stays null,
                    // which blanks the text below.
                    dateInput = dft.parse(stockItem.getStockUpdDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (dateInput != null) {
                    String dateOutput = dfs.format(dateInput);
                    ((StockViewHolder)holder).getUpdatedText().setText("（"+dateOutput+"最終更新）");
                } else {
                    ((StockViewHolder)holder).getUpdatedText().setText("");
                }
            }
            ((StockViewHolder)holder).getNameText().setText(stockItem.getShopName()+"店");

            // Every stock-row layout passes a separator view here, so the separator-handling path
            // of bindStockStatus applies.
            bindStockStatus(stockItem,
                    ((StockViewHolder) holder).getStockText(),
                    ((StockViewHolder) holder).ecalStockText,
                    ((StockViewHolder) holder).getSeparatorText());

            // The last adapter position equals stockItems.size(): with 3 items, getItemCount is 4
            // and last is 3.
            int last = getItemCount() - 1;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The last row gets a bottom margin equal to its top margin; other rows are reset to 0
            // explicitly, because a recycled former last row would otherwise keep its extra
            // margin.
            if (position == last) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.topMargin);
            } else {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 0);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the header layout, and any other type inflates the stock row.
        if(viewType==0){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_stock_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_stock, parent, false);
        return new StockViewHolder(view);
    }
}
