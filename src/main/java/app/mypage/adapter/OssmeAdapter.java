/*
 * Lists Ossme images in a horizontal RecyclerView and adds one footer cell whose button asks the
 * OssmeListener for more. The item count, the view type and holder creation all treat position
 * items.size() as the footer, so the three must change together. Binding relies on that same test
 * to cast the holder. Each image cell is a third of the screen wide, gets an edge or zero left
 * margin by position, and reports taps with its own Ossme.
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
import jp.co.sellalix.app.model.api.response.mypage.Ossme;

public class OssmeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        ImageViewHolder(View v) {
            super(v);
            LinearLayout container = v.findViewById(R.id.container);
            this.image = v.findViewById(R.id.imageView);
        }
    }

    private Context context;
    private OssmeListener listener;
    private List<Ossme> items;
    /**
     * Both types are static and shared by all instances. footerViewType starts at the int default
     * 0, so onCreateViewHolder can tell the two types apart.
     */
    public static int itemViewType = 1;
    public static int footerViewType;

    public OssmeAdapter(Context context, OssmeListener listener, List<Ossme> items) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // null gives 0 rows, and an empty list gives 1 row, the footer only.
        if(items == null){
            return 0;
        }
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 items, positions 0 and 1 are images and position 2 is the footer.
        if (position == (items.size())) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is the slot right after the last item, and its button calls onOssmeMoreClick.
        if (position == (items.size())) {
            ((RightEndViewHolder)holder).rightEndButton.setOnClickListener(new View.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(View v) {
                                                                                   listener.onOssmeMoreClick();
                                                                               }
                                                                           }
            );
        }else {
            ImageViewHolder myHolder = (ImageViewHolder) holder;
            final Ossme ossme = items.get(position);

            // The width is the screen width / 3 truncated to int, so a 720 px screen gives 240 px
            // per image.
            ViewGroup.LayoutParams params = myHolder.image.getLayoutParams();
        /* カードの幅を画面の1/3に設定 */
            params.width = (int) (((float) context.getResources().getDisplayMetrics().widthPixels) / 3);
            /* カード間のスペースを調節 */
            ViewGroup.MarginLayoutParams etParameters = (ViewGroup.MarginLayoutParams) params;
            final int marginDefault = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin_5);
            final int marginLeft = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);
            // Each bind sets the left margin either way, since a recycled holder may still carry
            // the first card's edge margin. The right margin is the 5 spacing on every card.
            if (position == 0) {
                etParameters.setMargins(marginLeft, etParameters.topMargin, marginDefault, etParameters.bottomMargin);
            }
            if (position != 0) {
                etParameters.setMargins(0, etParameters.topMargin, marginDefault, etParameters.bottomMargin);
            }

            myHolder.image.setLayoutParams(params);
            // The bitmap is taken from the Ossme as it is, and nothing is fetched here.
            myHolder.image.setImageBitmap(ossme.getImage());
            // The listener captures this bind's final ossme and replaces any listener set by
            // earlier binds of the holder.
            myHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOssmeClick(ossme);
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
            return new ImageViewHolder(v);
        }
    }

    /**
     * onOssmeMoreClick comes from the footer button, onOssmeClick from an image tap.
     */
    public interface OssmeListener {
        void onOssmeClick(Ossme item);
        void onOssmeMoreClick();
    }

}
