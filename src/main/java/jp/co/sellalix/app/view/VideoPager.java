/*
 * Frame view hosting a ViewPager of four bundled tutorial videos plus a page indicator. The inner
 * adapter builds one VideoView per page and records it in videoViews by position. A video plays
 * when it gains focus, and the others are first paused and rewound. When a video completes,
 * currentPage advances (wrapping to 0 after the last) and the pager scrolls there, chaining the
 * tutorials. Page selection updates the indicator and the optional listener, and playCurrentVideo
 * plays the page that currentPage names.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import jp.co.sellalix.app.R;

public class VideoPager extends FrameLayout {
    /**
     * Order here is page order. Both getCount and the videoViews length come from this array.
     */
    private int[] videoResIds = new int[]{
            R.raw.tutorial_1,
            R.raw.tutorial_2,
            R.raw.tutorial_3,
            R.raw.tutorial_4
    };

    private VideoPagerAdapter adapter;
    private ViewPager viewPager;
    private IndicatorView indicator;
    private int maxIndicators = 5;
    private int selectedIndicatorRes = R.drawable.page_on;
    private int unselectedIndicatorRes = R.drawable.page_off;
    private PageSelectListener listener;
    /**
     * Written by onPageScrolled and by the completion handler; read by playCurrentVideo and the
     * completion handler.
     */
    private int currentPage;
    /**
     * Indexed by page position. Entries stay set after their page is destroyed, so playVideo still
     * pauses those views.
     */
    private VideoView[] videoViews;

    private class VideoPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements ViewPager.OnPageChangeListener {
        private LayoutInflater inflater;

        private VideoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoResIds.length;
        }

        /**
         * Position is the leftmost visible page, so during a forward swipe currentPage keeps the
         * old page until the new one fully settles.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (currentPage != position) {
                currentPage = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (indicator != null) {
                indicator.updateSelectedIndex(position);
            }
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Each page's key is its own root layout, so the view and the key are the same object.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo keeps the index inside the array. With four videos, position 5 would map
            // to index 1, though the pager only asks for 0 to 3.
            int videoResId = videoResIds[position % getCount()];
            // android.resource URI naming the raw resource by its numeric id within this app's
            // package.
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoResId);

            final FrameLayout videoLayout = (FrameLayout) inflater.inflate(R.layout.view_pager_video, container, false);
            final VideoView videoView = (VideoView) videoLayout.findViewById(R.id.productVideoView);
            videoView.setZOrderOnTop(true);
            videoView.setVideoURI(uri);
            // Playback starts only when focus is gained. Losing focus does nothing, so the video
            // keeps playing until another playVideo call stops it.
            videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        playVideo(videoView);
                    }
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // For example, finishing page 3 of 4 wraps currentPage to 0 and smooth-scrolls
                    // back to the first page.
                    if (currentPage + 1 < getCount()) {
                        currentPage++;
                    } else {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage, true);
                }
            });
            videoViews[position] = videoView;
            container.addView(videoLayout);
            return videoLayout;
        }

        /**
         * Every instantiated video is paused and rewound, including the one about to play, so it
         * always starts from the beginning.
         */
        public void playVideo(VideoView video) {
            for (VideoView vv : videoViews) {
                if (vv != null) {
                    vv.pause();
                    vv.seekTo(0);
                }
            }
            video.start();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its VideoView stays in videoViews.
            FrameLayout videoLayout = (FrameLayout) object;
            container.removeView(videoLayout);
        }
    }

    public VideoPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The adapter must exist before initView, which hands it to the pager and reads its count.
        adapter = new VideoPagerAdapter(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_video_pager, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (IndicatorView) findViewById(R.id.pagerIndicator);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        currentPage = 0;
        videoViews = new VideoView[videoResIds.length];
        // The indicator is sized from the adapter's page count.
        indicator.configure(maxIndicators, 2, selectedIndicatorRes, unselectedIndicatorRes, adapter.getCount());
    }

    /**
     * Does nothing if the current page's VideoView has not been instantiated yet.
     */
    public void playCurrentVideo() {
        if (adapter != null && videoViews != null) {
            if (videoViews[currentPage] != null) {
                adapter.playVideo(videoViews[currentPage]);
            }
        }
    }

    public void setListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public interface PageSelectListener {
        void onPageSelected(int index);
    }
}
