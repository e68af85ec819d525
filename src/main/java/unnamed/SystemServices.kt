package unnamed

import androidx.core.content.ContextCompat

/** The platform's system services, through androidx. */
typealias SystemServices = ContextCompat
