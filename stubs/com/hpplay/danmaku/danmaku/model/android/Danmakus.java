// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.model.android;

import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * List of comments. With ST_BY_TIME and a comparator, items are kept in comparator order (equal
 * items in the order added); otherwise in the order added. With duplicate merging, an item whose
 * text is already held is not taken.
 */
public class Danmakus implements IDanmakus {
    public static final int ST_BY_TIME = 0;

    private final List<BaseDanmaku> mItems = new ArrayList<>();
    private final boolean mDuplicateMergingEnabled;
    private final Comparator<BaseDanmaku> mComparator;

    public Danmakus(int sortType, boolean duplicateMergingEnabled, Comparator<BaseDanmaku> comparator) {
        mDuplicateMergingEnabled = duplicateMergingEnabled;
        mComparator = sortType == ST_BY_TIME ? comparator : null;
    }

    @Override
    public boolean addItem(BaseDanmaku item) {
        if (item == null) {
            return false;
        }
        if (mDuplicateMergingEnabled) {
            for (BaseDanmaku held : mItems) {
                if (held.text != null && held.text.equals(item.text)) {
                    return false;
                }
            }
        }
        int pos = mItems.size();
        if (mComparator != null) {
            while (pos > 0 && mComparator.compare(mItems.get(pos - 1), item) > 0) {
                pos--;
            }
        }
        mItems.add(pos, item);
        return true;
    }

    @Override
    public Collection<BaseDanmaku> getCollection() {
        return mItems;
    }

    @Override
    public void clear() {
        mItems.clear();
    }
}
