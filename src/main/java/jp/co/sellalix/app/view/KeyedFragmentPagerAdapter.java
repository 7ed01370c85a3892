package jp.co.sellalix.app.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * キーごとにFragmentを管理するPagerAdapter。
 * Fragmentの状態とキーの一覧を保存・復元できる。
 */
public abstract class KeyedFragmentPagerAdapter<T> extends androidx.viewpager.widget.PagerAdapter {
    private static final String TAG = "a";
    private final FragmentManager     fragmentManager;
    private       FragmentTransaction transaction   = null;
    private       Fragment    currentPrimaryItem = null;

    /**
     * FragmentEntry
     *  keyとfragmentを結び付けたクラス
     */
    private class FragmentEntry<T>{
        /**
         * This is the object handed out per page. It carries the ItemKey so the page's position
         * can be found again after keys move.
         */
        KeyedFragmentPagerAdapter<T>.ItemKey<T> keyItem;
        Fragment fragment;

        FragmentEntry(KeyedFragmentPagerAdapter<T>.ItemKey<T> keyItem,Fragment fragment){
            this.keyItem = keyItem;
            this.fragment = fragment;
        }

    }

    // stores the current set of fragments
    private List<FragmentEntry<T>> fragments = new ArrayList<>();

    /**
     * This is indexed by position, parallel to fragments. Both lists may be shorter than items and
     * are padded with null.
     */
    private List<Fragment.SavedState>   savedStates = new ArrayList<>();

    // the key each saved state belongs to, parallel to savedStates
    private List<ItemKey<T>> savedStateKeys = new ArrayList<>();

    /**
     * This is the ordered page list; its size is the page count.
     */
    private List<ItemKey<T>> items = new ArrayList<>();


    // a UUID is attached so that equal key values still count as separate items
    private class ItemKey<T> {
        T key;
        private UUID uuid;

        ItemKey(T key) {
            this.key = key;
            this.uuid = UUID.randomUUID();
        }

        /**
         * The random UUID is part of equality, so a new ItemKey never equals an existing one, even
         * for an equal key.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ItemKey<?> itemKey = (ItemKey<?>) o;
            return Objects.equals(key, itemKey.key) &&
                    Objects.equals(uuid, itemKey.uuid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, uuid);
        }
    }

    /**
     * The adapter starts with exactly one page, for the given key.
     */
    public KeyedFragmentPagerAdapter(FragmentManager fm,T key) {
        super();
        fragmentManager = fm;
        resetItems(key);
    }

    /**
     * Throws NullPointerException when there are no items or the first key is null.
     */
    T getFirstKey(){
        T key = this.getKeyAt(0);
        return this.getPreviousKey(Objects.requireNonNull(key));
    }

    /**
     * Only the keys are replaced. Even the same key gets a new ItemKey, so after notifyDataSetChanged() no old
     * fragment or state is reused for it.
     */
    void resetItems(T key){
        items.clear();
        items.add(new ItemKey<>(key));
    }

    /**
     * Only items changes here; fragments and savedStates keep their old positions until notifyDataSetChanged()
     * realigns them by key.
     */
    void removeItemAt(int position) {
        items.remove(position);
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = ( (FragmentEntry<T>) object ).fragment;

        // One transaction collects changes until finishUpdate() runs it and resets it to null.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // pad the saved states up to position
        while( savedStates.size() <= position ) {
            savedStates.add( null );
        }
        while( savedStateKeys.size() <= position ) {
            savedStateKeys.add( null );
        }
        savedStateKeys.set( position, ( (FragmentEntry<T>) object ).keyItem );
        // State is kept only for an added fragment; otherwise null, so instantiateItem() later
        // builds it fresh.
        savedStates.set( position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState( fragment ) : null );
        // Clearing the slot makes instantiateItem() create a new fragment for this position next time.
        fragments.set( position, null );

        transaction.remove( fragment );
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // With no pending changes this does nothing.
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    /**
     * アイテムの総数を返却する
     * @return  アイテムの総数
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Positions follow keys: after an insert before this page, the key's new index is
        // returned.
        ItemKey<T> itemPtr = ( (FragmentEntry<T>) object ).keyItem;
        int i = items.indexOf( itemPtr );
        return ( i >= 0 ) ? i : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle( int position ) {
        return getTitle(items.get( position ).key);
    }

    // サブクラスにオーバーライドしてもらいタイトル文字列を作成してもらう。
    public CharSequence getTitle(T key) {
        return null;
    }

    /**
     * positionの項目を生成して返却します。
     */
    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // If we already have this item instantiated, there is nothing
        // to do.
        if (fragments.size() > position ) {
            FragmentEntry<T> fe = fragments.get( position );
            if (fe != null) {
                return fe;
            }
        }

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // createFragment receives the page's own key, not one from getNextKey or getPreviousKey.
        Fragment fragment = createFragment(items.get(position).key);
        // Saved state is matched by index, so notifyDataSetChanged() must already have moved it to the
        // key's current position.
        if( savedStates.size() > position) {
            // 保存済みの状態があれば復元する
            Fragment.SavedState savedState = savedStates.get(position);
            if( savedState != null ) {
                fragment.setInitialSavedState( savedState );
            }
        }

        // リストをpositionまで埋め、表示されるまではメニューを出さない
        while( fragments.size() <= position ) {
            fragments.add( null );
        }
        fragment.setMenuVisibility( false );
        fragment.setUserVisibleHint( false );

        // The entry binds this page's own ItemKey instance; getItemPosition() and
        // notifyDataSetChanged() find its position through it.
        FragmentEntry<T> profile = new FragmentEntry<>(items.get(position), fragment);
        fragments.set( position, profile );

        transaction.add( container.getId(), fragment );

        return profile;
    }

