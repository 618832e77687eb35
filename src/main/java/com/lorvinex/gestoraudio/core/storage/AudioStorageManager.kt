package com.lorvinex.gestoraudio.core.storage

import android.content.Context
import com.lorvinex.gestoraudio.core.sync.SyncConstants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pastas de áudio no armazenamento interno. A mídia da programação (`media/<sha>.<ext>`) fica
 * separada do cache das inserções, que o InsertionFileStore poda por conta própria: uma poda
 * nunca apaga os arquivos da outra.
 */
@Singleton
class AudioStorageManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val mediaDir: File get() = File(context.filesDir, "media").apply { mkdirs() }

    /** Pasta do cache das inserções. */
    fun insertionsDir(): File = File(context.filesDir, "insertions").apply { mkdirs() }

    /** Onde a sincronização grava a mídia de hash [hash]. */
    fun mediaFile(hash: String, ext: String): File = File(mediaDir, "${hash.lowercase()}.$ext")

    /**
     * Lança [InsufficientStorageException] se gravar [bytes] não deixar livre
     * [SyncConstants.MIN_FREE_BYTES].
     */
    fun requireSpace(bytes: Long) {
        val free = freeSpaceBytes()
        if (free < bytes + SyncConstants.MIN_FREE_BYTES) {
            throw InsufficientStorageException("Espaço insuficiente: $free bytes livres, $bytes necessários.")
        }
    }

    fun exists(path: String?): Boolean = !path.isNullOrBlank() && File(path).isFile

    fun freeSpaceBytes(): Long = context.filesDir.usableSpace

    fun totalSpaceBytes(): Long = context.filesDir.totalSpace

    /**
     * Apaga da pasta de mídia todo arquivo cujo caminho não está em [keep]; um conjunto vazio
     * apaga toda a mídia.
     */
    suspend fun deleteOrphans(keep: Set<String>) = withContext(Dispatchers.IO) {
        val kept = keep.map { File(it).absolutePath }.toSet()
        mediaDir.listFiles().orEmpty().filter { it.isFile && it.absolutePath !in kept }.forEach { it.delete() }
    }
}
