/*
 * Pager adapter that walks a looping list of pager items and creates a PagerFragment for each one.
 * The next and previous lookups search the list supplied by setItems, so setItems must be called
 * before those lookups run. Each created fragment also records in AppPreferences whether its page
 * is a NanacoMoneyItem.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.fragment.myseven.PagerFragment;
import jp.co.sellalix.app.model.app.myseven.NanacoMoneyItem;
import jp.co.sellalix.app.model.app.myseven.PagerItem;
import jp.co.sellalix.app.view.KeyedFragmentPagerAdapter;

public class BalancePagerAdapter extends KeyedFragmentPagerAdapter<PagerItem> {
    private Context context ;

    public BalancePagerAdapter(Context context, FragmentManager fm, PagerItem item, int sourceType) {
        super(fm, item);
        this.sourceType = sourceType;
        this.context = context;
    }

    // アイテムの順序を決定する為の処理
    @Override
    protected PagerItem getNextKey(@NonNull PagerItem currentItem) {
        // Wraps around: with three items, index 2 gives index 0 as next.
        int idx = items.indexOf(currentItem);
        if(idx == items.size() - 1) {
            return items.get(0);
        } else {
            return items.get(idx + 1);
        }
    }

    @Override
    protected PagerItem getPreviousKey(@NonNull PagerItem currentItem) {
        // Wraps the other way: with three items, index 0 gives index 2 as previous.
        int idx = items.indexOf(currentItem);
        if(idx == 0) {
            return items.get(items.size() - 1);
        } else {
            return items.get(idx - 1);
        }
    }

    @Override
    @NonNull
    public Fragment createFragment(PagerItem item) {
        PagerFragment fragment = PagerFragment.newInstanceWithRequestCode(item, sourceType);
        // The stored order reflects only the latest fragment created: 0 for a NanacoMoneyItem
        // page, 1 for any other item.
        if (item instanceof NanacoMoneyItem) {
            AppPreferences.setNanacoOrder(context,0);
        }else {
            AppPreferences.setNanacoOrder(context,1);
        }
        return fragment;
    }

    private int sourceType;
    private List<PagerItem > items;

    public void setItems(ArrayList<PagerItem> items) {
        this.items = items;
    }

    @Override
    protected Bundle saveKeys(@NonNull ArrayList<PagerItem> keys) {
        // Nothing is saved here; the order comes from setItems alone.
        return null;
    }

    @Override
    protected List<PagerItem> restoreKeys(@NonNull Bundle keysBundle) {
        return null;
    }
}
