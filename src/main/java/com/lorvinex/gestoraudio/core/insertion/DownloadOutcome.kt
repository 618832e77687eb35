/*
 * Sealed download result: verified file, hash mismatch, failure with optional message, or
 * insufficient storage.
 */
package com.lorvinex.gestoraudio.core.insertion

sealed class DownloadOutcome {
    data class Ok(val file: VerifiedFile) : DownloadOutcome()
    object HashMismatch : DownloadOutcome()
    data class Failed(val message: String?) : DownloadOutcome()
    object InsufficientStorage : DownloadOutcome()
}
