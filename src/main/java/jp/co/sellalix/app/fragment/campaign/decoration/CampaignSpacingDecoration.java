/*
 * Sets the item offsets for a two-column campaign grid. getItemOffsets reads the adapter given
 * through setAdapter, so setAdapter must be called before the RecyclerView lays out items. The
 * left and right margins come from an item's column parity. The bottom margin depends on how many
 * items the adapter holds and on the header positions it exposes.
 */
package jp.co.sellalix.app.fragment.campaign.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.lotcampaign.detail.CampaignAndTargetListAdapter;
import jp.co.sellalix.app.fragment.lotcampaign.detail.LotTargetListAdapter;

public class CampaignSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Margin in pixels used for normal gaps, and for the wider side of each item.
     */
    private int campaignMargin;
    /**
     * Larger bottom margin used under the final row.
     */
    private int defaultMargin;
    /**
     * Must be set before the first layout pass; getItemOffsets dereferences it without a null
     * check.
     */
    private RecyclerView.Adapter adapter;

    public CampaignSpacingDecoration(Context context) {
        campaignMargin = context.getResources().getDimensionPixelSize(R.dimen.camp_margin);
        defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin_50);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This can be RecyclerView.NO_POSITION (-1) for a view being removed; in Java -1 % 2 is
        // -1, so such a view takes the odd branch below.
        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        int lastPosition = adapter.getItemCount() - 1;
        if (adapter instanceof LotTargetListAdapter) {
            LotTargetListAdapter currentAdapter = (LotTargetListAdapter) adapter;
            outRect.bottom = campaignMargin;
            // With an even count the last row holds two items, so both get defaultMargin. For
            // example, 4 targets give lastPosition 3, so positions 2 and 3 match. An empty list
            // fails both tests and keeps campaignMargin.
            if (!currentAdapter.targets.isEmpty() && currentAdapter.targets.size() % 2 == 0) {
                if (position >= (lastPosition - 1)) {
                    outRect.bottom = defaultMargin;
                }
            } else if (currentAdapter.targets.size() % 2 != 0 && position == lastPosition) {
                outRect.bottom = defaultMargin;
            }
            // Shifting by one makes item 0 odd, so it gets a half left margin and a full right
            // margin.
            position++;
        } else if (adapter instanceof CampaignAndTargetListAdapter) {
            CampaignAndTargetListAdapter currentAdapter = (CampaignAndTargetListAdapter) adapter;
            // Title, partition and show-all rows return before any offset is assigned.
            if (position == currentAdapter.lotTargetTitlePosition
                    || position == currentAdapter.campaignTitlePosition
                    || position == currentAdapter.partitionPosition
                    || position == currentAdapter.showAllButtonPosition)
                return;

            // 位置を修正し、item 右にマージンを与える
            int shiftedPosition = position;
            // shiftedPosition only decides the left/right parity. In ALL mode, items after the
            // campaign title shift only when campaignTitlePosition is even. For example, a title
            // at 6 gives 7, which is odd, so those items shift.
            switch (currentAdapter.displayMode) {
                case ALL:
                    if (position < currentAdapter.showAllButtonPosition) {
                        shiftedPosition++;
                    } else if (position > currentAdapter.campaignTitlePosition && ((currentAdapter.campaignTitlePosition + 1) % 2) != 0) {
                        shiftedPosition++;
                    }
                    break;
                case ONLY_LOT_CAMPAIGN:
                    if (position > currentAdapter.campaignTitlePosition) {
                        shiftedPosition++;
                    }
                    break;
                case ONLY_LOT_TARGET:
                    shiftedPosition++;
                    break;
            }
            // item 下部マージン追加
            outRect.bottom = campaignMargin;
            // The last row of lotTargets sits just above the show-all button. With
            // showAllButtonPosition 5 and an even count, positions 3 and 4 lose their bottom
            // margin; with an odd count only position 4 does.
            if (!currentAdapter.lotTargets.isEmpty() && currentAdapter.lotTargets.size() % 2 == 0) {
                if (position >= (currentAdapter.showAllButtonPosition - 2) && position < currentAdapter.showAllButtonPosition) {
                    // item 下部マージンを除去する
                    outRect.bottom = 0;
                }
            } else if (currentAdapter.lotTargets.size() % 2 != 0 && position == (currentAdapter.showAllButtonPosition - 1)) {
                // item 下部マージンを除去する
                outRect.bottom = 0;
            }
            // The else branch tests lotTargets' size rather than campaigns'.
            if (!currentAdapter.campaigns.isEmpty() && currentAdapter.campaigns.size() % 2 == 0) {
                if (position >= (lastPosition - 1)) {
                    outRect.bottom = defaultMargin;
                }
            } else if (currentAdapter.lotTargets.size() % 2 != 0 && position == lastPosition) {
                outRect.bottom = defaultMargin;
            }
            // Applied last, so the final item always ends with defaultMargin whatever the counts.
            if (position == lastPosition) {
                outRect.bottom = defaultMargin;
            }
            position = shiftedPosition;
        }
        // Integer division: with campaignMargin 21, an even item gets left 21 and right 10, and an
        // odd item gets left 10 and right 21.
        if (position % 2 == 0) {
            outRect.left = campaignMargin;
            outRect.right = campaignMargin / 2;
        } else {
            outRect.left = campaignMargin / 2;
            outRect.right = campaignMargin;
        }
    }
}
