package unnamed

/** The parameters the main config gives each third-party platform go to its registry. */
typealias ThirdPartyManager = ActivityResultDispatcher
