/*
 * The contract each statistics SDK fulfils: set up from a JSON config, track event strings, and
 * hold user info.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

/** One statistics SDK, created by name from its module (see ThirdSdkInitializer). */
interface StatisticsAccess {
    val userInfo: JSONObject

    fun initialize(context: Context, config: JSONObject)

    fun track(statisticsData: String)

    fun setUserInfo(userInfo: JSONObject)
}
