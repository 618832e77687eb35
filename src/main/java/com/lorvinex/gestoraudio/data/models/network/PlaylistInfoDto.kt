package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName
import com.lorvinex.gestoraudio.core.playlist.PlaylistInfo

/**
 * Uma playlist, tanto no catálogo (`GET playlists`) quanto na `playlist` da configuração.
 */
data class PlaylistInfoDto(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("mode") val mode: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("genres") val genres: List<String>? = null,
    @SerializedName("track_count") val trackCount: Int? = null,
    @SerializedName("playable") val playable: Boolean? = null,
    @SerializedName("preferred") val preferred: Boolean? = null,
    @SerializedName("parent_id") val parentId: Long? = null,
) {
    /** Campos ausentes ficam com os padrões de [PlaylistInfo]. */
    fun toInfo() = PlaylistInfo(
        id = id,
        name = name.orEmpty(),
        description = description.orEmpty(),
        genres = genres.orEmpty(),
        trackCount = trackCount ?: 0,
        playable = playable ?: true,
        preferred = preferred ?: false,
        parentId = parentId,
    )
}
