/*
 * Base for the view models that call the server. It hands out the app's shared services through
 * App.instance, streams States numbers and error messages to the screen, and holds the paging
 * state of a paged list. Subclasses call setState and setError from their network callbacks. A
 * paged screen reads index and loadingId when requesting, and calls clear() to start over.
 */
package com.beldevia.whitelabel.viewModels

import androidx.lifecycle.LiveData
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.core.SingleLiveEvent
import com.beldevia.whitelabel.core.StorageService
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.network.BeldeviaAPI
import com.google.gson.Gson

/**
 * The base of the view models that talk to the server: the app's services, a state stream
 * (the States numbers), error messages, and the paging state of a paged list.
 */
open class GeneralViewModel : ItemsViewModel() {
    private val stateEvents = SingleLiveEvent<Int>()
    private val errorEvents = SingleLiveEvent<String>()

    @JvmField
    var isLoading = false
    /**
     * Set once a load returns no further pages, so no more are requested until clear().
     */
    @JvmField
    var hasReachedEnd = false
    /**
     * A request keeps the value it was sent with, and an answer whose id no longer matches is
     * stale.
     */
    @JvmField
    var loadingId = 0
    /**
     * The page to ask for next.
     */
    @JvmField
    var index = 0

    /**
     * The services are read from App.instance on every access; nothing is kept here.
     */
    val webService: BeldeviaAPI get() = App.instance.webService
    val gson: Gson get() = App.instance.defaultGson
    val userManager: UserManager get() = App.instance.userManager
    val storage: StorageService get() = App.instance.storage

    val state: LiveData<Int> get() = stateEvents

    /**
     * This sets the LiveData value directly, so it must be called on the main thread.
     */
    fun setState(value: Int) {
        stateEvents.value = value
    }

    val errorMessages: LiveData<String> get() = errorEvents

    fun setError(message: String?) {
        errorEvents.value = message
    }

    /**
     * Starts a paged list over: the next load asks for the first page, and answers to earlier
     * requests are dropped.
     */
    open fun clear() {
        index = 0
        // Bumping the id makes any request already in flight stale.
        loadingId++
        isLoading = false
        hasReachedEnd = false
    }

    /**
     * Does nothing by default; only view models that show ride history override it.
     */
    open fun loadRideHistory(refresh: Boolean) {
    }
}
