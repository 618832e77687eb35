package com.lorvinex.gestoraudio.ui.playlists

/** Feedback mostrado no cartão, no lugar da nota. */
data class Banner(val text: String, val isError: Boolean)
