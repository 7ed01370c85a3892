/*
 * Builds a five-tab bar inside a frame layout. The constructor inflates a layout holding a
 * MainTabHost, runs its setup, then adds the tabs in a fixed order, each with a MainTabItemView as
 * its indicator. Callers switch tabs by index, from 0 for "mySeven" to 4 for "mypage", and
 * register a MainTabHost.MainTabListener on the same host. tabIdFor turns a tab's spec string into
 * that tab's view ID.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;

public class MainTabView extends FrameLayout {

    /**
     * Assigned once during construction; each public method checks it for null before delegating
     * to it.
     */
    private MainTabHost tabHost;

    public MainTabView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTabs(context);
    }

    /**
     * Every tab points its content at the one view with ID android.R.id.tabcontent, so all tabs
     * share a single content area and differ only in their indicator.
     */
    private void addTab(Context context, TabHost tabHost, int id, String spec, int label, int icon) {
        MainTabItemView mainTabItemView = new MainTabItemView(context, id, label, icon);
        TabHost.TabSpec content = tabHost.newTabSpec(spec);
        content.setIndicator(mainTabItemView);
        content.setContent(android.R.id.tabcontent);
        tabHost.addTab(content);
    }

    /**
     * Unknown or null specs fall back to the first tab: tabIdFor("coupon") gives R.id.couponTab,
     * while tabIdFor("x") or tabIdFor(null) gives R.id.mySevenTab.
     */
    public static int tabIdFor(String spec) {
        int id = R.id.mySevenTab;
        if (spec != null) {
            switch (spec) {
                case "mySeven":
                    id = R.id.mySevenTab;
                    break;
                case "coupon":
                    id = R.id.couponTab;
                    break;
                case "store":
                    id = R.id.storeTab;
                    break;
                case "product":
                    id = R.id.productTab;
                    break;
                case "mypage":
                    id = R.id.mypageTab;
                    break;
            }
        }
        return id;
    }

    private void inflateTabs(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_main_tab, this);
        tabHost = v.findViewById(android.R.id.tabhost);
        // setup() has to run before addTab, because a TabHost found by ID is not wired to its tab
        // widget and content frame until then.
        tabHost.setup();
        // The order of these calls fixes the tab indices that selectTab, getCurrentTab and
        // setCurrentTab use.
        addTab(context, tabHost, R.id.mySevenTab, "mySeven", R.string.main_tab_myseven, R.drawable.main_tab_myseven);
        addTab(context, tabHost, R.id.couponTab, "coupon", R.string.main_tab_coupon, R.drawable.main_tab_coupon);
        addTab(context, tabHost, R.id.storeTab, "store", R.string.main_tab_store, R.drawable.main_tab_store);
        addTab(context, tabHost, R.id.productTab, "product", R.string.main_tab_product, R.drawable.main_tab_topics);
        addTab(context, tabHost, R.id.mypageTab, "mypage", R.string.main_tab_mypage, R.drawable.main_tab_mile);

    }

    public void selectTab(int index) {
        if (tabHost != null) {
            tabHost.selectTabSilently(index);
        }
    }

    public int getCurrentTab() {
        // Reports tab 0 when there is no host.
        return (tabHost != null) ? tabHost.getCurrentTab() : 0;
    }

    public void setCurrentTab(int index) {
        if (tabHost != null) {
            tabHost.setCurrentTab(index);
        }
    }

    public void setOnMainTabListener(MainTabHost.MainTabListener listener) {
        if (tabHost != null) {
            tabHost.setOnMainTabListener(listener);
        }
    }
}
