package com.weldetia.eternalviewpager;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyed fragment adapter for {@link EternalViewPager}. Pages are keys; the subclass gives the
 * fragment of a key and the keys before and after it, and the pager grows the key list at both
 * ends as the user scrolls.
 */
public abstract class EternalPagerAdapter<T> extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final ArrayList<T> items = new ArrayList<>();
    private FragmentTransaction transaction;

    public EternalPagerAdapter(FragmentManager fragmentManager, T initialKey) {
        this.fragmentManager = fragmentManager;
        items.add(initialKey);
    }

    /** The fragment that shows the page of a key. */
    @NonNull
    public abstract Fragment createFragment(T key);

    /** The key after the given one, or null when there is none. */
    @Nullable
    protected abstract T getNextKey(@NonNull T key);

    /** The key before the given one, or null when there is none. */
    @Nullable
    protected abstract T getPreviousKey(@NonNull T key);

    /** The keys saved by {@link #saveKeys}, or null to keep the current ones. */
    @Nullable
    protected abstract List<T> restoreKeys(@NonNull Bundle extra);

    /** A bundle holding the keys, or null when they are not kept. */
    @Nullable
    protected abstract Bundle saveKeys(@NonNull ArrayList<T> items);

    public int getItemCount() {
        return items.size();
    }

    /** The key that follows the last page, which the pager appends. */
    @Nullable
    public T getFirstItem() {
        return items.isEmpty() ? null : getNextKey(items.get(items.size() - 1));
    }

    /** The key that precedes the first page, which the pager prepends. */
    @Nullable
    public T getLastItem() {
        return items.isEmpty() ? null : getPreviousKey(items.get(0));
    }

    public void addItem(T key) {
        items.add(key);
    }

    public void addItem(int index, T key) {
        items.add(index, key);
    }

    public void removeItem(int index) {
        items.remove(index);
    }

    public void setSelectedKey(T key) {
        items.clear();
        items.add(key);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = createFragment(items.get(position));
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    /** Keys move on every rotation, so each page is built again after a change. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return saveKeys(items);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        List<T> keys = state instanceof Bundle ? restoreKeys((Bundle) state) : null;
        if (keys != null && !keys.isEmpty()) {
            items.clear();
            items.addAll(keys);
        }
    }
}
