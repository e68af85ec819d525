/*
 * Keeps follow state in FollowStore under two lists named from followKey with the suffixes _on and
 * _off, and sends follow, unfollow and follow-list requests through DownloadManager. Each request
 * method first looks for its ApiBean. If none is set, it loads one from the config center at a
 * dataBinding path, stores it and then calls itself again so the stored endpoint is used.
 * setFollowed moves an id between the two lists and then fires the matching network call.
 * isFollowed reads only the local _on list, and FollowTargetsCallback feeds the follow-list
 * response back through setFollowed.
 */
package unnamed

import android.text.TextUtils
import com.zenbefen.android.lib_architecture.model.ApiBean

/**
 * 关注管理类
 */
object FollowManager : BaseFollowManager() {

    /**
     * Serialises the ids stored under the _on list to JSON, so its value tracks the current
     * followed set.
     */
    override val statusKey: String
        get() = JsonUtils.toJson(FollowStore.getTargetIds("${followKey}_on"))

    override fun requestFollowList() {
        if (followListApi != null) {
            DownloadManager.execute(
                DownloadRequest(followListApi!!.url, method = RequestMethod.from(followListApi!!.method!!)),
                DownloadTask(String::class.java, observer = FollowTargetsCallback()),
                RequestSource.Network
            )
        } else {
            // No endpoint stored yet, so it is read from config; if no config map is found,
            // nothing is requested.
            val configMap = ConfigCenter.getConfigs().get("") ?: return
            followListApi =
                JsonUtils.fromJson(
                    JsonUtils.getStringByPath(
                        configMap,
                        "dataBinding.followList.api"
                    ) ?: "", ApiBean::class.java
                )
            if (followListApi == null || TextUtils.isEmpty(followListApi!!.url)) {
                return
            } else {
                // This retry only runs once followListApi is non-null with a non-empty URL, so the
                // second call takes the request branch instead of looping.
                requestFollowList()
            }
        }
    }

    /**
     * Status 1 means followed; any other value, for example 0 or 2, is handled as unfollowed. The
     * id is removed from the opposite list before being added with its status, and the network
     * call is sent as well.
     */
    override fun setFollowed(id: String, followStatus: Int) {
        if (followStatus == 1) {
            FollowStore.removeTarget(id, "${followKey}_off")
            FollowStore.addTarget(
                DownloadRequest(id, targetId = followStatus),
                "${followKey}_on"
            )
            follow(id)
        } else {
            FollowStore.removeTarget(id, "${followKey}_on")
            FollowStore.addTarget(
                DownloadRequest(id, targetId = followStatus),
                "${followKey}_off"
            )
            unfollow(id)
        }
    }

    /**
     * Sends target_id to the follow endpoint, with FollowCallback observing the String response,
     * and loads the endpoint from config the same way requestFollowList does.
     */
    fun follow(followId: String) {
        if (followApi != null) {
            DownloadManager.execute(
                DownloadRequest(
                    followApi!!.url,
                    mapOf("target_id" to followId),
                    method = RequestMethod.from(followApi!!.method!!)
                ),
                DownloadTask(String::class.java, observer = FollowCallback()),
                RequestSource.Network
            )
        } else {
            val configMap = ConfigCenter.getConfigs().get("") ?: return
            followApi =
                JsonUtils.fromJson(
                    JsonUtils.getStringByPath(configMap, "dataBinding.follow.api") ?: "",
                    ApiBean::class.java
                )
            if (followApi == null || TextUtils.isEmpty(followApi!!.url)) {
                return
            } else {
                follow(followId)
            }
        }
    }

    /**
     * Mirror of follow using the dataBinding.unFollow.api endpoint and UnfollowCallback.
     */
    fun unfollow(followId: String) {
        if (unfollowApi != null) {
            DownloadManager.execute(
                DownloadRequest(
                    unfollowApi!!.url,
                    mapOf("target_id" to followId),
                    method = RequestMethod.from(unfollowApi!!.method!!)
                ),
                DownloadTask(String::class.java, observer = UnfollowCallback()),
                RequestSource.Network
            )
        } else {
            val configMap = ConfigCenter.getConfigs().get("") ?: return
            unfollowApi =
                JsonUtils.fromJson(
                    JsonUtils.getStringByPath(configMap, "dataBinding.unFollow.api") ?: "",
                    ApiBean::class.java
                )
            if (unfollowApi == null || TextUtils.isEmpty(unfollowApi!!.url)) {
                return
            } else {
                unfollow(followId)
            }
        }
    }

    /**
     * Ids found only under _off and ids not stored at all both give 0.
     */
    override fun isFollowed(id: String): Int {
        return if (FollowStore.containsTarget(id, "${followKey}_on")) {
            1
        } else {
            0
        }
    }

}
