/*
 * Holds the footer cell that ends a list and exposes its arrow image so an adapter can attach a
 * click listener on each bind. The arrow's width and right margin are set once, when the holder is
 * created.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

/**
 * 右端のView詳細情報の表示を管理するViewホルダー
 */
public class RightEndViewHolder extends RecyclerView.ViewHolder {

    /** メンバー変数：「右端ボタン」（ボタンというよりArrowの画像） */
    public ImageView rightEndButton;

    /**
     * コンストラクタ
     *
     * @param view 対象のView
     */
    RightEndViewHolder(View view, Context context) {
        // Sizing is done here rather than on bind because it depends only on the screen width,
        // e.g. 1080 px gives a 162 px wide arrow (15%).
        super(view);
        this.rightEndButton = (ImageView) view.findViewById(R.id.rightEndButton);

        // 右端ボタンの幅と右マージンを設定する
        ViewGroup.LayoutParams lp = this.rightEndButton.getLayoutParams();
        // 幅は画面幅の15パーセント
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.15);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.myseven_right_end_button_margin);
        // Only the right margin is replaced; the other three keep the values from the inflated
        // layout.
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, margin, mlp.bottomMargin);

        this.rightEndButton.setLayoutParams(lp);
    }

}
