/*
 * Lists badge timeline entries, each showing a time and a message, with a divider above every row
 * except the first. There is no footer, so getItemCount is exactly the list size. addTimeLines
 * appends to the same list the constructor received and does not notify the adapter, so the caller
 * must call a notify method before the new rows appear.
 */
package app.mypage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.badge.TimeLine;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    static class TimeLineViewHolder extends RecyclerView.ViewHolder {
        private TextView date,text;
        private View divider;
        public TimeLineViewHolder(@NonNull View itemView) {
            super(itemView);
            this.divider = itemView.findViewById(R.id.divider);
            this.date = itemView.findViewById(R.id.pointDateText);
            this.text = itemView.findViewById(R.id.timeLineText);
        }
    }

    private List<TimeLine> timeLines;

    public TimeLineAdapter(Context context, List<TimeLine> timeLines) {
        this.timeLines = timeLines;
    }

    @NonNull
    @Override
    public TimeLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeLineViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_point_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeLineViewHolder holder, int position) {
        TimeLine timeLine = timeLines.get(position);
        String newDate = "";
        // The timestamp is parsed as yyyy/MM/dd HH:mm:ss and printed without the seconds. On any
        // parse exception the date text is set empty.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            newDate = sdf2.format(sdf1.parse(timeLine.getBadgeGaugeGetTmp()));
        }catch(Exception e){
            Log.d(TimeLineAdapter.class.getName(), "parse error." , e);
        }
        // Both branches set the visibility because a recycled holder may come from either
        // position.
        if (position == 0) {
            /* 最初以外の場合Dividerは表示 */
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.date.setText(newDate);
        holder.text.setText(timeLine.getTimeLineMsg());
    }

    public void addTimeLines(List<TimeLine> timeLines) {
        this.timeLines.addAll(timeLines);
    }

    @Override
    public int getItemCount() {
        return timeLines.size();
    }

}
