package unnamed

/** The device's last known location, once one is known. */
object LocationProvider {
    var currentLocation: CurrentLocation? = null

    class CurrentLocation(val locationData: LocationData?)
}
