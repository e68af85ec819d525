/*
 * Extends MutableLiveData with thread-aware posting, alias methods, and an option to hide the
 * current value from new lifecycle observers.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData that keeps its last value: an observer that comes later gets it at once. One that is
 * not [sticky] gets only the values posted after it came. A null [initial] value means none yet.
 */
open class StickyEvent<T>(initial: T? = null) : MutableLiveData<T?>() {
    var sticky = true

    init {
        if (initial != null) post(initial)
    }

    /** Sets the value at once on the main thread, and posts it there from any other. */
    fun post(value: T?) {
        // Off the main thread, postValue delivers later, and several posts made before delivery
        // reach observers only as the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun emit(value: T?) = post(value)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        // A non-sticky observer skips its first delivery only when a value already exists, because
        // LiveData would replay that value to it on becoming active.
        super.observe(owner, if (sticky) observer else SkipCurrent(observer, isInitialized))
    }

    /** Observes for as long as the app runs. */
    fun observe(observer: (T?) -> Unit) = observeForever(observer)

    /**
     * Both forever variants ignore sticky, so they get the current value at once.
     */
    fun subscribe(observer: (T?) -> Unit) = observeForever(observer)

    private class SkipCurrent<T>(val observer: Observer<in T?>, var skip: Boolean) : Observer<T?> {
        override fun onChanged(value: T?) {
            if (skip) skip = false else observer.onChanged(value)
        }
    }
}

typealias EventChannel<T> = StickyEvent<T>
