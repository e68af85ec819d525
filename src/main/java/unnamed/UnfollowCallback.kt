/*
 * Observer given to unfollow requests; its body overrides nothing from DownloadObserver.
 */
package unnamed

class UnfollowCallback : DownloadObserver<String> {
}
