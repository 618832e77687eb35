package com.lorvinex.gestoraudio.core.monitoring

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Guarda o último crash num arquivo, de forma SÍNCRONA no handler, antes de o processo morrer,
 * para que o stack trace possa ser lido na próxima abertura.
 */
object CrashRecorder {
    private const val FILE = "last_crash.txt"
    // Marca o crash como já reportado, para não reportá-lo em toda abertura.
    private const val REPORTED = "last_crash.reported"
    // Marca o crash como já exibido na tela, para o dialog não reaparecer ao reabrir o app.
    private const val SHOWN = "last_crash.shown"

    fun last(context: Context): CrashText.Report? = try {
        val f = File(context.applicationContext.filesDir, FILE)
        // Any read or decode failure reads as no crash.
        if (f.exists()) CrashText.decode(f.readText()) else null
    } catch (_: Exception) { null }

    /**
     * Devolve o crash para reportar UMA vez (e o marca) ou null. Se a marca não puder ser
     * gravada, devolve null.
     */
    fun takeUnreported(context: Context): CrashText.Report? {
        val r = last(context) ?: return null
        val flag = File(context.applicationContext.filesDir, REPORTED)
        // The mark is per recorded crash; install deletes it whenever a new crash is written.
        if (flag.exists()) return null
        return try {
            // The mark is written before the report is returned, so a failed write yields null
            // instead of a report that could repeat.
            flag.writeText("1")
            r
        } catch (_: Exception) { null }
    }

    /**
     * Para mostrar na tela. Mostra UMA vez por crash (marca o que foi exibido), para o dialog
     * não voltar em toda abertura. Independente da marca de reporte.
     */
    fun takeUnshown(context: Context): CrashText.Report? {
        val r = last(context) ?: return null
        val flag = File(context.applicationContext.filesDir, SHOWN)
        if (flag.exists()) return null
        return try {
            flag.writeText("1")
            r
        } catch (_: Exception) { null }
    }

    /** Texto completo para copiar: cabeçalho `ts|versão|thread` e o stack inteiro. */
    fun fullText(report: CrashText.Report): String =
        CrashText.encode(report.atMs, report.version, report.thread, report.trace)

    fun clear(context: Context) {
        try {
            // The marks are removed along with the file so that no orphan mark is left behind.
            File(context.applicationContext.filesDir, FILE).delete()
            File(context.applicationContext.filesDir, REPORTED).delete()
            File(context.applicationContext.filesDir, SHOWN).delete()
        } catch (_: Exception) {}
    }

    /**
     * Encadeia sobre o handler anterior (preserva o comportamento padrão do sistema) e o roda
     * depois da gravação, para o "morreu" continuar acontecendo normalmente.
     */
    fun install(context: Context, version: String) {
        val app = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Calling install twice chains the second handler over the first, so each crash would be
        // written twice.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                val sw = StringWriter()
                error.printStackTrace(PrintWriter(sw))
                // take() caps the trace at 20,000 characters, which bounds this synchronous write.
                File(app.filesDir, FILE).writeText(
                    CrashText.encode(System.currentTimeMillis(), version, thread.name, sw.toString().take(20_000)),
                )
                // Crash novo: zera as duas marcas, para o reporte e o dialog voltarem a disparar.
                File(app.filesDir, REPORTED).delete()
                File(app.filesDir, SHOWN).delete()
            } catch (_: Throwable) { /* gravar crash nunca pode mascarar o crash original */ }
            // This runs even if recording failed; with no previous handler, nothing further is
            // called.
            previous?.uncaughtException(thread, error)
        }
    }
}
