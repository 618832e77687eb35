/*
 * Describes one insertion's catalogue entry and checks whether its id, hash and URL are usable.
 */
package com.lorvinex.gestoraudio.core.insertion

data class InsertionItem(
    val id: Long,
    val name: String,
    val type: String,
    val durationSec: Int,
    val format: String,
    val hash: String,
    val url: String,
    val sizeBytes: Long = 0,
    val downloadAvailable: Boolean = true,
    val source: String = "campaign",
) {
    /**
     * Needs a positive id, a 64-digit hex hash in either letter case, and an http or https URL.
     */
    fun isWellFormed(): Boolean =
        id > 0 && HASH_REGEX.matches(hash) && (url.startsWith("https://") || url.startsWith("http://"))

    fun normalizedHash(): String = hash.lowercase()

    /**
     * E.g. ".M4A" yields "m4a"; an empty or over-five-character result falls back to "mp3".
     */
    fun safeExtension(): String =
        format.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
            .takeIf { it.length in 1..5 } ?: "mp3"

    companion object {
        val HASH_REGEX = Regex("^[0-9a-fA-F]{64}$")
    }
}
