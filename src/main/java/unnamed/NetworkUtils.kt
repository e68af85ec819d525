package unnamed

import android.content.Context
import com.blankj.utilcode.util.NetworkUtils as Network

/** The kind of network the device is on, and its address there. */
object NetworkUtils {
    fun getNetType(context: Context): String = Network.getNetworkType().name.removePrefix("NETWORK_")

    fun getIpAddress(context: Context): String = Network.getIPAddress(true)
}
