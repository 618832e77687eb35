package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * Troca automática de playlist (`playlist-rotation`), igual no GET e na resposta do POST.
 */
data class RotationData(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("favorite_styles") val favoriteStyles: List<String>? = null,
    @SerializedName("energy_timeline") val energyTimeline: List<EnergyDayDto>? = null,
    @SerializedName("today") val today: Int? = null,
    @SerializedName("interval") val interval: String? = null,
    @SerializedName("intervals") val intervals: List<Interval>? = null,
    @SerializedName("playlist_ids") val playlistIds: List<Long>? = null,
) {
    /** Uma opção de intervalo do rodízio. */
    data class Interval(
        @SerializedName("key") val key: String? = null,
        @SerializedName("label") val label: String? = null,
    )
}
