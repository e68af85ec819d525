/*
 * Keeps listeners in an unsynchronized list and hands each report string to all of them in
 * registration order; a listener registered twice gets every report twice.
 */
package unnamed

import android.content.Context

/** The listeners that statistics events are handed to (ThirdSdkInitializer's SDK fan-out). */
object StatisticRegistry {
    val listeners = mutableListOf<StatisticsListener>()

    fun register(listener: StatisticsListener) {
        listeners.add(listener)
    }
}

/** Hands a statistics event (a page's JSON) to each registered listener. */
object StatisticsReporter {
    /** The same report, as the mini-programs send it. */
    fun sendHMASData(context: Context, statisticsData: String) = report(context, statisticsData)

    /**
     * A listener that throws stops the report from reaching the listeners after it.
     */
    fun report(context: Context, statisticsData: String) =
        StatisticRegistry.listeners.forEach { it.onStatistics(context, statisticsData) }
}

typealias HMASConfigConstant = StatisticsReporter
