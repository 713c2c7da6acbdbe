/*
 * Hosts one fragment per ViewPager page and lets pages move or vanish when the data behind them
 * changes. Each live page is tracked as an ItemInfo of fragment, data key and target position in
 * itemInfos, indexed by page. ViewPager calls startUpdate, then instantiateItem and destroyItem,
 * which queue adds and removes on one shared transaction, then setPrimaryItem, which flags the
 * visible fragment, and finishUpdate, which commits. On a data change getItemPosition checks each
 * page's stored key against createItemData and, when they differ, asks resolvePosition for the new
 * slot; notifyDataSetChanged then compacts itemInfos to match. Destroyed pages keep their
 * Fragment.SavedState by index, and saveState and restoreState persist both lists.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.veldanix.jmb.framework.logging.Logger;

import java.util.ArrayList;

/**
 * 类描述: 动态更新
 */

public abstract class DynamicFragmentStatePagerAdapter<T> extends PagerAdapter {
    private static final String TAG = "FragmentStatePagerAdapt";
    private static final boolean DEBUG = false;

    private final FragmentManager fragmentManager;
    /**
     * Shared by instantiateItem and destroyItem within one update pass and committed then cleared
     * in finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by page; a null slot means no saved state for that page.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    private ArrayList<DynamicFragmentStatePagerAdapter.ItemInfo<T>> itemInfos = new ArrayList<>();
    private Fragment currentPrimaryFragment = null;
    /**
     * Set by getItemPosition and consumed by compactItems, so compaction runs only after positions
     * may have changed.
     */
    private boolean dataChanged = false;
    private OnDataChangedListener onDataChangedListener;

    public DynamicFragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Returns the listener just stored.
     */
    public OnDataChangedListener setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
        return this.onDataChangedListener;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment createFragment(int index);

