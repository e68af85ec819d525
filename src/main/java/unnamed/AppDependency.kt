/*
 * Holds the push token once setPushToken is called; it is null before that.
 */
package unnamed

/** What the app's parts hand each other at run time: the push token of this device. */
object AppDependency {
    var pushToken: String? = null
        private set

    fun setPushToken(token: String) {
        pushToken = token
    }
}
