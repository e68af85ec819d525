package unnamed

/** The request code of the overlay-permission settings page, whose result the screens await. */
object OverlayRequest {
    private const val REQUEST_CODE = 0x0F10

    fun requestCode() = REQUEST_CODE
}
