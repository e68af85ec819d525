/*
 * Writes events, and optionally a reminder, into the device calendar through the CalendarContract
 * provider. Every public path goes through insertEvent. insertEvent turns the time strings into
 * milliseconds with millis(), finds a calendar with calendarId() and inserts a row. It returns the
 * new event id, or null at any failure. calendarId() takes the first calendar it can query; if
 * there is none, it creates a local calendar named after the app's package. Provider exceptions,
 * such as a missing calendar permission, are caught and come out as false or null.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.TimeZone

/** An event for the device's calendar; times in seconds or milliseconds since 1970. */
data class CalendarEvent(
    val title: String,
    val description: String,
    val organizer: String,
    val startTime: String,
    val endTime: String,
)

/**
 * Puts events, and events with a reminder, into the device's calendar through Android's calendar
 * provider: into its first calendar, or one the app adds when it has none.
 */
object CalendarProvider {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private const val HOUR = 60 * 60 * 1000L

    /** This provider once it is registered with ProviderRegistry. */
    fun get(): CalendarProvider? = ProviderRegistry.get(CalendarProvider::class.java)

    fun addSimpleEvent(context: Context, title: String, description: String, startTime: String): Boolean {
        val start = millis(startTime) ?: return false
        // An event with no organizer that ends one hour after its start; true only when the
        // provider returned a numeric row id.
        return insertEvent(context, CalendarEvent(title, description, "", start.toString(), (start + HOUR).toString())) != null
    }

    fun addEvent(context: Context, event: CalendarEvent): Boolean = insertEvent(context, event) != null

    /** Adds the event with an alert at its start. */
    fun addReminder(context: Context, event: CalendarEvent): Boolean {
        // The event goes in first because the reminder row needs its id. If only the reminder
        // insert fails, this returns false but the event stays in the calendar.
        val eventId = insertEvent(context, event) ?: return false
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        return runCatching { context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) }.getOrNull() != null
    }

    private fun insertEvent(context: Context, event: CalendarEvent): Long? {
        val start = millis(event.startTime) ?: return null
        // An unparsable start aborts with null, but an unparsable end falls back to one hour after
        // the start.
        val end = millis(event.endTime) ?: (start + HOUR)
        // With no calendar found or created, nothing is inserted.
        val calendarId = calendarId(context) ?: return null
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.description)
            put(CalendarContract.Events.ORGANIZER, event.organizer)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, end)
            // The provider requires a time zone for events that don't repeat; the device's default
            // zone is used.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The new row's URI ends in its id: ".../events/42" gives 42. A thrown exception, a null
        // URI or a segment that isn't a number all give null.
        return runCatching { context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) }
            .getOrNull()?.lastPathSegment?.toLongOrNull()
    }

    private fun calendarId(context: Context): Long? {
        val resolver = context.contentResolver
        // The return inside use leaves calendarId with the first row's id. A failed or empty query
        // falls through to creating a calendar, and once one exists later calls find it.
        runCatching {
            resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
                ?.use { if (it.moveToFirst()) return it.getLong(0) }
        }
        // The package name serves as the account, name, display name and owner of the local
        // calendar.
        val account = context.packageName
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, account)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, account)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, account)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, account)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        // Only a caller marked as the sync adapter of the named account may insert into the
        // Calendars table, so the flag, account name and type go into the URI.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        return runCatching { resolver.insert(uri, calendar) }.getOrNull()?.lastPathSegment?.toLongOrNull()
    }

    /** A time the pages send, in seconds or milliseconds, as milliseconds. */
    private fun millis(time: String): Long? = time.trim().toLongOrNull()?.let { if (it < 100_000_000_000L) it * 1000 else it }
}
