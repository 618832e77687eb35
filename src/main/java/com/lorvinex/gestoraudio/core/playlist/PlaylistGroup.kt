package com.lorvinex.gestoraudio.core.playlist

/** Um item pai e os itens filhos dele. */
data class PlaylistGroup<T>(val parent: T, val children: List<T>)
