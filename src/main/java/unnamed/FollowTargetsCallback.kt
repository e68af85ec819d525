/*
 * Handles the follow-list response by marking each returned target id as followed through
 * FollowManager.setFollowed.
 */
package unnamed

class FollowTargetsCallback : DownloadObserver<String>{
    override fun onSuccess(t: String) {
        super.onSuccess(t)
        // A missing result.target_ids path falls back to an empty JSON array, so the loop runs
        // zero times.
        val targetIds =
            JsonUtils.fromJson(
                JsonUtils.getStringByPath(t, "result.target_ids",) ?: "[]",
                Array<String>::class.java
            )
        for (targetId in targetIds) {
            FollowManager.setFollowed(targetId,1)
        }

    }
}
