package com.lorvinex.gestoraudio.ui.components

/** Estado de uma pílula de status. */
enum class MrcPillKind { Ok, Neutral, Offline, Error }
