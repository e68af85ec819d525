/*
 * Runs app initializers that must wait for the user's consent, which track() gives. Before
 * consent, addInitializer only queues them. From consent on, it runs each at once on the calling
 * thread, all under the object's lock. preInitialized is a set of classes that both
 * preInitialized() and run() fill, so a class's preInitialize runs at most once. Because the lock
 * is reentrant, an initializer that queues a copy of itself from preInitialize has that copy run
 * at once, and the copy skips preInitialize.
 */
package unnamed

import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer

/**
 * The initializers that may run only once the user has agreed to the privacy policy. They wait in
 * a queue until [track] (the consent); one queued after it runs at once. Each runs once: its
 * preInitialize only if no initializer of its class has run that step yet (some queue a copy of
 * themselves from there), then its initializeInternal.
 */
object Analytics {
    private val queue = ArrayList<BaseInitializer>()

    private val preInitialized = HashSet<Class<*>>()

    private var consented = false

    /**
     * Returns the object itself, for code that reaches it through an instance property.
     */
    val instance: Analytics get() = this

    /** Notes that an initializer of this class has run its preInitialize. */
    @Synchronized
    fun preInitialized(initializer: BaseInitializer) {
        preInitialized.add(initializer.javaClass)
    }

    @Synchronized
    fun addInitializer(initializer: BaseInitializer) {
        if (consented) run(initializer) else queue.add(initializer)
    }

    fun register(initializer: BaseInitializer) = addInitializer(initializer)

    /** The user has agreed: runs the queued initializers, and those queued from now on at once. */
    @Synchronized
    fun track() {
        // The flag is set before the waiting ones run, so any initializer they add goes straight
        // to run() instead of into the queue just emptied.
        consented = true
        val waiting = ArrayList(queue)
        queue.clear()
        waiting.forEach { run(it) }
    }

    private fun run(initializer: BaseInitializer) {
        val context = BaseApplication.getInstance()
        // add returns false when the class is already recorded. Subclasses are separate keys,
        // because javaClass is the exact runtime class.
        if (preInitialized.add(initializer.javaClass)) initializer.preInitialize(context)
        initializer.initializeInternal(context)
    }
}
