/*
 * Binds a plain list of bitmap images with no footer, inflating one layout for every position.
 * Each image's width comes from the screen width, and its left and right margins depend on whether
 * the cell is first, in the middle or last. A tap on an image is forwarded to IchioshiListener
 * with the item bound at that moment.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.model.api.response.mypage.Ichioshi;

/**
 * 推し情報の表示を管理するアダプター
 */
public class IchioshiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** メンバー変数：コンテキスト */
    private Context context;

    /** メンバー変数：推し一覧 */
    List<Ichioshi> items;

    /** メンバー変数：リスナー */
    private IchioshiListener listener;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param listener リスナー
     * @param items   推し一覧
     */
    public IchioshiAdapter(Context context, IchioshiListener listener, List<Ichioshi> items) {
        super();
        this.context = context;
        this.items   = items;
        this.listener= listener;
    }

    /**
     * 推しのサイズを返却します。
     */
    @Override
    public int getItemCount() {
        // Without a footer the count equals the list size, and a null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * 推しのViewにバインドする
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Only one view type exists, so every holder here is an IchioshiViewHolder.
        final IchioshiViewHolder ichioshiHolder = (IchioshiViewHolder) holder;

        final Ichioshi ichioshi = items.get(position);

        final ViewGroup.LayoutParams layoutParams = ichioshiHolder.imageView.getLayoutParams();
        // 幅は画面幅の1/3 * 1.2とする
        layoutParams.width  = (int) (context.getResources().getDisplayMetrics().widthPixels / 3.0f * 1.2);

        // The width set above is 40% of the screen, e.g. 1080 / 3 × 1.2 = 432 px; this cast
        // assumes margin-aware params from the image's parent.
        final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) layoutParams;
        final int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin_5);
        // The three margin rules below run in order, so the last-position rule overrides the
        // middle rule. With three items: position 0 gets edge/default, 1 gets 0/default, and 2
        // gets 0/edge. A single item keeps edge/default because the last rule requires position !=
        // 0.
        final int edgeMargin    = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);

        // 先頭の場合は左マージンは余計に
        if (position == 0)             marginLp.setMargins(edgeMargin, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
        // 先頭の場合以外はデフォルトマージンで
        if (position != 0)             marginLp.setMargins(0, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
        // 最後尾の場合は右マージンは余計に
        if (position != 0 && position == getItemCount() - 1) marginLp.setMargins(0, marginLp.topMargin, edgeMargin, marginLp.bottomMargin);

        // Reapplying the params edited in place is what carries the new width and margins to the
        // view.
        ichioshiHolder.imageView.setLayoutParams(layoutParams);

        // 推しの画像をセットする
        ichioshiHolder.imageView.setImageBitmap(ichioshi.getImage());

        // ichioshi is captured at bind time, so a recycled holder reports its current item.
        ichioshiHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImageClick(ichioshi);
            }
        });
    }

    /**
     * ビューホルダを生成して返却します。
     *
     * @param parent   親Viewグループ
     * @param viewType ビュータイプ
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.fragment_mypage_image_view, parent, false);

        return new IchioshiViewHolder(view);
    }

    /**
     * 推しの情報を保持するViewホルダー
     */
    private class IchioshiViewHolder extends RecyclerView.ViewHolder {

        /** メンバー変数：推しのイメージビュー */
        private ShapeableImageView imageView;

        /**
         * コンストラクタ
         *
         * @param view 対象のView
         */
        IchioshiViewHolder(View view) {
            // Views are looked up once per holder; only the image view is kept for binding.
            super(view);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            this.imageView = (ShapeableImageView) view.findViewById(R.id.imageView);
        }
    }

    /**
     * 推しのリスナー（クリックイベント用）
     */
    public interface IchioshiListener {

        /**
         * 推し画像がクリックされた場合の処理
         *
         * @param ichioshi クリック対象の推し
         */
        void onImageClick(Ichioshi ichioshi);

    }

}
