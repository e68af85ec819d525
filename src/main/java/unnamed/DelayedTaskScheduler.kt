/*
 * Runs a lambda once after a delay on an RxJava scheduler, the main thread by default. DelayTask
 * is another name for it.
 */
package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Runs a task after a delay, on the main thread unless another scheduler is given.
 */
class DelayedTaskScheduler {
    fun schedule(task: () -> Unit, delayMillis: Long, scheduler: Scheduler = AndroidSchedulers.mainThread()) {
        scheduler.scheduleDirect(task, delayMillis, TimeUnit.MILLISECONDS)
    }

    /**
     * The same call with the main-thread default.
     */
    fun postDelayed(task: () -> Unit, delayMillis: Long) = schedule(task, delayMillis)
}

typealias DelayTask = DelayedTaskScheduler
