package unnamed

/** The listeners that statistics events are handed to (ThirdSdkInitializer's SDK fan-out). */
object StatisticRegistry {
    val listeners = mutableListOf<StatisticsListener>()

    fun register(listener: StatisticsListener) {
        listeners.add(listener)
    }
}
