package com.lorvinex.gestoraudio.core.playback

/**
 * O contrato de fio (strings de subcomando + chaves) da troca manual.
 */
object ManualSkipProtocol {
    /**
     * These strings are the wire contract between this client and the session, so changing one
     * side alone breaks the command.
     */
    const val ACTION_SKIP_NEXT = "com.lorvinex.gestoraudio.action.SKIP_NEXT"
    const val ACTION_PLAY_ITEM = "com.lorvinex.gestoraudio.action.PLAY_ITEM"
    /** Resync pontual do contrato de fila. */
    const val ACTION_SYNC_NOW = "com.lorvinex.gestoraudio.action.SYNC_NOW"
    const val ARG_TARGET_ITEM_ID = "target_item_id"
    /** id visível lido no ato do tap → alvo validado dentro da fila do serviço (stale-guard). */
    const val ARG_EXPECTED_ITEM_ID = "expected_item_id"
    /**
     * The reply carries a SkipResult name, so renaming an enum constant changes the wire value.
     */
    const val RESULT_CODE = "skip_result"
}