    /**
     * viewがentryのfragmentのViewであればtrueを返す
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        FragmentEntry<T> profile = (FragmentEntry<T>) object;
        // The match is by identity with the fragment's root view, which is null before that view
        // exists.
        return profile.fragment.getView() == view;
    }

    /**
     * fragmentsのリストを作成し直して保存済みstatesも付け替えてやる。
     */
    @Override
    public void notifyDataSetChanged() {

        // copy the current fragments + states
        List<FragmentEntry<T>>   newFragments = new ArrayList<>(fragments);
        List<Fragment.SavedState> newStates = new ArrayList<>(savedStates);
        List<ItemKey<T>> newStateKeys = new ArrayList<>(savedStateKeys);

        // empty the current fragment + states
        fragments.clear();
        savedStates.clear();
        savedStateKeys.clear();

        // pad both lists to the number of items
        while( fragments.size() < items.size() ) {
            fragments.add( null );
            savedStates.add( null );
            savedStateKeys.add( null );
        }

        // Entries whose key was removed are dropped together with their state, and the others move
        // to their key's new index. For example, with [A,B,C] and B removed, C moves from 2 to 1.
        int count = Math.max( newFragments.size(), newStates.size() );
        for (int src = 0; src < count; src += 1) {
            FragmentEntry<T>   fe = ( src < newFragments.size() ) ? newFragments.get( src ) : null;
            ItemKey<T> k = ( fe != null ) ? fe.keyItem
                    : ( ( src < newStateKeys.size() ) ? newStateKeys.get( src ) : null );
            if (k == null) {
                continue;
            }
            int dest = items.indexOf( k );
            if (dest >= 0) {
                if (fe != null) {
                    fragments.set( dest, fe );
                }
                // The state list may be shorter than the fragment list.
                if (newStates.size() > src) {
                    savedStates.set( dest, newStates.get( src ) );
                    savedStateKeys.set( dest, k );
                }
            }
        }

        // This runs last, once both lists already match items.
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state leaves everything unchanged.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader( loader );

            Parcelable[] states = bundle.getParcelableArray( "states" );
            savedStates.clear();
            savedStateKeys.clear();
            fragments.clear();

            // Keys are cleared before "keys" is checked, so a missing key bundle or a null from
            // restoreKeys leaves no pages.
            items.clear();

            Parcelable keysParcel = bundle.getParcelable( "keys" );
            if( keysParcel == null ) {
                return;
            }
            List<T> keys = restoreKeys((Bundle) keysParcel);
            if (keys == null) {
                return;
            }
            for(T k : keys) {
                // Fresh ItemKeys are created, so only the fragments bound below stay attached to
                // these keys.
                items.add( new ItemKey<>( k ) );
            }

            if (states != null) {
                for (Parcelable savedState : states) {
                    savedStates.add((Fragment.SavedState) savedState);
                    int si = savedStates.size() - 1;
                    savedStateKeys.add( ( si < items.size() ) ? items.get( si ) : null );
                }
            }

            Iterable<String> keyiter = bundle.keySet();
            for (String key : keyiter) {
                // Fragments are saved under "f" plus their index, for example "f2" for position 2;
                // other keys are skipped.
                if (key.startsWith( "f" )) {
                    int index = Integer.parseInt( key.substring( 1 ) );
                    Fragment f = fragmentManager.getFragment( bundle, key );
                    if (f != null) {
                        while( fragments.size() <= index ) {
                            fragments.add( null );
                        }
                        f.setMenuVisibility( false );
                        ItemKey<T> itemPtr = items.get(index);
                        if( itemPtr != null) {
                            fragments.set( index, new FragmentEntry<>(itemPtr, f) );
                        }
                    } else {
                        Log.w( TAG," Bad fragment at key " + key );
                    }
                }
            }
            // notifyDataSetChanged() pads both lists to the restored item count.
            notifyDataSetChanged();
        }
    }

