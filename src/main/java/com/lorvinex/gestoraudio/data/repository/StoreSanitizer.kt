/*
 * Cleans store DTOs before use: the single-item functions turn null strings into empty strings or
 * a fixed default, and the list functions drop null elements, clean the rest, remove entries
 * without a usable identity and keep the first of any duplicates. The list functions clean each
 * item first, and product cleans its nested fields through field, so defaults are in place before
 * the id or key checks run.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.StoreCategoryDto
import com.lorvinex.gestoraudio.data.models.network.StoreFieldDto
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto

/**
 * Normaliza os DTOs da loja: troca strings nulas por valores padrão,
 * descarta itens inválidos e remove duplicatas, mantendo a primeira ocorrência.
 */
object StoreSanitizer {

    private fun orEmpty(v: String?) = v ?: ""

    /**
     * A blank label falls back to the key, and a max of 0 or below, such as -1, becomes
     * StoreLogic.DEFAULT_TEXT_MAX.
     */
    fun field(f: StoreFieldDto): StoreFieldDto = f.copy(
        key = orEmpty(f.key),
        label = orEmpty(f.label).ifBlank { orEmpty(f.key) },
        type = orEmpty(f.type).ifBlank { "text" },
        max = if (f.max > 0) f.max else StoreLogic.DEFAULT_TEXT_MAX,
    )

    /**
     * A null fields list stays null, while null entries and fields whose key is blank after
     * cleaning are removed.
     */
    fun product(p: StoreProductDto): StoreProductDto = p.copy(
        sku = orEmpty(p.sku),
        category = orEmpty(p.category).ifBlank { "other" },
        shopCategory = orEmpty(p.shopCategory),
        featured = orEmpty(p.featured),
        name = orEmpty(p.name),
        description = orEmpty(p.description),
        priceFormatted = orEmpty(p.priceFormatted),
        currency = orEmpty(p.currency).ifBlank { "BRL" },
        billingLabel = orEmpty(p.billingLabel),
        priceToken = orEmpty(p.priceToken),
        // Deduplica campos com a mesma key, mantendo a primeira ocorrência.
        fields = p.fields?.filterNotNull()?.map { field(it) }?.filter { it.key.isNotBlank() }
            ?.distinctBy { it.key },
    )

    /**
     * Null and blank slugs both end up empty, so at most one category without a slug survives the
     * distinctBy.
     */
    fun categories(list: List<StoreCategoryDto>): List<StoreCategoryDto> =
        list.filterNotNull()
            .map { c -> c.copy(slug = orEmpty(c.slug), name = orEmpty(c.name), subtitle = orEmpty(c.subtitle)) }
            .distinctBy { it.slug }

    /**
     * Products with an id of 0 or below are removed, and among equal ids the earliest one is kept.
     */
    fun products(list: List<StoreProductDto>): List<StoreProductDto> =
        list.filterNotNull()
            .map { product(it) }
            .filter { it.id > 0 }
            .distinctBy { it.id }

    /**
     * A null details map stays null, and a blank paymentState becomes none.
     */
    fun request(r: StoreRequestDto): StoreRequestDto = r.copy(
        id = orEmpty(r.id),
        productName = orEmpty(r.productName),
        category = orEmpty(r.category),
        unitPriceFormatted = orEmpty(r.unitPriceFormatted),
        totalFormatted = orEmpty(r.totalFormatted),
        status = orEmpty(r.status),
        statusLabel = orEmpty(r.statusLabel),
        paymentState = orEmpty(r.paymentState).ifBlank { "none" },
        // Descarta entradas com chave ou valor nulos.
        details = r.details?.filter { (k, v) -> k != null && v != null },
        createdAt = orEmpty(r.createdAt),
    )

    fun requests(list: List<StoreRequestDto>): List<StoreRequestDto> =
        list.filterNotNull().map { request(it) }.filter { it.id.isNotBlank() }.distinctBy { it.id }
}
