/*
 * A FrameLayout that inflates a ViewPager and an IndicatorView and pages through five fixed
 * tutorial drawables. A single inner adapter both builds the page views and listens for page
 * changes, so the same object feeds the pager and moves the indicator. On each selection the
 * indicator is updated first, then the optional PageChangeListener given to setListener is told
 * the new position. The adapter is created before initView runs, because initView attaches it to
 * the pager and reads its count.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.sellalix.app.R;

/**
 * 複数画像を前後左右のフリックで送れるViewPagerをラップしたカセット。
 */
public class ImagePager extends FrameLayout {

    /**
     * ViewPager
     */
    private ViewPager pager;

    /**
     * ViewPagerのIndicator
     */
    private IndicatorView indicator;

    /**
     * チュートリアル用のドロワブルたち
     */
    private int tutorialImages[] = {
            R.drawable.tutorial_0, R.drawable.tutorial_1, R.drawable.tutorial_2,
            R.drawable.tutorial_3, R.drawable.tutorial_4
    };

    /**
     * Indicatorの設定項目
     */
    private int pageCount = 5;
    /**
     * These are the marks for the selected and unselected pages, passed to IndicatorView.configure
     * along with pageCount.
     */
    private int selectedDrawable = R.drawable.page_on;
    private int unselectedDrawable = R.drawable.page_off;

    /**
     * ViewPagerのアダプタ
     */
    private ImagePagerAdapter adapter;

    /**
     * ページ変更を伝えるリスナー
     */
    private PageChangeListener listener;

    // --------------------------------------------
    // コンストラクタ
    // --------------------------------------------

    public ImagePager(Context context) {
        this(context, null);
    }

    public ImagePager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and the adapter must exist before initView hands it to the
     * ViewPager.
     */
    public ImagePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);

        adapter = new ImagePagerAdapter(context);

        initView(context);
    }

    /**
     * 初期化
     * @param context
     */
    private void initView(Context context) {

        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below can find the pager and indicator.
        inflate(context, R.layout.view_image_pager, this);

        pager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (IndicatorView) findViewById(R.id.pagerIndicator);

        pager.setAdapter(adapter);
        // The adapter is also the page change listener, so selection events reach its
        // onPageSelected.
        pager.addOnPageChangeListener(adapter);

        // The last argument is the adapter's count, which equals tutorialImages.length, 5 here.
        indicator.configure(pageCount, 2,
                selectedDrawable, unselectedDrawable,
                adapter.getCount());

    }

    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    // --------------------------------------------
    // ViewPager Adapter
    // --------------------------------------------

    /**
     * ViewPagerの為のアダプター。
     */
    private class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LayoutInflater inflater;

        // Constructor
        private ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        //---------------------------------
        // PagerAdapter override
        //---------------------------------

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final FrameLayout holder;
            ImageView productImageView;

            // With attachToRoot false the page root itself is returned; it is added to the
            // container explicitly below and returned as the page key.
            holder = (FrameLayout) inflater.inflate(
                    R.layout.view_pager_image, container, false);

            productImageView = (ImageView) holder.findViewById(R.id.productImageView);

            // 画像リソース指定
            int index = position % tutorialImages.length;
            // The modulo keeps the index inside the array; with a count of 5, positions 0 to 4 map
            // to themselves, and position 7 would map to index 2.
            int imageRes = tutorialImages[index];

            // チュートリアルの先頭画像だけ表示方法が異なる
            productImageView.setScaleType(imageRes == R.drawable.tutorial_0
                    ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);

            productImageView.setImageResource(imageRes);

            // The pager expects instantiateItem to attach the view, and destroyItem removes this
            // same object.
            container.addView(holder);

            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FrameLayout viewPagerImage = (FrameLayout) object;
            container.removeView(viewPagerImage);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because each page's key is its own view.
            return view == object;
        }

        @Override
        public int getCount() {
            return tutorialImages.length;
        }

        //---------------------------------
        // ViewPager.OnPageChangeListener override
        //---------------------------------

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // NOP
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator is updated before the outside listener runs, so it already shows the
            // new page when the listener is called.
            if (indicator != null) {
                indicator.updateSelectedIndex(position);
            }

            if (ImagePager.this.listener != null) {
                ImagePager.this.listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // NOP
        }

    }

    // --------------------------------------------
    // 内包interface
    // --------------------------------------------

    public interface PageChangeListener {
        /**
         * This receives the zero-based index of the newly selected page.
         */
        void onPageSelected(int page);
    }

}