    /**
     * restoreKeys must read back the bundle that saveKeys writes.
     */
    protected abstract List<T> restoreKeys( @NonNull Bundle map );

    protected abstract Bundle saveKeys( @NonNull ArrayList<T> keyList );

    // the Keyed aspect of the adapter: save and restore an arraylist of keys.

    protected abstract T getNextKey(@NonNull T key);

    protected abstract T getPreviousKey(@NonNull T key);

    @NonNull
    public abstract Fragment createFragment(T key);

    @Override
    public Parcelable saveState() {
        // The keys are always saved.
        Bundle state = null;

        state = new Bundle();
        ArrayList<T> keyarray = new ArrayList<>();
        for (ItemKey<T> itemkey : items) {
            keyarray.add( itemkey.key );
        }
        Bundle keyMap = saveKeys( keyarray );
        if( keyMap == null ) {
            // A null from saveKeys drops the whole state, fragments included.
            return null;
        }
        state.putParcelable( "keys", keyMap );

        /**
         * Save the stash of savedstates as a "states" array in the bundl
         */
        if (savedStates.size() > 0) {
            Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray( states );
            state.putParcelableArray( "states", states );
        }

        /**
         * Save any fragments
         */
        for (int i = 0; i < fragments.size(); i++) {
            FragmentEntry<T>   fe = fragments.get( i );
            if( fe == null) {
                continue;
            }
            Fragment f = fe.fragment;

            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The index in this key matches the position that restoreState() restores.
                String key = "f" + i;
                fragmentManager.putFragment( state, key, f );
            }
        }
        return state;
    }

    /**
     * 表示中のFragmentだけメニューを有効にする
     */
    @Override
    public void setPrimaryItem(
            @NonNull ViewGroup container,
            int position,
            @NonNull Object object) {
        Fragment fragment = ( (FragmentEntry<?>) object ).fragment;
        // The change applies only when the primary fragment differs: the previous one loses its
        // menu and visible hint, and the new one gains them.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility( false );
                currentPrimaryItem.setUserVisibleHint( false );
            }
            fragment.setMenuVisibility( true );
            fragment.setUserVisibleHint( true );
            currentPrimaryItem = fragment;
        }

    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // A container id is required because instantiateItem() adds fragments by container.getId().
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException( "ViewPager with adapter " + this +
                    " requires a view id" );
        }
    }

    /**
     * Insert the value at "position".  No other inventories are updated
     * @param position place known to be in-bounds; 0.. getCount().
     * @param key key to install
     */
    void addItemAt(int position, @NonNull T key ) {
        // Each call makes a distinct page, even for a duplicate key.
        items.add( position, new ItemKey<>( key ) );
    }

    /**
     * Insert the value at the end of the inventory.
     * @param key Key to add
     */
    void addItem(@NonNull T key ) {
        items.add( new ItemKey<>( key ) );
    }

    /**
     * Get the "N"th key from the user's array of keys
     * @param position place known to be in-bounds; 0.. getCount() - 1
     * @return the key, or null if position is out of range
     */
    protected T getKeyAt( int position ) {
        if( items.size() > position ) {
            return items.get( position ).key;
        }
        return null;
    }

    /**
     * Get the last key in the inventory.
     *
     * @return T
     */
    T getLastKey() {
        // This requires at least one item. When empty, getKeyAt(-1) reaches items.get(-1), which
        // throws.
        T key = this.getKeyAt( this.getCount() - 1 );
        return this.getNextKey( Objects.requireNonNull( key ) );
    }
}
