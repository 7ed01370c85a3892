/*
 * Binds a list of introduction campaigns into RecyclerView rows that all use one cell layout.
 * onCreateViewHolder inflates the cell, and CellViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the campaign at the given position and wires both
 * buttons to the shared CellListener. It also switches the row between an enabled layout and an
 * error layout based on the campaign status.
 */
package jp.co.sellalix.app.fragment.introduction.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.api.AppCenterApiRequest;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.app.introduction.IntroductionCampaign;

/**
 * 紹介キャンペーン一覧のAdapter
 */

public class IntroductionAdapter extends RecyclerView.Adapter<IntroductionAdapter.CellViewHolder> {
    private Context context;
    private CellListener listener;
    /**
     * Read by position on every bind, and its size is the item count; it is kept as passed in, so
     * the caller must notify the adapter after changing it.
     */
    private ArrayList<IntroductionCampaign> campaigns;

    public IntroductionAdapter(Context context, CellListener listener, ArrayList<IntroductionCampaign> campaigns) {
        this.context = context;
        this.listener = listener;
        this.campaigns = campaigns;
    }

    @Override
    public int getItemViewType(int position) {
        // Always one view type; it reaches the holder constructor, which does not use it.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CellViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Kept final so the click handlers below call back with this row's campaign object rather
        // than re-reading by position later.
        final IntroductionCampaign campaign = this.campaigns.get(position);

        // The period is shown as start text and end text joined by " ~ ".
        holder.durationText.setText(campaign.getStartTimeText(this.context) + " ~ " + campaign.getEndTimeText(this.context));
        // Handlers are reassigned on every bind, so a recycled holder never fires for the campaign
        // it showed before.
        holder.introduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCampaignClick(campaign);
            }
        });
        holder.aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAboutClick();
            }
        });

        //画像
        try {
            // URL building and loading are inside the try so a failure is only logged; the rest of
            // the bind still runs and the row shows without a thumbnail.
            String imageUrl = AppCenterApiRequest.getGokoichiImageUrl(context, campaign.getId());
            ImageLoader.loadImageWithPlaceholderOption(context, holder.thumbnail, imageUrl, false);
        } catch (Exception e) {
            Logger.logError(e);
        }

        // This local shadows the field with the same value.
        Context context = this.context;
        holder.attentionText.setText(context.getString(R.string.introduction_limit_text, campaign.getLimit()));

        // Only a status equal to "0" enables the row; a null or empty status, or any other value
        // such as "1", gives the error layout.
        boolean isEnabled = !TextUtils.isEmpty(campaign.getStatus()) && campaign.getStatus().equals("0");

        //エラー系
        holder.attentionText.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        // All five visibilities are set in both branches so a recycled cell never keeps the other
        // state: enabled shows the limit text and introduce button, disabled shows the error text
        // plus the about label and button.
        holder.introduceButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        holder.errorText.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        holder.aboutLabel.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        holder.aboutButton.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout params but not attached, since RecyclerView attaches the
        // view itself.
        return new CellViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.introduction_list_cell,
                        parent,
                        false),
                context,
                viewType
        );
    }

    @Override
    public int getItemCount() {
        return this.campaigns.size();
    }

    @Override
    public void onViewDetachedFromWindow(CellViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * ViewHolder
     */
    static class CellViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView attentionText;
        private Button introduceButton;
        private TextView durationText;
        private TextView errorText;
        private TextView aboutLabel;
        private Button aboutButton;

        /**
         * The views are looked up once per holder and reused across binds; the context and
         * viewType arguments are not used.
         */
        CellViewHolder(View view, Context context, int viewType) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            attentionText = view.findViewById(R.id.attention);
            introduceButton = view.findViewById(R.id.introduceButton);
            durationText = view.findViewById(R.id.duration);
            errorText = view.findViewById(R.id.error);
            aboutLabel = view.findViewById(R.id.aboutLabel);
            aboutButton = view.findViewById(R.id.about);
        }
    }

    /**
     * セルリスナ
     */
    public interface CellListener {
        /**
         * Fired by the introduce button, which is visible only on enabled rows.
         */
        void onCampaignClick(IntroductionCampaign campaign);
        /**
         * Fired by the about button, which is visible only on rows in the error state.
         */
        void onAboutClick();
    }
}
