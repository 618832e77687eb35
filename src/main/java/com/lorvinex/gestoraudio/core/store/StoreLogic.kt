package com.lorvinex.gestoraudio.core.store

import com.lorvinex.gestoraudio.data.models.network.StoreCreateResponse
import com.lorvinex.gestoraudio.data.models.network.StoreFieldDto
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.data.models.network.StoreRequestDto
import com.lorvinex.gestoraudio.domain.repository.StoreSubmit
import java.security.MessageDigest
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.UUID

/**
 * Loja de serviços de áudio.
 * Objeto PURO — sem Android, sem coroutine — para os testes rodarem na JVM.
 *
 *  - Campos vêm do JSON (fields); sem fields → um campo "notes".
 *  - A chave de idempotência é a MESMA enquanto a assinatura (produto/campos/
 *    quantidade/preço) não mudar.
 *  - O total local é só previsão — por isso previewTotalCents.
 */
object StoreLogic {

    const val DEFAULT_TEXT_MAX = 500
    // Slots de destaque da loja.
    const val SLOT_PLAYER = "player"
    const val SLOT_JINGLE = "jingle"
    const val SLOT_ANNOUNCEMENT = "announcement"

    // Chaves de campo que representam um nome.
    private val NAME_KEYS = setOf("campaign_name", "company", "company_name", "name")

    // ---------- Catálogo ----------

    /** Campos do produto; sem declaração, uma observação opcional (chave: notes). */
    fun fieldsOf(product: StoreProductDto): List<StoreFieldDto> =
        product.fields?.takeIf { it.isNotEmpty() }
            ?: listOf(StoreFieldDto("notes", "Observações", "textarea", false, max = 1000))

    /** Quantidade válida do catálogo, normalizada: max ≥ 1 e min em [1, max]. */
    fun quantityRange(product: StoreProductDto): IntRange {
        // The floor of 1 comes first because coerceIn throws when min exceeds max. For example,
        // maxQuantity 0 and minQuantity 3 give 1..1.
        val max = product.maxQuantity.coerceAtLeast(1)
        val min = product.minQuantity.coerceIn(1, max)
        return min..max
    }

    // ---------- Validação ----------

    /**
     * Quantidade dentro da faixa, campos obrigatórios preenchidos, TUDO respeita
     * max, e number precisa ser numérico.
     */
    fun validate(product: StoreProductDto, quantity: Int, details: Map<String, String>): Map<String, String> {
        // The map keeps insertion order, so the quantity error comes before the field errors,
        // which follow catalog order.
        val errors = linkedMapOf<String, String>()
        val range = quantityRange(product)
        val min = range.first
        val max = range.last
        if (quantity !in min..max) {
            errors["quantity"] = "Quantidade deve estar entre $min e $max."
        }
        for (field in fieldsOf(product)) {
            // A missing key is treated the same as an empty value.
            val value = details[field.key].orEmpty().trim()
            when {
                value.isEmpty() && field.required -> errors[field.key] = "\"${field.label}\" é obrigatório."
                // Each field gets at most one error. The length limit is checked on the trimmed
                // value.
                value.length > field.max -> errors[field.key] =
                    "\"${field.label}\" excede ${field.max} caracteres."
                // BigDecimal parsing accepts "1.5" but rejects "1,5".
                value.isNotEmpty() && field.type == "number" && value.toBigDecimalOrNull() == null ->
                    errors[field.key] = "\"${field.label}\" deve ser numérico."
            }
        }
        return errors
    }

    /** Só os campos do catálogo, aparados e não vazios; o resto é descartado. */
    fun cleanDetails(product: StoreProductDto, details: Map<String, String>): Map<String, String> =
        fieldsOf(product).mapNotNull { field ->
            details[field.key]?.trim()?.let { if (it.isNotEmpty()) field.key to it else null }
        }.toMap()

    // ---------- Idempotência ----------

