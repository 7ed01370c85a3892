/*
 * Shows one text line per prize in the prize row's nested list, with the text from each prize's
 * getPrizeText. The list arrives through setPrizes and is read directly by getItemCount and
 * onBindViewHolder, so it must be set before the adapter is attached to a RecyclerView. Replacing
 * the list sends no change notification.
 */
package jp.co.sellalix.app.fragment.lotcampaign.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.app.lottery.LotCampaignPrizeInfo;

public class PrizeListAdapter extends RecyclerView.Adapter<PrizeListAdapter.PrizeItemViewHolder> {

    private Context context;
    private ArrayList<LotCampaignPrizeInfo> prizes;

    public PrizeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PrizeItemViewHolder holder, int position) {
        holder.prizeText.setText(prizes.get(position).getPrizeText(context));
    }

    @Override
    public PrizeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrizeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lotcampagin_prize_item, parent, false));
    }

    public void setPrizes(ArrayList<LotCampaignPrizeInfo> list) {
        prizes = list;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setPrizes has not been called, or was called with null.
        return prizes.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell prizes apart.
        return 0;
    }

    static class PrizeItemViewHolder extends RecyclerView.ViewHolder {
        private TextView prizeText;

        PrizeItemViewHolder(View view) {
            super(view);
            prizeText = view.findViewById(R.id.lotcampaign_detail_prize);
        }
    }
}
