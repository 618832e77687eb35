package com.lorvinex.gestoraudio.ui.home

import com.lorvinex.gestoraudio.ui.components.MrcPillKind

// === HOME ===

/**
 * `bannerTitle` é opcional e vale null por padrão.
 */
internal data class SyncStatus(
    val label: String,
    val kind: MrcPillKind,
    val banner: String?,
    val bannerError: Boolean,
    val bannerTitle: String? = null,
)
