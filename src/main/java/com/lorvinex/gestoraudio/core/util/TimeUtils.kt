/*
 * Formats epoch milliseconds as a UTC ISO-8601 timestamp string.
 */
package com.lorvinex.gestoraudio.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A new SimpleDateFormat is built on each call, so concurrent callers never share one.
 */
object TimeUtils {

    /** Instante em UTC, ISO-8601: `2026-07-18T14:32:00Z`. */
    fun utc(epochMs: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(epochMs))
}
