package com.lorvinex.gestoraudio.core.store

/**
 * Camada fina de apresentação da loja: só devolve símbolos e textos.
 */
object ShopCopy {

    const val SUBTITLE = "Players, anúncios e jingles."
    const val ORDERS_SUBTITLE = "Andamento e pagamento."
    const val ORDERS_ROW = "Pedidos em andamento"

    const val CATEGORIES_LABEL = "CATEGORIAS DA LOJA"
    const val TOTAL_LABEL = "Total:"

    // Tabs do catálogo.
    const val TAB_RECOMMENDED = "Recomendado"
    const val TAB_OTHERS = "Outros Produtos"

    // Cartões "Recomendado": subtítulo curto, unidade, nota de apoio opcional e CTA padrão.
    enum class Icon { MONITOR, MEGAPHONE, MUSIC, MIC, PHONE, SLIDERS, BOX }

    data class Card(val title: String, val subtitle: String, val unit: String, val note: String?, val action: String)

    /** Nome interno → nome mostrado. Produto de mensalidade do Player passa a se chamar "Player | Mensal". */
    fun displayName(serverName: String): String {
        val n = serverName.trim()
        val low = n.lowercase()
        /**
         * Case is ignored, but the name needs both the prefix and the word: " PLAYER Mensalidade "
         * becomes "Player | Mensal". Other names come back only trimmed. shortDescription compares
         * against this exact text.
         */
        return if (low.startsWith("player") && low.contains("mensalidade")) "Player | Mensal" else n
    }

    /** Descrição curta da lista. */
    fun shortDescription(serverName: String, serverDescription: String): String =
        if (displayName(serverName) == "Player | Mensal") "Assinatura mensal por Player"
        else serverDescription.trim()

    val PLAYER = Card("Player", "Um por aparelho", "por player / mês", null, "Comprar")
    val ANNOUNCEMENT = Card("Anúncio", "20 a 30 segundos", "por inserção", "Escolha em 6 etapas.", "Comprar")
    val JINGLE = Card("Jingle", "Promocional", "por jingle", "Música sob medida.", "Comprar")

    /** CTA do cartão Player com o total já formatado. */
    fun playerBuy(totalFormatted: String) = "Comprar · $totalFormatted"

    /** Ícone por slug de categoria. */
    fun iconFor(slug: String): Icon = when (slug) {
        "spots" -> Icon.MEGAPHONE
        "jingles" -> Icon.MUSIC
        "locucoes" -> Icon.MIC
        "ura" -> Icon.PHONE
        "edicao" -> Icon.SLIDERS
        "kits" -> Icon.BOX
        else -> Icon.BOX
    }

    // Subtítulo do topo: oculto nas telas de produto. Na categoria, mostra a descrição dela
    // (nenhuma linha se estiver em branco); no Histórico, o texto de pedidos; senão, o subtítulo padrão.
    fun headerSubtitle(inHistory: Boolean, categorySubtitle: String?, productName: String?): String? =
        when {
            // Order matters: a product screen hides the line even inside a category, and a
            // category wins over the history flag.
            productName != null -> null
            // A blank category description gives no line at all instead of falling back to
            // SUBTITLE.
            categorySubtitle != null -> categorySubtitle.takeIf { it.isNotBlank() }
            inHistory -> ORDERS_SUBTITLE
            else -> SUBTITLE
        }
}
