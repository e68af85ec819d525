/*
 * Keeps follow lists as JSON arrays of ids under preference keys, and defines the follow manager
 * that Flutter pages reach through StateManageProvider and FollowRegistry. Each list change reads
 * the whole array, builds a new list and writes it back as JSON.
 */
package unnamed

import com.zenbefen.android.lib_architecture.model.ApiBean

/** HTTP methods of the config's APIs. */
enum class RequestMethod {
    GET, POST;

    companion object {
        /**
         * Matching ignores case, and an unknown name falls back to GET: "post" gives POST, "put"
         * gives GET.
         */
        fun from(name: String) = values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: GET
    }
}

/** The ids kept in lists under keys of the app's store: the followed ("_on") and unfollowed ("_off") targets. */
object FollowStore {
    /**
     * An empty stored value reads as an empty list.
     */
    fun getTargetIds(key: String): List<String> =
        JsonUtils.fromJson(PreferenceStore.getString(key).ifEmpty { "[]" }, Array<String>::class.java).toList()

    /** Adds the id the request names (its path) to the list. */
    fun addTarget(request: DownloadRequest, key: String) {
        val ids = getTargetIds(key)
        // Adding an id already present writes nothing, so the list keeps each id once.
        if (request.path !in ids) PreferenceStore.putString(key, JsonUtils.toJson(ids + request.path))
    }

    /**
     * List minus removes only the first occurrence; an id not present rewrites the same list.
     */
    fun removeTarget(id: String, key: String) = PreferenceStore.putString(key, JsonUtils.toJson(getTargetIds(key) - id))

    fun containsTarget(id: String, key: String) = id in getTargetIds(key)
}

/** The follow state of the app's targets, kept here and with the server through the configured APIs. */
abstract class BaseFollowManager {
    /** The user whose follow state this is (a part of their token; none: ""). */
    private var userKey = ""

    /** The store key of the user's lists. */
    open val followKey: String get() = "follow$userKey"

    var followListApi: ApiBean? = null
    var followApi: ApiBean? = null
    var unfollowApi: ApiBean? = null

    /** Changes whenever the followed set changes. */
    abstract val statusKey: String

    abstract fun requestFollowList()

    abstract fun setFollowed(id: String, followStatus: Int)

    abstract fun isFollowed(id: String): Int

    /** The subscriptions of the Flutter pages are the follow state. */
    fun setUserKey(key: String) {
        // Changing it switches followKey to another user's lists without moving stored data.
        userKey = key
    }

    fun setSubscribe(id: String, state: Int) = setFollowed(id, state)

    fun isSubscribed(id: String) = isFollowed(id)

    fun getSubscribedArray() = statusKey

    fun reloadAllStorage() = requestFollowList()
}

/** The subscription state the Flutter pages ask: the registered follow manager. */
object StateManageProvider {
    fun get() = FollowRegistry.manager

    fun getStorage() = get()
}

typealias SubscribeStorageProvider = StateManageProvider

/** The follow manager the app's pages ask. */
object FollowRegistry {
    /**
     * Null until register() runs; a later registration replaces the earlier manager.
     */
    var manager: BaseFollowManager? = null
        private set

    fun register(manager: BaseFollowManager) {
        this.manager = manager
    }
}
