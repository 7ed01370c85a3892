/*
 * Binds a list of coupon thumbnails followed by one footer cell whose arrow reports a "use all"
 * tap. getItemCount adds one slot for the footer. getItemViewType and onBindViewHolder both treat
 * index coupons.size() as that footer, so the holder cast in onBindViewHolder always matches what
 * onCreateViewHolder built. Each coupon cell is sized from the screen width and gets an expiry
 * label formatted through the fragment callbacks. It then loads its image with a fallback drawable
 * and forwards taps to CouponListener.
 */
package app.mypage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.squareup.picasso.Callback;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.myseven.MySevenFragment;
import jp.co.sellalix.app.model.api.response.mypage.Coupon;

/**
 * クーポンの表示を管理するアダプター
 */
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** メンバー変数：コンテキスト */
    private Context context;

    /** メンバー変数：クーポン一覧 */
    List<Coupon> coupons;

    /** メンバー変数：リスナー */
    private CouponListener listener;

    /**
     * Supplies the expiry formatter and the keepSpaceWhenEmpty flag; onBindViewHolder dereferences
     * it on every coupon bind, so it must be non-null whenever the list holds coupons.
     */
    private MySevenFragment.CouponCallbacks callbacks;

    /** メンバー変数：アイテム種別 */
    public static int VIEW_TYPE_ITEM = 1;

    /** メンバー変数：フッター種別 */
    public static int VIEW_TYPE_FOOTER = 0;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener リスナー
     * @param coupons  クーポン一覧
     */
    public CouponAdapter(Context context, CouponListener listener, List<Coupon> coupons, MySevenFragment.CouponCallbacks callbacks) {
        super();
        // Only references are stored, so the adapter reads the caller's list as it stands at each
        // bind.
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
        this.callbacks = callbacks;
    }

    /**
     * クーポンのサイズ（+1はフッター部のために＋１）を返却します。
     */
    @Override
    public int getItemCount() {
        // A null list yields zero rows and so no footer either; otherwise one slot follows the
        // coupons, e.g. 3 coupons give a count of 4 with the footer at position 3.
        return coupons == null ? 0 : coupons.size() + 1;
    }

    /**
     * クーポンの種別を返却します。
     */
    @Override
    public int getItemViewType(int position) {
        // The index just past the last coupon is the footer; this must stay in step with the +1 in
        // getItemCount and with the identical test in onBindViewHolder.
        if (position == coupons.size())
            return VIEW_TYPE_FOOTER;
        else
            return VIEW_TYPE_ITEM;
    }

    /**
     * クーポンのViewにバインドする
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Same footer test as getItemViewType, so this holder was built as a RightEndViewHolder;
        // the click listener is set again on every bind because holders are recycled.
        if (position == coupons.size()) {
            RightEndViewHolder footerVH = (RightEndViewHolder) holder;
            // 右端実装部
            footerVH.rightEndButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUseAllClick();
                }
            });
        } else {
            final CouponViewHolder couponHolder = (CouponViewHolder) holder;
            // In this branch position is below coupons.size(), so the lookup stays in range.
            final Coupon coupon = coupons.get(position);

            // アダプターの高さと幅をDisplayMetricsからとったデバイスの幅と画像の比率からActivityの幅の75パーセントが
            // 画像枠になるように計算して設定
            final ViewGroup.LayoutParams layoutParams = couponHolder.imageView.getLayoutParams();

            // 期限はこのタイミングでセット
            String useEnd = callbacks.formatUseEndDate(context, coupon.getCouponUseEndTmp());
            // Both branches call setText only when the formatted date is non-empty, so a recycled
            // holder can still carry an older date, but its label is then hidden.
            if (callbacks.keepSpaceWhenEmpty) {
                // 空の場合はViewは消さずに枠だけ空いた状態に
                if (!"".equals(useEnd)) {
                    couponHolder.alertArea.setVisibility(View.VISIBLE);
                    couponHolder.limitText.setText(useEnd);
                } else {
                    couponHolder.alertArea.setVisibility(View.INVISIBLE);
                }
            } else {
                // 空のときはViewごと消してしまい、下詰めでも配置できるようにする
                if (!"".equals(useEnd)) {
                    couponHolder.alertArea.setVisibility(View.VISIBLE);
                    couponHolder.limitText.setText(useEnd);
                } else {
                    couponHolder.alertArea.setVisibility(View.GONE);
                }
            }

            // Height-to-width ratio of the image frame: on a 1080 px wide screen the frame is 810
            // px wide (75%) and 356 px tall (810 × 0.44 = 356.4, truncated).
            final double ratio = 0.44;

            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
            layoutParams.height = (int) (layoutParams.width * ratio);

            // The cast assumes the image's parent gives it margin-aware params; the same object is
            // edited in place, so size and margins all reach the view through one setLayoutParams
            // call.
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) layoutParams;

            int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_default_margin);
            int edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.myseven_content_edge_margin);
            // 左端の場合
            if (position == 0) {
                // Only the first cell gets the wider edge margin on its left; every later cell
                // starts at 0 and is spaced by the previous cell's right default margin.
                marginLp.setMargins(edgeMargin, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
            }

            // 左端でない場合
            if (position != 0) {
                marginLp.setMargins(0, marginLp.topMargin, defaultMargin, marginLp.bottomMargin);
            }

            // The params were changed in place, and reapplying them is what makes the view pick up
            // the new size and margins.
            couponHolder.imageView.setLayoutParams(layoutParams);

            // クーポンのサムネイル画像を設定する
            ImageLoader.loadWithTransform(context, couponHolder.imageView, coupon.getCouponImgUrl(), null, new Callback() {
                @Override
                public void onSuccess() {}

                @Override
                public void onError(Exception exp) {
                    // A failed load falls back to the no-image drawable; a successful load needs
                    // no extra step.
                    couponHolder.imageView.setImageResource(R.drawable.cuponnoimage);
                }
            });

            // 各サムネイルがクリックされたときの処理
            couponHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // coupon is captured at bind time, so a recycled holder reports the coupon
                    // from its latest bind.
                    listener.onCouponClick(coupon);
                }
            });
        }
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
        // 親のコンテキストから取得
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // フッターの場合の処理
        if (viewType == VIEW_TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.fragment_viewpager_right, parent, false);
            // The footer holder sizes its arrow from the screen width of the adapter's context,
            // not the parent's.
            return new RightEndViewHolder(view, context);
        } else { // 通常の場合の処理
            View view = inflater.inflate(R.layout.fragment_myseven_coupon_view, parent, false);
            return new CouponViewHolder(view);
        }
    }

    /**
     * クーポンの詳細情報一覧を保持するViewホルダー
     */
    private class CouponViewHolder extends RecyclerView.ViewHolder {

        /** メンバー変数：アラートエリアのビュー */
        private View alertArea;

        /** メンバー変数：期限を出力するテキスト */
        private TextView limitText;

        /** メンバー変数：イメージビュー */
        private ImageView imageView;

        /**
         * コンストラクタ
         *
         * @param view 対象のView
         */
        CouponViewHolder(View view) {
            // Child views are looked up once per holder, so each bind only updates content.
            super(view);
            this.alertArea = view.findViewById(R.id.alertArea);//期限ラベルエリアに対するアクセス
            this.limitText = (TextView) view.findViewById(R.id.limitText);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);//クーポン画像へアクセス
        }
    }

    /**
     * クーポンのリスナー（クリックイベント用）
     */
    public interface CouponListener {
        /**
         * クーポン画像がクリックされた場合の処理を呼び出す
         *
         * @param coupon クリックされたクーポン
         */
        void onCouponClick(Coupon coupon);

        /**
         * 右端ボタンがクリックされた場合の処理を呼び出す
         */
        void onUseAllClick();
    }
}
