/*
 * Holds one LiveData of list pages that the screens observe. Subclasses post pages through the
 * protected field, and screens only get the read-only LiveData.
 */
package com.beldevia.whitelabel.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.beldevia.whitelabel.core.LiveDataManager;
import com.beldevia.whitelabel.core.SingleLiveEvent;

/**
 * The pages of a paged list. Kept in Java so that a subclass may hold a list of its own under the
 * same name and still hand this one out through getItems().
 */
public class ItemsViewModel extends ViewModel {
    protected final SingleLiveEvent<LiveDataManager> items = new SingleLiveEvent<>();

    public LiveData<LiveDataManager> getItems() {
        return items;
    }
}
