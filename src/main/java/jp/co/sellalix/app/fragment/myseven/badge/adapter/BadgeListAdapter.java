/*
 * Shows a badge list made of one "about" header row followed by one row per badge. Badges flagged
 * as hidden show the placeholder image and name from AppProperty and ignore taps. Other badges
 * show their own image and title, and a tap reports the badge's list index to the
 * BadgeListListener. Badge rows fade in when they are bound at or beyond the last animated
 * position, which gives an animation while scrolling forward.
 */
package jp.co.sellalix.app.fragment.myseven.badge.adapter;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.app.badge.BadgeInfo;
import jp.co.sellalix.app.view.SquareImageView;

public class BadgeListAdapter extends RecyclerView.Adapter<BadgeListAdapter.ListViewHolder> {

    private Context context;
    private AppProperty appProperty;

    public interface BadgeListListener {
        void onAboutClick();
        void onBadgeClick(int position);
    } private BadgeListListener listener;

    private ArrayList<BadgeInfo> badges;

    /**
     * Position of the most recently bound badge row. It starts at -1 so the first badge row always
     * animates. Only badge rows update it.
     */
    private int lastAnimatedPosition = -1;

    public BadgeListAdapter(Context context,
                            BadgeListListener listener,
                            ArrayList<BadgeInfo> badges,
                            AppProperty appProperty) {
        this.context = context;
        this.listener = listener;
        this.badges = badges;
        this.appProperty = appProperty;
    }

    /**
     * Loads a fresh fade-in animator for each bind and starts it on the row view.
     */
    private void animateItemIn(View target) {
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.list_item_fade_in);
        animator.setTarget(target);
        animator.start();
    }

    @Override
    public void onBindViewHolder(final ListViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case 0:
                // Header row: the about text forwards taps to onAboutClick.
                viewHolder.aboutText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAboutClick();
                    }
                });

                break;
            case 1:
                // The header occupies position 0, so badge index = position - 1.
                BadgeInfo badge = badges.get(position - 1);
                // Clears the image left by a recycled holder before the new image is loaded.
                viewHolder.badgeImage.setImageResource(0);
                if (badge.hasHiddenBadge()) {
                    ImageLoader.loadInto(context, viewHolder.badgeImage, appProperty.getBadgeHiddenImage(context));
                    viewHolder.titleText.setText(appProperty.getBadgeHiddenName());
                    // Removes any click listener left from a previous binding of this recycled
                    // holder.
                    viewHolder.itemView.setOnClickListener(null);
                } else {
                    ImageLoader.loadInto(context, viewHolder.badgeImage, badge.getImage());
                    viewHolder.titleText.setText(badge.getTitle());
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports the index into the badges list, not the adapter position.
                            listener.onBadgeClick(position - 1);
                        }
                    });
                }

                // Animates when scrolling forward or rebinding the same row. For example, with
                // lastAnimatedPosition 5, binding 6 animates while binding 4 does not, and either
                // bind then sets the value to that position.
                if (lastAnimatedPosition <= position) {
                    animateItemIn(viewHolder.itemView);
                }
                lastAnimatedPosition = position;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One header row plus one row per badge.
        return 1 + badges.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder;
        switch (viewType) {
            case 0:
                View aboutView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.badge_list_cell_about, parent, false);
                holder = new ListViewHolder(aboutView);

                break;
            default:
                View badgeView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.badge_list_cell_badge, parent, false);
                holder = new ListViewHolder(badgeView);
                break;
        }
        return holder;
    }

    /**
     * One holder class serves both layouts. Views missing from a given layout are left null by
     * findViewById, so each binding branch touches only its own views.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView badgeImage;
        private TextView titleText;
        private TextView aboutText;

        ListViewHolder(View itemView) {
            super(itemView);
            badgeImage = (SquareImageView) itemView.findViewById(R.id.badgeImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            aboutText = (TextView) itemView.findViewById(R.id.badgeAbout);
        }
    }
}
