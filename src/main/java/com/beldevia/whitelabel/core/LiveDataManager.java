/*
 * Carries one page of items together with a flag that tells the receiver to replace its list or
 * append to it.
 */
package com.beldevia.whitelabel.core;

import com.beldevia.whitelabel.models.Item;

import java.util.List;

/**
 * One page of a paged list: its items, and whether they replace what is shown (a first page)
 * or follow it.
 */
public class LiveDataManager {
    private final List<? extends Item> items;
    private final boolean replace;

    /**
     * The list is stored as passed, not copied.
     */
    public LiveDataManager(List<? extends Item> items, boolean replace) {
        this.items = items;
        this.replace = replace;
    }

    public List<? extends Item> getItems() {
        return items;
    }

    public boolean isReplace() {
        return replace;
    }
}
