package com.lorvinex.gestoraudio.core.monitoring

/**
 * Texto compacto de uma falha: uma linha de cabeçalho `ts|versão|thread`
 * seguida do stack completo. Puro — testável no JVM.
 */
object CrashText {
    data class Report(val atMs: Long, val version: String, val thread: String, val trace: String) {
        val headline: String get() = trace.lineSequence().firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    }

    /**
     * '|' in version and thread becomes '/', so the header always splits into at most three
     * fields. The trace is not escaped because it sits after the first newline.
     */
    fun encode(atMs: Long, version: String, thread: String, trace: String): String =
        "$atMs|${version.replace('|', '/')}|${thread.replace('|', '/')}\n$trace"

    fun decode(raw: String?): Report? {
        if (raw.isNullOrBlank()) return null
        // O cabeçalho fica na 1ª linha; o trace é resto (assim os '|' do trace sobrevivem)
        val nl = raw.indexOf('\n')
        val head = if (nl < 0) raw else raw.substring(0, nl)
        val parts = head.split('|')
        // A header without a numeric timestamp yields null, so unparseable text is dropped instead
        // of being reported with an invented time.
        val at = parts.getOrNull(0)?.toLongOrNull() ?: return null
        val trace = if (nl < 0) "" else raw.substring(nl + 1)
        return Report(
            atMs = at,
            version = parts.getOrNull(1).orEmpty(),
            thread = parts.getOrNull(2).orEmpty(),
            trace = trace,
        )
    }

    /**
     * Resumo destilado: a mensagem + os frames que contêm o pacote do app
     * (descarta os demais frames), truncado em [maxChars].
     */
    fun summary(report: Report, appPackage: String, maxChars: Int = 1500): String {
        val lines = report.trace.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val kept = ArrayList<String>()
        for (l in lines) {
            val isFrame = l.startsWith("at ")
            if (!isFrame || l.contains(appPackage)) kept.add(l)   // conserva mensagem + frames do app
            if (kept.size >= 14) break                            // mensagem + ~13 frames relevantes
        }
        val text = "v${report.version} [${report.thread}] " + kept.joinToString(" | ")
        // The result is exactly maxChars long when truncated: with 1500, 1499 chars plus the
        // ellipsis.
        return if (text.length <= maxChars) text else text.take(maxChars - 1) + "…"
    }
}
