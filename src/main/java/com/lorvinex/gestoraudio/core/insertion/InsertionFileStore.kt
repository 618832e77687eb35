package com.lorvinex.gestoraudio.core.insertion

import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * [InsertionFiles] real. Baixa o anúncio e valida antes de tocar. Na mesma pasta ficam os
 * arquivos do anúncio (`<sha>.<ext>`); os agendados são achados por [scheduledFileLookup].
 * A verificação por hash garante que o arquivo é exatamente o anunciado, venha de onde vier.
 *
 * Quem apaga órfão é [pruneExcept]. O download não apaga arquivos de outros hashes.
 *
 * Regras de segurança:
 *  - disco cheio → [DownloadOutcome.InsufficientStorage];
 *  - hash que não confere → descarta e não toca;
 *  - o arquivo definitivo só existe depois de validado (escrita num `.part`, renomeada).
 */
class InsertionFileStore(
    /** Pasta de cache dos anúncios. */
    private val dir: File,
    /** Lookup de um áudio agendado por hash. */
    private val scheduledFileLookup: suspend (sha256: String) -> File?,
    /** Quem efetivamente lê bytes da rede. */
    private val downloader: InsertionDownloader,
    /** Espaço livre atual, em bytes. */
    private val freeSpaceBytes: () -> Long,
    private val minFreeBytes: Long = DEFAULT_MIN_FREE_BYTES,
) : InsertionFiles {

    /**
     * This can return true for a file that findVerified later rejects.
     */
    override suspend fun isLocal(item: InsertionItem): Boolean = withContext(Dispatchers.IO) {
        if (!item.isWellFormed()) return@withContext false
        // Basta EXISTIR e não ser vazio (barato, sem hash). A integridade fica para findVerified.
        nonEmpty(cacheFile(item)) || nonEmpty(scheduledFileLookup(item.normalizedHash()))
    }

    override suspend fun findVerified(item: InsertionItem): VerifiedFile? = withContext(Dispatchers.IO) {
        if (!item.isWellFormed()) return@withContext null
        val sha = item.normalizedHash()

        // Confere o hash do arquivo da pasta; inválido some na hora.
        val cache = cacheFile(item)
        if (nonEmpty(cache)) {
            if (sha256(cache).equals(sha, ignoreCase = true)) {
                return@withContext VerifiedFile(cache.absolutePath, cache.length())
            }
            // Only the cache copy is deleted on mismatch. The scheduled file is read but never
            // removed here.
            cache.delete()
        }

        // Reaproveita (não duplica) o arquivo agendado, também só depois de conferir o hash.
        val scheduled = scheduledFileLookup(sha)
        if (nonEmpty(scheduled) && sha256(scheduled!!).equals(sha, ignoreCase = true)) {
            return@withContext VerifiedFile(scheduled.absolutePath, scheduled.length())
        }
        null
    }

    override suspend fun download(item: InsertionItem): DownloadOutcome = withContext(Dispatchers.IO) {
        if (!item.isWellFormed()) return@withContext DownloadOutcome.Failed("item malformado")
        val sha = item.normalizedHash()
        dir.mkdirs()

        val response = try {
            downloader.open(item.url)
        } catch (e: CancellationException) {
            throw e // estrutural: jamais engolir o cancelamento
        } catch (e: Exception) {
            return@withContext DownloadOutcome.Failed(e.message)
        }

        response.use { resp ->
            val body = resp.stream
            if (!resp.successful || body == null) {
                return@withContext DownloadOutcome.Failed("HTTP ${resp.code}")
            }
            val expected = if (resp.contentLength > 0) resp.contentLength else item.sizeBytes.coerceAtLeast(0)
            // Keeps the margin after the download. For example, a 10 MB body with the default 50
            // MB margin needs 60 MB free. An unknown length (≤ 0) falls back to sizeBytes, with
            // negative values counted as 0.
            if (freeSpaceBytes() < expected + minFreeBytes) {
                return@withContext DownloadOutcome.InsufficientStorage
            }

            val tmp = File(dir, "$sha.part")
            // Removes a `.part` file left by an interrupted earlier attempt with the same hash.
            tmp.delete()
            val hasher = MessageDigest.getInstance("SHA-256")
            try {
                body.use { input ->
                    FileOutputStream(tmp).use { out ->
                        val buf = ByteArray(16 * 1024)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            // Cancellation is checked between chunks. The CancellationException it
                            // throws is caught below, which deletes the `.part` file before
                            // rethrowing.
                            coroutineContext.ensureActive()
                            hasher.update(buf, 0, n)
                            out.write(buf, 0, n)
                        }
                        out.flush()
                        // Forces the bytes to disk before the rename, so the final name never
                        // points at data that has not been written.
                        out.fd.sync()
                    }
                }
            } catch (e: CancellationException) {
                tmp.delete()
                throw e // estrutural: parcial descartado
            } catch (e: Exception) {
                tmp.delete()
                return@withContext DownloadOutcome.Failed(e.message)
            }
            // An empty body is rejected even when its digest matches, so a zero-length file never
            // becomes the final `<sha>` file.
            if (hasher.digest().toHex().equals(sha, ignoreCase = true) && tmp.length() != 0L) {
                val dest = cacheFile(item)
                // The old target is removed first because File.renameTo can fail when the
                // destination already exists on some platforms.
                dest.delete() // substitui um `<sha>` anterior, se houver
                if (!tmp.renameTo(dest)) {
                    tmp.delete()
                    return@withContext DownloadOutcome.Failed("falha ao finalizar o arquivo")
                }
                DownloadOutcome.Ok(VerifiedFile(dest.absolutePath, dest.length()))
            } else {
                // Hash divergente ou corpo vazio NÃO tocam.
                tmp.delete()
                DownloadOutcome.HashMismatch
            }
        }
    }

    override suspend fun pruneExcept(keepHashes: Set<String>): Int = withContext(Dispatchers.IO) {
        val keep = keepHashes.map { it.lowercase() }.toSet()
        var removed = 0
        // listFiles returns null when the folder is missing, and then the count is 0.
        dir.listFiles()?.forEach { f ->
            if (!f.isFile) return@forEach
            // The hash is the name up to the first dot, so "abc.mp3" yields "abc". Both sides are
            // lowercased, which makes matching case-insensitive.
            val hash = f.name.substringBefore('.').lowercase()
            if (f.name.endsWith(".part") || hash !in keep) {
                if (f.delete()) removed++
            }
        }
        removed
    }

    /** `<sha>.<ext>` com a extensão de [InsertionItem.safeExtension]. */
    private fun cacheFile(item: InsertionItem): File =
        File(dir, "${item.normalizedHash()}.${item.safeExtension()}")

    private fun nonEmpty(f: File?) = f != null && f.isFile && f.length() > 0

    companion object {
        /** Margem que o download deve deixar livre. */
        const val DEFAULT_MIN_FREE_BYTES = 50L * 1024 * 1024
    }
}

/** SHA-256 em hex minúsculo do conteúdo de [file]. */
internal fun sha256(file: File): String {
    val h = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
        val buf = ByteArray(16 * 1024)
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            h.update(buf, 0, n)
        }
    }
    return h.digest().toHex()
}

internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
