package unnamed

/** The view model of the launcher's screens, which keep no state of their own. */
class SplashViewModel : BaseViewModel()
