/*
 * FrameLayout that inflates a banner layout holding an auto-scrolling pager with an infinite
 * adapter and shows one image page per BannerInfo. setBannerInfoList stores the list and sets the
 * adapter on the pager again, so the pager rebuilds its pages from the new list. Each page loads
 * its banner image through ImageLoader, and a tap passes that banner's next-layout URL to the
 * listener. The list is shared by reference between this view and the inner adapter, so
 * setBannerInfoList has to come before the pager asks the adapter for its item count.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.demono.AutoScrollViewPager;
import com.github.demono.adapter.InfinitePagerAdapter;

import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.topic.BannerInfo;

public class BannerViewPager extends FrameLayout {
	private AutoScrollViewPager viewPager;
	private BannerPagerAdapter adapter;
	private List<BannerInfo> bannerInfos;

	public interface BannerClickListener {
		void onBannerClick(String nextlayoutUrl);
	}

	private BannerClickListener listener;

	public BannerViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The adapter is created before any list is set and is reused for every list.
		this.adapter = new BannerPagerAdapter(context);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		inflate(context, R.layout.view_banner_image_pager, this);
		viewPager = findViewById(R.id.autoScrollViewPager);
	}

	public void setViewPagerSize(int width, int ht) {
		// The pager's layout params are replaced by RelativeLayout params with the given pixel
		// width and height.
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, ht));
	}

	public void startAutoScroll() {
		if (null != viewPager) viewPager.startAutoScroll();
	}

	private class BannerPagerAdapter extends InfinitePagerAdapter {
		private LayoutInflater inflater;
		private Context context;

		private BannerPagerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getItemCount() {
			// Dereferences bannerInfos without a null check, so it needs setBannerInfoList to have
			// run first.
			return bannerInfos.isEmpty() ? 0 : bannerInfos.size();
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup container) {
			// A new page is inflated for every call; convertView is not reused.
			View imageLayout = inflater.inflate(R.layout.view_pager_image, container, false);
			final ImageView productImageView = imageLayout.findViewById(R.id.productImageView);
			// The bounds check leaves the page blank when the list is missing or shorter than the
			// position asked for.
			if (context != null && bannerInfos != null && bannerInfos.size() > position) {
				final BannerInfo bannerInfo = bannerInfos.get(position);
				productImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				ViewGroup.LayoutParams layoutParams = productImageView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				productImageView.setLayoutParams(layoutParams);
				// Full width with wrap-content height and adjustViewBounds lets the image's aspect
				// ratio set the page height.
				productImageView.setAdjustViewBounds(true);
				ImageLoader.loadInto(context, productImageView, bannerInfo.getImgUrl());
			}
			productImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener and list are read at tap time, so a later setListener still
					// takes effect, and the bounds are checked again in case the list was replaced
					// after the page was built.
					if (listener != null && bannerInfos != null && bannerInfos.size() > position) {
						listener.onBannerClick(bannerInfos.get(position).getNextlayoutUrl());
					}
				}
			});
			return imageLayout;
		}
	}

	public void setBannerInfoList(List<BannerInfo> bannerInfoList) {
		this.bannerInfos = bannerInfoList;
		// Setting the adapter again makes the pager rebuild its pages from the new list.
		viewPager.setAdapter(adapter);
	}

	public void setListener(BannerClickListener listener) {
		this.listener = listener;
	}
}
