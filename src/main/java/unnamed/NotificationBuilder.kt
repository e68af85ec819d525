package unnamed

import androidx.core.app.NotificationCompat

/** Notifications, through androidx. */
typealias NotificationBuilder = NotificationCompat.Builder
