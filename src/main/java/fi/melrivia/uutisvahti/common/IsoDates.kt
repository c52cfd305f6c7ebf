/*
 * Formats dates as UTC ISO-8601 text with milliseconds and parses timestamps that carry a numeric
 * offset, reporting parse failures to Sentry.
 */
@file:JvmName("IsoDates")

package fi.melrivia.uutisvahti.common

import io.sentry.Sentry
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * This pattern has no milliseconds and expects an offset such as +0200 right after the seconds.
 */
private val offsetParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

private val utcFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
  timeZone = TimeZone.getTimeZone("UTC")
}

// Converts the timezone offset from e.g. +0200 to +02:00, and +0000 to Z
fun format(date: Date): String {
  // The zone is UTC, so the text ends in +0000; it is cut at index 23, the end of the
  // milliseconds, and Z is appended, while the other branch inserts a colon at index 26, after the
  // sign and two hour digits.
  val original = utcFormatter.format(date)
  return if (original.contains("+0000")) {
    original.substring(0, 23) + 'Z'
  } else {
    original.substring(0, 26) + ':' + original.substring(26)
  }
}

fun now(): String = format(GregorianCalendar.getInstance().time)

fun parse(value: String) =
    try {
      offsetParser.parse(value)
    } catch (e: ParseException) {
      // A parse failure is reported and turned into null instead of being thrown.
      Sentry.captureException(e)
      null
    }
