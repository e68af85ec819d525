/*
 * Receives each statistics report string together with a context.
 */
package unnamed

import android.content.Context

interface StatisticsListener {
    fun onStatistics(context: Context, statisticsData: String)
}
