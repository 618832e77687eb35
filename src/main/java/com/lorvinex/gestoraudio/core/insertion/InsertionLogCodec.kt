/*
 * Turns an insertion event into a message line followed by key=value lines, and parses that text
 * back into nullable fields. Newlines in values become spaces so each field stays on one line.
 * Optional fields are written only when present, and decode leaves absent or unparsable ones null.
 */
package com.lorvinex.gestoraudio.core.insertion

/**
 * Encodes and decodes the `insertion` log event as plain text.
 */
object InsertionLogCodec {

    const val EVENT = "insertion"

    /** The first line is the event's one-line message; the `key=value` lines are appended. */
    fun encode(e: InsertionEvent): String = buildString {
        append(oneLine(e.message()))
        line("phase", e.phase.code)
        line("session", e.sessionId)
        e.reason?.let { line("reason", it) }
        e.durationMs?.let { line("duration_ms", it.toString()) }
        // Booleans are written as 1 or 0; decode reads only "1" as true.
        e.local?.let { line("local", if (it) "1" else "0") }
        e.offline?.let { line("offline", if (it) "1" else "0") }
        line("source", e.source)
    }

    fun decode(raw: String): Decoded {
        val lines = raw.split('\n')
        // first() cannot throw because split returns at least one element, even for empty input.
        val message = lines.first().trim()
        val kv = lines.drop(1).mapNotNull { l ->
            val i = l.indexOf('=').takeIf { it > 0 } ?: return@mapNotNull null
            l.substring(0, i).trim() to l.substring(i + 1).trim()
        }.toMap()
        return Decoded(
            message = message,
            phase = kv["phase"],
            session = kv["session"],
            reason = kv["reason"],
            durationMs = kv["duration_ms"]?.toLongOrNull(),
            local = kv["local"]?.let { it == "1" },
            offline = kv["offline"]?.let { it == "1" },
            source = kv["source"],
        )
    }

    private fun StringBuilder.line(key: String, value: String) {
        append('\n').append(key).append('=').append(oneLine(value))
    }

    private fun oneLine(s: String): String = s.replace('\n', ' ').replace('\r', ' ')

    data class Decoded(
        val message: String,
        val phase: String? = null,
        val session: String? = null,
        val reason: String? = null,
        val durationMs: Long? = null,
        val local: Boolean? = null,
        val offline: Boolean? = null,
        val source: String? = null,
    )
}