    protected Fragment getActiveFragment(int index) {

        Fragment fragment = null;
        if (itemInfos.size() > index && itemInfos.get(index) != null) {
            fragment = itemInfos.get(index).fragment;
        }
        return fragment;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so an id-less ViewPager cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        if (itemInfos.size() > index) {
            ItemInfo<T> itemInfo = itemInfos.get(index);
            if (itemInfo != null) {
                // A live entry that still belongs at this slot is reused with no new fragment.
                if (itemInfo.position == index) {
                    return itemInfo;
                } else {
                    // The entry has moved, so compaction places it at its new slot before this
                    // slot gets a new fragment.
                    compactItems();
                }
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = createFragment(index);
        if (savedStates.size() > index) {
            Fragment.SavedState savedState = savedStates.get(index);
            if (savedState != null) {
                // The saved state must be set before the fragment is added.
                fragment.setInitialSavedState(savedState);
            }
        }
        // Pads with nulls up to the index, for example index 4 with size 2 adds 3 nulls.
        while (itemInfos.size() <= index) {
            itemInfos.add(null);
        }
        // New pages start hidden; only setPrimaryItem turns these flags on.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        ItemInfo<T> itemInfo = new ItemInfo<>(fragment, createItemData(index), index);
        itemInfos.set(index, itemInfo);
        // Queued only; the add runs in finishUpdate.
        currentTransaction.add(container.getId(), fragment);
        return itemInfo;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        ItemInfo<T> itemInfo = (ItemInfo<T>) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        while (savedStates.size() <= index) {
            savedStates.add(null);
        }
        // State is saved only for an added fragment; otherwise the slot holds null.
        savedStates.set(index, itemInfo.fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(itemInfo.fragment) : null);
        itemInfos.set(index, null);
        currentTransaction.remove(itemInfo.fragment);
    }

    @SuppressWarnings({"ReferenceEquality", "RedundantSuppression"})
    @Override
    public void setPrimaryItem(ViewGroup container, int index, Object object) {
        Fragment fragment = ((ItemInfo<T>) object).fragment;
        // Flags change only when the primary page actually changes, turning the old fragment off
        // and the new one on.
        if (fragment != currentPrimaryFragment) {
            if (currentPrimaryFragment != null) {
                currentPrimaryFragment.setMenuVisibility(false);
                currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Runs the queued adds and removes at once and does not throw if the host's state was
            // already saved.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ItemInfo, not a view, so the match is made through the
        // fragment's view.
        return ((ItemInfo<T>) object).fragment.getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there are no saved states and no added fragments.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < itemInfos.size(); i++) {
            if (itemInfos.get(i) != null) {
                Fragment f = itemInfos.get(i).fragment;
                if (f != null && f.isAdded()) {
                    if (state == null) {
                        state = new Bundle();
                    }
                    // Keys are "f" plus the page index, for example f0 and f2 for live pages 0 and
                    // 2.
                    String key = "f" + i;
                    fragmentManager.putFragment(state, key, f);
                }
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle, replacing whatever was tracked.
            savedStates.clear();
            itemInfos.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Only the per-fragment keys written by saveState start with "f"; the rest of the
                // key is the page index.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (itemInfos.size() <= index) {
                            itemInfos.add(null);
                        }
                        f.setMenuVisibility(false);
                        // The data key comes from createItemData for the index at restore time,
                        // not from saved data.
                        ItemInfo<T> itemInfo = new ItemInfo<>(f, createItemData(index), index);
                        itemInfos.set(index, itemInfo);
                    } else {
                        Logger.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Return the current focused Fragment.  This can be used by the one page
     * to update the menu visibility when appropriate.
     */
    protected Fragment getPrimaryFragment() {
        return currentPrimaryFragment;
    }

    protected Fragment getFragmentOrNull(int index) {
        Fragment fragment = null;
        // Returns null for a negative index, an index past the end, or a slot with no live page.
        if (index >= 0 && index < itemInfos.size()) {
            if (itemInfos.get(index) != null) {
                fragment = itemInfos.get(index).fragment;
            }
        }
        return fragment;
    }

    /**
     * return POSITION_UNCHANGED if data is not changed or the item is not tracked,
     * return POSITION_NONE if data removed,
     * return new position if data position changed.
     */
    @Override
    public int getItemPosition(Object object) {
        // Marks the list for compaction even when nothing turns out to have moved.
        dataChanged = true;
        ItemInfo<T> itemInfo = (ItemInfo<T>) object;
        // indexOf falls back to identity because ItemInfo does not override equals, so only the
        // tracked object itself is found.
        int position = itemInfos.indexOf(itemInfo);
        if (position >= 0) {
            T oldData = itemInfo.data;
            if (isSameItem(oldData, createItemData(position))) {
                position = POSITION_UNCHANGED;
            } else {
                itemInfo = itemInfos.get(position);
                // For example, a page at 1 whose data now sits at 3 gets 3; a negative result
                // becomes POSITION_NONE and is stored too, so compaction drops the entry.
                int newPosition = resolvePosition(oldData);
                if (newPosition < 0) {
                    newPosition = POSITION_NONE;
                }
                if (itemInfo != null) {
                    itemInfo.position = newPosition;
                }
                position = newPosition;
            }
        } else {
            position = POSITION_UNCHANGED;
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // super calls getItemPosition for each page and destroys removed pages first, so positions
        // are final when compaction runs.
        super.notifyDataSetChanged();
        compactItems();

        if (null != onDataChangedListener) {
            onDataChangedListener.onDataChanged();
        }
    }

    private void compactItems() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        // Rebuilds the list with each live entry at its stored position; if two entries claim one
        // slot, the later one in the old order wins.
        ArrayList<ItemInfo<T>> newItems = new ArrayList<>(itemInfos.size());
        for (int i = 0; i < itemInfos.size(); i++) {
            newItems.add(null);
        }
        for (ItemInfo<T> itemInfo : itemInfos) {
            // Entries with a negative position, that is POSITION_NONE, are left out.
            if (itemInfo != null && itemInfo.position >= 0) {
                while (newItems.size() <= itemInfo.position) {
                    newItems.add(null);
                }
                newItems.set(itemInfo.position, itemInfo);
            }
        }
        itemInfos = newItems;
    }

    /**
     * return position where the old data located now.
     * return NONE if the data removed.
     */
    protected abstract int resolvePosition(T oldData);

    /**
     * Gives the key that identifies the data currently at a position; it is stored in ItemInfo and
     * compared later.
     */
    protected abstract T createItemData(int position);

    protected abstract boolean isSameItem(T old, T cur);

    /**
     * Between getItemPosition and compactItems, position may differ from the entry's index in
     * itemInfos.
     */
    protected static class ItemInfo<D> {
        Fragment fragment;
        D data;
        int position;

        public ItemInfo(Fragment fragment, D data, int position) {
            this.fragment = fragment;
            this.data = data;
            this.position = position;
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
