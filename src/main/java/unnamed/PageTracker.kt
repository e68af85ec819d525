package unnamed

import java.lang.ref.WeakReference

/** The page the user is on: each screen reports itself when it is created. */
class PageTracker private constructor() {
    private var current: WeakReference<Any>? = null

    fun track(page: Any) {
        current = WeakReference(page)
        Logger.debug("PageTracker", page.javaClass.simpleName)
    }

    fun currentPage(): Any? = current?.get()

    companion object {
        private val instance = PageTracker()

        fun get() = instance
    }
}
