package com.lorvinex.gestoraudio.core.insertion

/**
 * Casca usada ao salvar a lista remota de inserções. Carrega `playerScope` + `savedAtMs`
 * para que uma leitura de outro player ou já vencida possa ser descartada.
 */
data class CachedInsertionList(
    val playerScope: Long,
    val savedAtMs: Long,
    val items: List<InsertionItem>,
)
