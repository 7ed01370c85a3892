// Stand-in for AutoScrollViewPager's InfinitePagerAdapter (com.github.demono.adapter; not served), under the
// obfuscated name the app extends: w() = getItemCount, x() = getItemView; each page is the view x() returns.
package com.github.demono.c;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class a extends PagerAdapter {

    /** getItemCount */
    public abstract int w();

    /** getItemView */
    public abstract View x(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        return w();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = x(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
