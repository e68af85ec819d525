/*
 * Observer given to follow requests; its body overrides nothing from DownloadObserver.
 */
package unnamed

class FollowCallback : DownloadObserver<String> {
}
