/*
 * Feeds a RecyclerView with store rows and loading rows, where a null entry in the list marks a
 * loading row. getItemViewType maps null to the loading layout and any StoreItem to the store
 * layout. bindStoreItem fills the name, address, phone, distance and a freshly built strip of
 * service icons. The type of listener passed to the constructor fixes displayMode, which decides
 * whether the distance and arrow are visible, and clicks report the raw adapter position.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.StoreSearchResultFragment;
import jp.co.sellalix.app.fragment.StoreListFragment;
import jp.co.sellalix.app.model.app.store.Service;
import jp.co.sellalix.app.model.app.store.StoreItem;

public class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private StoreActionListener listener;
    private ArrayList<StoreItem> storeItems;
    /**
     * 0 shows the arrow and distance and 1 hides them; it is set once in the constructor and never
     * changes.
     */
    private int displayMode;

    public interface StoreActionListener {
        void onStoreClick(int position);
    }

    /**
     * There is no header in this list, so the adapter position passed on click is directly the
     * storeItems index.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameText;
        private final TextView distanceText;
        private final TextView addressText;
        private final TextView telText;
        private final FlexboxLayout servicesLayout;
        private final ImageView arrowIcon;

        public StoreViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.store_name);
            distanceText = itemView.findViewById(R.id.store_distance);
            addressText = itemView.findViewById(R.id.store_address);
            telText = itemView.findViewById(R.id.store_tel);
            servicesLayout = itemView.findViewById(R.id.store_services);
            arrowIcon = itemView.findViewById(R.id.icon_arrow_right);

            itemView.setOnClickListener(this);
        }

        public TextView getAddressText() {
            return addressText;
        }

        public ImageView getArrowIcon() {
            return arrowIcon;
        }

        public TextView getDistanceText() {
            return distanceText;
        }

        public TextView getNameText(){
            return nameText;
        }

        public FlexboxLayout getServicesLayout() {
            return servicesLayout;
        }

        public TextView getTelText() {
            return telText;
        }

        @Override
        public void onClick(View view) {
            Logger.logInfo("onClick");
            listener.onStoreClick(getAdapterPosition());
        }
    }

    public StoreListAdapter(Context context, StoreActionListener listener, ArrayList<StoreItem> storeItems){
        this.context = context;
        this.listener = listener;

        // The two fragment types both get mode 0; any other listener, null included since
        // instanceof is false for null, gets mode 1.
        if(listener instanceof StoreListFragment){
            displayMode = 0;
        }
        else if(listener instanceof StoreSearchResultFragment){
            displayMode = 0;
        }
        else {
            displayMode = 1;
        }

        this.storeItems = storeItems;
    }

    /**
     * Holder for the progress row that stands in for a null list entry.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);

            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);

        }
    }

    private void bindLoadingItem(LoadingViewHolder holder, int position){

    }

    private void bindStoreItem(StoreViewHolder holder, int position){
        StoreItem storeItem = storeItems.get(position);

        holder.getNameText().setText(storeItem.getName()+"店");

        if(storeItem.getDistance()!=null){
            int distance = Integer.valueOf(storeItem.getDistance());
            holder.getDistanceText().setText(String.format("%,d", distance)+ "m");

            // INVISIBLE rather than GONE keeps the space reserved, so rows line up the same in
            // either mode.
            if(displayMode==0){
                holder.getArrowIcon().setVisibility(View.VISIBLE);
                holder.getDistanceText().setVisibility(View.VISIBLE);
            } else {
                holder.getArrowIcon().setVisibility(View.INVISIBLE);
                holder.getDistanceText().setVisibility(View.INVISIBLE);
            }
        }
        else {
            // Without a distance, both views are hidden whatever the mode.
            holder.getArrowIcon().setVisibility(View.INVISIBLE);
            holder.getDistanceText().setVisibility(View.INVISIBLE);
        }

        holder.getAddressText().setText(storeItem.getAddress());
        holder.getTelText().setText(storeItem.getTel());

        FlexboxLayout layout = holder.getServicesLayout();

        // A recycled holder still holds the icons of its previous store, so they are cleared
        // before new ones are added.
        layout.removeAllViews();
        for(Service service : storeItem.getServices()){
            // Sizes are given in dp and turned into pixels: at density 2.0, each icon is 60 px
            // square with an 8 px left margin, and at 1.5 it is 45 px with 6 px.
            float factor = context.getResources().getDisplayMetrics().density;

            int iconSize = (int)(30f*factor);
            int iconPadding = (int)(4f*factor);

            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(iconSize, iconSize);
            lp.setMargins(iconPadding, 0,0,0);

            ImageView iconView = new ImageView(layout.getContext());
            iconView.setLayoutParams(lp);

            // Hands the service's URL to ImageLoader to fill the newly created view.
            ImageLoader.loadInto(context, iconView, service.getUrl());

            layout.addView(iconView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for any position.
        return storeItems == null ? 0 : storeItems.size();
    }

    // A null entry stands for the loading row
    @Override
    public int getItemViewType(int position) {
        // Only called for positions below getItemCount, so a null list is never reached here.
        return storeItems.get(position)==null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StoreItem storeItem = storeItems.get(position);

        // The holder's class, not the item, decides which binder runs; it matches because both
        // come from getItemViewType.
        if(holder instanceof StoreViewHolder){
            bindStoreItem((StoreViewHolder)holder, position);
        }
        else if(holder instanceof LoadingViewHolder){
            bindLoadingItem((LoadingViewHolder)holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates a store row, and any other type inflates the loading row.
        if(viewType==0){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_store, parent, false);
            return new StoreViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_store_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }
}
