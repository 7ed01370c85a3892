/*
 * Feeds a horizontal RecyclerView of lottery campaign cards, with a footer cell after the last
 * card only when at least one card exists. Each bind fills in the name, the image and the
 * subscription end date, sets the card to 1/2.5 of the screen width and wires taps to the
 * LotteryListener. Image sizing adapts to content. A one-shot layout listener measures the image,
 * and if it is wider than card width / 2.3 it shrinks the image through setCardWidth and raises
 * the static sizeApplied flag. After that, every later bind in any instance applies that width
 * before layout.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import app.api.AppCenterApiRequest;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.model.api.response.mypage.LotteryTrgt;

public class LotteryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class LotteryViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private TextView name, year, date;
        private ImageView image;
        private LinearLayout timeLayout;

        LotteryViewHolder(View v) {
            super(v);
            this.container = v.findViewById(R.id.itemLayout);
            this.name = v.findViewById(R.id.name);
            this.image = v.findViewById(R.id.image_view);
            this.timeLayout = v.findViewById(com.appsflyer.R.id.time);
            this.year = v.findViewById(R.id.dateYear);
            this.date = v.findViewById(R.id.date);
            ImageView parnerImage = v.findViewById(R.id.lotteryButton);
        }
    }

    private Context context;
    private LotteryListener listener;
    public static int itemViewType = 1;
    public static int footerViewType;
    /**
     * Static and never reset in this class, so once one measurement sets it, it stays true for all
     * instances while the class is loaded.
     */
    public static boolean sizeApplied;

    List<LotteryTrgt> lotteries;

    public LotteryAdapter(Context context, LotteryListener listener, List<LotteryTrgt> lotteries) {
        super();
        this.context = context;
        this.lotteries = lotteries;
        this.listener = listener;
    }

    /**
     * Forces the image to the given width. It then sets the time area's topToBottom to -1, the
     * ConstraintLayout unset value, which drops that constraint. The cast assumes timeLayout sits
     * in a ConstraintLayout.
     */
    private void setCardWidth(int with, LotteryViewHolder myHolder) {
        /* 大きい場合、カード画像の幅を変更 */
        ViewGroup.LayoutParams params = myHolder.image.getLayoutParams();
        params.width = with;
        myHolder.image.setLayoutParams(params);

        /* 時刻エリアの制約を解除 */
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) myHolder.timeLayout.getLayoutParams();

        lp.topToBottom = -1;
        myHolder.timeLayout.setLayoutParams(lp);
    }

    /**
     * The tapped view is ignored, and only the item reaches the listener.
     */
    private void onItemClick(LotteryTrgt lotteryTrgt, View view) {
        this.listener.onItemSelected(lotteryTrgt);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows and no footer. 3 lotteries give 4 rows, with the footer at
        // position 3.
        if(lotteries.size() > 0) {
            return lotteries.size() + 1;
        }
        return lotteries.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == (lotteries.size())) {
            return footerViewType;
        }
        return itemViewType;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Both strings stay empty if parsing fails, so a recycled card shows blank date fields
        // rather than the old card's date.
        String years = "";
        String dates = "";
        if (position == (lotteries.size())) {
            ((RightEndViewHolder) holder).rightEndButton.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    listener.onMoreClick();
                                                                                }
                                                                            }
            );
        } else {
            final LotteryViewHolder myHolder = (LotteryViewHolder) holder;
            final LotteryTrgt lotteryTrgt = lotteries.get(position);
            final ViewGroup.LayoutParams containerLayoutParams = myHolder.container.getLayoutParams();
            myHolder.container.setOnClickListener(view -> this.onItemClick(lotteryTrgt, view));
            myHolder.name.setText(lotteryTrgt.getLotteryCampaignName());
            ImageLoader.loadImageWithType(context,myHolder.image, AppCenterApiRequest.getGokoichiImageUrl(context,
                    lotteryTrgt.getLotteryCampaignId()),true,ImageLoader.ImageType.LotTarget);
            // The end timestamp is parsed with pattern yyyy/MM/dd hh:mm:ss and then formatted
            // twice, as the year and as MM/dd. Any exception is caught and logged.
            SimpleDateFormat sdffull = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfmd = new SimpleDateFormat("MM/dd");
            try {
                years = sdfyear.format(sdffull.parse(lotteryTrgt.getLotterySubscrpEndTmp()));
                dates = sdfmd.format(sdffull.parse(lotteryTrgt.getLotterySubscrpEndTmp()));
            }catch(Exception e){
                Log.d(LotteryAdapter.class.getName(), "parse error." , e);
            }
            myHolder.year.setText(years);
            myHolder.date.setText(dates);
            /* カード幅を画面の1/2.5に設定 */
            containerLayoutParams.width= (int) (((float) this.context.getResources().getDisplayMetrics().widthPixels) / 2.5);
            //画面の横幅 / 2.5
            final int displayWidth = containerLayoutParams.width;
            // /2.3 のサイズ
            final int cardWidth = (int) (displayWidth / 2.3);
            //　設定済みの場合、サイズを変更する
            if (sizeApplied) {
                // At 1080 px the card is 1080 / 2.5 = 432 wide and the image limit is (int)(432 /
                // 2.3) = 187. Once the flag is set, the image is shrunk here rather than after
                // measurement.
                this.setCardWidth(cardWidth, myHolder);
            }
            // Fires after the next layout pass. Removing itself first makes it run once per bind.
            // It only ever shrinks the image, so an image at or below cardWidth keeps its size.
            myHolder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    myHolder.image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    /* カード画像がカード幅 / 2.3 より大きい場合、そのサイズに変更 */
                    if (myHolder.image.getMeasuredWidth() > cardWidth) {
                        LotteryAdapter.sizeApplied = true;
                        LotteryAdapter.this.setCardWidth(cardWidth, myHolder);
                    }
                }
            });
            // The cast requires the container's parent to supply margin params. The first card
            // gets the edge margin on the left and later cards get none. Every card gets the
            // default margin on the right, and the margins are reset on each bind because holders
            // are recycled.
            ViewGroup.MarginLayoutParams borderParameters = (ViewGroup.MarginLayoutParams) containerLayoutParams;
            final int marginDefault = this.context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin);
            final int marginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);
            if (position == 0) {
                borderParameters.setMargins(marginLeft, borderParameters.topMargin, marginDefault, borderParameters.bottomMargin);
            }
            if (position  != 0) {
                borderParameters.setMargins(0, borderParameters.topMargin, marginDefault, borderParameters.bottomMargin);
            }
            myHolder.container.setLayoutParams(containerLayoutParams);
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
            v = inflater.inflate(R.layout.fragment_mypage_campaign, parent, false);
            return new LotteryViewHolder(v);
        }
    }

    public interface LotteryListener {
        void onMoreClick();
        void onItemSelected(LotteryTrgt lotteryTrgt);
    }
}
