/*
 * Feeds a horizontal RecyclerView of campaign images followed by one footer cell with a more
 * button. getItemCount, getItemViewType and onCreateViewHolder agree that the position equal to
 * the list size is the footer. That position gets type footerViewType and a RightEndViewHolder,
 * and every earlier position gets a CampaignImageViewHolder. onBindViewHolder casts the holder by
 * the same position test. The list is held by reference, so later changes by the caller show only
 * once it notifies the adapter.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.mypage.Campaign;

public class CampaignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class CampaignImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        CampaignImageViewHolder(View v) {
            super(v);
            LinearLayout container = v.findViewById(R.id.container);
            this.image = v.findViewById(R.id.imageView);
        }
    }

    private Context context;
    private CampaignListener listener;
    List<Campaign> campaigns;
    /**
     * Both types are static and shared by every instance. footerViewType starts at the int default
     * 0, so it differs from itemViewType 1.
     */
    public static int itemViewType = 1;
    public static int footerViewType;

    public CampaignAdapter(Context context, CampaignListener listener, List<Campaign> campaigns) {
        super();
        this.context = context;
        this.campaigns = campaigns;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // A null list gives no rows at all, while an empty list still gives 1 row, the footer
        // alone.
        if(campaigns == null){
            return 0;
        }
        return campaigns.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 campaigns, positions 0 to 3 are images and position 4 is the footer.
        if (position == (campaigns.size())) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The slot after the last campaign is the footer; its button calls onCampaignMoreClick.
        if (position == (campaigns.size())) {
            ((RightEndViewHolder)holder).rightEndButton.setOnClickListener(new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View v) {
                                                                                   listener.onCampaignMoreClick();
                                                                               }
                                                                           }
            );
        }else {
            CampaignImageViewHolder myHolder = (CampaignImageViewHolder) holder;
            final Campaign campaign = campaigns.get(position);

            // params is changed in place. The width becomes the screen width / 3 truncated to int,
            // so 1080 px gives 360.
            ViewGroup.LayoutParams params = myHolder.image.getLayoutParams();
            /* カードの幅を画面の1/3に設定 */
            params.width = (int) (((float) context.getResources().getDisplayMetrics().widthPixels) / 3);
            /* カード間のスペースを調節 */
            ViewGroup.MarginLayoutParams etParameters = (ViewGroup.MarginLayoutParams) params;
            final int marginDefault = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin_5);
            final int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);
            // Both margin branches run on every bind because holders are recycled. Without the
            // reset, a holder first bound at position 0 would keep its edge margin. The right
            // margin is always the 5 spacing.
            if (position == 0) {
                etParameters.setMargins(marginLeft, etParameters.topMargin, marginDefault, etParameters.bottomMargin);
            }
            if (position != 0) {
                etParameters.setMargins(0, etParameters.topMargin, marginDefault, etParameters.bottomMargin);
            }

            myHolder.image.setLayoutParams(params);
            myHolder.image.setImageBitmap(campaign.getImage());
            // campaign is final, so the listener captures the item bound now. A rebind replaces
            // it, so a recycled view never reports an old item.
            myHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCampaignClick(campaign);
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // inflate the layout
        if (viewType == footerViewType) {
            v = inflater.inflate(R.layout.fragment_viewpager_right, parent, false);
            return new RightEndViewHolder(v, context);
        } else {
            v = inflater.inflate(R.layout.fragment_mypage_image_view, parent, false);
            return new CampaignImageViewHolder(v);
        }
    }

    /**
     * onCampaignClick comes from an image tap, onCampaignMoreClick from the footer button.
     */
    public interface CampaignListener {
        void onCampaignClick(Campaign item);

        void onCampaignMoreClick();
    }

}
