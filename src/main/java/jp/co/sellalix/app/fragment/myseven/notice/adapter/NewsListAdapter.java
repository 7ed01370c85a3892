package jp.co.sellalix.app.fragment.myseven.notice.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.DateParser;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.app.news.News;

/**
 * Binds News items to news_list_cell rows. Items newer than the stored last-read time get a badge,
 * the first matching keyword is shown in bold, and rows fade in while the list is scrolled
 * forward.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {
    private NewsClickListener listener;
    private ArrayList<News> newsList;
    private Context context;
    /**
     * Position of the most recently bound row. It starts at 0, so the first bind always animates.
     */
    private int lastPosition;
    /**
     * Null until setAppProperty is called. While it is null, findNewsContent returns null and rows
     * show plain text.
     */
    private AppProperty appProperty;

    public NewsListAdapter(Context context, NewsClickListener listener, ArrayList<News> newsList) {
        this.context = context;
        this.listener = listener;
        this.newsList = newsList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView messageText;
        private TextView dateText;
        private ImageView iconImage;
        private ImageView newBadge;

        ViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.messageTextView);
            dateText = (TextView) itemView.findViewById(R.id.dateTextView);
            iconImage = (ImageView) itemView.findViewById(R.id.iconImage);
            newBadge = (ImageView) itemView.findViewById(R.id.bg_baloon_new);
        }
    }

    private void playEntryAnimation(View view) {
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.list_item_fade_in);
        animator.setTarget(view);
        animator.start();
    }

    /**
     * Returns the first NewsContent whose id, keywords and icon URL are all non-null and whose
     * keyword matches the message. Otherwise returns null. Any exception, including from a null
     * appProperty or content list, is logged and also gives null.
     */
    public AppProperty.NewsContent findNewsContent(News news){
        try{
            List<AppProperty.NewsContent> newsContents = appProperty.getNewsContents();
            for(AppProperty.NewsContent nc : newsContents){
                if(nc.getId() != null && nc.getKeywords() != null && nc.getIconUrl(context) != null){
                    String cKeyword = nc.containsKeyword(news.getMessage());
                    if(cKeyword != null){
                        return nc;
                    }
                }
            }
        }catch (Exception e){
            Logger.logError(e);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final News news = newsList.get(position);
        holder.messageText.setText(news.getMessage());
        holder.dateText.setText(news.getDateText(context));
        // One try covers the badge, the keyword and the icon. A failure in any step logs and skips
        // the later steps, but the message and date texts set above remain.
        try{
            long lastRead = AppPreferences.getPrevOsrseLstReadTmp(context);
            long newsDate = DateParser.parseDateToLong(context, news.getDate());
            // Only strictly newer items get the badge; a news date equal to the last-read time
            // shows none.
            if(newsDate > lastRead){
                holder.newBadge.setVisibility(View.VISIBLE);
                Logger.logInfo(getClass().getSimpleName() + " DEBUGG position: " + position + " id: " + news.getId() + " news: " + newsDate + " last: " + lastRead);
            }else{
                // Holders are recycled, so the badge must be reset here. INVISIBLE keeps its
                // space, so the row layout is the same with or without it.
                holder.newBadge.setVisibility(View.INVISIBLE);
            }

            AppProperty.NewsContent nc = findNewsContent(news);
            if(nc != null){
                String cKeyword = nc.getContainsKeyword();
                // Only the first occurrence of the keyword in the message is made bold.
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(news.getMessage());
                int findIndex = news.getMessage().indexOf(cKeyword);
                int lastIndex = findIndex + cKeyword.length();
                strBuilder.setSpan(new StyleSpan(Typeface.BOLD), findIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Replaces the plain text set above; when no content matches, the plain text
                // stays.
                holder.messageText.setText(strBuilder);

                if(news.getIcon() != null){
                    news.setIcon(nc.getIconUrl(context));
                }
            }

            // Both branches set an image, so a recycled holder never keeps the icon of an earlier
            // row.
            if (news.getIcon() == null) {
                holder.iconImage.setImageDrawable(context.getDrawable(R.drawable.notice_icon_default));
            } else {
                ImageLoader.loadWithTag(context, holder.iconImage, news.getIcon(), listener, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    // On a failed load the default icon is shown and the item's icon is cleared.
                    // Later binds of this News then go straight to the default drawable.
                    @Override
                    public void onError(Exception e) {
                        holder.iconImage.setImageDrawable(context.getDrawable(R.drawable.notice_icon_default));
                        news.setIcon(null);
                    }
                });
            }

        }catch (Exception e){
            Logger.logError(e);
        }

        // Set on every bind because a holder is reused for different items.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNewsClick(news);
            }
        });

        // Animates only at the same or a later position, so scrolling back up does not replay the
        // fade-in.
        if (lastPosition <= position) {
            playEntryAnimation(holder.itemView);
        }
        lastPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_cell, parent, false);
        return new ViewHolder(view);
    }

    public void setAppProperty(AppProperty appProperty) {
        this.appProperty = appProperty;
    }

    public interface NewsClickListener {
        void onNewsClick(News news);
    }
}
