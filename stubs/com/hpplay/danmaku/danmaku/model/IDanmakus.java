// Stand-in for the danmaku (scrolling comment overlay) library (com.hpplay.danmaku), which no registry serves.
package com.hpplay.danmaku.danmaku.model;

import java.util.Collection;

/**
 * A collection of comments.
 */
public interface IDanmakus {

    /**
     * Returns false when the item was not taken.
     */
    boolean addItem(BaseDanmaku item);

    /**
     * The live items, in the collection's order. Not synchronized.
     */
    Collection<BaseDanmaku> getCollection();

    void clear();
}