    /**
     * Assinatura estável (SHA-256 hex) de produto+quantidade+preço+campos limpos. Mesmo
     * conteúdo → mesma assinatura, independente da ordem em que os campos foram
     * digitados.
     */
    fun signature(product: StoreProductDto, quantity: Int, details: Map<String, String>): String {
        val clean = cleanDetails(product, details)
        val canonical = buildString {
            append(product.id).append('|').append(quantity).append('|').append(product.priceToken)
            clean.toSortedMap().forEach { (k, v) -> append('|').append(k).append('=').append(v) }
        }
        // The details are sorted by key and only the cleaned values are used. So field order,
        // surrounding spaces and keys outside the catalog never change the hash. A new priceToken,
        // quantity or value does change it, and attemptKey then issues a fresh key.
        val digest = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
        // Each byte prints as two hex digits, including negative ones, giving 64 characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * A chave a usar: reaproveita a salva SÓ se a assinatura ainda bate (mesmo
     * produto/campos/quantidade/preço); senão cria uma nova.
     */
    fun attemptKey(
        savedKey: String?,
        savedSignature: String?,
        signature: String,
        newKey: () -> String,
    ): String = if (!savedKey.isNullOrBlank() && savedSignature == signature) savedKey else newKey()

    /**
     * Hyphens are removed, leaving 32 hex characters.
     */
    fun newIdempotencyKey(): String = UUID.randomUUID().toString().replace("-", "")

    // ---------- Números ----------

    /** Total de PREVISÃO: unitário × quantidade (mínimo 1). */
    fun previewTotalCents(unitCents: Long, quantity: Int): Long = unitCents * quantity.coerceAtLeast(1)

    /**
     * An unknown currency code makes Currency.getInstance throw, and the fallback is used. For
     * example, 1234 becomes "BRL 12.34".
     */
    fun formatMoney(cents: Long, currency: String = "BRL"): String = try {
        val nf = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        nf.currency = Currency.getInstance(currency)
        nf.format(cents / 100.0)
    } catch (e: Exception) {
        "${currency} ${cents / 100L}.${(cents % 100L).toString().padStart(2, '0')}"
    }

    // ---------- Descoberta (Loja: segmentos + destaques) ----------

    fun categoryLabel(category: String): String = when (category) {
        "player" -> "PLAYER"
        "jingle" -> "JINGLE"
        "commercial_insertion" -> "INSERÇÃO COMERCIAL"
        "narration" -> "NARRAÇÃO"
        else -> "SERVIÇO"
    }

    fun featured(products: List<StoreProductDto>, slot: String): StoreProductDto? =
        products.firstOrNull { it.featured == slot }

    /** Os serviços do shop_category informado. */
    fun inCategory(products: List<StoreProductDto>, slug: String): List<StoreProductDto> =
        products.filter { it.shopCategory == slug }

    // ---------- Stepper ----------

    /** Teto do stepper = max_quantity colado em [1,99]. */
    fun stepperMax(p: StoreProductDto): Int = p.maxQuantity.coerceIn(1, 99)
    /** Piso do stepper = min_quantity colado em [1, stepperMax]. */
    fun stepperMin(p: StoreProductDto): Int = p.minQuantity.coerceIn(1, stepperMax(p))

    // ---------- Carrinho: totalizador e campos ----------

    /** Quantidade canônica no carrinho = a menor válida. */
    fun cartQuantity(p: StoreProductDto): Int = quantityRange(p).first
    /** Total de previsão do carrinho: qtd mínima × unitário exibido. */
    fun cartTotalCents(products: List<StoreProductDto>): Long =
        products.sumOf { previewTotalCents(it.priceCents, cartQuantity(it)) }
    fun cartCountLabel(count: Int): String = when (count) {
        0 -> "nenhum serviço"
        1 -> "1 serviço"
        else -> "$count serviços"
    }
    /** Campos do carrinho (união por chave); `notes` vai por último (campo de texto livre). */
    fun cartFields(products: List<StoreProductDto>): List<StoreFieldDto> {
        // The map keeps the order in which each key first appears across the products.
        val merged = linkedMapOf<String, StoreFieldDto>()
        for (p in products) for (f in fieldsOf(p)) {
            val prev = merged[f.key]
            // When keys collide, the first field's label is kept. Textarea wins over other types,
            // required if any product requires it, and the smaller max applies.
            merged[f.key] = if (prev == null) f else prev.copy(
                type = if (prev.type == "textarea" || f.type == "textarea") "textarea" else prev.type,
                required = prev.required || f.required,
                max = minOf(prev.max, f.max),
            )
        }
        // sortedBy is stable, so notes moves last while the other fields keep their first-seen
        // order.
        return merged.values.sortedBy { if (it.key == "notes") 1 else 0 }
    }
    /** Validação do carrinho: união de campos, sem isenção por serviço. */
    fun cartValidate(products: List<StoreProductDto>, details: Map<String, String>): Map<String, String> {
        val errors = linkedMapOf<String, String>()
        for (field in cartFields(products)) {
            val value = details[field.key].orEmpty().trim()
            when {
                value.isEmpty() && field.required -> errors[field.key] = "\"${field.label}\" é obrigatório."
                value.length > field.max -> errors[field.key] = "\"${field.label}\" excede ${field.max} caracteres."
                value.isNotEmpty() && field.type == "number" && value.toBigDecimalOrNull() == null ->
                    errors[field.key] = "\"${field.label}\" deve ser numérico."
            }
        }
        return errors
    }

