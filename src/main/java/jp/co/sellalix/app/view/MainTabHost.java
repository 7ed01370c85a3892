/*
 * A TabHost that throttles tab switches and lets a listener refuse them. setCurrentTab locks
 * further switches, asks allowTabChange, and schedules an unlock after 500 ms, or 1000 ms when
 * refused. onTabChanged records the tag and reports the position from MainTabView.tabIdFor to
 * onTabSelected.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MainTabHost extends TabHost {

    private MainTabListener tabListener;
    private String currentTabTag;
    /**
     * False during the cool-down window; any setCurrentTab call made then is dropped.
     */
    private boolean tabChangeEnabled = true;

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabListener();
    }

    private void setupTabListener() {
        this.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                currentTabTag = tabId;
                if (tabListener != null) {
                    int pos = MainTabView.tabIdFor(tabId);
                    tabListener.onTabSelected(pos);
                }
            }
        });
    }

    /**
     * タブ切り替えの抑止を解除してから指定位置のタブを選択する
     *
     * @param position 選択するタブの位置
     */
    public void selectTabSilently(int position) {
        // Clears the lock so this call is not dropped, but the change still goes through
        // allowTabChange and still starts a new cool-down.
        tabChangeEnabled = true;
        setCurrentTab(position);
    }

    @Override
    public void setCurrentTab(int index) {
        if (!tabChangeEnabled) {
            return;
        }
        // Lock first, so calls re-entered from the listener are ignored.
        tabChangeEnabled = false;
        boolean allow = true;
        long delay = 500;
        if (tabListener != null) {
            allow = tabListener.allowTabChange(index);
            if (!allow) {
                delay = 1000;
            }
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabChangeEnabled = true;
            }
        }, delay);

        // A refused change still keeps the longer 1000 ms lock.
        if (!allow) {
            return;
        }
        super.setCurrentTab(index);
    }

    public void setOnMainTabListener(MainTabListener tabListener) {
        this.tabListener = tabListener;
    }

    public interface MainTabListener {
        void onTabSelected(int position);

        boolean allowTabChange(int position);
    }

}
