/*
 * Runs blocks on a cached pool, which reuses idle threads and adds new ones when needed.
 */
package unnamed

import java.util.concurrent.Executors

/**
 * Runs a block on a background thread.
 */
object TaskExecutor {
    private val pool = Executors.newCachedThreadPool()

    fun execute(block: () -> Unit) = pool.execute(block)
}
