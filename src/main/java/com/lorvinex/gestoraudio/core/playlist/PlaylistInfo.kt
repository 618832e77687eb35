/*
 * Playlist data where only id and name are required; passed to trackLine, a false playable hides
 * trackCount.
 */
package com.lorvinex.gestoraudio.core.playlist

data class PlaylistInfo(
    val id: Long,
    val name: String,
    val description: String = "",
    val genres: List<String> = emptyList(),
    val trackCount: Int = 0,
    val playable: Boolean = true,
    val preferred: Boolean = false,
    val parentId: Long? = null,
)
