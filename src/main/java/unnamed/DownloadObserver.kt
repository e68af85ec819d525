/*
 * Callbacks that all default to doing nothing, so an observer overrides only those it needs.
 */
package unnamed

/**
 * What a [DownloadManager] request reports: onSubscribe, then onSuccess (which hands the value on
 * to onNext) and onComplete, or onError.
 */
interface DownloadObserver<T> {
    fun onSubscribe() {}

    fun onSuccess(t: T) = onNext(t)

    fun onNext(t: T) {}

    fun onComplete() {}

    fun onError(e: Throwable) {}
}
