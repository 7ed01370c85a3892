/*
 * Pager adapter for a looping coupon carousel. Each page is a new ImageView whose image
 * ImageLoader fills from the coupon and whose click passes that coupon to the optional listener.
 * getCount and getCouponAt share one position mapping that adds a mirror page at each end once
 * there are two or more coupons.
 */
package lib.app.core.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;

/**
 * ホーム画面のクーポンカルーセル（ループ表示）のアダプター.
 * With more than one coupon the pager gets getRealCount() + 2 pages: page 0 mirrors the last
 * coupon and page getRealCount() + 1 the first, so the host can jump to the real page at the ends.
 */
public class CouponAdapter extends PagerAdapter {

    public interface Listener {
        void onCouponClick(CouponInfo couponInfo);
    }

    private final Activity activity;
    private final Listener listener;
    private final ArrayList<CouponInfo> coupons;

    public CouponAdapter(Activity activity, Listener listener, ArrayList<CouponInfo> coupons) {
        this.activity = activity;
        this.listener = listener;
        this.coupons = coupons;
    }

    public int getRealCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // Example: three coupons give five pages. Zero or one coupon gets no mirror pages, so a
        // single coupon has nothing to loop to.
        return realCount > 1 ? realCount + 2 : realCount;
    }

    private CouponInfo getCouponAt(int position) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return coupons.get(position);
        }
        // Example with coupons [A, B, C]: page 0 shows C, pages 1 to 3 show A to C, and page 4
        // shows A.
        if (position == 0) {
            return coupons.get(realCount - 1);
        }
        if (position == realCount + 1) {
            return coupons.get(0);
        }
        return coupons.get(position - 1);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Captured as final so that each page's click reports the coupon it shows, including on
        // the mirror pages.
        final CouponInfo coupon = getCouponAt(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCouponClick(coupon);
                }
            }
        });
        ImageLoader.loadInto(activity, imageView, coupon.getImage());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // instantiateItem returns the view itself as the page object, which is why
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt on every data change, since the mirror pages move with the list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
