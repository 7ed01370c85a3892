/*
 * Caches the icon, text and close-area views of one banner row, found once at construction so that
 * code binding the row can reach them directly.
 */
package app.mypage.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout iconArea;
    public FrameLayout closeArea;

    public LinearLayout textArea;
    public TextView text;

    /**
     * findViewById returns null for any id missing from the inflated layout.
     */
    public BannerViewHolder(View v) {
        super(v);
        this.iconArea = v.findViewById(R.id.bannerIconArea);
        this.textArea = v.findViewById(R.id.bannerTextArea);
        this.text = v.findViewById(R.id.bannerDispText);
        this.closeArea = v.findViewById(R.id.bannerCloseBtnArea);
    }
}