    /** Chave(s) de nome da linha (campaign_name/company/company_name/name). */
    fun nameFieldKeys(p: StoreProductDto): List<String> =
        fieldsOf(p).map { it.key }.filter { it in NAME_KEYS }
    /** Chave do briefing = textarea não-notes, senão a 1ª textarea, senão o 1º campo. */
    fun briefingFieldKey(p: StoreProductDto): String {
        val fs = fieldsOf(p)
        // first() cannot throw, because fieldsOf never returns an empty list.
        return (fs.firstOrNull { it.type == "textarea" && it.key != "notes" }
            ?: fs.firstOrNull { it.type == "textarea" }
            ?: fs.first()).key
    }

    // ---------- Carrinho ----------

    /** Resultado de uma linha do carrinho. [error]!=null = linha falhou. */
    data class CartLine(val product: StoreProductDto, val request: StoreRequestDto? = null, val error: String? = null)

    /** Achata StoreSubmit na linha de carrinho. Só Confirmed vira sucesso. */
    fun lineFrom(product: StoreProductDto, outcome: StoreSubmit): CartLine = when (outcome) {
        is StoreSubmit.Confirmed -> CartLine(product, request = outcome.request)
        is StoreSubmit.PriceChanged -> CartLine(
            product = outcome.product,
            error = "O valor mudou de ${product.priceFormatted} para ${outcome.product.priceFormatted}. Confira e toque em \"Tentar novamente\"."
        )
        is StoreSubmit.Invalid -> CartLine(product, error = outcome.message)
        is StoreSubmit.Rejected -> CartLine(product, error = outcome.message)
        StoreSubmit.Offline -> CartLine(product, error = "Sem conexão com a internet. Nada foi enviado.")
        StoreSubmit.Uncertain -> CartLine(
            product, error = "Não conseguimos confirmar o registro. Pode tentar novamente com segurança: não duplica."
        )
    }

    /** "2026-07-18 14:32:00" → "18/07/2026 14:32" (fallback: o bruto). */
    fun createdAtLabel(raw: String): String {
        // Only the start of the string is matched; seconds and any suffix are dropped. Anything
        // that does not match is returned unchanged.
        val match = Regex("""^(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2})""").find(raw)
            ?: return raw
        val (y, m, d, hh, mm) = match.destructured
        return "$d/$m/$y $hh:$mm"
    }

    // ---------- Contrato de resposta ----------

    /**
     * Decide o desfecho a partir do resultado bruto da chamada. 5xx e 429 são
     * ambíguos (Uncertain); uma resposta bem-sucedida sem confirmação válida
     * também. Testável na JVM.
     */
    fun interpret(httpCode: Int, successful: Boolean, r: StoreCreateResponse?): StoreSubmit {
        val request = r?.data?.request
        // Only a response marked successful, with a body and a request whose id is not blank,
        // counts as confirmed. Every other successful response falls through to Uncertain below.
        if (successful && r != null && r.success && request != null && request.id.isNotBlank()) {
            return StoreSubmit.Confirmed(request, r.duplicate, r.notice)
        }
        val code = r?.code.orEmpty()
        val message = r?.message ?: "Não foi possível registrar a solicitação."
        val product = r?.product
        return when {
            // A 409 without the PRICE_CHANGED code or without a product body is not a price
            // change. It ends up as Rejected with its code.
            httpCode == 409 && code == "PRICE_CHANGED" && product != null ->
                StoreSubmit.PriceChanged(product, message)
            // Any 422 is Invalid, even without a body. Missing field errors become an empty map.
            httpCode == 422 ->
                StoreSubmit.Invalid(message, r?.errors ?: emptyMap())
            // 5xx and 429 may or may not have been recorded on the server, so they are reported as
            // Uncertain rather than as a failure. Retrying with the same key is meant to avoid a
            // duplicate.
            httpCode in 500..599 || httpCode == 429 -> StoreSubmit.Uncertain
            successful -> StoreSubmit.Uncertain
            else -> StoreSubmit.Rejected(code.ifBlank { "HTTP_$httpCode" }, message)
        }
    }
}
