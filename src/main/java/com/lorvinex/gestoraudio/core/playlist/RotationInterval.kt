package com.lorvinex.gestoraudio.core.playlist

/** Uma opção de intervalo do rodízio: a [key] enviada ao servidor e o [label] da tela. */
data class RotationInterval(val key: String, val label: String)
