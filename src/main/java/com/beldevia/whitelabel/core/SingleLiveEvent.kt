/*
 * pending marks a value not yet delivered. setValue raises it, and each observer wrapper clears it
 * when it delivers the value.
 */
package com.beldevia.whitelabel.core

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-off events: each value set is delivered once, not again to an observer
 * that comes back or arrives later.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // compareAndSet lets only the first wrapper to run deliver, so with several observers only
        // one receives each value.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    override fun setValue(value: T?) {
        // This is set before super.setValue because super dispatches to the wrappers right away,
        // and they must see it raised.
        pending.set(true)
        super.setValue(value)
    }
}
