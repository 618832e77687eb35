package com.lorvinex.gestoraudio.core.playback

/** Plano resolvido: o resultado e, quando OK, o índice-alvo na playlist. */
data class SkipPlan(val result: SkipResult, val targetIndex: Int = -1)
