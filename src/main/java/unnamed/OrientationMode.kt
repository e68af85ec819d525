package unnamed

/** The screen orientations a page may ask for; their ordinals are what the pages send. */
enum class OrientationMode {
    SENSOR,
    SENSOR_PORTRAIT,
    SENSOR_LANDSCAPE,
    UNDEFINED,
}
