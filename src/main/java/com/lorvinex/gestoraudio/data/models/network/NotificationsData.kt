package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

/**
 * `data` de `GET notifications?after=`: os avisos com id acima do cursor.
 */
data class NotificationsData(
    @SerializedName("items") val items: List<Item>? = null,
) {
    /** Título e texto vazios usam os do catálogo local para o [kind]. */
    data class Item(
        @SerializedName("id") val id: Long = 0,
        @SerializedName("kind") val kind: String? = null,
        @SerializedName("title") val title: String = "",
        @SerializedName("text") val text: String = "",
        @SerializedName("opens") val opens: String? = null,
    )
}
